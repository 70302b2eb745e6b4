/*
 * A wizard page that asks for a single file path, optionally above a hint label. The page checks
 * the path with the subclass's checkPath and caches the text that passed. An edit in the path
 * field clears that cache through its change callback. Relative paths are resolved against the
 * user's home directory.
 */
package t3.utils.gui.dialogs2;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.PathUtils;
import t3.utils.export.CheckStateUtil;
import t3.utils.export.ValueHolder;
import t3.utils.preferences.PropertyStore;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class AbstractPathPage extends AbstractWizardPage {
    public Path getPath() {
        // A relative text such as "data/x.txt" becomes home plus "data/x.txt". If the user.home
        // property is missing, the path stays relative.
        Path path = Paths.get(this.pathText);
        if (!path.isAbsolute()) {
            String userHome = System.getProperty("user.home");
            if (userHome != null) {
                path = Paths.get(userHome, this.pathText);
            }
        }

        return path;
    }

    public final void setPath(String path) {
        this.pathText = path;
        this.pathField.setPath(path);
    }

    private boolean isPathUnchanged() {
        // True only when the current text equals the text that last passed checkPath; null means
        // not yet validated.
        return this.lastValidPath != null && this.lastValidPath.equals(this.pathText);
    }

    @Override
    protected final void createPageContent(Composite parent) {
        this.createControls(parent, this.getLayoutBuilder());
    }

    protected void createControls(Composite parent, GridLayoutBuilder layoutBuilder) {
        Composite container = new Composite(parent, 0);
        container.setLayout(GridLayoutBuilder.create().build());
        container.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // The hint label exists only if getHint returns non-empty text when the controls are
        // built. Otherwise hintLabel stays null and setVisible skips it.
        if (!Strings.isNullOrEmpty(this.getHint())) {
            this.hintLabel = new Label(container, 0);
            this.hintLabel.setLayoutData(GridDataBuilder.create().span(1, 1).grab(true, false).build());
            // The placeholder spans three lines, so the label's first size has room for that many
            // lines until setVisible puts in the real hint.
            this.hintLabel.setText(".\n.\n.");
        } else {
            this.hintLabel = null;
        }

        // Each edit stores the text and clears the validated marker, forcing checkPath on the next
        // validatePage.
        this.pathField = new PathFieldComposite(container, (Consumer<String>) path -> {
            this.pathText = path;
            this.lastValidPath = null;
        }, this::getDefaultPath, this.getSettings());
        this.pathText = this.pathField.getPath();
    }

    @Override
    public String validatePage() {
        // Already validated text is not checked again. A null or empty result from checkPath marks
        // the text valid, and the method returns "" for no error.
        if (!this.isPathUnchanged()) {
            String error = this.checkPath(this.pathText);
            if (!Strings.isNullOrEmpty(error)) {
                return error;
            }

            this.lastValidPath = this.pathText;
        }

        return "";
    }

    public void refresh() {
        super.refresh();
        if (!this.isPathUnchanged()) {
            this.pathField.updateDisplay();
        }

    }

    public void setVisible(boolean visible) {
        // The hint is re-read each time the page is shown, and the parent is laid out again
        // because the text length can change.
        if (visible && !SwtUtils.isNullOrDisposed(this.hintLabel)) {
            this.hintLabel.setText(Strings.nullToEmpty(this.getHint()));
            this.hintLabel.getParent().layout();
        }

        super.setVisible(visible);
    }

    protected abstract String getHint();

    protected abstract String checkPath(String path);

    protected abstract String getDefaultPath();

    public ValueHolder getSource() {
        return CheckStateUtil.forPath(this.getPath());
    }

    public boolean exists() {
        return PathUtils.exists(this.getPath());
    }

    public AbstractPathPage(String pageName, PropertyStore properties) {
        super(pageName, properties);
    }

    private Label hintLabel;
    private PathFieldComposite pathField;
    private String lastValidPath = null;
    private String pathText = "";
}
