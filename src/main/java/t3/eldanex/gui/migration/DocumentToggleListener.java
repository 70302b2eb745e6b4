/*
 * Handles the documents tool item in the script pane. Its icon follows its own pressed state, the
 * companion all-documents item is forced to the opposite state whenever the two match, and the
 * pane is told whether to show documents.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class DocumentToggleListener extends SelectionAdapter
{
   final SqlScriptPane owner;
   final ToolItem docsItem;
   final ToolItem docsAllItem;

   DocumentToggleListener(SqlScriptPane mappingEditor, ToolItem documents, ToolItem documentsAll)
   {
      this.owner = mappingEditor;
      this.docsItem = documents;
      this.docsAllItem = documentsAll;
   }

   @Override
   public void widgetSelected(SelectionEvent event)
   {
      boolean p = docsItem.getSelection();

      if (docsAllItem.getSelection() == p)
      {
         // keep the other item in the opposite state
         docsAllItem.setSelection(!p);
         docsAllItem.setImage(ImageRegistry.getImage(!p ? IconName.DocumentToggled : IconName.Document));
      }

      // Example: pressing docs (p = true) while docsAll is also on switches docsAll off and gives
      // it the plain Document icon.
      docsItem.setImage(ImageRegistry.getImage(p ? IconName.DocumentsToggled : IconName.Documents));
      owner.setShowDocuments(p);
   }
}
