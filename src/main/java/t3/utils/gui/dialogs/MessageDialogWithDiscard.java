/*
 * A message dialog that places the Discard All button apart from the others: it comes first in the
 * button bar, followed by an empty spacer cell, then the remaining buttons in a platform-dependent
 * order. The dialog is centred on its parent shell.
 */
package t3.utils.gui.dialogs;

import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.widgets.SwtUtils;

public class MessageDialogWithDiscard extends MessageDialog {

    public MessageDialogWithDiscard(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
            int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
                defaultIndex);

    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        SwtUtils.centerOn(getParentShell(), shell);
    }

    /*
     * Override Dialog#createButtonsForButtonBar(Composite) to create
     * the discard button in a different location than the default
     * buttons.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        String[] labels = getButtonLabels();
        int defaultIndex = getDefaultButtonIndex();

        // Create discard button
        int discardButton = ArrayUtils.indexOf(labels, UnsavedChoice.DISCARD_ALL.getButtonText());
        // The labels must contain UnsavedChoice.DISCARD_ALL's text; otherwise indexOf yields -1
        // and this array access throws.
        createButton(parent, discardButton, labels[discardButton], false);
        ((GridLayout) parent.getLayout()).numColumns++;

        // Add extra cell for layout grid
        new Label(parent, SWT.NONE).setText("");

        // Create all the other buttons
        labels = ArrayUtils.remove(labels, discardButton);
        // The remaining buttons take their index in the shortened array as their id and are
        // created in ascending order on Windows and descending elsewhere; e.g. two labels give ids
        // 0 then 1 on Windows and 1 then 0 elsewhere. defaultIndex is compared against these new
        // indices.
        List<Integer> list = IntStream.range(0, labels.length).boxed()
                .sorted(Platform.isWindows() ? Comparator.<Integer>naturalOrder()
                        : Comparator.<Integer>naturalOrder().reversed())
                .toList();
        for (int i : list) {
            createButton(parent, i, labels[i], i == defaultIndex);
        }
    }
}
