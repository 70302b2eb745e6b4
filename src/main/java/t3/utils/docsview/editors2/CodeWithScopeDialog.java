/*
 * Dialog that edits a BSON CodeWithScope in two tabs, one for the code string and one for the
 * scope as JSON. setInitialValue stores the value, and updateEditors copies it into both editor
 * documents once they exist, whichever of the two runs first. okPressed parses the scope text into
 * scopeDocument and keeps the dialog open if parsing fails. getCodeWithScope then pairs the code
 * text with that document. An optional checkbox writes the add-to-history choice into the shared
 * HistoryOptions, which open resets first.
 */
package t3.utils.docsview.editors2;

import org.bson.Document;
import org.bson.types.CodeWithScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.HistoryOptions;
import app.utils.DocumentContext;
import app.utils.DocumentUtils;
import app.utils.Platform;
import app.utils.QueryResult;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.docsview.editors.FieldEditorDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.json.JsonParseException2;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Dialog to edit a CodeWithScope object.
 */
public class CodeWithScopeDialog extends FieldEditorDialog {

	/**
	 * Shared with CodeWithScopeHistoryListener, which sets addToHistory from the checkbox.
	 */
	final HistoryOptions options;

    /**
     * The initial value; it stays null when setInitialValue received null, which leaves both
     * editors empty.
     */
    private CodeWithScope codeWithScope;

    /**
     * Document models of the two editors; okPressed and getCodeWithScope read the text from these
     * directly.
     */
    private IDocument codeEditor;
    private IDocument scopeEditor;

    // Document that holds the parsed content of the scope.
    // This will only be filled when the user hits OK.
    private Document scopeDocument = null;

    /**
     * Kept so that okPressed can switch to the Scope tab after a parse error.
     */
    ControlTabFolder tabFolder;

    Composite scopeTab;

    public CodeWithScopeDialog(Shell shell, DocumentContext dt, HistoryOptions options) {
        super(shell, dt);
    	this.options = options;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Editor: Code with Scope");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        tabFolder = new ControlTabFolder(composite, true);
        tabFolder.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        Composite codeTab = new Composite(tabFolder, SWT.NONE);
        codeTab.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).build());

        CodeEditor ce = new CodeEditor(codeTab, Platform.isMac() ? 0 : SWT.BORDER, CodeLanguage.JAVA_JSON, 6);
        // The width hint is 450 pixels and the height about ten lines of editor text.
        ce.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, SwtUtils.scale(ce.getLineHeight() * 10)).build());
        codeEditor = ce.getDocument();
        tabFolder.addTab("Code", codeTab);

        scopeTab = new Composite(tabFolder, SWT.NONE);
        scopeTab.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).build());

        ce = new CodeEditor(scopeTab, Platform.isMac() ? 0 : SWT.BORDER, CodeLanguage.JAVA_JSON, 6);
        ce.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, SwtUtils.scale(ce.getLineHeight() * 10)).build());
        scopeEditor = ce.getDocument();
        tabFolder.addTab("Scope", scopeTab);

        // Fills the editors if setInitialValue ran before the dialog was built; otherwise the
        // later setInitialValue call fills them.
        updateEditors();

        if (options.isHistoryAvailable()) {
        	Composite historyComp;

    		// Placed in the parent rather than the tab composite, so the history area appears
    		// below the tabs.
    		historyComp = new Composite(parent, SWT.NONE);
    		historyComp.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

    		Button b = new Button( historyComp, SWT.CHECK );
			b.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			b.setText("Add documents updated through this operation to Collection History.");

	        // Toggling is allowed only when history is enabled, the collection is tracked and
	        // addToHistory is already true; the selection always mirrors addToHistory.
	        b.setEnabled( options.isHistoryEnabled() && options.isCollectionTracked() && options.isAddToHistory() );
			b.setSelection( options.isAddToHistory() );

			b.addSelectionListener( new CodeWithScopeHistoryListener(this, b) );

			Text text = new Text(historyComp, SWT.WRAP);
			text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			text.setEditable(false);
			text.setBackground(parent.getBackground());
			text.setText("This may increase the time necessary to complete this operation.");

	        text.setEnabled( options.isHistoryEnabled() && options.isCollectionTracked() && options.isAddToHistory() );
        }

        return composite;
    }

    @Override
	public int open() {
		if (options != null) {
			// JFace creates the dialog area during open, so resetting first makes the checkbox
			// start from the default options.
			options.resetToDefault();
		}

		return super.open();
	}

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setInitialValue(Object initialValue) {
        if (null == initialValue) {
            return;
        }
        // A non-null initial value of any type other than CodeWithScope throws a
        // ClassCastException here.
        codeWithScope = (CodeWithScope) initialValue;
        updateEditors();
    }

    private void updateEditors() {
        // Called from both createDialogArea and setInitialValue; it does nothing until both
        // documents and the value exist.
        if (null == codeEditor || null == scopeEditor || null == this.codeWithScope) {
            return; // too early
        }
        CodeWithScope cs = this.codeWithScope;
        codeEditor.set(cs.getCode());

        // The scope is turned into a Document and written by the context's JSON writer, so the
        // Scope tab shows JSON text.
        Document scope = DocumentUtils.toDocument(cs.getScope());
        QueryResult json = documentTypes.getJsonWriter().write(scope);
        scopeEditor.set(json.text);
    }

    /**
     * @return the codeWithScope
     */
    public CodeWithScope getCodeWithScope() {
        // scopeDocument is set only in okPressed, so the scope part holds parsed content only
        // after a successful OK and is null before that.
        return new CodeWithScope(codeEditor.get(), scopeDocument);
    }

    @Override
    protected void okPressed() {
        // parse scope before closing dialog
        try {
            // Only truly empty text maps to an empty Document; text made only of whitespace still
            // goes to the parser.
            if(scopeEditor.get().length() > 0) {
                JsonParser p = new JsonParser();
                // The parsed tree is converted to an org.bson Document, the form that
                // CodeWithScope takes as its scope.
                Document js = CommandBuilder.toBsonDocument(p.parse(scopeEditor.get(), false));
                this.scopeDocument = js;
            } else {
                this.scopeDocument = new Document();
            }
        } catch (JsonParseException2 pe) {
            DialogUtils.showError(getShell(), "Error", 
                    String.format("The provided Scope seems not to be a valid JSON "
                    + "document.%n%nPlease update the content of the Scope"), pe);
            // Shows the Scope tab and returns without calling super.okPressed, so the dialog stays
            // open for correction.
            tabFolder.selectControl(scopeTab);
            return;
        }

        super.okPressed();
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // The size JFace computed for the initial layout becomes the minimum, so the user can
        // enlarge the dialog but not shrink it below that size.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getResult() {
        // Builds a new CodeWithScope from the current code text on each call.
        return getCodeWithScope();
    }
}
