/*
 * Stand-in for MPAndroidChart (v2 API), which is not served by Maven Central: the entries of a
 * pie chart with their slice colours, the space between slices (degrees) and how far a
 * highlighted slice moves out (dp).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private List<Entry> entries;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace = 0f;
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> entries, String label) {
        // The label names the set in the library's legend, which this stand-in does not draw.
        this.entries = entries;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setSliceSpace(float degrees) {
        // Same bounds as the library: no space up to 45 degrees.
        sliceSpace = Math.max(0f, Math.min(45f, degrees));
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * The colours repeat when there are more slices than colours.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public float getSum() {
        float sum = 0f;
        for (Entry entry : entries) {
            sum += Math.abs(entry.getVal());
        }
        return sum;
    }
}
