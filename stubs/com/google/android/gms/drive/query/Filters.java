/*
 * Stand-in for the Google Drive Android API (Google Play services): makes query conditions.
 */
package com.google.android.gms.drive.query;

public final class Filters {

    private Filters() {
    }

    /**
     * The field equals the value.
     */
    public static Filter eq(SearchableField field, String value) {
        return new Filter(field, value);
    }
}
