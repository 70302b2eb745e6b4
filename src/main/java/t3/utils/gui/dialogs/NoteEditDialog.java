/*
 * Lets the user edit a note of at most 2000 characters, shown under a styled message with a live
 * count of remaining characters and an info box. The text is captured only when OK is pressed, and
 * it is trimmed. getValue reports an empty note as null, and a null initial value is treated as
 * empty. Length checks count CRLF as one character.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.InfoMessageComposite;
import app.utils.Platform;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PathTextField;

public class NoteEditDialog extends Dialog {

    private static final int MAX_LENGTH = 2000;

    private PathTextField editor;
    private Text textArea;
    private Label counterLabel;

    private String title;
    private StyledString message;
    private String value;

    public NoteEditDialog(Shell shell, String title, StyledString message, String value) {
        super(shell);
        this.title = title;
        this.message = message;
        // Null becomes empty so the text area and the length checks never receive null.
        this.value = value == null ? "" : value;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        dialogArea.setLayoutData(
                GridDataBuilder.createSpanning().withSpan(4, 4).withGrab(true, true).build()
        );
        dialogArea.setLayout(
                GridLayoutBuilder.create().withColumns(1).withMargins(10, 10).build()
        );

        editor = new PathTextField(dialogArea, SWT.NONE);
        editor.setStyledText(message);
        editor.setLayoutData(
                GridDataBuilder.create().withGrab(true, false).withSpan(1, SWT.CENTER).build()
        );

        textArea = new Text(dialogArea, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        textArea.setLayoutData(GridDataBuilder.create().withGrab(true, true).withSpans(2, 1).build());
        textArea.setText(value);
        textArea.setFocus();
        // Added after setText so the initial text does not trigger updateCounter before
        // counterLabel exists.
        textArea.addModifyListener(e -> updateCounter());
        if (Platform.isMac()) {
            // Limit the note length
            textArea.setTextLimit(MAX_LENGTH);

        } else {
            // Normalize line breaks and cut the input to the remaining length
            textArea.addVerifyListener(e -> {
                e.text = e.text.replace("\r\n", "\n");
                // The room for an insert is the free space plus whatever the edit replaces; e.g.
                // with 1995 characters and 3 selected characters overwritten by a 10-character
                // paste, remaining is 5 + 3 = 8 and the paste is cut to its first 8 characters.
                int remaining = remainingChars()
                        + textArea.getText().substring(e.start, e.end).replace("\r\n", "\n").length();
                if (e.text.length() > remaining) {
                    e.text = e.text.substring(0, remaining);
                }
            });
        }

        counterLabel = new Label(dialogArea, SWT.NONE);
        counterLabel.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
        counterLabel.setLayoutData(GridDataBuilder.create().withGrab(true, false).build());
        updateCounter();


        Composite infoComposite = new InfoMessageComposite(dialogArea, "A notepad icon will be shown next to items " +
                "with a note and the note will be displayed when the user hovers over the item. " +
                "\n\nNotes are only saved locally.");
        infoComposite.setLayoutData(
                GridDataBuilder.createSpanning().withGrab(true, false).withSpans(1, 1).build()
        );

        return dialogArea;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (title != null) {
            newShell.setText(title);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == Window.OK) {
            // Only OK copies the text; any other button keeps the earlier value.
            value = textArea.getText().trim();
        }
        super.buttonPressed(buttonId);
    }

    private int remainingChars() {
        // Clamped at 0 so neither the counter nor the verify listener sees a negative value.
        return Math.max(MAX_LENGTH - textArea.getText().replace("\r\n", "\n").length(), 0);
    }

    private void updateCounter() {
        counterLabel.setText(remainingChars() + " characters remaining.");
    }

    public String getValue() {
        // An empty note, including one trimmed down to nothing, is reported as null.
        return value.isEmpty() ? null : value;
    }

    @Override
    protected Point getInitialSize() {
        // The initial size is the shell size computed for width and height hints of 600 and 330.
        return getShell().computeSize(600, 330);
    }
}
