/*
 * Pairs a display label with a list row index; toString returns the label, so a list or spinner
 * adapter shows it as the item text.
 */
package com.tallazo.android.sleep.stats;

/**
 * A month of the sleep log and the list row to scroll to for it. Its text is the month's label.
 */
public class MonthToRow {

    private String label;
    private int row;

    public MonthToRow(int month, int year, String label, int row) {
        this.label = label;
        this.row = row;
    }

    /**
     * Returns the row exactly as it was given to the constructor.
     */
    public int getRow() {
        return row;
    }

    @Override
    public String toString() {
        return label;
    }
}
