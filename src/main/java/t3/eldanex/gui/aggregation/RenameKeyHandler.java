package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keys of a stage editor's rename box: Enter keeps the name, Escape drops it; both show the stage
 * label again.
 */
class RenameKeyHandler extends KeyAdapter {
    final StageEditor owner;

    RenameKeyHandler(StageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            owner.commitRename();
            owner.showStageLabel();
        } else if (e.keyCode == SWT.ESC) {
            owner.showStageLabel();
        }
    }
}
