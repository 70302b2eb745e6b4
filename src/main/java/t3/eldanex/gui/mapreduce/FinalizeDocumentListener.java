/*
 * Document listener for the finalize code editor that calls the tab's refreshText after every
 * document change; the before-change callback does nothing.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class FinalizeDocumentListener implements IDocumentListener
{
    final FinalizeFunctionTab finalizeTab;

    FinalizeDocumentListener(FinalizeFunctionTab finalizeTab)
    {
        this.finalizeTab = finalizeTab;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event)
    {
    }

    @Override
    public void documentChanged(DocumentEvent event)
    {
        finalizeTab.refreshText();
    }
}
