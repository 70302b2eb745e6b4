/*
 * Lets the user choose fields of a document model, either by typing a name or by selecting entries
 * in a flat tree of the model's children. The tree uses a flat DocumentTreeContentProvider and
 * takes its labels from FieldLabelProvider. Confirming collects the typed name and the selected
 * nodes into selectedFields, which the caller reads with getSelectedFields after the dialog
 * closes. One ShortcutTable is attached to both the text field and the tree, so its bound key
 * calls okPressed from either control; a double-click in the tree also confirms.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.docsview.DocumentTreeContentProvider;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.keys.KeyListeners;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ChooseFieldsDialog extends BaseDialog {
    /**
     * Filled only in okPressed, never cleared here. Holds DocNode entries.
     */
    protected List selectedFields = new ArrayList();
    /**
     * Only the children of this root are shown, not the root itself.
     */
    protected final RootNode documentModel;

    protected Tree fieldTree;
    protected Text nameInput;
    protected Label nameLabel;
    protected Label chooseLabel;

    public ChooseFieldsDialog(final Shell parent, final RootNode rootNode) {
        super(parent);
        this.documentModel = rootNode;
        setDialogTitle("Choose Field(s)");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        // The height hint is two thirds of the shell's current height after unscaling; for
        // example, an unscaled height of 600 gives a hint of 400. The width hint is 450.
        container.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, SwtUtils.unscaleY(getShell().getSize().y) * 2 / 3).create());
        nameLabel = new Label(container, SWT.NONE);
        nameLabel.setText("Enter field name:");
        nameInput = (Text) WidgetFactory2.TEXT.create(container);
        nameInput.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        final ShortcutTable st = new ShortcutTable();
        // Keys accepted by ShortcutBinder.letterKeyMatcher() run okPressed; the same table is
        // attached to the tree below.
        st.create(ShortcutBinder.letterKeyMatcher())
            .bindRunnable(this::okPressed);
        nameInput.addKeyListener(KeyListeners.keyListener(st));

        chooseLabel = new Label(container, SWT.NONE);
        chooseLabel.setText("Or choose field(s):");

        // TreeColumnLayout must be set on the tree's parent, so the tree gets its own container
        // composite.
        final Composite treeContainer = new Composite(container, SWT.NONE);
        treeContainer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        fieldTree = (Tree) WidgetFactory2.TREE.create(treeContainer);
        final TreeColumn column = new TreeColumn(fieldTree, SWT.NULL);
        column.setText("Fields");
        final TreeColumnLayout columnLayout = new TreeColumnLayout();
        // This is the only column, so its weight of 20 gives it the full width of the tree.
        columnLayout.setColumnData(column, new ColumnWeightData(20));
        treeContainer.setLayout(columnLayout);

        final TreeViewer viewer = new TreeViewer(fieldTree);
        final TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer, column);

        final DocumentTreeContentProvider contentProvider = new DocumentTreeContentProvider();
        // Flat mode is set before setInput, so the provider is already configured when the viewer
        // first asks for elements.
        contentProvider.setFlat(true);
        viewer.setContentProvider(contentProvider);
        viewerColumn.setLabelProvider(new FieldLabelProvider(this));
        viewer.setInput(documentModel.getChildren());

        // A double-click on the tree confirms the dialog, like pressing Add.
        fieldTree.addMouseListener(new DoubleClickOkListener(this));
        fieldTree.addKeyListener(KeyListeners.keyListener(st));

        // Focus starts in the name field, where the shortcut table also listens.
        nameInput.setFocus();
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // The OK slot is labelled "Add" and is the default button.
        createButton(parent, IDialogConstants.OK_ID, "Add", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    /**
     * A typed name comes first, as a STRING field, followed by every selected tree item that is a
     * DocNode. Duplicates are not filtered. An empty name adds nothing, and with no tree
     * selection only the typed name is used.
     */
    @Override
    protected void okPressed() {
        if (!nameInput.getText().isEmpty()) {
            selectedFields.add(new DocNode(nameInput.getText(), FieldType.STRING));
        }
        final TreeItem[] selectedItems = fieldTree.getSelection();
        if (selectedItems == null || selectedItems.length <= 0) {
            super.okPressed();
            return;
        }

        for (final TreeItem item : selectedItems) {
            // Items whose data is not a DocNode are skipped.
            if (item.getData() instanceof DocNode) {
                selectedFields.add((DocNode) item.getData());
            }
        }

        super.okPressed();
    }

    /**
     * Returns the field itself, so changes made by the caller affect this dialog's list.
     */
    public List getSelectedFields() {
        return selectedFields;
    }
}
