/*
 * The dialog writes the given tags one per line as "name:value" into a multi-line text field, and
 * on OK parses every line back into Tag objects. The tag list is replaced only when every
 * non-blank line parses, so getTags returns the list passed in until OK succeeds and the newly
 * parsed list after that.
 */
package app.utils.connman;

import com.mongodb.Tag;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Edits the tags of one read preference tag set, one "name:value" pair per line.
 */
class TagSetEditDialog extends BaseDialog {

    /**
     * The list given to the constructor until a successful OK, then the newly parsed list.
     */
    private List<Tag> tags;
    private Text tagsField;

    TagSetEditDialog(Shell shell, List<Tag> tags) {
        super(shell);
        this.tags = tags;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Every non-blank line must be "name:value"; otherwise an error is shown and the dialog stays
     * open.
     */
    @Override
    protected void okPressed() {
        List<Tag> parsed = new ArrayList<>();
        // "\\R" matches any line break, so text with \n, \r\n or \r line endings splits the same
        // way.
        for (String line : tagsField.getText().split("\\R")) {
            if (line.isBlank()) {
                continue;
            }
            int colon = line.indexOf(':');
            // Rejects a missing colon (-1), an empty name (colon at 0) and an empty value ("dc:"
            // has its colon at length - 1). Only the first colon splits, so "a:b:c" gives name "a"
            // and value "b:c".
            if (colon <= 0 || colon == line.length() - 1) {
                // Returning before super.okPressed keeps the dialog open and leaves tags
                // unchanged.
                DialogUtils.showError(getShell(), "Error", "Invalid tag: '" + line.strip() + "'. Please enter one name:value pair per line");
                return;
            }
            parsed.add(new Tag(line.substring(0, colon).strip(), line.substring(colon + 1).strip()));
        }
        // Empty or all-blank text gives an empty list, which is accepted.
        tags = parsed;
        super.okPressed();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(400, 200).build());
        composite.setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(10, 5).build());

        Label help = new Label(composite, SWT.NONE);
        help.setText("Enter one tag per line as name:value, e.g. dc:east");

        tagsField = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        tagsField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        List<String> lines = new ArrayList<>();
        for (Tag tag : tags) {
            lines.add(tag.getName() + ":" + tag.getValue());
        }
        tagsField.setText(String.join("\n", lines));
        return composite;
    }
}
