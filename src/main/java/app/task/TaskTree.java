package app.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.eldanex.gui.AppWindow;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * The tree of the saved tasks and task folders (see {@link DisplayNames}) with the columns Name,
 * Type and Schedule. A click on a column header sorts by that column's text, a second click goes
 * back to the saved order. The widget tells its owner when the selection changes and, once set up,
 * when the saved tasks change.
 */
public class TaskTree {

	private final Composite container;
	private final TreeViewer viewer;
	private final TaskFind find;
	private final Consumer<List<AbstractTask>> onSelection;
	private final Runnable onChange;
	private final boolean followChanges;
	/** 0: one task at a time, 1: several. */
	private int selectionMode = 1;
	/** Set while a change runs through {@link #runDeferred}; the tree is not refreshed meanwhile. */
	private boolean loading;

	/**
	 * @param withFind whether a find field can be opened above the tree ({@link #getFindReplace})
	 * @param onSelection given the selected tasks on every selection change
	 * @param onChange run after the tree has reloaded because the saved tasks changed
	 * @param followChanges whether the tree reloads when the saved tasks change
	 */
	public TaskTree(Composite parent, boolean withFind, SizeHints sizeHints,
			Consumer<List<AbstractTask>> onSelection, Runnable onChange, boolean followChanges) {
		this.onSelection = onSelection;
		this.onChange = onChange;
		this.followChanges = followChanges;

		container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		find = withFind ? new TaskFind() : null;

		viewer = new TreeViewer(container, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTree().setLayoutData(sizeHints.toGridData());
		viewer.getTree().setHeaderVisible(true);
		viewer.setContentProvider(new TaskContentProvider());
		viewer.setUseHashlookup(true);

		addColumn("name", "Name", 250, null).setLabelProvider(new TaskLabelProvider(this));
		addColumn("type", "Type", 200, task -> task.isFolder() ? "" : task.getTaskType().getDescription());
		addColumn("schedule", "Schedule",  200, task -> task.getSchedule() == null ? "" : task.getSchedule().getDescription());

		viewer.addSelectionChangedListener(event -> {
			IStructuredSelection selection = viewer.getStructuredSelection();
			if (selectionMode == 0 && selection.size() > 1) {
				viewer.setSelection(new StructuredSelection(selection.getFirstElement()));
				return;
			}
			onSelection.accept(getSelectedTasks());
		});
	}

	private TreeViewerColumn addColumn(String key, String title, int width, Function<AbstractTask, String> text) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.getColumn().setData("uniqueKey", key);
		if (text != null) {
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return text.apply((AbstractTask) element);
				}
			});
		}
		column.getColumn().addListener(SWT.Selection, e -> {
			TreeColumn clicked = column.getColumn();
			sortBy(clicked, columnFor(clicked) == SortMode.Alphabetical ? SortMode.Natural : SortMode.Alphabetical);
		});
		return column;
	}

	/**
	 * Shows the saved tasks and, if the widget follows changes, reloads whenever they change
	 * (see {@link AppWindow#notifyChange}).
	 */
	public void setup() {
		viewer.setInput(DisplayNames.getInstance());
		if (followChanges && AppWindow.getInstance() != null) {
			// The tasks may be saved on a background thread (a scheduled run).
			Runnable listener = () -> SwtUtils.asyncExec(viewer.getTree(), () -> {
				reload();
				onChange.run();
			});
			AppWindow.getInstance().addListener(listener);
			viewer.getTree().addDisposeListener(e -> AppWindow.getInstance().removeListener(listener));
		}
	}

	public Tree getTree() {
		return viewer.getTree();
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public TaskFind getFindReplace() {
		return find;
	}

	public ITreeContentProvider getContentProvider() {
		return (ITreeContentProvider) viewer.getContentProvider();
	}

	public TreeMenus getMenuManager() {
		return new TreeMenus();
	}

	public List<AbstractTask> getSelectedTasks() {
		List<AbstractTask> tasks = new ArrayList<>();
		for (Object element : viewer.getStructuredSelection().toList()) {
			tasks.add((AbstractTask) element);
		}
		return tasks;
	}

	/**
	 * @param mode 0 lets one task be selected at a time, 1 several
	 */
	public void setSelectionMode(int mode) {
		this.selectionMode = mode;
	}

	/**
	 * The task's type icon; a folder shows the task folder icon.
	 */
	public Image imageFor(AbstractTask task) {
		return ImageRegistry.get(task.isFolder() ? t3.utils.gui.images.IconName.FolderTasks : task.getTaskType().getIcon());
	}

	/**
	 * Sorts by the column's text (Alphabetical) or goes back to the saved order (Natural).
	 */
	public void sortBy(TreeColumn column, SortMode mode) {
		Tree tree = viewer.getTree();
		if (mode == SortMode.Alphabetical) {
			int index = tree.indexOf(column);
			ColumnLabelProvider labels = (ColumnLabelProvider) viewer.getLabelProvider(index);
			tree.setSortColumn(column);
			tree.setSortDirection(mode.getSwtSortDirectionCorrected());
			viewer.setComparator(new ViewerComparator(Comparator.comparing((String s) -> s, String.CASE_INSENSITIVE_ORDER)) {
				@Override
				public int compare(Viewer v, Object a, Object b) {
					return getComparator().compare(labels.getText(a), labels.getText(b));
				}
			});
		} else {
			tree.setSortColumn(null);
			tree.setSortDirection(SWT.NONE);
			viewer.setComparator(null);
		}
	}

	/**
	 * The order the column sorts in now: Alphabetical for the sort column, Natural for the others.
	 */
	public SortMode columnFor(TreeColumn column) {
		return viewer.getTree().getSortColumn() == column ? SortMode.Alphabetical : SortMode.Natural;
	}

	/**
	 * Runs a change of the saved tasks with the tree's redraw off, then reloads the tree once.
	 */
	public void runDeferred(Runnable runnable) {
		Tree tree = viewer.getTree();
		loading = true;
		tree.setRedraw(false);
		try {
			runnable.run();
		} finally {
			loading = false;
			tree.setRedraw(true);
		}
		reload();
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Reads the saved tasks again, keeping the expanded folders and the selection where they still
	 * exist. Skipped while a change runs through {@link #runDeferred}.
	 */
	public void reload() {
		if (loading || viewer.getTree().isDisposed()) {
			return;
		}
		Object[] expanded = viewer.getExpandedElements();
		viewer.refresh();
		viewer.setExpandedElements(expanded);
		onSelection.accept(getSelectedTasks());
	}

	public void refreshView() {
		viewer.refresh();
	}

	/**
	 * Shows the newly saved tasks and selects them.
	 */
	public void addTasks(List<AbstractTask> tasks) {
		reload();
		if (!tasks.isEmpty()) {
			viewer.setSelection(new StructuredSelection(tasks), true);
		}
	}

	/**
	 * Expands the task's folder and selects the task.
	 */
	public void reveal(AbstractTask task) {
		viewer.setSelection(new StructuredSelection(task), true);
	}

	/**
	 * The saved tasks and folders, by folder.
	 */
	private static final class TaskContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			return ((DisplayNames) input).getChildren(null).toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			AbstractTask task = (AbstractTask) parent;
			return task.isFolder() ? DisplayNames.getInstance().getChildren(task.getId()).toArray() : new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			AbstractTask task = (AbstractTask) element;
			return task.hasFolder() ? DisplayNames.getInstance().findTask(task.getFolderId(), null) : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
	}

	/**
	 * The tree's own items of a context menu, added after the owner's items.
	 */
	public final class TreeMenus {
		/**
		 * Adds the Find item when the widget has a find field.
		 */
		public void registerMenu(Menu menu) {
			if (find == null) {
				return;
			}
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem findItem = new MenuItem(menu, SWT.PUSH);
			findItem.setText("&Find");
			ShortcutBinder.applyAccelerator(findItem, CommandId.FIND_REPLACE_OPEN_FIND);
			findItem.addListener(SWT.Selection, e -> find.openFind());
		}
	}

	/**
	 * The find field above the tree: while it holds text, only the tasks whose name contains it
	 * (and the folders that lead to them) are shown.
	 */
	public final class TaskFind extends ViewerFilter {
		private final Text text;

		TaskFind() {
			text = new Text(container, SWT.SEARCH | SWT.ICON_CANCEL);
			GridData data = new GridData(GridData.FILL, GridData.CENTER, true, false);
			data.exclude = true;
			text.setLayoutData(data);
			text.setVisible(false);
			text.setMessage("Find task");
			text.addModifyListener(e -> viewer.refresh());
		}

		/**
		 * Shows the find field and puts the focus in it.
		 */
		public void openFind() {
			if (!text.getVisible()) {
				((GridData) text.getLayoutData()).exclude = false;
				text.setVisible(true);
				viewer.addFilter(this);
				container.layout(true);
			}
			text.setFocus();
			text.selectAll();
		}

		@Override
		public boolean select(Viewer v, Object parent, Object element) {
			String wanted = text.getText().trim().toLowerCase();
			if (wanted.isEmpty()) {
				return true;
			}
			AbstractTask task = (AbstractTask) element;
			if (task.getName() != null && task.getName().toLowerCase().contains(wanted)) {
				return true;
			}
			for (AbstractTask child : DisplayNames.getInstance().expandSelection(List.of(task))) {
				if (child != task && child.getName() != null && child.getName().toLowerCase().contains(wanted)) {
					return true;
				}
			}
			return false;
		}
	}
}
