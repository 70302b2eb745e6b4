/*
 * Labels rows of the sources table, which must be TabEntry elements. The text is the source item's
 * styled display path, and the icon is a broken link when the source's connection id is no longer
 * known to the connection manager.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import app.utils.connman.ConnectionManager;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.StyledColumnLabelProvider;

class SourceLabelProvider extends StyledColumnLabelProvider {
    final ReschemaTab page;

    SourceLabelProvider(ReschemaTab page) {
        this.page = page;
    }

    @Override
    public Image getImage(Object element) {
        TabEntry e = (TabEntry) element;

        if (!ConnectionManager.getInstance().contains(e.getData().getSourceItem().getConnectionId())) {
            return ImageRegistry.getImage(IconName.LinkBreak);
        }

        return super.getImage(element);
    }

    @Override
    public StyledString getStyledText(Object element) {
        return ((TabEntry) element).getData().getSourceItem().getStyledDisplayPath();
    }
}
