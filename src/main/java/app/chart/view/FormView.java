/*
 * Lays out report rows in a three-column GridPane. Each addRow call fills the next grid row with
 * an empty HBox in column 0, then either a bold header plus its record, or a record spanning
 * columns 1 and 2. createView appends one blank row and returns the grid.
 */
package app.chart.view;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;

/**
 * View based on a GridPane.
 */
class FormView extends SchemaReportWriter{

	private GridPane grid = new GridPane();
	/**
	 * Starts at -1 so the first addRow increments it to row 0.
	 */
	private int rowCount = -1;

	public FormView() {
		grid.setHgap(SwtUtils.scaleX(30));
		grid.setVgap(SwtUtils.scaleY(5));
		grid.setMinWidth(InspectorPanel.CHART_WIDTH);
	}

	@Override
	protected void addRow(String header, String record, String desc){
		rowCount++;

		Color textFill = SwtUtils.toFxColor(Theme.getColor("text",
				Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));

		HBox box = new HBox(SwtUtils.scaleX(20));

		int firstCol = 0, secondCol = 1, thirdCol = 2;

		grid.add(box, firstCol, rowCount);

		if( header != null ){

			Label label = new Label();
			label.setText(header);
			label.setStyle("-fx-font-size:1em; -fx-font-weight:bold;");
			label.setTextFill(textFill);

			grid.add(label, secondCol, rowCount);

			Label lblRecord = new Label();
			lblRecord.setText(record);
			lblRecord.setStyle("-fx-font-size:1em;");
			lblRecord.setTextFill(textFill);

			grid.add(lblRecord, thirdCol, rowCount);

		} else{

			Label lblRecord = new Label();
			lblRecord.setText(record);
			lblRecord.setStyle("-fx-font-size:1em;");
			lblRecord.setTextFill(textFill);
			grid.add(lblRecord, secondCol, rowCount);
			// Header-less rows let the record span both text columns.
			GridPane.setColumnSpan(lblRecord, 2);
		}

	}

	public Region createView(){
		// The header is the empty string, not null, so this row takes the two-label branch.
		addRow("", "", null);
		return grid;
	}

}
