package com.solvotro.common.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * For a wrap_content list inside a scroll view; LinearLayoutManager's auto-measure already lays
 * out every row there.
 */
class FullyLinearLayoutManager(context: Context) : LinearLayoutManager(context)
