package t3.utils.an.widgetstate;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextInputListener;

/**
 * Moves the document listener from the old input document
 * to the new one when the input document is changed.
 */
class DocumentInputListener implements ITextInputListener {
    final EditorWidgetState owner;
    final IDocumentListener listener;
    
    DocumentInputListener(EditorWidgetState owner, IDocumentListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
    @Override
    public void inputDocumentAboutToBeChanged(IDocument oldDoc, IDocument newDoc) {
    }
    
    /**
     * Runs after the viewer has switched input, so the listener leaves the old document and
     * follows the new one; either side is null when there is no document.
     */
    @Override
    public void inputDocumentChanged(IDocument oldDoc, IDocument newDoc) {
        if (oldDoc != null) {
            oldDoc.removeDocumentListener(listener);
        }
        if (newDoc != null) {
            newDoc.addDocumentListener(listener);
        }
    }
}
