package t3.utils.collectionview;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Marks the loaded saved query as changed whenever the text of a query editor changes.
 */
class QueryDocumentListener implements IDocumentListener {

    final AbstractCollectionTab owner;

    QueryDocumentListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
        // only the change itself counts
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        owner.getTitleManager().updateDirtyMarker();
    }
}
