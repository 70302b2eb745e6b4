/*
 * Builds an input panel for a natural-language query: a labeled text field on top, then a row with
 * a field-limit checkbox, then a row holding a prompt-data link and a Send button. Every edit
 * recomputes whether sending is allowed and then runs the text-commit callback. The Send button
 * and the Ctrl or Command+Enter shortcut both run the same send callback. updateSendEnabled gives
 * the Send button and the prompt link the same state, which needs non-blank text and
 * isReadyToSend. Because isReadyToSend is false here, subclasses decide when sending is possible.
 */
package t3.eldanex.gui.aihelp;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;

import t3.eldanex.gui.ai.AiHelperState;
import app.utils.Platform;
import app.utils.gui.LabeledTextField;
import app.utils.gui.TextChangeListener;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class QueryInputPanel extends Composite {

    /**
     * Callback run after every text change, once the send state has been recomputed.
     */
    final Runnable onTextCommit;
    /**
     * Callback shared by the Send button listener and the keyboard shortcut. It is package-visible
     * so the listener classes can call it.
     */
    final Runnable onSend;
    private LabeledTextField queryText;
    private Button limitFieldsCheck;
    private Link promptLink;
    private Button sendButton = null;

    public QueryInputPanel(
            Composite parent,
            Runnable onSend,
            Runnable onTextCommit,
            Runnable onPromptLink) {
        super(parent, 0);
        this.onSend = onSend;
        this.onTextCommit = onTextCommit;
        Composite inputArea = new Composite(this, 0);
        inputArea.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).create());
        // The input area has a fixed height hint, taller on Linux (145) than on other platforms
        // (130).
        inputArea.setLayoutData(GridDataBuilder.swtDefaults().hint(-1, Platform.isLinux() ? 145 : 130).align(4, 16777224).grab(true, false).create());
        createQueryText(inputArea);
        // Options get their own two-column area that spans all three input columns. The checkbox
        // row spans both columns, and the link and button share the next row.
        Composite optionArea = new Composite(inputArea, 0);
        optionArea.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        optionArea.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).span(3, 1).create());
        createLimitOption(optionArea);
        createPromptLink(optionArea, onPromptLink);
        createSendButton(optionArea);
        // Applies the same logic as a later reset, without taking focus. With the base
        // isReadyToSend returning false, Send starts disabled unless a subclass allows it.
        resetState();
    }

    private void createQueryText(Composite inputArea) {
        this.queryText = new LabeledTextField(inputArea,
                "Write your query in natural language" +
                        (Platform.isMac() ? " (Press Command + Enter to send)" : " (Press Ctrl + Enter to send)"),
                2114);
        this.queryText.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).span(3, 1).grab(true, true).create());
        // The send state is recomputed before the commit callback runs, so the callback sees the
        // button already matching the new text.
        this.queryText.addTextChangeListener((TextChangeListener) () -> {
            updateSendEnabled();
            this.onTextCommit.run();
        });
        this.queryText.addKeyListener(new QueryKeyListener(this));
    }

    private void createLimitOption(Composite optionArea) {
        Composite limitFieldsOption = new Composite(optionArea, 0);
        limitFieldsOption.setLayout(GridLayoutBuilder.fillDefaults().equalWidth(false).numColumns(2).create());
        limitFieldsOption.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());
        this.limitFieldsCheck = new Button(limitFieldsOption, 32);
        this.limitFieldsCheck.setText("Limit the number of field names sent to OpenAI");
        SwtUtils.addInfoTooltip(limitFieldsOption, "Limits the number of field names sent to OpenAI to create a query. It generates a less accurate answer but fixes the error \"Prompt has too many tokens\" that may appear after generating a query.");
        this.limitFieldsCheck.addSelectionListener(new LimitFieldsListener(this));
    }

    private void createPromptLink(Composite optionArea, Runnable onPromptLink) {
        this.promptLink = new Link(optionArea, 0);
        this.promptLink.setLayoutData(GridDataBuilder.swtDefaults().align(1, 16777216).grab(true, false).create());
        this.promptLink.addSelectionListener(new RunnableSelectionListener(this, onPromptLink));
        this.promptLink.setEnabled(true);
        this.promptLink.setText("<a>See prompt data</a>");
    }

    private void createSendButton(Composite optionArea) {
        this.sendButton = new Button(optionArea, 0);
        this.sendButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(16777224, 16777216).create());
        this.sendButton.addSelectionListener(new SendListener(this));
        this.sendButton.setEnabled(true);
        this.sendButton.setText("Send");
    }

    /**
     * Handles the send shortcut from the query field. The shortcut is ignored unless the Send
     * button exists and is enabled, so it follows the same gating as the button.
     */
    final void onKey(KeyEvent e) {
        if (!SwtUtils.isDisposed(this.sendButton) && this.sendButton.isEnabled()) {
            // Ctrl (or Command on macOS) held together with Enter
            boolean modifierPressed = (e.stateMask & 4456448) != 0;
            boolean enterKeyPressed = e.keyCode == 13;
            if (modifierPressed && enterKeyPressed) {
                this.onSend.run();
            }
        }
    }

    /**
     * Reports false once the checkbox is disposed, instead of reading it.
     */
    public boolean isLimitFieldsSelected() {
        if (SwtUtils.isDisposed(this.limitFieldsCheck)) {
            return false;
        }
        return this.limitFieldsCheck.getSelection();
    }

    public void setLimitFieldsSelected(boolean value) {
        if (SwtUtils.isDisposed(this.limitFieldsCheck)) {
            return;
        }
        this.limitFieldsCheck.setSelection(value);
    }

    public void disableInputs() {
        setSendEnabled(false);
        setQueryTextEnabled(false);
    }

    /**
     * Focus is applied first if requested, then the text field is enabled only while a collection
     * exists. If the trimmed query is blank, focus is released when the field holds it and the
     * prompt link is disabled. So reset(true) keeps focus only when there is text, and the send
     * and link state are then recomputed from scratch.
     */
    public void reset(boolean isTextFocus) {
        boolean hasCollection = AiHelperState.hasCollection();
        if (isTextFocus) {
            focusQueryText();
        }
        setQueryTextEnabled(hasCollection);
        if (StringUtils.isBlank(getQueryText())) {
            unfocusQueryText();
        }
        updateSendEnabled();
    }

    /**
     * Skips the update when either widget is disposed. For example, the text "  " trims to blank,
     * so both controls are disabled and isReadyToSend is never called.
     */
    public void updateSendEnabled() {
        if (SwtUtils.isAnyDisposed(new Widget[]{this.sendButton, this.promptLink})) {
            return;
        }
        boolean hasQueryText = StringUtils.isNotBlank(getQueryText());
        boolean enabled = hasQueryText && isReadyToSend();
        this.sendButton.setEnabled(enabled);
        this.promptLink.setEnabled(enabled);
    }

    public void setPromptLinkEnabled(boolean enable) {
        this.promptLink.setEnabled(enable);
    }

    public void setSendEnabled(boolean enable) {
        this.sendButton.setEnabled(enable);
    }

    /**
     * Returns an empty string when the value is absent or only whitespace, and otherwise the
     * trimmed text. For example, "  list users " becomes "list users".
     */
    public String getQueryText() {
        final Optional<String> queryTextOpt = this.queryText.getTextValue();
        String value = "";
        if (queryTextOpt.isPresent() && StringUtils.isNotBlank((CharSequence)queryTextOpt.get())) {
            value = queryTextOpt.get();
        }
        return value.trim();
    }

    /**
     * Returns the text with its surrounding whitespace kept, or an empty string when no value is
     * present.
     */
    public String getRawQueryText() {
        return this.queryText.getTextValue().isPresent() ? (String) this.queryText.getTextValue().get() : "";
    }

    public void setQueryText(String feedText) {
        this.queryText.setText(feedText);
    }

    /**
     * Focus is released only when the query field itself holds it, so focus on any other control
     * is left alone. The prompt link is disabled even when nothing was released.
     */
    public void unfocusQueryText() {
        if (!SwtUtils.isDisposed(this.queryText) && null != this.queryText.getDisplay()) {
            final Control control = this.queryText.getDisplay().getFocusControl();
            if (control != null && control == this.queryText) {
                this.queryText.releaseFocus();
            }
        }
        this.promptLink.setEnabled(false);
    }

    public void focusQueryText() {
        this.queryText.setFocus();
    }

    public void setQueryTextEnabled(boolean enable) {
        this.queryText.setEnabled(enable);
    }

    public void resetState() {
        reset(false);
    }

    /**
     * Gate for sending beyond non-blank text. Returning false here keeps Send and the prompt link
     * disabled until a subclass overrides it.
     */
    public boolean isReadyToSend() {
        return false;
    }
}
