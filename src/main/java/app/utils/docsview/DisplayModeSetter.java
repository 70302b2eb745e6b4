package app.utils.docsview;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.DocumentContext;
import t3.utils.preferences.AppPreferences;
import app.utils.document.ArrayField;
import t3.utils.collectionview.FindPanelHost;
import t3.utils.export.ExportRequest;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A documents grid that also shows the elements of an array result, and whose subclass adds its own
 * body under the rows (built when the first rows are shown, once the subclass is set up).
 */
public abstract class DisplayModeSetter extends DocsTreeModel {

	protected final DocsViewType viewType;
	protected final DocsViewSettings viewSettings;
	protected final DocumentContext documentFormatter;
	private Composite body;

	protected DisplayModeSetter(Composite parent, DocsViewType viewType, FindPanelHost findPanel, DocsViewSettings viewSettings,
			DocumentContext documentFormatter) {
		super(parent, DocsViewMode.DEFAULT, findPanel, ViewMode.TREE, AppPreferences.getInstance().getPageSize());
		this.viewType = viewType;
		this.viewSettings = viewSettings;
		this.documentFormatter = documentFormatter;
	}

	/** Adds the switches of the rows' labels (the fields' names or their values) after the find item. */
	@Override
	public ToolItem createToolItem(ToolBar parent) {
		ToolItem find = super.createToolItem(parent);
		ToolItem fields = new ToolItem(parent, SWT.RADIO);
		fields.setText("Field names");
		fields.setSelection(true);
		fields.addSelectionListener(new FieldButtonListener(this));
		ToolItem values = new ToolItem(parent, SWT.RADIO);
		values.setText("Values");
		values.addSelectionListener(new ValueModeListener(this));
		return find;
	}

	/** Opens what the export request names, for the documents shown. */
	public abstract void onOpen(ExportRequest request);

	/** Fills the body under the rows. */
	protected abstract void buildBody(Composite parent);

	/** Shows the elements of the array as the rows. */
	public void setArrayField(ArrayField arrayField) {
		setRows(arrayField.getElements());
	}

	@Override
	public void setRows(List rows) {
		if (body == null) {
			body = new Composite(this, SWT.NONE);
			body.setLayout(GridLayoutBuilder.create().numColumns(1).margin(0, 0).build());
			body.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(true, false).build());
			buildBody(body);
			layout(true, true);
		}
		super.setRows(rows);
	}
}
