/*
 * Labeled field panel whose fixed text, passed to the base class, is about mapping embedded
 * objects to SQL.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

class EmbeddedMappingPanel extends LabeledField
{

   public EmbeddedMappingPanel(Composite parent)
   {
      super(parent, "Map embedded objects to SQL.");

   }

   @Override
   protected void onLoad()
   {

   }

   @Override
   protected void onRefresh()
   {

   }

}
