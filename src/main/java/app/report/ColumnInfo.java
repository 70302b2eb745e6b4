/*
 * Mutable holder pairing a label and a type string with an integer count.
 */
package app.report;

class ColumnInfo {
    public String label;
    public int count;
    public String type;
}
