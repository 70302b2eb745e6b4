package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.query.tree.AbstractChildListProvider;
import app.query.tree.TreeNode;
import t3.utils.gui.images.ImageRegistry;

/**
 * A tree of resources (tree nodes, named with their icons) with, when it has two columns, an option
 * column that a subclass draws ({@link #createContentProvider()}) and edits
 * ({@link #createEditingSupport}).
 */
public abstract class TreeWidget extends Composite {

    public final Tree tree;
    protected final TreeViewer viewer;
    public final AbstractChildListProvider provider;

    protected TreeWidget(Composite parent, AbstractChildListProvider provider) {
        super(parent, SWT.NONE);
        this.provider = provider;
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        viewer = createViewer(this);
        tree = viewer.getTree();
        tree.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        viewer.setContentProvider(provider);

        TreeViewerColumn nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
        nameColumn.getColumn().setWidth(280);
        nameColumn.setLabelProvider(new NodeNameProvider());

        if (getColumnCount() > 1) {
            TreeViewerColumn optionColumn = new TreeViewerColumn(viewer, SWT.NONE);
            optionColumn.getColumn().setWidth(220);
            optionColumn.setLabelProvider(createContentProvider());
            optionColumn.setEditingSupport(createEditingSupport(viewer));
        }
    }

    /** The viewer of the tree; a plain tree by default. */
    protected TreeViewer createViewer(Composite parent) {
        return new TreeViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
    }

    /** 1 for the names only, 2 with the option column. */
    protected abstract int getColumnCount();

    /** The label provider of the option column. */
    protected abstract StyledLabelProvider createContentProvider();

    /** The editing support of the option column. */
    protected abstract EditingSupport createEditingSupport(TreeViewer tableViewer);

    /** The name and icon of a node. */
    static class NodeNameProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            return element instanceof TreeNode ? ((TreeNode) element).getName() : String.valueOf(element);
        }

        @Override
        public Image getImage(Object element) {
            return element instanceof TreeNode && ((TreeNode) element).getIcon() != null
                    ? ImageRegistry.getImage(((TreeNode) element).getIcon()) : null;
        }
    }
}
