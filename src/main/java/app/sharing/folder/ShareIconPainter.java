/*
 * Paints a delete icon, centred horizontally, in a team member's cell when that member's role can
 * be edited and the access list can revoke the member. Other rows and other elements paint
 * nothing. The clip rectangle comes in a one-element array and is captured from the first painted
 * cell if the slot is still empty.
 */
package app.sharing.folder;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

class ShareIconPainter extends DelegatingStyledCellLabelProvider {
    ShareIconPainter(AccessListControl accessListControl, DelegatingStyledCellLabelProvider.IStyledLabelProvider styledLabelProvider, PermissionEditingSupport editingSupport, Rectangle[] clipRect) {
        super(styledLabelProvider);
        this.listControl = accessListControl;
        this.editingSupport = editingSupport;
        this.cellClipRect = clipRect;
    }

    @Override
    protected void paint(Event event, Object element) {
        if (element instanceof TeamMemberItem) {
            TeamMemberItem teamMemberItem = (TeamMemberItem)element;
            if (editingSupport.canEdit(element) && listControl.canRevoke(teamMemberItem)) {
                Rectangle iconRect = listControl.deleteIcon.getBounds();
                int ypos = Math.max(0, (event.height - iconRect.height) / 2); // y-pos for delete icon
                if (cellClipRect[0] == null) cellClipRect[0] = event.gc.getClipping();
                int clipWidth = cellClipRect[0].width / 2;
                // Example: with event.x 0, a clip width of 100 halved to 50 and an icon width of
                // 16, xpos = 50 - 8 = 42, which centres the icon.
                int xpos = event.x + clipWidth - iconRect.width / 2;
                event.gc.drawImage(listControl.deleteIcon, xpos, event.y + ypos);
            }
        }
    }

    final AccessListControl listControl;
    final PermissionEditingSupport editingSupport;
    final Rectangle[] cellClipRect;
}
