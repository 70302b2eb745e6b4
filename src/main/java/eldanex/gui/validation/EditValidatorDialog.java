/*
 * Dialog for editing a collection's validator: a JSON code editor holds the validator document,
 * and two combos hold the validation level and action. createDialogArea builds a connection and
 * collection selector row, then the combos, a hint label and the editor. initializeValues fills
 * these from any options given through setOptions. On Save, okPressed closes the dialog only when
 * storeOptions parses the editor text, after which getOptions returns a fresh ValidatorOptions.
 * The Validate JSON button runs the same parse and reports either success or where the error is.
 */
package eldanex.gui.validation;

import java.util.Optional;

import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import app.utils.DocumentUtils;
import app.utils.Platform;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.json.JsonParseException2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory;

public class EditValidatorDialog extends BaseDialog {

    protected final OpenConnection connection;
    protected final String collection;
    protected Label hintLabel = null;
    protected String collectionName = "";
    /**
     * Input before the dialog opens and result after Save; it stays as passed in, possibly null,
     * when the dialog is cancelled, since only okPressed replaces it.
     */
    protected ValidatorOptions options = null;

    private CodeEditor jsonEditor;
    /**
     * Connection and collection selector shown above the validator controls, set to the dialog's
     * connection and collection.
     */
    protected DataSelectors documentEditor;

    private Combo levelCombo;
    private Combo actionCombo;

    public EditValidatorDialog(Shell parentShell, OpenConnection connection, String collection) {
        super(parentShell);
        this.connection = connection;
        this.collection = collection;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Edit Validator");
    }

    protected Composite createContent(Composite parent) {
        Composite content = (Composite) super.createDialogArea(parent);
        content.setLayoutData(GridDataBuilder.create().hint(600, 300).grab(true, true).build());
        content.setLayout(GridLayoutBuilder.create()
                .numColumns(1)
                .makeColumnsEqualWidth(false)
                .margins(10, 10).spacing(10, 10).build());

        createEditor(content);
        SwtUtils.styleComposite(content);
        return content;
    }

    protected void createEditor(Composite box) {
        // collectionName is read here, so setCollectionName must be called before the dialog area
        // is created for it to take effect.
        documentEditor = DataSelectors.create(box, connection, collection, collectionName, CollectionNodeType.COLLECTION, Optional.empty());
        documentEditor.setConnection(connection, 25);
        documentEditor.setCollection(collection, 25);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = createContent(parent);
        Control editors = createValidatorControls(area);
        editors.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // createValidatorControls must run before this line, since it is what assigns jsonEditor.
        jsonEditor.setFocus();
        return area;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttons = super.createButtonBar(parent);
        buttons.setLayoutData(GridDataBuilder.createAligned()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false).build());
        return buttons;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Uses the details button id for the Validate JSON action, which buttonPressed checks for.
        createButton(parent, IDialogConstants.DETAILS_ID, "Validate JSON", false);
        createSpacer(parent);
        createButton(parent, IDialogConstants.OK_ID, "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.DETAILS_ID) {
            // parseJson shows its own message and highlights the error position on failure, so
            // only the success message is shown here.
            if (jsonEditor != null && parseJson() != null) {
                DialogUtils.showInfo(getShell(), "JSON Validation", "Validator document contains valid JSON");
            }
        }
        super.buttonPressed(buttonId);
    }

    protected Composite createValidatorControls(Composite parent) {

        final Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.createCompact().numColumns(1).build());

        Composite comboSection = new Composite(content, SWT.NONE);
        comboSection.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        comboSection.setLayout(GridLayoutBuilder.createCompact().numColumns(4).build());

        Label levelLabel = new Label(comboSection, SWT.NONE);
        levelLabel.setText("Validation Level:");

        levelCombo = WidgetFactory.COMBO.createCombo(comboSection);
        levelCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        levelCombo.setItems(ValidationConstants.LEVELS);
        // Index 1 of LEVELS and index 0 of ACTIONS are preselected, matching the strict and error
        // defaults of the ValidatorOptions fields.
        levelCombo.select(1);

        Label actionLabel = new Label(comboSection, SWT.NONE);
        actionLabel.setText("Validation Action:");

        actionCombo = WidgetFactory.COMBO.createCombo(comboSection);
        actionCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        actionCombo.setItems(ValidationConstants.ACTIONS);
        actionCombo.select(0);

        hintLabel = new Label(content, SWT.NONE | SWT.WRAP);
        hintLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Borders are dropped on macOS only; the editor starts with an empty JSON object, so an
        // untouched editor still parses.
        this.jsonEditor = new CodeEditor(content, Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.JAVA_JSON, 1030);
        jsonEditor.setLayoutData(GridDataBuilder.createAligned().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        jsonEditor.setText("{\n}");
        return content;
    }

    @Override
    protected void initializeValues() {
        if (hintLabel != null) {
            hintLabel.setText("Enter the validator document for this collection:");
        }

        if (jsonEditor != null) {
            // The validator is written with indentation so it shows as multi-line JSON; with no
            // options or no validator, the editor shows an empty object.
            if (options != null && options.validator != null) {
                JsonWriterSettings settings = JsonWriterSettings.builder().indent(true).build();
                jsonEditor.setText(options.validator.toJson(settings));
            } else {
                jsonEditor.setText("{\n}");
            }
        }

        if (levelCombo != null && options != null) {
            // A stored level is applied only when it equals one of LEVELS; for example, an unknown
            // value leaves the combo on its preselected strict.
            for (int i = 0; i < ValidationConstants.LEVELS.length; i++) {
                if (ValidationConstants.LEVELS[i].equals(options.validationLevel)) {
                    levelCombo.setText(options.validationLevel);
                }
            }
        }

        if (actionCombo != null && options != null) {
            // The same check applies to the action: a value outside ACTIONS keeps the combo on
            // error.
            for (int i = 0; i < ValidationConstants.ACTIONS.length; i++) {
                if (ValidationConstants.ACTIONS[i].equals(options.validationAction)) {
                    actionCombo.setText(options.validationAction);
                }
            }
        }
    }

    protected boolean storeOptions() {
        // With no editor the existing options are kept and true is returned, so okPressed still
        // closes the dialog.
        if (jsonEditor != null) {
            RootNode validatorNode = parseJson();
            if (validatorNode == null) {
                return false;
            }
            // A new object replaces the one given through setOptions, so the caller's instance
            // itself is not modified.
            options = new ValidatorOptions();
            // The parsed tree is turned into a document and then into a BsonDocument; the combo
            // texts are stored as shown.
            options.validator = DocumentUtils.toBsonDocument(CommandBuilder.toDocument(validatorNode));
            options.validationLevel = levelCombo.getText();
            options.validationAction = actionCombo.getText();
        }
        return true;
    }

    private RootNode parseJson() {
        try {
            // Returns the parsed tree, or null after showing the parser's message and moving the
            // editor to the reported line and column.
            return new JsonParser().parse(jsonEditor.getText(), false);
        } catch (JsonParseException2 e) {
            DialogUtils.showInfo(getShell(), "JSON Validation", "Validator contains invalid JSON:\n\n" + e.getMessage()
                    + " at line " + e.getLine() + ", col " + e.getColumn());
            highlightError(e.getLine(), e.getColumn());
        }
        return null;
    }

    protected void highlightError(int offset, int length) {
        jsonEditor.selectLineColumn(offset, length);
        jsonEditor.setFocus();
    }

    @Override
    protected void okPressed() {
        // A parse failure keeps the dialog open so the user can correct the JSON.
        if (!storeOptions()) {
            return;
        }
        super.okPressed();
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setOptions(ValidatorOptions options) {
        this.options = options;
    }

    public ValidatorOptions getOptions() {
        return options;
    }
}
