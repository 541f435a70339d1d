/*
 * Stand-in for MPAndroidChart (v2 API), which is not served by Maven Central: names the entry
 * (by its x index) that a chart shows highlighted.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private int xIndex;

    public Highlight(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
