/*
 * Opens a font dialog preset to the owner's current editor font. When the user picks a font, it
 * becomes the owner's editorFont and the owner's font button is updated. Cancelling gives a null
 * result and leaves both unchanged.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;

class FontPickerListener extends SelectionAdapter {
    final Composite parent;
    final CollectionViewPage owner;

    FontPickerListener(CollectionViewPage owner, Composite parent) {
        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FontDialog fd = new FontDialog(parent.getShell());
        fd.setFontList(new FontData[]{ this.owner.editorFont });
        FontData fontData = fd.open();
        
        if (fontData != null) {
            this.owner.editorFont = fontData;
            this.owner.updateFontButton(fontData, this.owner.fontButton);
        }
    }
}
