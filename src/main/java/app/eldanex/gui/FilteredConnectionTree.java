package app.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.ConnectionManager;
import app.utils.gui.LabeledTextField;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.viewers.TreeViewerBase;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The tree of the open connections, their databases and collections, to pick a target in, with a
 * field that filters the collections by name. The tree is filled by {@link #initialize()}.
 */
public class FilteredConnectionTree extends Composite {

	private final ConnectionManager connections;
	private final TreeViewerBase viewer;
	private final LabeledTextField filter;

	/**
	 * @param pageSize    how many rows the tree shows without scrolling
	 * @param connections the connections whose open ones are shown
	 * @param filterParent where the filter field goes
	 */
	public FilteredConnectionTree(Composite parent, boolean multiSelect, int pageSize, Consumer<IStructuredSelection> onSelectionChanged,
			ConnectionManager connections, Composite filterParent) {
		super(parent, SWT.NONE);
		this.connections = connections;
		setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		filter = new LabeledTextField(filterParent, "Filter collections", SWT.BORDER | SWT.SEARCH);
		filter.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		viewer = new TreeViewerBase(this, SWT.BORDER | SWT.V_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE));
		GridData treeData = GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build();
		treeData.heightHint = viewer.getTree().getItemHeight() * pageSize;
		viewer.getTree().setLayoutData(treeData);
		viewer.setContentProvider(new ExportTreeViewer.NodeContentProvider());
		viewer.setLabelProvider(new LabelProvider());
		viewer.addFilter(new NameFilter());
		viewer.addSelectionChangedListener(e -> onSelectionChanged.accept(e.getStructuredSelection()));
		filter.addTextChangeListener(() -> {
			viewer.refresh();
			if (!filterText().isEmpty()) {
				viewer.expandToLevel(3);
			}
		});
	}

	/** Shows the connections open now. */
	public void initialize() {
		List<ConnectionNode> roots = connections.getOpenConnections().stream().map(ConnectionNode::create)
				.collect(Collectors.toList());
		viewer.setInput(roots);
	}

	public TreeViewerBase getViewer() {
		return viewer;
	}

	private String filterText() {
		return filter.getValue().orElse("").trim().toLowerCase();
	}

	/**
	 * While filter text is entered, only the collections whose name contains it are shown; the others
	 * are marked filtered.
	 */
	private final class NameFilter extends ViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (!(element instanceof CollectionNode)) {
				return true;
			}
			CollectionNode collection = (CollectionNode) element;
			String text = filterText();
			collection.setFiltered(!text.isEmpty() && !collection.getName().toLowerCase().contains(text));
			return !collection.isFiltered();
		}
	}
}
