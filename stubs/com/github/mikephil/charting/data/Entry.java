/*
 * Stand-in for MPAndroidChart (v2 API), which is not served by Maven Central: one value of a
 * chart data set, with the index of its label (x value) in the chart data.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
