/*
 * Stand-in for MPAndroidChart (v2 API), which is not served by Maven Central: turns a value of
 * a chart into the text drawn for it.
 */
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
