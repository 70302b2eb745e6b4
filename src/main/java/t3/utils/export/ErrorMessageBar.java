/*
 * Warning label in a parent grid that shows or hides one error line. Hiding excludes the label's
 * GridData from layout so its row collapses, and showing includes it again. Each change lays out
 * the parent again unless the parent is disposed.
 */
package t3.utils.export;

import com.google.common.base.Strings;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ErrorMessageBar {

    private CLabel errorLabel;
    private Composite parent;

    public ErrorMessageBar(final Composite parent, final int style) {

        this.parent = parent;

        errorLabel = new CLabel(parent, style);
        errorLabel.setFont(FontFactory.create(FontKey.DIALOG_ERROR_MESSAGE_FONT, Display.getDefault()));
        // Fixed height of 20 pixels, spanning four grid columns of the parent.
        errorLabel.setLayoutData(GridDataBuilder.create().grab(false, false).size(-1, 20).span(4, 1).build());
        errorLabel.setImage(ImageRegistry.get(IconName.Warning));

        // Starts hidden, so the bar takes no space until showError is called.
        hideError();
    }

    public void showError(String errorMessage) {

        // A null or empty message is ignored and leaves any current message and its visibility
        // unchanged.
        if (Strings.isNullOrEmpty(errorMessage)) {
            return;
        }

        errorLabel.setText(errorMessage);
        errorLabel.setEnabled(true);
        errorLabel.setVisible(true);
        parent.update();
        ((GridData) errorLabel.getLayoutData()).exclude = false;
        relayout();
    }

    public void hideError() {
        if (!SwtUtils.isDisposed(errorLabel)) {
            errorLabel.setVisible(false);
            ((GridData) errorLabel.getLayoutData()).exclude = true;
            relayout();
        }
    }

    public boolean isErrorShown() {
        if (!SwtUtils.isDisposed(errorLabel)) {
            return errorLabel.isVisible();
        } else {
            return false;
        }
    }

    private void relayout() {
        if (!SwtUtils.isDisposed(parent)) {
            // layout(true, true) flushes cached sizes and lays out all descendants, so the label's
            // appearing or vanishing row reaches every nested composite.
            parent.layout(true, true);
        }
    }

}
