package com.solvotro.common.widget.loopview;

/** Told the index a LoopView settles on. */
public interface LoopScrollListener {
    void onItemSelect(int item);
}
