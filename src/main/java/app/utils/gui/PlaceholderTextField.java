/*
 * A path entry field: a bordered text box, a drop-down toolbar item offering date, time and
 * date-time export placeholders plus a reset entry, and a file-picker button, laid out in three
 * columns. A modify listener is attached to the text box. applyValue validates text against both
 * the path check and the optional validator, then colours the background, sets the tooltip,
 * updates the shared valid flag, notifies listeners and forwards accepted text to onChange.
 * insertKey adds a placeholder key at the caret when the box has focus; otherwise it inserts the
 * key before a configured separator or appends it. The validator, separator and error message are
 * optional.
 */
package app.utils.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Messages;
import t3.utils.dataio.ExportPlaceholder;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class PlaceholderTextField extends Composite {
    /**
     * Background used for text that fails validation, taken from the theme with a fixed fallback.
     */
    public static final Color invalidBackground = Theme.getColor("invalid-target-background", //$NON-NLS-1$
            ColorUtils.rgb(0xE9, 0xD4, 0xD4));

    /**
     * Chosen once when the class loads: a theme colour on dark themes, the system white otherwise.
     */
    public static final Color validBackground = ThemeSettings.INSTANCE.isDark() ?
            Theme.getColor("primary-background", ColorUtils.rgb(0x29, 0x29, 0x29)) :
            Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

    /**
     * Last validation outcome. It starts true, so an untouched field reports valid.
     */
    private final AtomicBoolean valid = new AtomicBoolean(true);
    /**
     * Called with true or false after each validation.
     */
    private final List<Consumer> validListeners = new ArrayList<Consumer>();
    /**
     * Called with the rejected text only when validation fails.
     */
    private final List<Consumer> invalidListeners = new ArrayList<Consumer>();
    private final String defaultTooltip = Messages.invalidPathMessage;

    private final Color parentBackground;
    final Text textField;
    private final ToolItem pickerItem;

    final Supplier<String> pathSupplier;
    ToolItem placeholderItem;
    private Consumer onChange;
    private Optional<Function<String, Boolean>> validator = Optional.empty();
    private Optional<String> separator = Optional.empty();
    private Optional<String> errorMessage = Optional.empty();

    /**
     * Cleared by disableValidation, after which every text is accepted and sent to onChange.
     */
    private boolean validating = true;

    public PlaceholderTextField(Composite parent, Consumer onChange, Supplier filetypePipeline,
                                Supplier pathSupplier) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
        setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        this.onChange = onChange;
        this.pathSupplier = pathSupplier;
        parentBackground = parent.getBackground();

        // buildMenu must run after the text box exists: it attaches the context menu to this
        // composite and creates placeholderItem, which setEnabled relies on.
        textField = new Text(this, SWT.NONE | SWT.BORDER);
        textField.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        buildMenu(this);

        ToolBar toolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(this);
        toolbar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());

        pickerItem = new ToolItem(toolbar, SWT.PUSH);
        pickerItem.setImage(ImageRegistry.get(IconName.FilePicker));
        pickerItem.addSelectionListener(new PathPickListener(this, filetypePipeline));

        // Add a listener for when the text field changes
        textField.addModifyListener(new ApplyValueListener(this));
    }

    /**
     * Only recolours; it does nothing while the field is disabled, valid or disposed.
     */
    public void showInvalidBackground() {
        if(!SwtUtils.isDisposed(textField)) {
            if (getEnabled() && !isValid()) {
                textField.setBackground(invalidBackground);
            }
        }
    }

    public boolean isValid() {
        return valid.get();
    }

    public String getText() {
        return textField.getText();
    }

    /**
     * A null text is ignored rather than clearing the box.
     */
    public void setText(String text) {
        if(text == null) return;
        textField.setText(text);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        textField.setEnabled(value);
        pickerItem.setEnabled(value);
        placeholderItem.setEnabled(value);
    }

    public void selectEnd() {
        textField.setSelection(textField.getText().length());
    }

    public void setValidator(Function validator) {
        this.validator = Optional.ofNullable(validator);
    }

    public void setErrorMessage(String message) {
        errorMessage = Optional.ofNullable(message);
    }

    public void setSeparator(String separator) {
        this.separator = Optional.ofNullable(separator);
    }

    public void addTextListener(ModifyListener modifyListener) {
        if(SwtUtils.isDisposed(textField)) return;
        textField.addModifyListener(modifyListener);
    }

    public void addValidListener(Consumer listener) {
        this.validListeners.add(listener);
    }

    public void addInvalidListener(Consumer listener) {
        this.invalidListeners.add(listener);
    }

    public void disableValidation() {
        this.validating = false;
    }

    /**
     * Inserts at the caret, prefixing "-" unless the box is blank or the text before the caret
     * ends with the file separator. Example: text "report", caret 6, key K gives "report-K", with
     * the caret moved to 6 + 1 + 1 = 8. An out-of-range caret falls back to 0.
     */
    private void insertText(String string, int caretOffset) {
        if (caretOffset < 0 || caretOffset > textField.getText().length()) {
            caretOffset = 0;
        }
        String prefix = "-";
        if (textField.getText().isBlank() || textField.getText().substring(0, caretOffset).endsWith(File.separator)) {
            prefix = ""; //$NON-NLS-1$
        }
        String newText = new StringBuilder(textField.getText()).insert(caretOffset, prefix + string).toString();
        textField.setText(newText);
        if (caretOffset + string.length() <= newText.length()) {
            textField.setSelection(caretOffset + prefix.length() + string.length());
        }
    }

    private void buildMenu(Composite parent) {
        // Build a context menu to add the date/time placeholders
        Menu overflowButton = new Menu(getShell(), SWT.POP_UP);
        SwtUtils.attachMenu(parent, overflowButton);

        MenuItem dateTimeItem = new MenuItem(overflowButton, SWT.NONE);
        dateTimeItem.setText("Date and time - " + ExportPlaceholder.DATETIME);
        dateTimeItem.addSelectionListener(new DateTimeSelectionListener(this));

        MenuItem dateItem = new MenuItem(overflowButton, SWT.NONE);
        dateItem.setText("Date - " + ExportPlaceholder.DATE);
        dateItem.addSelectionListener(new DateInsertListener(this));

        MenuItem timeItem = new MenuItem(overflowButton, SWT.NONE);
        timeItem.setText("Time - " + ExportPlaceholder.TIME);
        timeItem.addSelectionListener(new TimeSelectionListener(this));

        MenuItem resetItem = new MenuItem(overflowButton, SWT.NONE);
        resetItem.setText("Reset to default");
        resetItem.addSelectionListener(new ApplyOnSelectHandler(this));

        ToolBar buttonsBar = (ToolBar) WidgetFactory2.TOOLBAR.create(parent);
        placeholderItem = new ToolItem(buttonsBar, SWT.DROP_DOWN);
        placeholderItem.setImage(ImageRegistry.get(IconName.PlaceholderAdd));
        placeholderItem.addSelectionListener(new PlaceholderAddListener(this, overflowButton));
    }

    /**
     * Three cases: with focus, insert at the caret. With a separator set, put "-" plus the key
     * before every occurrence of it, so "out.csv" with separator ".csv" becomes "out-K.csv".
     * Otherwise append, adding "-" unless the text is blank or ends with the file separator.
     */
    final void insertKey(ExportPlaceholder placeholder) {
        if (textField.isFocusControl()) {
            insertText(placeholder.getKey(), getCaretOffset());
        } else if (separator.isPresent()) {
            String separator = this.separator.get();
            setText(textField.getText().replace(separator, "-" + placeholder.getKey() + separator));
        } else {
            String currentText = textField.getText();
            currentText = (currentText.isBlank() || currentText.endsWith(File.separator)) ? currentText : currentText + "-";
            this.setText(currentText + placeholder.getKey());
        }
    }

    /**
     * Uses the start of the current selection as the caret position.
     */
    private int getCaretOffset() {
        try {
            return this.textField.getSelection().x;
        } catch (Exception ignored) {
            // Fall back to the start of the text when the selection cannot be read
        }
        return 0;
    }

    /**
     * Disposed text boxes are skipped entirely, so no listener fires after disposal.
     */
    final void applyValue(String text) {
        if(!SwtUtils.isDisposed(textField)) {
            // Text must pass both the built-in path check and the optional validator. A missing
            // validator accepts everything.
            if (validating && (!Messages.isValidPath(text) || !validator.orElse(t -> true).apply(text))) {
                textField.setBackground(invalidBackground);
                // The custom error message is preferred over the default invalid-path tooltip.
                textField.setToolTipText(errorMessage.orElse(defaultTooltip));
                valid.set(false);
                validListeners.forEach(c -> c.accept(false));
                invalidListeners.forEach(c -> c.accept(text));
            } else {
                textField.setBackground(validBackground);
                // A valid value shows itself as the tooltip.
                textField.setToolTipText(text);
                // onChange runs before valid is set to true, so an onChange that calls isValid()
                // still sees the previous state.
                onChange.accept(text);
                valid.set(true);
                validListeners.forEach(c -> c.accept(true));
            }
        }
    }
}
