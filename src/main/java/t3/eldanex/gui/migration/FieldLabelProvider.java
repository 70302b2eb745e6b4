/*
 * Label provider for the mapping tree. FieldMapping nodes show their column's name and a type icon
 * supplied by the owning tree viewer, while all other nodes fall back to the document label
 * provider.
 */
package t3.eldanex.gui.migration;

import java.util.function.BiFunction;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.docsview.DocumentLabelProvider;
import app.utils.document.FieldType;
import app.utils.sqlexport.mongomappings.FieldMapping;

class FieldLabelProvider extends DocumentLabelProvider
{
   final BiFunction colorFunction;
   final MappingTreeViewer owner;

   FieldLabelProvider(MappingTreeViewer mappingTreeViewer, BiFunction colorFunction)
   {
      this.owner = mappingTreeViewer;
      this.colorFunction = colorFunction;
   }

   @Override
   public Image getImage(Object element)
   {
      if (element instanceof FieldMapping)
      {
         FieldMapping mapping = (FieldMapping)element;
         FieldType fieldType = mapping.getColumn().getType().getFieldType();
         // Ignored mappings get the unmapped variant of the icon for their field type.
         boolean mapped = !mapping.isIgnored();
         return owner.getFieldImage(fieldType, mapped);
      } else
         return super.getImage(element);
   }

   @Override
   public String getText(Object element)
   {
      if (element instanceof FieldMapping)
      {
         FieldMapping mapping = (FieldMapping)element;
         return mapping.getColumn().getName();
      } else
         return super.getText(element);
   }

   @Override
   public Color getForeground(Object element)
   {
      // The function receives the element and the base color and returns the color to use. Its
      // result is cast, so it must be a Color or null.
      return (Color)colorFunction.apply(element, super.getForeground(element));
   }
}
