package t3.veltavio.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Fills a text field with a default (e.g. the port of the chosen database) only until the user
 * types into it; after that the user's text stays, unless the field is empty.
 */
class ModifyGuardedText {

    private final Text text;
    private boolean modified;
    private boolean setting;

    ModifyGuardedText(Text text) {
        this.text = text;
        text.addListener(SWT.Modify, e -> {
            if (!setting) {
                modified = true;
            }
        });
    }

    void setTextIfUnmodified(String value) {
        // An empty field takes the default even after edits, e.g. a port the user cleared.
        if (text.isDisposed() || (modified && !text.getText().isEmpty())) {
            return;
        }
        setting = true;
        try {
            text.setText(value);
        } finally {
            setting = false;
        }
    }
}
