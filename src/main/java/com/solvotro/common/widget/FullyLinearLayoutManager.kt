package com.solvotro.common.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * For a wrap_content list inside a NestedScrollView, which measures its child unbounded, so that
 * LinearLayoutManager's auto-measure lays out every row there.
 */
class FullyLinearLayoutManager(context: Context) : LinearLayoutManager(context)
