package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

/**
 * Panel with only a caption. Loading and saving state do nothing.
 */
class EmbeddedMappingPanel extends DataPanel
{

   public EmbeddedMappingPanel(Composite parent)
   {
      super(parent, "Map embedded objects to SQL.");

   }

   @Override
   protected void loadState()
   {

   }

   @Override
   protected void saveState()
   {

   }

}
