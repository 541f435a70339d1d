/*
 * Stand-in for MPAndroidChart (v2 API), which is not served by Maven Central: writes a value
 * as a percentage with one decimal, e.g. 12.5 gives "12.5 %".
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {

    private DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
