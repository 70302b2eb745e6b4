package t3.utils.docsview.editors.helpers;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.ValidationResult;

/**
 * Reads and writes the values of one field type as text in a text field. Attached to a field, it
 * checks the text on each change: the validation callback runs, and text that can't be read gets
 * its error and the hint as tooltip.
 */
public abstract class BinaryEditorDialogBase {

    private Text text;
    private final ModifyListener modifyListener = e -> textChanged();
    private Runnable validationCallback;
    private String hint;
    private boolean suppressing;

    /**
     * @return the value the text stands for, or a null value with the reason it can't be read
     */
    public abstract ValidationResult parse(String text);

    /**
     * @return the text that shows the value
     */
    public abstract String format(Object value);

    /**
     * Text shown under the error of text that can't be read.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setValidationCallback(Runnable validationCallback) {
        this.validationCallback = validationCallback;
    }

    /**
     * While set, changes of the text are not checked (the text is being set from a value).
     */
    public void setSuppressing(boolean suppressing) {
        this.suppressing = suppressing;
    }

    public void attach(Text text) {
        this.text = text;
        text.addModifyListener(modifyListener);
    }

    public void deactivate() {
        if (text != null && !text.isDisposed()) {
            text.removeModifyListener(modifyListener);
        }
        text = null;
    }

    /**
     * Runs the code later on the UI thread of the attached field after each change of its text
     * (as the validation callback), unless the field is gone by then.
     */
    public void execute(Runnable code) {
        if (text == null || text.isDisposed()) {
            return;
        }
        Text target = text;
        setValidationCallback(() -> target.getDisplay().asyncExec(() -> {
            if (!target.isDisposed()) {
                code.run();
            }
        }));
    }

    private void textChanged() {
        if (suppressing || text == null || text.isDisposed()) {
            return;
        }
        String error = parse(text.getText()).getErrorMessage();
        if (error == null) {
            text.setToolTipText(null);
        } else {
            text.setToolTipText(hint == null ? error : error + "\n" + hint);
        }
        if (validationCallback != null) {
            validationCallback.run();
        }
    }
}
