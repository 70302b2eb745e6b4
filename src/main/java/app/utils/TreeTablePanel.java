package app.utils;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A one-level table of {@link LabeledItem} rows (set as an array input): the first column shows
 * each item's image with its title and, below it, its subtitle. Subclasses add further columns
 * through {@link #layout} and {@link #viewer}.
 */
public class TreeTablePanel extends Composite {

    /** Space left of the image in the name column, in pixels. */
    protected int minWidth;
    /** Space between the image and the texts in the name column, in pixels. */
    protected int maxWidth;
    /** Space above and below the texts of a row, in pixels. */
    protected int prefWidth;

    protected final TreeColumnLayout layout = new TreeColumnLayout();
    protected final TreeViewer viewer;
    protected final TreeViewerColumn nameColumn;

    public TreeTablePanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(layout);
        viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTree().setHeaderVisible(false);
        viewer.setContentProvider(new ItemArrayContentProvider());
        nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
        nameColumn.setLabelProvider(new LabeledItemPainter(this));
        layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1));
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /** The rows of the array input; rows have no children. */
    static class ItemArrayContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return false;
        }
    }

    /** Draws a {@link LabeledItem}: its image, then the title over the subtitle. */
    static class LabeledItemPainter extends OwnerDrawLabelProvider {

        final TreeTablePanel owner;

        LabeledItemPainter(TreeTablePanel owner) {
            this.owner = owner;
        }

        @Override
        protected void measure(Event event, Object element) {
            if (element instanceof LabeledItem item) {
                Point title = event.gc.textExtent(String.valueOf(item.getTitle()));
                Point subtitle = event.gc.textExtent(String.valueOf(item.getSubtitle()));
                Image image = item.getImage();
                int textHeight = title.y + subtitle.y;
                int imageHeight = image == null ? 0 : image.getBounds().height;
                event.height = Math.max(textHeight, imageHeight) + 2 * owner.prefWidth;
            }
        }

        @Override
        protected void paint(Event event, Object element) {
            if (element instanceof LabeledItem item) {
                int x = event.x + owner.minWidth;
                Image image = item.getImage();
                if (image != null) {
                    int imageY = event.y + (event.height - image.getBounds().height) / 2;
                    event.gc.drawImage(image, x, imageY);
                    x += image.getBounds().width + owner.maxWidth;
                }
                Point title = event.gc.textExtent(String.valueOf(item.getTitle()));
                int y = event.y + owner.prefWidth;
                event.gc.drawText(String.valueOf(item.getTitle()), x, y, true);
                event.gc.drawText(String.valueOf(item.getSubtitle()), x, y + title.y, true);
            }
        }
    }
}
