/*
 * Composite for entering and confirming a new master password, laid out as a prompt plus two rows
 * of label, password text and reveal toggle in a three-column grid. The two toggle listeners read
 * the package-visible text, tool item and mask char fields directly. An installation policy can
 * disable both reveal toggles, and setEnabled respects that policy.
 */
package t3.utils.keystore.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class NewPasswordFields extends Composite {
    // bullet mask on Mac and Windows, asterisk elsewhere
    final char maskChar;
    public final Text passwordText;
    public final Text confirmPasswordText;
    protected final ToolItem passwordToggleItem;
    protected final ToolItem confirmToggleItem;
    private final char noEchoChar = '\0';

    public NewPasswordFields(Composite parent) {
        super(parent, SWT.NONE);
        maskChar = (Platform.isMac() || Platform.isWindows()) ? '\u25CF' : '*';

        setLayout(GridLayoutBuilder.createCompact().columns(3).build());

        StyledText prompt = new StyledText(this, SWT.NONE);
        prompt.setEditable(false);
        prompt.setBackground(getBackground());
        // Spans all three columns, so each following label, text and toolbar trio fills exactly
        // one grid row.
        prompt.setLayoutData(GridDataBuilder.createFill()
                .alignment(SWT.FILL, SWT.FILL).grab(true, false).span(3, 1).build());
        prompt.setText("If you would like to continue, please enter your new master password, " +
                               "then press Reset to confirm the changes:");

        StyledText passwordLabel = new StyledText(this, SWT.NONE);
        passwordLabel.setEditable(false);
        passwordLabel.setBackground(getBackground());
        passwordLabel.setText("Enter Master Password:");
        passwordLabel.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.TOP).grab(false, false).padding(0, 10).build());

        passwordText = WidgetFactory2.TEXT.createText(this);
        passwordText.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.TOP).grab(true, false).padding(0, 10).build());

        ToolBar tb = new ToolBar(this, SWT.FLAT);
        tb.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).padding(0, 10).build());
        passwordToggleItem = new ToolItem(tb, SWT.PUSH);
        passwordToggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        passwordToggleItem.addSelectionListener(new NewPasswordToggleListener(this));

        StyledText confirmLabel = new StyledText(this, SWT.NONE);
        confirmLabel.setEditable(false);
        confirmLabel.setBackground(getBackground());
        confirmLabel.setText("Confirm Master Password:");
        confirmLabel.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.TOP).grab(false, false).build());

        confirmPasswordText = WidgetFactory2.TEXT.createText(this);
        confirmPasswordText.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.TOP).grab(true, false).build());

        ToolBar confirmTb = new ToolBar(this, SWT.FLAT);
        confirmTb.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        confirmToggleItem = new ToolItem(confirmTb, SWT.PUSH);
        confirmToggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        confirmToggleItem.addSelectionListener(new ConfirmPasswordToggleListener(this));

        // Checked once at construction; the disabled items get a tooltip saying why.
        if (AiHelperPolicy.isPasswordRevealDisabled()) {
            String tip = "The option to reveal passwords " +
                    "has been disabled in this installation.";
            passwordToggleItem.setEnabled(false);
            confirmToggleItem.setEnabled(false);
            passwordToggleItem.setToolTipText(tip);
            confirmToggleItem.setToolTipText(tip);
        }

        passwordText.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
                // Setting doit to false cancels the default traversal, so Tab jumps over the
                // reveal button straight to the confirmation field. Backward traversal is left
                // unchanged.
                e.doit = false;
                confirmPasswordText.setFocus();
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        passwordText.setEnabled(enabled);
        confirmPasswordText.setEnabled(enabled);
        // Without this check, enabling the composite would turn back on the toggles that the
        // policy disabled in the constructor.
        if (!AiHelperPolicy.isPasswordRevealDisabled()) {
            passwordToggleItem.setEnabled(enabled);
            confirmToggleItem.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public boolean setFocus() {
        // Focus always goes to the first field, and the result says whether that field accepted
        // it.
        return passwordText.setFocus();
    }
}
