/*
 * Recomputes the enabled state of each edit menu item every time the menu is shown, so the items
 * match the current text widget and clipboard rather than the state when the menu was built.
 * Nothing is cached between showings.
 */
package t3.utils.collectionview;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.ClipboardUtil;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.TextEditHelper;

class EditMenuShownListener extends MenuAdapter {

    final AbstractCollectionTab owner;
    final AcceleratorMenuItem cutEnabler;
    final AcceleratorMenuItem copyEnabler;
    final StyledText textWidget;
    final AcceleratorMenuItem deleteEnabler;
    final AcceleratorMenuItem undoEnabler;
    final AcceleratorMenuItem redoEnabler;
    final AcceleratorMenuItem selectAllEnabler;

    EditMenuShownListener(AbstractCollectionTab owner, AcceleratorMenuItem cutEnabler, AcceleratorMenuItem copyEnabler, StyledText textWidget, AcceleratorMenuItem deleteEnabler, AcceleratorMenuItem undoEnabler, AcceleratorMenuItem redoEnabler, AcceleratorMenuItem selectAllEnabler) {
        this.owner = owner;
        this.cutEnabler = cutEnabler;
        this.copyEnabler = copyEnabler;
        this.textWidget = textWidget;
        this.deleteEnabler = deleteEnabler;
        this.undoEnabler = undoEnabler;
        this.redoEnabler = redoEnabler;
        this.selectAllEnabler = selectAllEnabler;
    }

    @Override
    public void menuShown(MenuEvent e) {
        cutEnabler.setEnabled(ClipboardUtil.getContents() != null);
        // Copy and delete both depend only on whether the widget currently has a text selection.
        copyEnabler.setEnabled(textWidget.isTextSelected());
        deleteEnabler.setEnabled(textWidget.isTextSelected());
        // A TextEditHelper is looked up for the same widget twice, once for undo and once for
        // redo.
        undoEnabler.setEnabled(TextEditHelper.forControl(textWidget).canUndo());
        redoEnabler.setEnabled(TextEditHelper.forControl(textWidget).canRedo());
        // StringUtils.isEmpty treats null as empty, so both null and empty text disable select
        // all.
        selectAllEnabler.setEnabled(!StringUtils.isEmpty(textWidget.getText()));
    }

}
