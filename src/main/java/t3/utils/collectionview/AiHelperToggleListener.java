/*
 * Forwards each selection on the widget it is attached to straight to the owning tab's
 * toggleAiHelper method; the event itself is not read.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AiHelperToggleListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    AiHelperToggleListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.toggleAiHelper();
    }
}
