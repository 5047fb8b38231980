/*
 * Delays setBars until barsView has a size, because drawBars divides its width and height among
 * the bars. The listener removes itself first, so it acts on the first layout only.
 */
package com.fenvetix.ui.module.holographlibrary;

import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Hands the bars to the graph once its drawing view has been laid out, then stops listening.
 */
public class BarGraph$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    final BarGraph graph;
    final ArrayList bars;

    public BarGraph$1(BarGraph graph, ArrayList bars) {
        this.graph = graph;
        this.bars = bars;
    }

    @Override
    public void onGlobalLayout() {
        graph.barsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        graph.setBars(bars);
    }
}
