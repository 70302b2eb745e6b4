/*
 * Lets the user choose which server status charts to show, with one checkbox and its description
 * per chart. The BitSet selectedCharts mirrors the checkboxes by chart id and is seeded from the
 * tab's selectedChartIds; Select All and Select None change both the checkboxes and the bits. On
 * OK, a non-empty selection is copied back into the tab, which then saves its settings and
 * rebuilds its charts.
 */
package t3.eldanex.gui.tabs;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Chart selection dialog.
 */
class ChartSelectionDialog extends BaseDialog {
	
	BitSet selectedCharts;
	
	private List chartButtons;
	
	final ServerStatusTab chartTab;
	
	ChartSelectionDialog(ServerStatusTab chartTab, Shell parent) {
		super(parent);
		this.chartTab = chartTab;
		selectedCharts = new BitSet(chartTab.charts.size());
		chartButtons = new ArrayList();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(GridLayoutBuilder.create().build());
		composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(580, 500).build());
		
		composite.getShell().setText("Select Server Status Charts");
		
		for (ChartInfo chart : chartTab.charts) {
			Composite comp = new Composite(composite, SWT.NONE);
			comp.setLayout(GridLayoutBuilder.createCompact().margins(0, 0, 0, 3).build());
			comp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
			
			Button b = new Button(comp, SWT.CHECK);
			b.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).build());
			b.setText(chart.title);
			b.addSelectionListener(new BaseResultsPanel(this, chart, b));
			
			Label desc = new Label(comp, SWT.WRAP);
			desc.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(16, 0).build());
			desc.setText(chart.description);
			
			boolean selected = chartTab.selectedChartIds.contains(chart.id); 
			b.setSelection(selected);
			// Keeps the bit for this chart id in step with the state the checkbox starts in.
			selectedCharts.set(chart.id, selected);
			chartButtons.add(b);
		}
		composite.pack();
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		
		// 18 and 19 are the ids that buttonPressed checks for these two buttons.
		createButton(parent, 18, "Select All", false);
		createButton(parent, 19, "Select None", false);
		
		// An empty label that grabs the spare width and pushes the buttons added by super to the
		// right. It is not made through createButton, so the grid gets one extra column for it,
		// and columns may differ in width.
		Label l = new Label(parent, SWT.NONE);
		l.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		
		GridLayout gl = (GridLayout) parent.getLayout();
		gl.numColumns += 1;
		gl.makeColumnsEqualWidth = false;
		
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == 18) {
			// Select all
			for (Iterator it = chartButtons.iterator(); it.hasNext();) {
				Button b = (Button) it.next();
				b.setSelection(true);
			}
			// Only bits 0 to size-1 are set, so chart ids are taken to be positions in charts, and
			// okPressed reads the same range.
			for (int i=0; i<chartTab.charts.size(); i++) {
				selectedCharts.set(i);
			}
		}
		else if (buttonId == 19) {
			// Select none
			for (Iterator it = chartButtons.iterator(); it.hasNext();) {
				Button b = (Button) it.next();
				b.setSelection(false);
			}
			selectedCharts.clear();
		}
		// Reached for every button id, so the inherited handling still runs for each one.
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected void okPressed() {
		// Returning before super.okPressed keeps the dialog open with its current selection.
		if (selectedCharts.cardinality() == 0) {
			DialogUtils.showError(getShell(), "Invalid Selection", "At least one chart must be selected.");
			return;
		}
		
		// Rebuild the selection from the checked charts.
		chartTab.selectedChartIds.clear();
		for (int i=0; i<chartTab.charts.size(); i++) {
			if (selectedCharts.get(i)) {
				chartTab.selectedChartIds.add(i);
			}
		}
		chartTab.saveSettings();
		chartTab.rebuildCharts();
		super.okPressed();
	}
}
