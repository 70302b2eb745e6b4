package t3.eldanex.gui.migration;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.utils.docsview.DocumentLabelProvider;
import app.utils.document.FieldType;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.Mapping;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The mapping tree of the mapping editor: the collection's mapping and the mappings of its fields,
 * with the column each field is written to (its name can be edited in place), the kind of mapping,
 * the SQL type and the table. Excluded mappings are greyed out.
 */
public class MappingTreeViewer extends Composite {

	private final TreeViewer viewer;
	/** Greyed variants of the field type icons, for fields that are not mapped. */
	private final Map<FieldType, Image> unmappedImages = new EnumMap<>(FieldType.class);

	public MappingTreeViewer(Composite parent, int style) {
		super(parent, style);
		setLayout(GridLayoutBuilder.createFill().build());

		viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());
		viewer.setContentProvider(new MappingContentProvider());

		BiFunction<Object, Color, Color> colors = this::foregroundFor;

		TreeViewerColumn nameColumn = addColumn("Column", 220);
		nameColumn.setLabelProvider(new FieldLabelProvider(this, colors));
		nameColumn.setEditingSupport(new TreeValueEditingSupport(viewer));
		addColumn("Mapping", 160).setLabelProvider(new MappingTypeLabelProvider(this, colors));
		TreeViewerColumn typeColumn = addColumn("SQL type", 140);
		typeColumn.setLabelProvider(new SqlTypeLabelProvider(this, colors));
		typeColumn.setEditingSupport(new ObjectEditingSupport(viewer));
		TreeViewerColumn tableColumn = addColumn("Table", 260);
		tableColumn.setLabelProvider(new TableLabelProvider(this, colors));
		tableColumn.setEditingSupport(new TreeMappingEditor(viewer));

		addDisposeListener(e -> unmappedImages.values().forEach(Image::dispose));
	}

	private TreeViewerColumn addColumn(String title, int width) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		return column;
	}

	private Color foregroundFor(Object element, Color color) {
		if (element instanceof FieldMapping && ((FieldMapping) element).isIgnored()) {
			return getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		}
		return color;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	/**
	 * Shows the tree of the root mapping, its first level expanded, with the tables of its mappings
	 * resolved; null empties the tree.
	 */
	public void setRootMapping(CollectionMapping root) {
		if (viewer.getTree().isDisposed()) {
			return;
		}
		if (root != null) {
			root.refresh();
		}
		viewer.setInput(root == null ? new CollectionMapping[0] : new CollectionMapping[] { root });
		viewer.expandToLevel(2);
	}

	/**
	 * Resolves the tables of the shown tree again after its mappings changed, and shows them.
	 */
	public void refreshTables() {
		Object input = viewer.getInput();
		if (input instanceof CollectionMapping[]) {
			for (CollectionMapping root : (CollectionMapping[]) input) {
				root.refresh();
			}
		}
		viewer.refresh(true);
	}

	public void selectFirst() {
		Object input = viewer.getInput();
		if (input instanceof CollectionMapping[] && ((CollectionMapping[]) input).length > 0) {
			viewer.setSelection(new StructuredSelection(((CollectionMapping[]) input)[0]), true);
		}
	}

	@Override
	public boolean setFocus() {
		return viewer.getTree().setFocus();
	}

	/**
	 * @return the first selected mapping, or null
	 */
	public FieldMapping getSelectedMapping() {
		List<FieldMapping> selected = getSelectedMappings();
		return selected.isEmpty() ? null : selected.get(0);
	}

	public List<FieldMapping> getSelectedMappings() {
		return ((List<?>) viewer.getStructuredSelection().toList()).stream()
				.filter(FieldMapping.class::isInstance)
				.map(FieldMapping.class::cast)
				.collect(Collectors.toList());
	}

	public void select(FieldMapping mapping) {
		viewer.setSelection(new StructuredSelection(mapping), true);
	}

	/**
	 * Updates the labels of the mapping and of all mappings below it.
	 */
	public void refreshMapping(FieldMapping mapping) {
		viewer.refresh(mapping, true);
	}

	/**
	 * The icon of a source field of the type; a greyed one for a field that is not mapped.
	 */
	public Image getFieldImage(FieldType type, boolean mapped) {
		Image image = DocumentLabelProvider.getTypeImage(type);
		if (mapped || image == null || type == null) {
			return image;
		}
		return unmappedImages.computeIfAbsent(type, t -> new Image(getDisplay(), image, SWT.IMAGE_GRAY));
	}

	/**
	 * The text of the table column, as its editor shows it: the mapping the table is inherited
	 * from, or the name of the mapping's own table.
	 */
	public static String labelFor(FieldMapping mapping) {
		Mapping relationship = mapping.getRelationship();
		if (relationship == null) {
			return "";
		}
		FieldMapping inheritFrom = relationship.getInheritFromMapping();
		return inheritFrom != null ? Mapping.describe(inheritFrom) : relationship.getTableName();
	}
}
