package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Message box with the icon of its type and a selectable, read-only message text, so the message
 * can be copied. The style holds the SWT icon bit of the type and the buttons (SWT.OK, SWT.CANCEL).
 * Enter in the text confirms the box.
 */
class MessageBoxDialog extends Dialog {

    private static final StyleMapper STYLE_MAPPER = new StyleMapper();

    private final String title;
    private final String message;
    private final int style;

    MessageBoxDialog(Shell shell, String title, String message, int style) {
        super(shell);
        this.title = title;
        this.message = message;
        this.style = style;
    }

    static StyleMapper styleMapper() {
        return STYLE_MAPPER;
    }

    /**
     * Opens the box modally.
     *
     * @return Window.OK or Window.CANCEL
     */
    static int show(Shell shell, String title, String message, int style) {
        return new MessageBoxDialog(shell, title, message, style).open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().numColumns(2).margins(15, 15).spacing(15, 0).build());

        Label icon = new Label(area, SWT.NONE);
        icon.setImage(STYLE_MAPPER.toType(style).getImage(getShell()));
        icon.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.BEGINNING).build());

        Text text = new Text(area, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
        text.setText(message == null ? "" : message);
        text.setBackground(area.getBackground());
        text.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL)
            .hint(SwtUtils.scaleWidth(400), SWT.DEFAULT).build());
        text.addKeyListener(new EnterKeyListener(this));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        if ((style & SWT.CANCEL) != 0) {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    /**
     * Turns a message type into a box style and back.
     */
    static class StyleMapper {

        /** A box of the type with an OK button. */
        int toStyle(MessageType type) {
            return type.imageID | SWT.OK;
        }

        /** The type whose icon bit the style holds; information when none. */
        MessageType toType(int style) {
            for (MessageType type : MessageType.values()) {
                if ((style & type.imageID) == type.imageID) {
                    return type;
                }
            }
            return MessageType.INFORMATION;
        }
    }
}
