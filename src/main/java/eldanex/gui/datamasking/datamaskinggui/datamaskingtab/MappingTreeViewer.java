package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The mapping tree of a data masking view: the document node of the unit's
 * {@link MaskingConfig} and its fields, those the config's {@link FieldFilter} lets through.
 */
public class MappingTreeViewer extends Composite
{
    private final TreeViewer viewer;
    private final MappingTreeFindBar findBar;

    public MappingTreeViewer(Composite parent, ControlledPanel view)
    {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.fillDefaults().create());
        // Created first, so the find bar sits above the tree.
        Composite findPane = new Composite(this, SWT.NONE);
        findPane.setLayout(GridLayoutBuilder.fillDefaults().create());
        findPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        viewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        viewer.setContentProvider(new MappingContentProvider());
        viewer.setLabelProvider(new MappingLabelProvider());
        viewer.setAutoExpandLevel(2);
        findBar = new MappingTreeFindBar(findPane, viewer, view);
    }

    /**
     * The find bar above the tree, hidden until the view's Find toggle shows it.
     */
    public MappingTreeFindBar getFindBar()
    {
        return findBar;
    }

    public TreeViewer getViewer()
    {
        return viewer;
    }

    public Tree getTree()
    {
        return viewer.getTree();
    }

    public void refresh()
    {
        viewer.refresh();
    }

    /**
     * Shows the config in the tree, replacing what was there.
     */
    public void setSelectedConfig(MaskingConfig config)
    {
        viewer.setInput(new MaskingConfig[]{config});
    }

    /**
     * The single selected field, or null when none or several are selected.
     */
    public FieldMapping getSelectedField()
    {
        List<FieldMapping> fields = getSelectedFields();
        return fields.size() == 1 ? fields.get(0) : null;
    }

    public List<FieldMapping> getSelectedFields()
    {
        List<FieldMapping> fields = new ArrayList<>();
        for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
            if (element instanceof FieldMapping) {
                fields.add((FieldMapping) element);
            }
        }
        return fields;
    }

    /**
     * Whether the action applies to the selected fields: moves, children and siblings need one
     * field below the document node, remove needs a masked field, edit fields below the document.
     */
    public boolean canPerform(MaskingAction action)
    {
        List<FieldMapping> fields = getSelectedFields();
        if (fields.isEmpty()) {
            return false;
        }
        FieldMapping field = fields.get(0);
        switch (action) {
            case MOVE_UP:
                return fields.size() == 1 && field.getIndex() > 0;
            case MOVE_DOWN:
                return fields.size() == 1 && !field.isDocumentLevel()
                        && field.getIndex() < field.getParentField().getChildren().size() - 1;
            case ADD_CHILD:
            case ADD_SIBLING:
                return fields.size() == 1 && !field.isDocumentLevel();
            case REMOVE_MASKING:
                return fields.stream().anyMatch(FieldMapping::isMasked);
            default:
                return fields.stream().noneMatch(FieldMapping::isDocumentLevel);
        }
    }

    /**
     * The input is an array holding the config; its document node is the root, and each node's
     * children are filtered by the config's field filter.
     */
    private static class MappingContentProvider implements ITreeContentProvider
    {
        @Override
        public Object[] getElements(Object input)
        {
            List<FieldMapping> roots = new ArrayList<>();
            for (Object config : (Object[]) input) {
                // A unit whose source has not been scanned yet has no configuration.
                if (config != null) {
                    roots.add(((MaskingConfig) config).getRoot());
                }
            }
            return roots.toArray();
        }

        @Override
        public Object[] getChildren(Object parent)
        {
            FieldMapping node = (FieldMapping) parent;
            FieldFilter filter = node.getMappings().getFieldFilter();
            return node.getChildren().stream().filter(filter::accepts).toArray();
        }

        @Override
        public Object getParent(Object element)
        {
            return ((FieldMapping) element).getParentField();
        }

        @Override
        public boolean hasChildren(Object element)
        {
            return getChildren(element).length > 0;
        }
    }

    private static class MappingLabelProvider extends LabelProvider
    {
        @Override
        public String getText(Object element)
        {
            FieldMapping field = (FieldMapping) element;
            return field.isMasked() ? field.getField().getName() + " (masked)" : field.getField().getName();
        }
    }
}
