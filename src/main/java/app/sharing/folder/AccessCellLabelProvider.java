/*
 * Draws the permission cell for each team member in an access list: the role's display name and,
 * when the permission editor allows that member to be edited, an expand icon at the cell's right
 * edge and an outline box around the text. Elements that are not TeamMemberItem fall back to the
 * delegating provider's default painting. The cell clip rectangle is held in a one-element array
 * passed in by the caller. It is captured from the first painted member cell and reused for every
 * later row.
 */
package app.sharing.folder;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import app.sharing.SharePermission;
import app.utils.Platform;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

class AccessCellLabelProvider extends DelegatingStyledCellLabelProvider {
    AccessCellLabelProvider(AccessListControl listControl, DelegatingStyledCellLabelProvider.IStyledLabelProvider styledLabelProvider, Rectangle[] clipRect, PermissionEditingSupport editingSupport) {
        super(styledLabelProvider);
        this.listControl = listControl;
        this.cellClipRect = clipRect;
        this.editingSupport = editingSupport;
    }

    @Override
    protected void paint(Event event, Object element) {
        if (element instanceof TeamMemberItem) {
            // The text inset is smaller on Linux, and both values are scaled for display density.
            int x_offset = Platform.isLinux()? SwtUtils.scaleX(1) : SwtUtils.scaleX(3);
            String text = getStyledText(element).getString();
            Rectangle iconRect = listControl.expandIcon.getBounds();
            int ypos = Math.max(0, (event.height - iconRect.height) / 2); // y-pos for expand icon
            event.gc.drawText(text, event.x + x_offset, event.y + ypos, true);
            // Only the first paint fills the shared slot, so every later row measures the icon
            // position and outline against that first cell's clipping.
            if (cellClipRect[0] == null) cellClipRect[0] = event.gc.getClipping();
            if (editingSupport.canEdit(element)) {
                Image expandIcon = listControl.expandIcon;
                int clipWidth = cellClipRect[0].width;
                // Example: with event.x 10, a clip width of 120 and an icon width of 16, the icon
                // is drawn at x = 10 + 120 - 16 - 5 = 109.
                int xpos = event.x + clipWidth- iconRect.width - 5; // clip image to right-side of cell with 5px padding
                event.gc.drawImage(expandIcon, xpos, event.y + ypos);
            }
            // Selected rows get a light grey outline, except on Windows with a light theme, where
            // the system dark grey is kept.
            if ((event.detail & SWT.SELECTED) != 0 && (!Platform.isWindows() || ThemeSettings.settings.isDarkTheme())) {
                event.gc.setForeground(ColorUtils.rgb(0xC1, 0xC0, 0xC0));
            } else {
                event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
            }
            Point txtSize = event.gc.stringExtent(text);
            if (editingSupport.canEdit(element)) {
                // The outline starts at the text position and spans the clip width less 5 pixels
                // and the text height.
                event.gc.drawRectangle(event.x + x_offset, event.y + ypos, cellClipRect[0].width - 5, txtSize.y);
            }
            return;
        }
        super.paint(event, element);
    }

    @Override
    protected StyledString getStyledText(Object element) {
        SharePermission name = null;
        if (element instanceof TeamMemberItem) {
            name = ((TeamMemberItem)element).getRole();
        }
        // A leading space separates the role name from the cell edge, and a missing role or a
        // non-member element yields empty text.
        return name != null ? new StyledString(" " + name.getDisplayName()) : new StyledString("");
    }

    final AccessListControl listControl;
    final PermissionEditingSupport editingSupport;
    final Rectangle[] cellClipRect;
}
