/*
 * Searches the configs in input order and each tree depth-first, parent before children, comparing
 * lower-cased names, so typing "Mail" selects a field named "email". The bar is excluded from the
 * grid layout while hidden, and every show or hide, including by Escape, relayouts the parent and
 * notifies the view.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The find bar of the mapping tree: typing selects the first field whose name contains the text.
 * It starts hidden; when it is shown or hidden the view is told, so its Find toggle follows.
 */
public class MappingTreeFindBar extends Composite
{
    private final TreeViewer viewer;
    private final ControlledPanel view;
    private final Text searchText;

    MappingTreeFindBar(Composite parent, TreeViewer viewer, ControlledPanel view)
    {
        super(parent, SWT.NONE);
        this.viewer = viewer;
        this.view = view;
        setLayout(GridLayoutBuilder.fillDefaults().create());
        searchText = new Text(this, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        searchText.setMessage("Find field");
        searchText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        searchText.addModifyListener(e -> findField(searchText.getText()));
        searchText.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_ESCAPE) {
                // Cancelling the traversal keeps Escape from its default handling, so it only
                // hides the bar.
                e.doit = false;
                setSearchVisible(false);
            }
        });
        GridData data = GridDataBuilder.fillDefaults().grab(true, false).create();
        // Excluded as well as invisible, so the hidden bar takes no space; setSearchVisible flips
        // both together.
        data.exclude = true;
        setLayoutData(data);
        setVisible(false);
    }

    /**
     * Whether the find bar is shown.
     */
    public boolean isFindSelected()
    {
        return isVisible();
    }

    public void setSearchVisible(boolean visible)
    {
        ((GridData) getLayoutData()).exclude = !visible;
        setVisible(visible);
        // The exclude flag changed, so the parent and all its descendants must be laid out again
        // for the bar to gain or give up its space.
        getParent().layout(true, true);
        if (visible) {
            searchText.setFocus();
        }
        view.onEvent(this);
    }

    private void findField(String text)
    {
        // Clearing the text keeps the current selection.
        if (text.isEmpty()) {
            return;
        }
        // setSelectedConfig makes the input a one-element config array.
        Object[] input = (Object[]) viewer.getInput();
        if (input == null) {
            return;
        }
        for (Object config : input) {
            FieldMapping found = find(((MaskingConfig) config).getRoot(), text.toLowerCase());
            if (found != null) {
                viewer.setSelection(new StructuredSelection(found), true);
                return;
            }
        }
    }

    private static FieldMapping find(FieldMapping node, String text)
    {
        // A node is tested before its children, so a matching parent, or the document node itself,
        // wins over matching fields below it.
        if (node.getField().getName().toLowerCase().contains(text)) {
            return node;
        }
        for (FieldMapping child : node.getChildren()) {
            FieldMapping found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
