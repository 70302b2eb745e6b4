/*
 * Lets the user pick one collection to link to. The table lists a leading "none" entry followed by
 * the candidate set. The OK button stays disabled, and selected stays null, until the user picks a
 * real candidate. Choosing "none" again disables OK and clears the choice. Callers read
 * getSelected after the dialog closes.
 */
package t3.eldanex.gui.changetype;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.AppInfo;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.utils.gui.FontKey;
import app.utils.gui.FontFactory;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Dialog for selecting a related collection for a foreign key field.
 * Shows a flat list of available collections to link to.
 */
public class RelatedCollectionDialog extends BaseDialog {
	/**
	 * The set of CollectionRef entries listed after the "none" row. Their table order follows the
	 * set's iteration order.
	 */
	private Set candidates;
	/**
	 * Null until a real candidate is picked, and reset to null whenever "none" is picked again.
	 */
	private CollectionRef selected;
	private TableViewer viewer;

	public RelatedCollectionDialog(final Shell shell, Set candidates) {
		super(shell);
		this.candidates = candidates;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK starts disabled because the dialog opens with "none" selected.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true)
				.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.fillDefaults().columns(1).margins(0, 0).spacing(0, 0).create());
		container.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		Composite headerPanel = new Composite(container, SWT.NONE);
		headerPanel.setLayout(GridLayoutBuilder.fillDefaults().columns(1).extendedMargins(16, 16, 15, 10).create());
		headerPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		Label title = new Label(headerPanel, SWT.LEFT);
		title.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		title.setText("Select related collection");
		title.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		Label description = new Label(headerPanel, SWT.LEFT);
		description.setText(AppInfo.getName() + " will create a foreign key to link the source and the related collection");
		description.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		SwtUtils.addSeparator(container);

		Composite holder = new Composite(container, SWT.NONE);
		holder.setLayout(GridLayoutBuilder.fillDefaults().columns(2).equalWidth(false).extendedMargins(16, 16, 10, 10).spacing(8, 10).create());
		holder.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).hint(600, 400).create());

		buildCollectionList(holder);

		return container;
	}

	private void buildCollectionList(Composite parent) {
		Composite listViewHolder = new Composite(parent, SWT.NONE);
		listViewHolder.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).columns(2).extendedMargins(0, 0, 0, 0).create());
		listViewHolder.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		Label label = new Label(listViewHolder, SWT.NONE);
		label.setText("Related collection:");
		label.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).create());

		Composite colsHolder = new Composite(listViewHolder, SWT.NONE);
		Table table = (Table) WidgetFactory2.TABLE.create(colsHolder);
		table.setHeaderVisible(false);
		viewer = new TableViewer(table);
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
		viewer.setContentProvider(new ArrayContentProvider());
		column.setLabelProvider(new CollectionLabelProvider(this));
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(1, 40));
		colsHolder.setLayout(tableColumnLayout);
		colsHolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		List items = new ArrayList();
		// A sentinel row with all fields null. The listener compares against it by reference, so
		// only this exact object counts as "none".
		CollectionRef none = new CollectionRef(null, null, null);
		items.add(none);
		items.addAll(candidates);
		viewer.setInput(items);
		// The initial selection is set before the listener is added. That way it does not run the
		// listener, and selected stays null.
		viewer.setSelection(new StructuredSelection(none));

		viewer.addSelectionChangedListener(ev -> {
			CollectionRef ref = (CollectionRef) viewer.getStructuredSelection().getFirstElement();
			// Picking "none" clears selected and disables OK. Any other row stores that row and
			// enables OK.
			if (ref == none) {
				selected = null;
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				selected = ref;
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		});
	}

	/** OK waits for a collection to be picked (the base dialog enables it otherwise). */
	@Override
	public boolean isReady() {
		return selected != null;
	}

	/**
	 * @return the selected collection reference, or null if the user did not select one
	 */
	public CollectionRef getSelected() {
		return selected;
	}
}
