/*
 * A MessageDialog that can replace its message label with a control built by a content factory. It
 * shows the question icon for all question-like kinds, centres itself on its parent, and orders
 * buttons by platform. It also records every button it creates by label so getButton can find
 * them. Without a factory, the message area is the standard one.
 */
package t3.utils.gui.dialogs;

import java.util.HashMap;
import java.util.function.Function;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.widgets.SwtUtils;

public class MessageDialogWithContent extends MessageDialog {
    /**
     * Receives the content composite and returns the Control shown in place of the message. Null
     * means the standard message area is used.
     */
    private final Function contentFactory;
    /**
     * The dialog kind, kept so getImage can choose the icon.
     */
    private final int iconType;
    /**
     * Maps each label to the button made for it; if two buttons share a label, the later one wins.
     */
    private final HashMap buttonMap = new HashMap();

    public MessageDialogWithContent(final Shell parentShell, final String dialogTitle, final Image dialogTitleImage, final String dialogMessage, final int dialogImageType, final String[] dialogButtonLabels, final int defaultIndex) {
        this(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex, null);
    }

    public MessageDialogWithContent(final Shell shell, final String title,
                                    final Image icon, final String text,
                                    final int kind, final String[] buttons,
                                    final int defaultIndex, final Function contentFactory) {
        super(shell, title, icon, text, kind, buttons, defaultIndex);
        this.contentFactory = contentFactory;
        iconType = kind;
    }

    @Override
    public Image getImage() {
        // CONFIRM and QUESTION_WITH_CANCEL also get the question image; all other kinds use the
        // superclass image.
        if (iconType == QUESTION || iconType == CONFIRM || iconType == QUESTION_WITH_CANCEL) {
            return getQuestionImage();
        }

        return super.getImage();
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        SwtUtils.positionOnParent(getParentShell(), newShell);
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        final String[] buttonLabels= getButtonLabels();
        final int defaultButtonIndex= getDefaultButtonIndex();

        // On Windows the labels are walked by rising index; on other platforms by falling index,
        // so the visible button order is reversed there.
        final boolean leftToRight = Platform.isWindows();

        // Non-default buttons are created first; the default button is created afterwards
        // and the buttons that follow it are moved behind it again.
        final Button[] buttons_= new Button[buttonLabels.length];
        // Example with labels [Yes, No, Cancel] and default 0. On Windows, No and Cancel are
        // created first, then Yes, and the later loop moves No and Cancel to the end, giving Yes,
        // No, Cancel. Elsewhere the creation order is Cancel, No, Yes and nothing is moved.
        for (int i= leftToRight ? 0 : buttonLabels.length - 1; leftToRight ? (i < buttonLabels.length) :(i >= 0); i= leftToRight ? i+1 : i-1) {
            if (i != defaultButtonIndex)
                buttons_[i]= createButton(parent, i, buttonLabels[i], false);
        }
        // A negative default index means no default button and no reordering.
        if (defaultButtonIndex >= 0) {
            final String label= buttonLabels[defaultButtonIndex];
            createButton(parent, defaultButtonIndex, label, true);

            // moveBelow(null) puts a button last among its siblings. Example on a non-Windows
            // platform with [A, B, C] and default 1: creation gives C, A, then B; moving A gives
            // C, B, A.
            for (int i= leftToRight ? defaultButtonIndex +1 : defaultButtonIndex -1; leftToRight ? (i < buttonLabels.length) :(i >= 0); i= leftToRight ? i+1 : i-1) {
                buttons_[i].moveBelow(null);
            }
        }
    }

    @Override
    protected Button createButton(final Composite parent,
                                  final int i,
                                  final String label,
                                  final boolean defaultButton) {
        final Button button = super.createButton(parent, i, label, defaultButton);
        buttonMap.put(label, button);
        return button;
    }

    /**
     * Returns null for a label that has no button.
     */
    public Button getButton(final String label) {
        return (Button)buttonMap.get(label);
    }

    @Override
    protected Control createMessageArea(final Composite composite) {
        if (contentFactory == null) return super.createMessageArea(composite);
        final Image image = getImage();
        if (image != null) {
            // imageLabel is the field inherited from the JFace icon-and-message dialog.
            imageLabel= new Label(composite, SWT.NULL);
            // The image background is set to the label's background so the icon blends in.
            image.setBackground(imageLabel.getBackground());
            imageLabel.setImage(image);
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
        }

        // The control built by the content factory takes the place of the message label.
        final Composite contentParent = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(contentParent);
        final GridData layoutData = GridDataFactory.fillDefaults().create();
        if (image == null) {
            // Without an image the span goes from 1 to 2, so the content also takes the column the
            // icon would use.
            layoutData.horizontalSpan++;
        }
        contentParent.setLayoutData(layoutData);

        final Control content = (Control)contentFactory.apply(contentParent);
        // The content fills the width, with a width hint of 300 horizontal dialog units.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
            .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(content);
        // Returns the enclosing composite, not the content control.
        return composite;
    }

}
