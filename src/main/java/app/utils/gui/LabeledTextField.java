package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field that shows its label (such as "Click here to filter fields") in grey while it is
 * empty. The entered text is handed out as an Optional, empty while nothing is entered.
 */
public class LabeledTextField extends Composite {

    private final Text text;
    private final String defaultText;
    private final List<TextChangeListener> listeners = new ArrayList<>();

    public LabeledTextField(Composite parent, String defaultText) {
        this(parent, defaultText, SWT.BORDER);
    }

    /**
     * @param style the text field's style (SWT.BORDER, SWT.SEARCH, SWT.MULTI...)
     */
    public LabeledTextField(Composite parent, String defaultText, int style) {
        super(parent, SWT.NONE);
        this.defaultText = defaultText;
        setLayout(new FillLayout());
        text = new Text(this, (style & SWT.MULTI) != 0 ? style : style | SWT.SINGLE);
        text.setMessage(defaultText == null ? "" : defaultText);
        text.addModifyListener(event -> refresh());
        text.addTraverseListener(this::onTraverse);
    }

    /** The label shown while the field is empty. */
    public String getDefaultText() {
        return defaultText;
    }

    /** The entered text, empty while nothing is entered. */
    public Optional<String> getValue() {
        String value = text.getText();
        return value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    public Optional<String> getText() {
        return getValue();
    }

    public Optional<String> getOptionalText() {
        return getValue();
    }

    public Optional<String> getTextValue() {
        return getValue();
    }

    public Optional<String> getOptionalValue() {
        return getValue();
    }

    public Optional<String> getTextOptional() {
        return getValue();
    }

    public Optional<String> getEnteredText() {
        return getValue();
    }

    public Optional<String> getFilterValue() {
        return getValue();
    }

    public Optional<String> getSearchText() {
        return getValue();
    }

    public void setText(String value) {
        text.setText(value == null ? "" : value);
    }

    public void clearText() {
        text.setText("");
    }

    public void clearFilter() {
        clearText();
    }

    /** Tells the text change listeners that the text changed. */
    public void refresh() {
        for (TextChangeListener listener : new ArrayList<>(listeners)) {
            listener.textChanged();
        }
    }

    public void addTextChangeListener(TextChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Called for each traversal key in the field (Return, Escape, Tab...). Escape empties the
     * field; subclasses act on the others.
     */
    public void onTraverse(TraverseEvent event) {
        if (event.detail == SWT.TRAVERSE_ESCAPE && !text.getText().isEmpty()) {
            clearText();
            event.doit = false;
        }
    }

    /** Hands the keyboard focus back to the parent. */
    public void releaseFocus() {
        getParent().setFocus();
    }

    public Text getTextWidget() {
        return text;
    }

    public Text getTextField() {
        return text;
    }

    public Text getTextControl() {
        return text;
    }

    public void addVerifyListener(VerifyListener listener) {
        text.addVerifyListener(listener);
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        text.addKeyListener(listener);
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    @Override
    public void setToolTipText(String tip) {
        super.setToolTipText(tip);
        text.setToolTipText(tip);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        text.setBackground(color);
    }
}
