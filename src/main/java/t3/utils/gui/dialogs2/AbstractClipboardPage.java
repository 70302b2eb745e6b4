/*
 * A wizard page that lets the user send output either to the clipboard or to a file path, chosen
 * with two mutually exclusive buttons. The clipboard flag, the current path text and the last path
 * that passed validation are kept in fields. The path widget's change callback and validatePage
 * keep these fields in step. createControls must run before any method that touches the buttons or
 * the path field, because those are only assigned there. Subclasses supply the labels, the default
 * path and the path check.
 */
package t3.utils.gui.dialogs2;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.CheckStateUtil;
import t3.utils.export.ClipboardExportTarget;
import t3.utils.export.ValueHolder;
import t3.utils.preferences.PropertyStore;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class AbstractClipboardPage extends AbstractWizardPage {
    /**
     * Returns null in clipboard mode. A relative path is resolved against the user's home
     * directory, so "out/a.csv" with home "/home/u" gives "/home/u/out/a.csv". The text is kept
     * relative only if the property is missing.
     */
    public Path getPath() {
        if (this.clipboardSelected) {
            return null;
        } else {
            Path path = Paths.get(this.pathText);
            if (!path.isAbsolute()) {
                String userHome = System.getProperty("user.home");
                if (userHome != null) {
                    path = Paths.get(userHome, this.pathText);
                }
            }

            return path;
        }
    }

    private boolean isPathUnchanged() {
        if (this.clipboardSelected) {
            return true;
        } else {
            // True only when the current text equals the last text that passed checkPath. Any edit
            // in the path field resets lastValidPath to null, so the next validation runs
            // checkPath again.
            return this.lastValidPath != null && this.lastValidPath.equals(this.pathText);
        }
    }

    @Override
    protected final void createPageContent(Composite parent) {
        this.createControls(parent, this.getLayoutBuilder());
    }

    protected void createControls(Composite parent, GridLayoutBuilder layoutBuilder) {
        // The clipboard target is created first, so getSource has one in clipboard mode even
        // before the user makes a choice.
        this.clipboardSource = ClipboardExportTarget.create(parent.getDisplay());
        Composite container = new Composite(parent, 0);
        container.setLayout(layoutBuilder.columns(2).equalWidth(false).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        boolean initiallySelected = false;
        // Restores the last choice from the page settings, defaulting to path mode when nothing is
        // stored.
        initiallySelected = this.getSettings().getBoolean("clipboardSelected", initiallySelected);
        this.clipboardSelected = initiallySelected;
        this.clipboardButton = new Button(container, 16);
        this.clipboardButton.setLayoutData(GridDataBuilder.create().build());
        this.clipboardButton.addSelectionListener(new QueryCondition(this));
        this.clipboardButton.setSelection(initiallySelected);
        this.getSettings().bind(this.clipboardButton, "clipboardSelected");
        Label clipboardLabel = new Label(container, 0);
        clipboardLabel.setText(this.getClipboardLabel());
        this.pathButton = new Button(container, 16);
        this.pathButton.setLayoutData(GridDataBuilder.create().build());
        // The two buttons start in opposite states; later changes keep them opposite through
        // selectClipboard and selectPath.
        this.pathButton.setSelection(!initiallySelected);
        Label pathLabel = new Label(container, 0);
        pathLabel.setText(this.getPathLabel());
        // Clicks on a label, as well as on its button, switch modes, so the text next to each
        // button is clickable too.
        MouseAdapter clipboardClick = toMouseAdapter(this::selectClipboard);
        clipboardLabel.addMouseListener(clipboardClick);
        this.clipboardButton.addMouseListener(clipboardClick);
        MouseAdapter pathClick = toMouseAdapter(this::selectPath);
        pathLabel.addMouseListener(pathClick);
        this.pathButton.addMouseListener(pathClick);
        // empty cell in front of the path field
        new Label(container, 0);
        // Each edit stores the new text and clears the validated marker, so validatePage cannot
        // skip checking the edited path.
        this.pathField = new PathFieldComposite(container, (Consumer<String>) path -> {
            this.pathText = path;
            this.lastValidPath = null;
        }, this::getDefaultPath, this.getSettings());
        // Seeds pathText from the field, which PathFieldComposite has already filled from the
        // stored settings.
        this.pathText = this.pathField.getPath();
    }

    @Override
    public String validatePage() {
        // Clipboard mode or an already validated path skips checkPath entirely. A null or empty
        // result from checkPath counts as success, and the text is then remembered as valid.
        if (!this.isPathUnchanged()) {
            String error = this.checkPath(this.pathText);
            if (!Strings.isNullOrEmpty(error)) {
                return error;
            }

            this.lastValidPath = this.pathText;
        }

        // An empty string means the page has no error.
        return "";
    }

    protected abstract String getClipboardLabel();

    protected abstract String getPathLabel();

    protected abstract String checkPath(String path);

    protected abstract String getDefaultPath();

    final void selectClipboard() {
        this.clipboardSelected = true;
        this.clipboardButton.setSelection(true);
        this.pathButton.setSelection(false);
        // The path field is disabled rather than cleared, so its text survives a switch back to
        // path mode.
        SwtUtils.setEnabled(this.pathField, false);
    }

    private void selectPath() {
        this.clipboardSelected = false;
        this.pathButton.setSelection(true);
        this.clipboardButton.setSelection(false);
        SwtUtils.setEnabled(this.pathField, true);
        // The field is redrawn only for a path that has not been validated yet.
        if (!this.isPathUnchanged()) {
            this.pathField.updateDisplay();
        }

    }

    public void refresh() {
        super.refresh();
        // Re-applies the stored mode to both buttons and the field's enabled state after the base
        // refresh.
        if (this.clipboardSelected) {
            this.selectClipboard();
        } else {
            this.selectPath();
        }

    }

    private static MouseAdapter toMouseAdapter(Runnable action) {
        return new RunnableMouseAdapter(action);
    }

    public final boolean isClipboardSelected() {
        return this.clipboardSelected;
    }

    public ValueHolder getSource() {
        // In path mode the source is built from the resolved absolute path returned by getPath.
        return this.clipboardSelected ? this.clipboardSource : CheckStateUtil.forPath(this.getPath());
    }

    public void setPath(String path) {
        // Switches to path mode before storing the text, so getPath returns this path afterwards
        // rather than null.
        this.selectPath();
        this.pathText = path;
        this.pathField.setPath(path);
    }

    public void clearClipboard() {
        this.selectClipboard();
        // Empties the path widget while the page is in clipboard mode.
        this.pathField.setPath("");
    }

    public AbstractClipboardPage(String pageName, PropertyStore properties) {
        super(pageName, properties);
    }

    /**
     * Text that last passed checkPath, or null when the current text still needs checking.
     */
    private String lastValidPath = null;
    private String pathText = "";
    protected ClipboardExportTarget clipboardSource = null;
    private boolean clipboardSelected;
    private Button pathButton;
    private Button clipboardButton;
    private PathFieldComposite pathField;
}
