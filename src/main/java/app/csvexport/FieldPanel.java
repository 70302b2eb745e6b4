/*
 * Keeps a private, reorderable copy of the export fields and shows it as a checkbox table. Each
 * field's ticked flag is the single source of check state: the table reads it through the
 * check-state provider and writes it back from the check listener. The buttons and the context
 * menu reach the panel through small listener classes that call the move and tick methods. After
 * each of these methods changes the list or the flags, it refreshes the viewer so the table
 * redraws from the fields.
 */
package app.csvexport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import app.utils.gui.AcceleratorMenuItem;

/**
 * Checkbox list of the fields to export, in export order, with buttons and a context menu to move
 * the selected fields and to tick or untick them.
 */
class FieldPanel {

	private final List fields;
	private final CheckboxTableViewer viewer;

	FieldPanel(Composite parent, List fields) {
		// A copy, so reordering here leaves the caller's list untouched; getFields returns this
		// copy.
		this.fields = new ArrayList(fields);

		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		viewer = CheckboxTableViewer.newCheckList(panel, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(-1, 150).create());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ExportField) element).getFieldName();
			}
		});
		viewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object element) {
				return ((ExportField) element).isTicked();
			}

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
		});
		// Stores each click in the field itself, so getTickedFieldNames and later refreshes see
		// it.
		viewer.addCheckStateListener(event -> ((ExportField) event.getElement()).setTicked(event.getChecked()));
		viewer.getTable().addListener(SWT.Traverse, new TraverseKeyFilter(this));
		// The viewer shows this list directly, so a reorder of fields followed by refresh changes
		// the row order.
		viewer.setInput(this.fields);

		Composite buttons = new Composite(panel, SWT.NONE);
		buttons.setLayout(GridLayoutBuilder.fillDefaults().create());
		buttons.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).create());
		createButton(buttons, "Move up", new PanelMoveUpListener(this));
		createButton(buttons, "Move down", new PanelActionListener(this));
		createButton(buttons, "Select all", new PanelSelectAllListener(this));
		createButton(buttons, "Deselect all", new PanelDeselectAllListener(this));

		Menu menu = new Menu(viewer.getTable());
		AcceleratorMenuItem moveUpItem = AcceleratorMenuItem.createWithSelectionListener("Move up", menu, new PanelMoveUpListener(this));
		AcceleratorMenuItem moveDownItem = AcceleratorMenuItem.createWithSelectionListener("Move down", menu, new PanelMoveDownListener(this));
		AcceleratorMenuItem tickItem = AcceleratorMenuItem.createWithSelectionListener("Tick", menu, new PanelTickSelectionListener(this));
		AcceleratorMenuItem untickItem = new AcceleratorMenuItem(menu, SWT.PUSH);
		untickItem.setText("Untick");
		// Untick has no listener class and calls the panel directly with false.
		untickItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> setSelectionTicked(false)));
		menu.addMenuListener(new FieldMenuListener(this, moveUpItem, moveDownItem, tickItem, untickItem));
		viewer.getTable().setMenu(menu);
	}

	private void createButton(Composite parent, String text, SelectionListener listener) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(GridDataBuilder.fillDefaults().create());
		button.addSelectionListener(listener);
	}

	/**
	 * The fields in their current order.
	 */
	List getFields() {
		return fields;
	}

	IStructuredSelection getSelection() {
		return viewer.getStructuredSelection();
	}

	/**
	 * Names of the ticked fields in their current order.
	 */
	List getTickedFieldNames() {
		return ExportField.selectedNames(fields);
	}

	void setAllTicked(boolean ticked) {
		fields.forEach(f -> ((ExportField) f).setTicked(ticked));
		// Needed because check marks are drawn from the fields' flags only on refresh.
		viewer.refresh();
	}

	void setSelectionTicked(boolean ticked) {
		getSelection().forEach(f -> ((ExportField) f).setTicked(ticked));
		viewer.refresh();
	}

	void moveSelectionUp() {
		move(-1);
	}

	void moveSelectionDown() {
		move(1);
	}

	/**
	 * Moves each selected field one place, unless the selection already touches that end.
	 */
	private void move(int step) {
		List selected = getSelection().toList();
		if (selected.isEmpty())
			return;
		// Index the selection cannot pass: 0 when moving up, the last index when moving down.
		int edge = step < 0 ? 0 : fields.size() - 1;
		for (Object field : selected) {
			// If any selected field sits at that edge, nothing moves, so the selected block keeps
			// its spacing.
			if (fields.indexOf(field) == edge)
				return;
		}
		List ordered = new ArrayList(selected);
		// Orders the fields so that the one nearest the target edge moves first. With [A,B,C,D], B
		// and C moving up: B goes to 0 giving [B,A,C,D], then C to 1 giving [B,C,A,D].
		ordered.sort((a, b) -> step * (fields.indexOf(b) - fields.indexOf(a)));
		for (Object field : ordered) {
			int index = fields.indexOf(field);
			fields.remove(index);
			// The edge check above keeps index + step inside the list.
			fields.add(index + step, field);
		}
		viewer.refresh();
		// Reselects the moved fields so repeated moves act on the same ones.
		viewer.setSelection(new StructuredSelection(selected));
	}
}
