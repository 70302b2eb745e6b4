package t3.utils.docsview.editors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.core.history.HistoryOptions;
import app.utils.AppInfo;
import app.utils.DocumentContext;
import app.utils.Feature;
import t3.utils.docsview.editors.helpers.NumberHelper;
import t3.utils.docsview.tableview.DocsField;
import t3.utils.docsview.tableview.DocsRow;
import t3.utils.docsview.tableview.DocsTableView;
import app.utils.document.DocNode;
import app.utils.document.FieldType;

/**
 * Editing support for the field values of a table column.
 */
public class FieldCellEditingSupport implements app.utils.pagedtable.CellEditorFactory
{
	protected final DocsField column;  // The column this editing support is for
	protected final DocumentContext validator;

	// Field name and type of the column, taken when this editing support is created
	protected final String fieldName;
	/**
	 * This may be null. Then a cell with no field, or a NULL field, shows "" and can be neither
	 * edited nor written.
	 */
	private final FieldType fieldType;
	
	// Provides the editor context and stores the edited values
	private final DocsTableView editorHost;
	
	// Cell editors cached per parent composite and field type, dropped when it is disposed
	private static final WeakHashMap editorCache = new WeakHashMap<Composite, HashMap<FieldType, CellEditor>>();
	/**
	 * This is set by createCellEditor. setCellValue uses the last context fetched, so it stays
	 * null until an editor has been created.
	 */
	private HistoryOptions editorContext;

	public FieldCellEditingSupport(DocsTableView editorHost, DocumentContext validator, DocsField column)
	{
		this.editorHost  = editorHost;
		this.column       = column;
        this.validator    = validator;
		
		this.fieldName = column.getName();
		this.fieldType = column.getFieldType();
	}
	

	/**
	 * Returns null when the row has no node for this column.
	 */
	private DocNode resolveField(DocsRow row)
	{
		DocNode field = null;
		
		Optional<DocNode> co = column.getValue(row);
		if (co.isPresent()) 
			field = co.get();
	
		return field;
	}

	
    /**
     * Returns null (no editing) for a null row, when the feature is off, when there is no type, or
     * when the validator rejects the field. An existing non-NULL field's own path and type take
     * precedence over the column's.
     */
    public CellEditor createCellEditor(DocsRow row, Composite parent)
	{
		if (row == null)
			return null;
		
		if (!AppInfo.hasFeature(Feature.IN_PLACE_EDITING))
			return null;
		
		FieldType type = null;
		String fieldName;
	
		DocNode field = resolveField(row);
		// A NULL-typed node is handled like a missing one, so it is edited with the column's type.
		if (field != null && field.getType() != FieldType.NULL)  // The field exists
		{
			type = field.getType();
			fieldName = field.getPath();
		}
		else {  // The field does not exist, so use the column's name and type
			fieldName = this.fieldName;
			type = fieldType;
			if (type == null)
				return null;
		}

		if (!validator.isValidField(fieldName, type))
			return null;
	
		editorContext = editorHost.getOptions();
		return createEditor(parent, type, editorContext);
	}
	
	/**
	 * Returns the cached editor of a particular type for the parent, creating it on first use,
	 * and passes it the editor context.
	 * @param parent The parent composite
	 * @param type The field type
	 * @param context The editor context/ history options
	 */
	private static CellEditor createEditor(Composite parent, FieldType type, HistoryOptions context) {
		// One editor is shared per parent and type, so all columns of a table with the same type
		// reuse one CellEditor instance. An entry is dropped when its composite is disposed.
		HashMap<FieldType, CellEditor> fieldMap = (HashMap<FieldType, CellEditor>)editorCache.computeIfAbsent(parent, 
				(Function<Composite, HashMap<FieldType, CellEditor>>) c -> {
					c.addDisposeListener(e -> editorCache.remove(c));
					return new HashMap<>();
				});
		// HashMap.computeIfAbsent stores nothing when the factory returns null. An unsupported
		// type therefore calls the factory again on each request.
		CellEditor editor = (CellEditor) fieldMap.computeIfAbsent(type, 
				(FieldType t) -> CellEditorFactory.createCellEditor(t, parent));
		// The context is set on every call because the cached editor may last have served another
		// cell.
		if (editor instanceof ContextEditor)
			((ContextEditor)editor).setContext(context);
		return editor;
	}

	/**
	 * Tells whether a cell can be edited, as decided by the column's edit policy.
	 */
    public boolean canEditCell(DocsRow row)
	{
		if (!AppInfo.hasFeature(Feature.IN_PLACE_EDITING))
			return false;
		
		return column.getEditPolicy().canEdit(column, row);
	}

    /**
     * A missing or NULL field shows the column type's default. A null value shows the default of
     * the field's own type.
     */
    public Object getCellValue(DocsRow row)
	{
		if (row == null)
			return "";
		
		DocNode field = resolveField(row);
		
		if (field == null || field.getType() == FieldType.NULL)  // If the field does not exist, return the default value of the column's type
		{
			if (this.fieldType == null)
				return "";
			else
				return validator.defaultValueOf(this.fieldType);
		}
	
		// A null value is shown as the default value of the field's type
		Object value = field.getValue();
		if (null == value)
			return validator.defaultValueOf(field.getType());
		
		return value;
	}

    public void setCellValue(DocsRow row, Object value)
	{
		if (row == null)
			return;
		
		DocNode field = resolveField(row);

		// If the column name is empty, a missing or NULL field skips this branch. A NULL node then
		// falls through and is written with its own NULL type.
		if ((field == null || field.getType() == FieldType.NULL) && !fieldName.isEmpty())
		{
			// The field does not exist or is null: store the value with the column's type
			if (this.fieldType == null)
				return;
			
			if (!validator.isValidField(fieldName, this.fieldType))
				return;
	
			if (field == null) {
				// Build the path of the field from the column's sub fields
				List<DocNode> path = new ArrayList<>();
				// Entries without a type give a null node type.
				column.getSubFields().getChildren().forEach(entry -> path.add(new DocNode(entry.getName(), (FieldType)entry.getType().orElse(null))));
				if (path.isEmpty())
					return;
				
				// The last element is the field to create, the rest is its parent path
				DocNode last = path.remove(path.size() - 1);
				
				this.editorHost.setValueAt(row.getRootNode(), path.stream().map(DocNode::getName).collect(Collectors.toList()), 0, last.getName(), this.fieldType, value, editorContext);
			}
			else {
                this.editorHost.setValue(field, this.fieldType, value, editorContext);
			}
	
	
			return;
			
		}
	
		if (field != null) {
			FieldType type = field.getType();

			if (!validator.isValidField(field.getPath(), type))
				return;
	
			// The type written comes from NumberHelper.resolveType for this value, not directly
			// from the field's current type.
			FieldType editType = NumberHelper.resolveType(value, type);
			this.editorHost.setValue(field, editType, value, editorContext);
		}
		
	
	}

	/**
	 * The viewer's elements must be DocsRow. Any other element makes these adapters throw
	 * ClassCastException.
	 */
	@Override
	public void setValue(Object element, Object value)
	{
		setCellValue((DocsRow) element, value);
	}

	@Override
	public Object getValue(Object element)
	{
		return getCellValue((DocsRow) element);
	}

	@Override
	public boolean canEdit(Object element)
	{
		return canEditCell((DocsRow) element);
	}

	@Override
	public CellEditor createEditor(Object element, Composite parent)
	{
		return createCellEditor((DocsRow) element, parent);
	}
	
}
