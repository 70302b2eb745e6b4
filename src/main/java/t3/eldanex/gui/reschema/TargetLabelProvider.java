/*
 * Labels each tab entry in the target list from its set of collection references, checking each
 * reference's connection against the ConnectionManager. A broken-link icon replaces the normal
 * image when any of those connections is unavailable.
 */
package t3.eldanex.gui.reschema;

import java.util.Set;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import app.utils.TextUtils;
import app.utils.connman.ConnectionManager;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.StyledColumnLabelProvider;

class TargetLabelProvider extends StyledColumnLabelProvider
{
    final ReschemaTab panel;

    TargetLabelProvider(ReschemaTab panel)
    {
        this.panel = panel;
    }

    @Override
    public Image getImage(Object element)
    {
        TabEntry entry = (TabEntry)element;
        if (entry.getData().getCollectionRefs().stream()
            .anyMatch(ref -> !ConnectionManager.getInstance().isAvailable(ref.getConnectionId()))) {
            return ImageRegistry.get(IconName.LinkBreak);
        }

        return super.getImage(element);
    }

    @Override
    public StyledString getStyledText(Object element)
    {
        TabEntry entry = (TabEntry)element;

        Set<CollectionRef> refs = entry.getData().getCollectionRefs();
        // A single reference shows its styled path. Any other count, zero included, becomes the
        // count followed by a pluralized noun. When the number of unavailable connections is above
        // zero, that number is appended in parentheses.
        if (refs.size() == 1) {
            return refs.iterator().next().getStyledDisplayPath();
        }
        else {
            String txt = refs.size() + TextUtils.pluralize(" configuration", refs.size());

            long m = entry.getData().getCollectionRefs().stream()
                .filter(ref -> !ConnectionManager.getInstance().isAvailable(ref.getConnectionId())).count();
            if (m > 0) {
                txt += " (" + m + TextUtils.pluralize(" connection", m) + " no longer exist)";
            }

            return new StyledString(txt);
        }
    }
}
