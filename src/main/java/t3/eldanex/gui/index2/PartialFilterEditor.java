/*
 * Edits an index's partial filter expression through a Partial check box, a JSON code editor, and
 * Validate, Format and word-wrap controls. While the box is checked, each edit reparses the text
 * without a dialog and stores the result, or null when the JSON is invalid, in the shared
 * IndexDefinition, then fires a forced change notification; commitFilter does the same parse with
 * an error dialog. The editor can be disposed and rebuilt on request, with its text kept in
 * savedFilterText and its selection restored, and updateControls re-derives each control's enabled
 * state from viewOnly and the check box.
 */
package t3.eldanex.gui.index2;

import static t3.utils.widgets.GridDataBuilder.defaultGridData;
import static t3.utils.widgets.GridDataBuilder.gridData;
import static t3.utils.widgets.GridLayoutBuilder.gridLayout;
import static t3.utils.widgets.WidgetUtils.isNullOrDisposed;
import static t3.utils.widgets.WidgetUtils.scaleByDpi;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.index.model.IndexDefinition;
import t3.utils.format.json.parser.JsonParser;
import app.utils.document.RootNode;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.DpiScale;
import t3.utils.editor.code.QueryFormatter;
import t3.utils.json.JsonParseException2;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.preferences.AppPreferences;

public class PartialFilterEditor implements DpiScale {
    final Button partialButton;
    CodeEditor filterEditor;

    private final Composite container;
    /**
     * Text loaded into the next editor that is created; it survives editor rebuilds and is
     * replaced only by non-null values.
     */
    private String savedFilterText = null;
    private final Composite editorComposite;
    private final Button formatButton;
    private final Button wordWrapButton;
    private final Button validateButton;
    private final IndexDefinition model;
    private final IndexOptionsPanel host;
    private boolean viewOnly;
    /**
     * Blocks the editor's modify listener until the constructor has finished, so the initial text
     * does not write into the model.
     */
    private boolean initializing = true;

    public PartialFilterEditor(Composite parent, boolean viewOnly, IndexDefinition model, IndexOptionsPanel host) {
        this.viewOnly = viewOnly;
        this.model = model;
        this.host = host;
        container = new Composite(parent, SWT.NONE);
        container.setLayoutData(gridData().align(4, 4).grab(true, true).create());
        container.setLayout(gridLayout().create());
        partialButton = new Button(container, SWT.CHECK);
        partialButton.setText("Partial");
        partialButton.addSelectionListener(new PartialToggleListener(this, host, parent, model));
        Label descriptionLabel = new Label(container, SWT.WRAP);
        descriptionLabel.setLayoutData(defaultGridData().grab(true, false).create());
        descriptionLabel.setText("Only index the documents in a collection that meet the filter expression entered below:");
        descriptionLabel.setEnabled(!viewOnly);
        editorComposite = new Composite(container, SWT.NONE);
        editorComposite.setLayout(gridLayout().create());
        editorComposite.setLayoutData(gridData().align(4, 4).grab(true, true).create());
        createFilterEditor();
        Composite buttonBar = new Composite(container, SWT.NONE);
        buttonBar.setLayout(gridLayout().columns(3).create());
        buttonBar.setLayoutData(gridData().align(4, 4).grab(true, false).create());
        validateButton = new Button(buttonBar, SWT.NONE);
        validateButton.setLayoutData(gridData().align(1, 4).create());
        validateButton.setText("Validate");
        validateButton.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
            if (commitFilter()) {
                DialogUtils.showInfo(filterEditor.getParent().getShell(), "JSON Validation", "Partial filter expression is valid");
            }

        }));
        // The action buttons start disabled; updateControls enables them once Partial is checked
        // in an editable dialog.
        validateButton.setEnabled(false);
        formatButton = new Button(buttonBar, SWT.NONE);
        formatButton.setLayoutData(gridData().align(1, 4).create());
        formatButton.setText("Format");
        formatButton.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
            this.formatFilter();
        }));
        formatButton.setEnabled(false);
        wordWrapButton = new Button(buttonBar, SWT.CHECK);
        wordWrapButton.setLayoutData(gridData().align(16777224, 16777216).grab(true, false).create());
        wordWrapButton.setText("Enable word wrap");
        wordWrapButton.addSelectionListener(new WordWrapSelectionListener(this));
        wordWrapButton.setSelection(filterEditor.isWordWrap());
        wordWrapButton.setEnabled(false);
        initializing = false;
    }

    public void createFilterEditor() {
        filterEditor = new CodeEditor(editorComposite, SWT.BORDER, CodeLanguage.JAVA_JSON, 1538, this);
        // Height hint of seven text lines, scaled for screen DPI.
        filterEditor.setLayoutData(gridData().align(4, 4).grab(true, true).hint(-1, scaleByDpi(filterEditor.getLineHeight() * 7)).create());
        // Placeholder empty document; applyFilterText below replaces it when saved text exists.
        filterEditor.setText("{\n}");
        filterEditor.addTextModifyListener((ModifyListener) (event) -> {
            if (!initializing) {
                // Parses without a dialog, so a keystroke that leaves invalid JSON stores null
                // instead of interrupting the user.
                model.setPartialFilterExpression(partialButton.getSelection() ? this.parseFilter(false) : null);
                host.getIndex().notifyIndexInfoChangedForced();
            }

        });
        applyFilterText();
        container.layout(true, true);
    }

    private void formatFilter() {
        String filterText = this.filterEditor.getText();
        // Formats only when the text parses; on failure parseFilter has already shown the error
        // dialog and the text stays as it is.
        if (null == this.parseFilter(true)) {
        } else {
            String pretty = QueryFormatter.format(filterText, AppPreferences.getInstance().getIndentation());
            this.filterEditor.replaceText(pretty, false);
        }
    }

    public Composite getEditorComposite() {
        return this.editorComposite;
    }

    public Button getPartialButton() {
        return this.partialButton;
    }

    public CodeEditor getFilterEditor() {
        return this.filterEditor;
    }

    public void updateControls() {
        // Editing is possible only when the dialog is editable and Partial is checked; the three
        // editor calls and the buttons below all follow this one flag.
        boolean enabled = !this.viewOnly && this.partialButton.getSelection();
        this.filterEditor.setEditable(enabled);
        this.filterEditor.setEditorEnabled(enabled);
        this.filterEditor.getTextWidget().setEnabled(enabled);
        this.formatButton.setEnabled(enabled);
        this.validateButton.setEnabled(enabled);
        this.wordWrapButton.setSelection(this.filterEditor.isWordWrap());
        this.wordWrapButton.setEnabled(enabled);
        this.container.layout(true, true);
    }

    /**
     * Returns the parsed document, or null on invalid JSON; with errDialog true it also shows the
     * message with line and column and moves the caret to the error offset.
     */
    final RootNode parseFilter(boolean errDialog) {
        JsonParser parser = new JsonParser();

        try {
            return parser.parse(this.filterEditor.getText(), true);
        } catch (JsonParseException2 ex) {
            if (errDialog) {
                DialogUtils.showInfo(this.filterEditor.getParent().getShell(), "JSON Validation",
                        "Partial filter expression contains invalid JSON:\n\n" + ex.getMessage() +
                                " at line " + ex.getLine() + ", col " + ex.getColumn());
                this.filterEditor.setSelection(ex.getOffset(), ex.getOffset());
            }

            return null;
        }
    }

    public String getEditorId() {
        return "IndexPartialFilterExpressionEditor";
    }

    public void onRebuildRequested(boolean force) {
        rebuildEditorIfNeeded();
    }

    /**
     * Null is ignored so an earlier saved text is not lost.
     */
    public void setSavedFilterText(String text) {
        if (null == text) {
        } else {
            this.savedFilterText = text;
        }
    }

    /**
     * Text and selection are copied first because createFilterEditor builds a new editor and loads
     * it from savedFilterText; updateControls then reapplies the enabled state the fresh editor
     * lacks, before the selection is restored.
     */
    private void rebuildEditorIfNeeded() {
        if (isNullOrDisposed(this.filterEditor)) {
        } else {
            this.setSavedFilterText(this.filterEditor.getText());
            int[] selRange = this.filterEditor.getSelectionRange();
            this.filterEditor.dispose();
            this.filterEditor = null;
            this.createFilterEditor();
            this.updateControls();
            this.filterEditor.setSelectionRange(selRange);
            this.container.layout(true, true);
        }
    }

    public void setFilterText(String text) {
        // Null leaves both the saved text and the editor untouched.
        if (null == text) {
        } else {
            this.savedFilterText = text;
            this.applyFilterText();
        }
    }

    private void applyFilterText() {
        if (this.filterEditor != null && this.savedFilterText != null) {
            this.filterEditor.loadText(this.savedFilterText);
        }
    }

    /**
     * Returns false when the check box is disposed or the filter is invalid, and true otherwise.
     * An unchecked box clears the filter without parsing; a checked box stores the parsed document
     * and sends the ordinary, not the forced, change notification.
     */
    public boolean commitFilter() {
        if (isNullOrDisposed(this.partialButton)) {
            return false;
        } else if (!this.partialButton.getSelection()) {
            this.model.setPartialFilterExpression(null);
            return true;
        } else {
            RootNode rootNode = parseFilter(true);
            if (null == rootNode) {
                return false;
            } else {
                this.model.setPartialFilterExpression(this.partialButton.getSelection() ? rootNode : null);
                this.host.getIndex().notifyIndexInfoChanged();
                return true;
            }
        }
    }
}
