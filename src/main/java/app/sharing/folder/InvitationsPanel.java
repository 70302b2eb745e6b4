/*
 * Lists pending shared-folder invitations in a tree table with a name column and two icon columns,
 * Accept and Decline. Each icon column's editing support passes the chosen invitation to the
 * InvitationManager operation for that action. The panel loads its rows from the manager on
 * construction and reloads them whenever the manager reports an invitation update. The update
 * listener is removed when the panel is disposed.
 */
package app.sharing.folder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import app.sharing.FolderInvitation;
import app.share.ui.InvitationManager;
import app.utils.TreeTablePanel;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.viewers.LabelProviderAdapter;
import t3.utils.widgets.SwtUtils;

public class InvitationsPanel extends TreeTablePanel {
    protected TreeViewerColumn acceptColumn;
    protected TreeViewerColumn declineColumn;
    final Image acceptIcon = ImageRegistry.getImage(IconName.TickGreen);
    final Image declineIcon = ImageRegistry.getImage(IconName.DeclineColour);

    public InvitationsPanel(Composite parent) {
        super(parent);
        // Width bounds scale with display density through the vertical scale factor.
        minWidth = SwtUtils.scaleY(5);
        maxWidth = SwtUtils.scaleY(7);
        prefWidth = SwtUtils.scaleY(10);
        // Weights of 4, 1 and 1 give the name column two thirds of the width and each action
        // column one sixth.
        layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(4));
        acceptColumn = new TreeViewerColumn(viewer, SWT.NONE);
        layout.setColumnData(acceptColumn.getColumn(), new ColumnWeightData(1));
        acceptColumn.getColumn().setText("Accept");
        acceptColumn.setLabelProvider(labelProviderFor("Accept", acceptIcon));
        acceptColumn.setEditingSupport(editingSupportFor(InvitationManager.INSTANCE::acceptSharedFolderInvitation));
        declineColumn = new TreeViewerColumn(viewer, SWT.NONE);
        layout.setColumnData(declineColumn.getColumn(), new ColumnWeightData(1));
        declineColumn.getColumn().setText("Decline");
        declineColumn.setLabelProvider(labelProviderFor("Decline", declineIcon));
        declineColumn.setEditingSupport(editingSupportFor(InvitationManager.INSTANCE::declineSharedFolderInvitation));
        refresh();
        // An accepted or declined invitation leaves the list once the service has answered.
        Runnable invitationsListener = () -> SwtUtils.runLaterIfAlive(this, this::refresh);
        InvitationManager.INSTANCE.addOnFolderInvitationsUpdate(invitationsListener);
        // The same listener instance must be passed to the remove call, because a new lambda would
        // not match the registered one.
        addDisposeListener(dispose -> InvitationManager.INSTANCE.removeOnFolderInvitationsUpdate(invitationsListener));
    }

    final void refresh() {
        // The whole input is replaced, so rows for invitations the manager no longer returns
        // disappear.
        viewer.setInput(loadInvitations());
    }

    private FolderItem[] loadInvitations() {
        List<FolderItem> items = new ArrayList<>();
        // Each invitation is wrapped in a FolderItem, and an empty result gives an empty array and
        // an empty table.
        InvitationManager.INSTANCE.getTeamSharingFolderInvitations().forEach(item -> items.add(new FolderItem(item)));
        return items.toArray(FolderItem[]::new);
    }

    private DelegatingStyledCellLabelProvider labelProviderFor(String title, Image icon) {
        // Both action columns use this factory and differ only in their icon and title.
        return new ImageTextLabelProvider(this, new LabelProviderAdapter(new ColumnLabelProvider()), icon, title);
    }

    private EditingSupport editingSupportFor(Consumer<FolderInvitation> callbackOp) {
        return new FolderEditingSupport(this, getViewer(), callbackOp);
    }
}
