/*
 * Shows an index definition's fields and options as two JSON editors and writes them back when the
 * user applies. The constructor takes a working copy from the model, and refreshTexts formats that
 * copy into the editors while the dialog area is built. On OK the editor text is validated, parsed
 * into the copy by saveToModel, and then the copy's fields and options are set on the original
 * model. Validation parses first, then checks fields, then runs the option validators in a fixed
 * order, stopping at the first error.
 */
package t3.eldanex.gui.index2;

import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocumentContext;
import app.utils.Platform;
import app.utils.document.DocNode;
import app.utils.document.DocObject;
import app.utils.document.RootNode;
import t3.utils.export.ExportFormat;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.json.JsonParseException2;
import t3.utils.format.DocumentFormatter;
import t3.utils.format.json.parser.JsonParser;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.index.validation.CollationValidator;
import t3.eldanex.gui.index.validation.GeoIndexValidator;
import t3.eldanex.gui.index.validation.IndexValidator;
import t3.eldanex.gui.index.validation.StorageEngineValidator;
import t3.eldanex.gui.index.validation.TextIndexValidator;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Dialog for the JSON representation of an index definition.
 * 
 */
public class IndexJsonDialog extends BaseDialog {

	private final Shell shell;

	private CodeEditor fieldsEditor;
	private CodeEditor optionsEditor;
	private final IndexDefinition indexModel;
	/**
	 * Working copy that receives parsed editor text, so the original model changes only on a
	 * successful OK and stays untouched on Cancel.
	 */
	private final IndexDefinition indexData;
	private final boolean readOnly;
	private final boolean hiddenSupported;
	/**
	 * Button id passed to createButton for the Validate button and matched in buttonPressed.
	 */
	protected static final int VALIDATE_BUTTON_ID = 101;
	/**
	 * True while the dialog area is being built; saveToModel returns without touching the working
	 * copy while it is set.
	 */
	private boolean updating = false;
	private final MongoServerVersion serverVersion;
	
	public IndexJsonDialog(Shell shell, IndexDefinition indexModel, boolean readOnly,
			MongoServerVersion serverVersion, boolean hiddenSupported) {
		super(shell);
		this.shell = shell;
		this.indexModel = indexModel;
		this.indexData = indexModel.getWorkingCopy();
		this.readOnly = readOnly;
		this.serverVersion = serverVersion;
		this.hiddenSupported = hiddenSupported;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Set before the editors are created and filled, and cleared once they exist, so the
		// initial text load cannot be written back as an edit.
		updating = true;
		Composite root = (Composite) super.createDialogArea(parent);
		getShell().setText("Index JSON");
		
		createGroup(root);
		
		updating = false;
		return root;
	}

	/**
	 * Adds one more column to the button bar's grid and fills it with a label that grabs
	 * horizontal space. Buttons created after this call are pushed away from the ones created
	 * before it. Column widths are made unequal so the filler can stretch; the cast assumes the
	 * bar uses a GridLayout.
	 */
	private void addSpacerColumn(Composite buttonBar) {
		buttonBar.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		((GridLayout) buttonBar.getLayout()).numColumns++;
		((GridLayout) buttonBar.getLayout()).makeColumnsEqualWidth = false;
		// Spacer control
		Label filler = new Label(buttonBar, SWT.NONE);
		filler.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).size(50, -1).build());
	}	
	
    /**
     * Validate comes first, then the spacer, then OK and Cancel in platform order: OK before
     * Cancel on Windows, Cancel before OK elsewhere. Validate and OK are both disabled when
     * readOnly is true, although OK is then labelled "OK" instead of "Apply JSON".
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button button = createButton(parent, VALIDATE_BUTTON_ID, "Validate JSON", false);
        button.setEnabled(!readOnly);
        addSpacerColumn(parent);
        if (Platform.isWindows()) {
            button = createButton(parent, IDialogConstants.OK_ID, readOnly ? "OK" : "Apply JSON", true);
            button.setEnabled(!readOnly);
            button = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        } else {
            button = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
            button = createButton(parent, IDialogConstants.OK_ID, readOnly ? "OK" : "Apply JSON", true);
            button.setEnabled(!readOnly);
        }
    }

    /**
     * OK applies only after all checks pass. Validate reports success when fields and options
     * pass, which does not include the hidden-index check. Cancel closes without touching the
     * model.
     */
    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDialogConstants.OK_ID:
        	if (readOnly) {
        		close();
        		return;
        	}
        	// Short-circuit evaluation means validateHidden runs only if validateFields passed, so
        	// at most one error dialog appears per click.
        	if (!validateFields(true) || !validateHidden(true)) {
        		return;
        	}
        	saveToModel();
        	// Only fields and options are copied from the working copy to the model, after
        	// saveToModel has refreshed them from the editors.
        	this.indexModel.setFields(indexData.getFields());
        	this.indexModel.setOptions(indexData.getOptions());
        	close();
        	break;
        case VALIDATE_BUTTON_ID:
        	if (validateFields(true)) {
        		DialogUtils.showInfo(getShell(), "JSON Validation", "JSON OK!");
        	}
        	break;
		case IDialogConstants.CANCEL_ID:
			close();
			break;
        default:
        	super.buttonPressed(buttonId);
        }
    }	
	
	/**
	 * Builds a group with a label and a JSON editor for fields, then another pair for options. On
	 * macOS the editors get no border style. Both editors are made read-only when readOnly is set,
	 * and refreshTexts fills them at the end.
	 */
	private void createGroup(final Composite parent) {

		final Group group = new Group(parent, SWT.NONE);
		group.setLayout(GridLayoutBuilder.createCompact().build());
		group.setLayoutData(GridDataBuilder.createWrapping()
				.align(SWT.FILL, SWT.FILL).size(450, 350).grab(true, true).build());
		final Label fieldsLabel = new Label(group, SWT.NONE);
		fieldsLabel.setText("Fields");
		fieldsLabel.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).build());

		fieldsEditor = new CodeEditor(group, Platform.isMac() ? 0 : SWT.BORDER, 
				CodeLanguage.JAVA_JSON, 1030);  
		fieldsEditor.setLayoutData(GridDataBuilder.createWrapping()
				.align(SWT.FILL, SWT.FILL).grab(true, true).build());
		fieldsEditor.setEditable(!readOnly);
		
		final Label optionsLabel = new Label(group, SWT.NONE);
		optionsLabel.setText("Index Options");
		optionsLabel.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).build());

		optionsEditor = new CodeEditor(group, Platform.isMac() ? 0 : SWT.BORDER, 
				CodeLanguage.JAVA_JSON, 1030);  
		optionsEditor.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, true).build());
		optionsEditor.setEditable(!readOnly);
		
		refreshTexts();
	}

	/**
	 * Parses each editor without showing messages. Text that fails to parse, or a disposed editor,
	 * yields an empty RootNode, so unparsable input is stored as an empty fields or options
	 * document rather than raising an error.
	 */
	public void saveToModel() {
		if (updating) {
			return;
		}
		RootNode root = parseJson(fieldsEditor, false);
		if (root == null) {
			root = new RootNode();
		}
		indexData.setFields(root);
		root = parseJson(optionsEditor, false);
		if (root == null) {
			root = new RootNode();
		}
		indexData.setOptions(root);
	}

	/**
	 * Formats the working copy's fields and options as multiline JSON. A null part leaves its
	 * editor's text unchanged, and a disposed editor is skipped.
	 */
	public void refreshTexts() {
		String fields = null;
		DocumentContext docContext = new DocumentFormatter();
		if (indexData.getFields() != null) {
			fields = docContext.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE)
					.format(indexData.getFields()).text;
		}
		String options = null;
		if (indexData.getOptions() != null) {
			options = docContext.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE)
					.format(indexData.getOptions()).text;
		}

		if (!SwtUtils.isDisposed(fieldsEditor) && fields != null) {
			fieldsEditor.setText(fields);
		}
		if (!SwtUtils.isDisposed(optionsEditor) && options != null) {
			optionsEditor.setText(options);
		}
	}
	
	/**
	 * Parses the fields editor, checks it against the server version, then delegates to
	 * validateOptions. A true result therefore means both editors parsed and passed every check.
	 * showMessage decides whether failures pop up dialogs.
	 */
	public boolean validateFields(boolean showMessage) {
		RootNode root = parseJson(fieldsEditor, showMessage);
		if (root == null) {
			return false;
		}
	    Optional<String> error = IndexValidator.validateFields(root, serverVersion);
	    if (error.isPresent()) {
	    	if (showMessage) {
	    		String message = error.get();
				DialogUtils.showError(shell, "Error in Fields", message);
	    	}
	    	return false;
	    }
	    return validateOptions(showMessage);
	}

	/**
	 * Fails when the options contain a "hidden" entry, whatever its value, while hiddenSupported
	 * is false. The message quotes the server version in major.minor form. A parse failure of the
	 * options also returns false.
	 */
	private boolean validateHidden(boolean showMessage) {
		RootNode n = parseJson(optionsEditor, showMessage);
		if (n == null) {
			return false;
		}
		DocNode hidden = n.findChild("hidden");
		if (null != hidden && !hiddenSupported) {
			if (showMessage) {
				DialogUtils.showError(shell, "Invalid index configuration", 
						"Hidden indexes require a MongoDB server of version 4.4 or higher, but "
						+ "the connected server effective version is " + this.serverVersion.toMajorMinorString());
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Runs the validators in this order: general options, text, geo, collation and storage engine.
	 * It returns false at the first error, showing a dialog whose title names the failing area
	 * when showMessage is set.
	 */
	public boolean validateOptions(boolean showMessage) {
		RootNode root = parseJson(optionsEditor, showMessage);
		if (root == null) {
			return false;
		}
	    Optional<String> error = IndexValidator.validateOptions(root);
	    if (error.isPresent()) {
	    	if (showMessage) {
	    		String message = error.get();
				DialogUtils.showError(shell, "Error in Options", message);
	    	}
	    	return false;
	    }
	    error = TextIndexValidator.validate(root); 
	    if (error.isPresent()) {
	    	if (showMessage) {
	    		String message = error.get();
				DialogUtils.showError(shell, "Error in Text Options", message);
	    	}
	    	return false;
	    }
	    error = GeoIndexValidator.validate(root);
	    if (error.isPresent()) {
	    	if (showMessage) {
	    		String message = error.get();
				DialogUtils.showError(shell, "Error in Geo Options", message);
	    	}
	    	return false;
	    }
	    DocNode collationObj = root.findChild("collation");
	    // Only an object-valued collation is checked; an absent collation, or one of another type,
	    // skips this step.
	    if (collationObj instanceof DocObject && null != collationObj) {
		    error = CollationValidator.validate((DocObject) collationObj); 
		    if (error.isPresent()) {
		    	if (showMessage) {
		    		String message = error.get();
					DialogUtils.showError(shell, "Error in Collation", message);
		    	}
		    	return false;
		    }
	    }
	    error = StorageEngineValidator.validate(root); 
	    if (error.isPresent()) {
	    	if (showMessage) {
	    		String message = error.get();
				DialogUtils.showError(shell, "Error in Storage Engine", message);
	    	}
	    	return false;
	    }
	    return true;
	}
	
	/**
	 * Returns null for a disposed editor or a parse failure. With showMessage, the dialog names
	 * Fields or Options by comparing the editor's identity with fieldsEditor and gives the
	 * parser's line and column. The caret is then placed at the error position and the editor is
	 * focused.
	 */
	private RootNode parseJson(CodeEditor editor, boolean showMessage) {
		if (SwtUtils.isDisposed(editor)) {
			return null;
		}
		JsonParser parser = new JsonParser();
		RootNode root = null;
		try {
		    root = parser.parse(editor.getText(), true);
		} catch (JsonParseException2 e) {
			if (showMessage) {
				String title = editor == fieldsEditor ? "Fields" : "Options";
				String message = String.format("%s definition contains invalid JSON:%n%n%s at line %s, col %s",
						title, e.getMessage(), e.getLine(), e.getColumn());
				DialogUtils.showInfo(shell, "JSON Validation", message);
				editor.select(e.getPosition(), e.getPosition());
				editor.setFocus();
			}
		}
		return root;
	}
	
}
