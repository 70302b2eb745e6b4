/*
 * Highlights a hint label while text is dragged over the control and restores plain colours when
 * the drag leaves. The drop itself is handled by the onDrop consumer passed to DropListener.
 */
package t3.utils.export.incremental;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

import app.utils.DropListener;
import app.utils.gui.ColorUtils;

class MaskingDropTargetAdapter extends DropListener {

    final HintLabel hintLabel;
    final ExportUnitPanel page;


    MaskingDropTargetAdapter(ExportUnitPanel page, Control control, Consumer onDrop, HintLabel hintLabel) {
        super(control, onDrop);
        this.page = page;
        this.hintLabel = hintLabel;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Highlights only for text transfers over a control that is still alive; other data types
        // leave the label unchanged.
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && !control.isDisposed()) {
            hintLabel.setBackground(ColorUtils.hintBackground());
            hintLabel.setForeground(ColorUtils.hintForeground());
        }
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        // Copies the parent's colours rather than any saved ones, so colours the label had before
        // the drag are not restored.
        if (!control.isDisposed()) {
            hintLabel.setBackground(hintLabel.getParent().getBackground());
            hintLabel.setForeground(hintLabel.getParent().getForeground());
        }
    }
}
