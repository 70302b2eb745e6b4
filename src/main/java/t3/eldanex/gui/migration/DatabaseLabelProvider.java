package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Rows of the database list: the database's name with the database icon.
 */
class DatabaseLabelProvider extends ColumnLabelProvider
{
   final DatabaseSelectDialog dialog;
   final Image image;

   DatabaseLabelProvider(DatabaseSelectDialog dialog, Image image)
   {
      this.dialog = dialog;
      this.image = image;
   }

   @Override
   public String getText(Object element)
   {
      return String.valueOf(element);
   }

   @Override
   public Image getImage(Object element)
   {
      return image;
   }
}
