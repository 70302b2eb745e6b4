package t3.utils.export.ui2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

public class DumpTreeLabelProvider extends ColumnLabelProvider {
        @Override
        public Image getImage(Object element) {
            // A node without a parent gets the database icon. A time series DumpCollectionNode gets
            // the time series icon, and any other child gets the collection icon.
            return ((DumpTreeNode)element).getParent()==null ? ImageRegistry.get(IconName.Database) : (element instanceof DumpCollectionNode && ((DumpCollectionNode) element).isTimeSeries()) ? ImageRegistry.get(IconName.OpenConnectionsTreeCollectionTimeSeries) : ImageRegistry.get(IconName.Collection);
        }
        @Override
        public String getText(Object element) {
            return ((DumpTreeNode)element).getLabel();
        }
    }
