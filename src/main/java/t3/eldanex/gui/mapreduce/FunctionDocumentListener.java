/*
 * Document listener for the scope tab's editor that calls refreshSummary after every document
 * change; the about-to-change callback does nothing.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class FunctionDocumentListener implements IDocumentListener
{
    final ScopeTab parent;

    FunctionDocumentListener(ScopeTab parent)
    {
        this.parent = parent;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event)
    {
    }

    @Override
    public void documentChanged(DocumentEvent event)
    {
        parent.refreshSummary();
    }
}
