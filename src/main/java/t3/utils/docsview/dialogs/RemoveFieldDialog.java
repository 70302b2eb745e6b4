/*
 * Confirms removal of a named field and lets the user choose where it is removed: from the current
 * document, from all documents, or from documents matching the current query. It is built from
 * RemoveFieldArgs, and setHistoryOptions must be called before opening because createDialogArea
 * reads historyOptions without a null check. The read-only query editor and the skip/limit row
 * start hidden, and the combo's ScopeSelectionListener is given the modifiers row and the main
 * composite. On OK the combo index becomes a RemoveFieldScope, removal from all documents asks for
 * a second confirmation, and callers then read the scope index and the skip and limit flags.
 */
package t3.utils.docsview.dialogs;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.HistoryOptions;
import app.utils.Platform;
import app.utils.AppInfo;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.WidgetUtils;

public class RemoveFieldDialog extends BaseDialog {
    Combo scopeCombo;
    CodeEditor jsonEditor;

    private final String queryText;

    /**
     * Package-visible and false until changed from outside this class; read back through
     * isSkipSelected and isLimitSelected.
     */
    boolean skipSelected;
    boolean limitSelected;
    private final String fieldName;
    private final boolean skipEnabled;
    private final boolean limitEnabled;
    /**
     * Null until okPressed has mapped the combo index to a scope.
     */
    private RemoveFieldScope selectedScope;
    HistoryOptions historyOptions;

    RemoveFieldDialog(RemoveFieldArgs args) {
        super(args.shell);
        this.fieldName = args.fieldName;
        this.queryText = args.queryText;
        this.limitEnabled = args.limitEnabled;
        this.skipEnabled = args.skipEnabled;

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite)super.createDialogArea(parent);

        Composite main = new Composite(dialogArea, SWT.NONE);
        main.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
        main.setLayoutData(GridDataBuilder.createDefaults().grab(true, true).build());

        Label error = new Label(main, SWT.NONE);
        error.setText("Remove field '" + fieldName + "' ?");

        scopeCombo = (Combo) WidgetFactory2.COMBO.create(main);
        scopeCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // Items are added in enum declaration order, so the preselection here and the mapping in
        // okPressed hold only while each scope's getIndex equals its declaration position.
        EnumSet.allOf(RemoveFieldScope.class).forEach(scope -> { scopeCombo.add(scope.getDescription()); });
        scopeCombo.select(RemoveFieldScope.REMOVE_FROM_CURR_DOC.getIndex());

        // No border style on Mac, SWT.BORDER on other platforms.
        int style = Platform.isMac() ? 0 : SWT.BORDER;
        jsonEditor = new CodeEditor(main, style|SWT.MULTI|SWT.WRAP|
                4|0x10, CodeLanguage.JAVA_JSON, 1028);
        GridData gridData = GridDataBuilder.createDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build();
        // Reserves six editor lines; with a 15-pixel line height that is 90 pixels before
        // WidgetUtils scaling.
        gridData.minimumHeight = WidgetUtils.scaleHeight(jsonEditor.getLineHeight() * 6);
        jsonEditor.setLayoutData(gridData);
        int fontSize = AppPreferences.getInstance().getEditorFontSize();
        jsonEditor.setFontSize(fontSize);
        // The editor only displays the text set in initializeValues; it is read-only and starts
        // hidden.
        jsonEditor.setEditable(false);
        jsonEditor.setVisible(false);

        Composite addModifiers = new Composite(main, SWT.NONE);
        // Four columns: the heading label spans three and the info icon takes the fourth, and the
        // next row holds the Skip label, its checkbox, the Limit label and its checkbox.
        addModifiers.setLayout(GridLayoutBuilder.create().spacing(0, 10).extendedMargins(0, 0, 10, 0).numColumns(4).build());
        addModifiers.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label modifiersLabel = new Label(addModifiers, SWT.NONE);
        modifiersLabel.setLayoutData(GridDataBuilder.create().span(3,1).build());
        modifiersLabel.setText("Consider additional cursor methods:");
        WidgetUtils.addInfoIcon(addModifiers, "By default " + AppInfo.getName() + " does not account for Skip and Limit cursor methods" +
                " as being part of the current query.\n\nYou can manually opt to take them into consideration " +
                "complimentary to the current query.");

        Label skipLabel = new Label(addModifiers, SWT.WRAP);
        skipLabel.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(false, false).build());
        skipLabel.setText("Skip");

        Button skip = new Button(addModifiers, SWT.CHECK);
        skip.setLayoutData(GridDataBuilder.create().grab(false, false).build());
        skip.addSelectionListener(new SkipSelectionListener(this, skip));
        // When the args disable skip or limit, that checkbox stays disabled and cannot be used to
        // change the flag.
        skip.setEnabled(skipEnabled);

        Label limitLabel = new Label(addModifiers, SWT.WRAP);
        limitLabel.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.FILL).grab(false, false).build());
        limitLabel.setText("Limit");

        Button limit = new Button(addModifiers, SWT.CHECK);
        limit.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.RIGHT, SWT.FILL).build());
        limit.addSelectionListener(new LimitSelectionListener(this, limit));
        limit.setEnabled(limitEnabled);

        addModifiers.setVisible(false);

        scopeCombo.addSelectionListener(new ScopeSelectionListener(this, addModifiers, main));

        if (historyOptions.isHistoryAvailable()) {
            Composite addHistory = new Composite(main, SWT.NONE);
            addHistory.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());
            Button addToHistory = new Button(addHistory, SWT.CHECK);
            addToHistory.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            addToHistory.setText("Add documents updated through this operation to Collection History.");
            // Editable only when changing is allowed, history is enabled and adding is already on;
            // otherwise it is greyed out showing the current setting.
            addToHistory.setEnabled(historyOptions.canChangeAddToHistory() &&  historyOptions.isHistoryEnabled() && historyOptions.isAddToHistory());
            addToHistory.setSelection(historyOptions.isAddToHistory());
            // The listener writes into historyOptions, so the object given to setHistoryOptions
            // carries the user's choice after the dialog closes.
            addToHistory.addSelectionListener(new RemoveHistoryButtonListener(this, addToHistory));
            Text warning = new Text(addHistory, SWT.WRAP);
            warning.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            warning.setEditable(false);
            warning.setBackground(parent.getBackground());
            warning.setText("This may increase the time necessary to complete this operation.");
            warning.setEnabled(historyOptions.canChangeAddToHistory() &&  historyOptions.isHistoryEnabled() && historyOptions.isAddToHistory());
        }

        return dialogArea;
    }

    public void setHistoryOptions(HistoryOptions historyOptions){
        this.historyOptions = historyOptions;
    }

    @Override
    protected void initializeValues() {
        // For example, a queryText of {a: 1} shows "// Current query:" on the first line and {a:
        // 1} on the second.
        String comment = "// Current query:" + System.lineSeparator() + queryText;
        jsonEditor.setText(comment);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Remove Field");
    }

    @Override
    protected void okPressed() {
        // Each scope's getIndex is compared in turn; an index that matches none, such as -1 with
        // nothing selected, throws IllegalStateException before super.okPressed can close the
        // dialog.
        int selectedIndex = scopeCombo.getSelectionIndex();
        if (selectedIndex == RemoveFieldScope.REMOVE_FROM_CURR_DOC.getIndex()) {
            this.selectedScope = RemoveFieldScope.REMOVE_FROM_CURR_DOC;
        } else if (selectedIndex == RemoveFieldScope.REMOVE_FROM_ALL_DOCS.getIndex()) {
            this.selectedScope = RemoveFieldScope.REMOVE_FROM_ALL_DOCS;
        } else if (selectedIndex == RemoveFieldScope.REMOVE_FROM_DOCS_MATCHING_QUERY.getIndex()) {
            this.selectedScope = RemoveFieldScope.REMOVE_FROM_DOCS_MATCHING_QUERY;
        } else {
            throw new IllegalStateException("Unexpected selection index value: " + selectedIndex);
        }

        // selectedScope is stored even when the confirmation is declined; the dialog then stays
        // open and the next OK maps the index again.
        if (confirmIfNeeded()) {
            super.okPressed();
        }
    }

    private boolean confirmIfNeeded() {
        // Only removal from all documents asks again; Cancel in that prompt returns false and
        // keeps this dialog open.
        if (selectedScope != RemoveFieldScope.REMOVE_FROM_ALL_DOCS) {
            return true;
        } else {
            return DialogUtils.confirmOkCancel(getShell(), "Are you sure?",
                    "Do you really want to apply changes to ALL documents?");
        }
    }

    public boolean isSkipSelected() {
        return this.skipSelected;
    }

    public boolean isLimitSelected() {
        return this.limitSelected;
    }

    /**
     * Valid only after a successful OK: selectedScope is null until okPressed has mapped the combo
     * index, so an earlier call throws NullPointerException.
     */
    public int getSelectedScopeIndex() {
        return selectedScope.getIndex();
    }
}
