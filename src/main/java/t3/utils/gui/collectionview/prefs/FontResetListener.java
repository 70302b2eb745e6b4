package t3.utils.gui.collectionview.prefs;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Puts the editor font back to the default text font. Like a font picked in the dialog, it is
 * stored when the page is saved.
 */
class FontResetListener extends SelectionAdapter {
    final CollectionViewPage owner;

    FontResetListener(CollectionViewPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editorFont = JFaceResources.getTextFont().getFontData()[0];
        owner.updateFontButton(owner.editorFont, owner.fontButton);
    }
}
