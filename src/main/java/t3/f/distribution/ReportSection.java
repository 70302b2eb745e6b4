/*
 * Lays out the five dates of a ReportData in a two-column JavaFX grid, with captions on the left
 * and dates on the right, in order from earliest to latest.
 */
package t3.f.distribution;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

/**
 * Shows a ReportData as a table of its five dates, one labelled row each.
 */
class ReportSection {
    private final ReportData data;

    ReportSection(ReportData data) {
        this.data = data;
    }

    /**
     * Rows 0 to 4 follow the field order of ReportData, and the fields are read on each call, so
     * each new grid shows the dates as they stand then.
     */
    Region render() {
        GridPane grid = new GridPane();
        grid.setHgap(20);
        grid.setVgap(5);
        addRow(grid, 0, "Earliest", data.firstValue);
        addRow(grid, 1, "Lower quartile", data.secondValue);
        addRow(grid, 2, "Median", data.thirdValue);
        addRow(grid, 3, "Upper quartile", data.fourthValue);
        addRow(grid, 4, "Latest", data.fifthValue);
        return grid;
    }

    private static void addRow(GridPane grid, int row, String caption, Date value) {
        // A null date shows as [Not Set]; any other date is written in long date and time form
        // with English wording, whatever the machine's locale.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH);
        grid.add(new Label(caption), 0, row);
        grid.add(new Label(value == null ? "[Not Set]" : format.format(value)), 1, row);
    }
}
