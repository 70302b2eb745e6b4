package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * A file path field: a text field and a button that picks the path. A picked path, and a typed
 * one on Enter or when the field loses focus, goes to the change callback. Typing is off unless
 * the builder allows it.
 */
public class PathField extends Composite {

    final Text textField;

    /** The path last handed to the change callback or set by the program. */
    String value;

    private PathField(Composite parent, Consumer<String> onChange, Supplier<String> picker, boolean allowTyping) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());

        textField = (Text) WidgetFactory2.TEXT.create(this);
        textField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        textField.setEditable(allowTyping);
        textField.addKeyListener(new EnterKeyListener(this, onChange));
        textField.addFocusListener(new FocusCommitListener(this, onChange));

        ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(this);
        ToolItem pick = new ToolItem(toolBar, SWT.PUSH);
        pick.setImage(ImageRegistry.getImage(IconName.FilePicker));
        pick.setToolTipText("Choose the path");
        pick.addListener(SWT.Selection, e -> {
            String path = picker.get();
            if (path != null) {
                setPath(path);
                onChange.accept(path);
            }
        });
    }

    /**
     * @param picker asks the user for a path; null when the user cancels
     */
    public static Builder create(Composite parent, Consumer<String> onChange, Supplier<String> picker) {
        return new Builder(parent, onChange, picker);
    }

    public String getPath() {
        return value;
    }

    /** Shows the path without calling the change callback; null clears the field. */
    public void setPath(String path) {
        value = path;
        updateDisplay();
    }

    /** Shows the current path in the field again. */
    public void updateDisplay() {
        textField.setText(value == null ? "" : value);
    }

    /** The hint shown while the field is empty. */
    public void setMessage(String message) {
        textField.setMessage(message);
    }

    /** Builds a {@link PathField}. */
    public static final class Builder {
        private final Composite parent;
        private final Consumer<String> onChange;
        private final Supplier<String> picker;
        private boolean allowTyping;

        Builder(Composite parent, Consumer<String> onChange, Supplier<String> picker) {
            this.parent = parent;
            this.onChange = onChange;
            this.picker = picker;
        }

        /** Whether the user may type the path rather than only pick it. */
        public Builder allowTyping(boolean allowTyping) {
            this.allowTyping = allowTyping;
            return this;
        }

        public PathField build() {
            return new PathField(parent, onChange, picker, allowTyping);
        }
    }
}
