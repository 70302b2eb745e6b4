/*
 * Calls the owning EditorWidgetState's notifyChanged after each completed document change. The
 * before-change callback is left empty, so edits are reported only after they happen.
 */
package t3.utils.an.widgetstate;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class DocumentChangeListener implements IDocumentListener {
    final EditorWidgetState owner;
    
    DocumentChangeListener(EditorWidgetState owner) {
        this.owner = owner;
    }
    
    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
        
    }
    
    @Override
    public void documentChanged(final DocumentEvent event) {
        owner.notifyChanged();
    }
}
