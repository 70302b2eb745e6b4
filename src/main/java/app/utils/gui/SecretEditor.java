package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FieldBinding;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Edits a password or passphrase property (an EncryptedSecret) in a masked field with a button
 * that shows the text in clear, unless the installation forbids revealing passwords. The value is
 * written back encrypted.
 */
public class SecretEditor extends LabeledControl {

    private Composite row;
    private Text text;
    private ToolItem revealItem;
    private char maskChar;

    public SecretEditor(Composite parent, FieldBinding binding, Supplier supplier) {
        super(parent, binding, supplier);
    }

    @Override
    protected void createControl(Composite parent) {
        row = new Composite(parent, SWT.NONE);
        // The third column takes a help item that callers may add to the row.
        row.setLayout(GridLayoutBuilder.create().columns(3).equalWidth(false).margins(0, 0).spacing(5, 0).build());
        row.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        text = new Text(row, SWT.BORDER | SWT.PASSWORD);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        maskChar = text.getEchoChar();

        ToolBar toolBar = new ToolBar(row, SWT.FLAT);
        revealItem = new ToolItem(toolBar, SWT.PUSH);
        revealItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        if (AiHelperPolicy.isPasswordRevealDisabled()) {
            revealItem.setEnabled(false);
            revealItem.setToolTipText("The option to reveal passwords has been disabled in this installation.");
        } else {
            revealItem.addListener(SWT.Selection, e -> toggleReveal());
        }
    }

    private void toggleReveal() {
        if (text.getEchoChar() == '\0') {
            text.setEchoChar(maskChar);
            revealItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        } else {
            text.setEchoChar('\0');
            revealItem.setImage(ImageRegistry.get(IconName.HidePassword));
        }
    }

    /**
     * The row holding the field, where a help item can be added.
     */
    public Composite getControl() {
        return row;
    }

    public void clear() {
        text.setText("");
    }

    @Override
    public void activate() {
        EncryptedSecret secret = (EncryptedSecret) get();
        text.setText(secret == null ? "" : secret.asString());
    }

    @Override
    public void refreshEditor() {
        setValue(new EncryptedSecret(text.getText().toCharArray()));
    }
}
