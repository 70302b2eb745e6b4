/*
 * Draws a table cell that ignores its row: every element gets the same fixed title and icon. The
 * owner panel is only kept in a field.
 */
package app.sharing.folder;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * A button-like cell of the invitations table: the same icon and title on every row.
 */
class ImageTextLabelProvider extends DelegatingStyledCellLabelProvider {

    final InvitationsPanel owner;
    final Image icon;
    final String title;

    ImageTextLabelProvider(InvitationsPanel owner, IStyledLabelProvider labelProvider, Image icon, String title) {
        // The delegate given to super supplies neither text nor image, because both overrides
        // below ignore it.
        super(labelProvider);
        this.owner = owner;
        this.icon = icon;
        this.title = title;
    }

    @Override
    protected StyledString getStyledText(Object element) {
        return new StyledString(title);
    }

    @Override
    public Image getImage(Object element) {
        return icon;
    }
}
