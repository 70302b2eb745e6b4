/*
 * Collects the settings for a new MongoDB collection in a JFace dialog and keeps the accepted
 * values in fields that the public getters return. The dialog area is a name field above a tab
 * folder holding options, storage engine and validator tabs, plus a collation tab from server 3.4.
 * Several controls are built only when the connection's server version allows them, so later code
 * checks those fields for null before using them. Pressing Create, or Return in the name field,
 * runs validateInput, which checks each input in a fixed order, shows the first problem in an info
 * dialog, switches to the tab that holds it and keeps the dialog open. The getters for optional
 * features return empty, null, zero or false when that feature was not offered or not chosen.
 */
package eldanex.gui.validation;

import com.google.common.base.Strings;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import app.eldanex.gui.CollationEditor;
import app.utils.DocumentUtils;
import app.utils.Messages;
import app.utils.Platform;
import app.utils.connman.OpenConnection;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.document.RootNode;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.json.JsonParseException2;
import app.utils.gui.EnumComboBox;
import app.utils.gui.LayoutUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.nodes.CollectionNode;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * The dialog's fields serve two roles: widget references filled while the dialog area is built,
 * and result values that validateInput fills only when its checks pass.
 */
public class AddCollectionDialog extends BaseDialog {

    /**
     * Used for every version check that decides which controls exist, and for the existence check
     * on the typed collection name.
     */
    protected final OpenConnection connection;
    protected final String databaseName;

    /**
     * Starts empty, is passed to the header and the name field, and is replaced by the typed name
     * during validateInput.
     */
    protected String collectionName = "";
    /**
     * Stays null until validateInput succeeds past the validator check; initializeValues reads it
     * to prefill the validator editor and combos.
     */
    protected ValidatorOptions spec = null;
    private Label engineLabel = null;
    /**
     * Copied from the capped radio on each validateInput call, so isCapped reflects the last
     * validated state.
     */
    private boolean cappedSelected = false;
    private long maxSize = 0;
    /**
     * Stays 0 when the document limit is left blank; otherwise holds a value from 1 to 2147483647.
     */
    private long maxDocuments = 0;
    /**
     * Raw editor text, not the parsed tree; remains null when the storage engine editor was not
     * built.
     */
    private String storageEngineConfig = null;
    private Button cappedButton;
    private Text maxSizeText;
    private Text maxDocumentsText;
    private Composite optionsTab;
    private Composite storageEngineTab;
    private Composite validatorTab;
    private Text nameText;
    protected Label validationLabel = null;
    private CodeEditor validatorEditor;
    protected DataSelectors headerPanel;
    protected ControlTabFolder tabFolder;

    private CodeEditor storageEngineEditor;
    private Combo validationLevelCombo;
    private Combo validationActionCombo;

    protected Button submitButton;
    private CollationEditor collationPicker;

    /**
     * Null until a time series validation succeeds or the setter is called.
     */
    private TimeSeriesOptions timeSeriesOptions;

    private EnumComboBox granularityCombo;
    private Text timeFieldText;
    private Text metaFieldText;

    private Text expireAfterText;

    private Button timeSeriesButton;
    /**
     * Stays 0 unless a non-negative number was parsed from the expire field.
     */
    private long expireAfterSeconds;
    private boolean timeSeriesSelected;
    private Button defaultButton;
    private Button clusteredButton;
    private Text clusteredIndexText;
    /**
     * Null until a clustered collection is validated with a non-blank index name.
     */
    private String clusteredIndexName;
    private boolean clusteredSelected;

    /**
     * Only stores the connection and database; all widgets are created later by createDialogArea.
     */
    public AddCollectionDialog(Shell parent, OpenConnection connection, String databaseName) {
        super(parent);
        this.connection = connection;
        this.databaseName = databaseName;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Add New Collection");
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        // Makes the button bar fill and take the dialog's full width instead of keeping its
        // default layout data.
        buttonBar.setLayoutData(GridDataBuilder.forButton().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return buttonBar;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Custom button id 13 starts hidden; updateValidateButton shows it only while a JSON tab
        // is selected, and buttonPressed handles that id.
        createButton(parent, 13, "Validate JSON", false).setVisible(false);
        createExtraButtons(parent);
        // Passing true makes Create the default button; its OK id reaches okPressed through the
        // base buttonPressed.
        createButton(parent, IDialogConstants.OK_ID, "Create", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // Cached so the name field's modify listener can enable or disable Create.
        submitButton = getButton(IDialogConstants.OK_ID);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite mainArea = createMainArea(parent);
        createNameArea(mainArea);
        tabFolder = new ControlTabFolder(mainArea, true);
        tabFolder.setLayoutData(GridDataBuilder.forButton().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        // Registers a listener built with this dialog on tab selection.
        tabFolder.addSelectionListener(new SelectionForwarder(this));

        // Tabs are added in the order they appear: options, storage engine, validator, then
        // collation when offered.
        optionsTab = createCollectionTypeArea(tabFolder);
        tabFolder.addTab("Options", optionsTab);
        storageEngineTab = createStorageEngineArea(tabFolder);
        tabFolder.addTab("Storage Engine", storageEngineTab);
        validatorTab = createValidationSection(tabFolder);
        tabFolder.addTab("Validator", validatorTab);
        // Below 3.4 no collation tab exists, collationPicker stays null and getCollation returns
        // an empty Optional.
        if (connection.isCompatibleWith(MongoServerVersion.ofMajorMinor(3, 4))) {
            collationPicker = new CollationEditor(tabFolder, 0);
            tabFolder.addTab("Collation", collationPicker);
        }

        // Create is disabled whenever the name is empty, for example right after the user clears
        // the field.
        nameText.addModifyListener(e -> submitButton.setEnabled(!Strings.isNullOrEmpty(nameText.getText())));
        SwtUtils.addFocusAction(nameText, nameText::setFocus);
        return mainArea;
    }

    private Composite createMainArea(Composite parent) {
        // The superclass builds the JFace dialog area as a Composite, so the cast is needed before
        // layouts are set on it.
        Composite mainArea = (Composite) super.createDialogArea(parent);
        // 600 wide and at least 525 high, higher where the tallest tab needs it.
        mainArea.setLayoutData(GridDataBuilder.forField().minSize(600, 525).hint(600, SWT.DEFAULT).grab(true, true).build());
        mainArea.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());
        // The header is built before the name area, so in this one-column layout it sits at the
        // top.
        createHeader(mainArea);
        SwtUtils.applyStandardStyle(mainArea);
        return mainArea;
    }

    protected void createHeader(Composite parent) {
        // collectionName is still empty here, so the header starts without a collection selected.
        headerPanel = DataSelectors.create(parent, connection, databaseName, collectionName, CollectionNodeType.COLLECTION, Optional.empty());
    }

    protected void createNameArea(Composite parent) {
        Composite nameArea = new Composite(parent, 0);
        nameArea.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
        // Two columns hold the label and the field that stretches next to it.
        nameArea.setLayout(LayoutUtils.createZeroMarginLayout(2));

        new Label(nameArea, 0).setText("Collection Name:");
        nameText = WidgetFactory2.TEXT.create(nameArea);
        nameText.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
        // Return is consumed (doit false) so the default traversal does not also act; okPressed
        // then runs the usual validation.
        nameText.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_RETURN) {
                e.doit = false;
                okPressed();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Composite createCollectionTypeArea(Composite parent) {
        Composite typeArea = new Composite(parent, 0);
        // Two columns, with every radio and option block spanning both.
        typeArea.setLayout(GridLayoutBuilder.createWithoutMargins().spacing(10, 10).numColumns(2).build());

        // All radios share the parent typeArea, so SWT treats them as one group and only one can
        // be selected; default is selected at start.
        defaultButton = new Button(typeArea, SWT.RADIO);
        defaultButton.setText("Create default collection");
        defaultButton.setLayoutData(GridDataBuilder.forButton().grab(true, false).span(2,1).build());
        defaultButton.setSelection(true);

        cappedButton = new Button(typeArea, SWT.RADIO);
        cappedButton.setText("Create capped collection");
        cappedButton.setLayoutData(GridDataBuilder.forButton().grab(true, false).span(2,1).build());

        Composite typeOptions = new Composite(typeArea, 0);
        typeOptions.setLayoutData(GridDataBuilder.forField().grab(true, false).span(2, 1).build());
        typeOptions.setLayout(GridLayoutBuilder.createWithoutMargins().spacing(20, 5).numColumns(2).build());

        new Label(typeOptions, 0).setText("Maximum size in bytes:");
        maxSizeText = WidgetFactory2.TEXT.create(typeOptions);
        maxSizeText.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
        // Enabled state follows the capped radio, which is unselected here, so both capped fields
        // start disabled.
        maxSizeText.setEnabled(cappedButton.getSelection());

        new Label(typeOptions, 0).setText("Maximum number of documents:");
        maxDocumentsText = WidgetFactory2.TEXT.create(typeOptions);
        maxDocumentsText.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
        maxDocumentsText.setEnabled(cappedButton.getSelection());
        // Registers a listener built with this dialog on the capped radio.
        cappedButton.addSelectionListener(new SelectionRefresher(this));

        // timeseries collection support for MongoDB 5.0.6 and above
        if (connection.supports(MongoServerVersion.of(5, 0, 6))) {
            // These controls exist only on servers that pass the check; otherwise the fields stay
            // null and validateInput skips time series handling.
            timeSeriesButton = new Button(typeArea, SWT.RADIO);
            timeSeriesButton.setText("Create Time Series collection");
            timeSeriesButton.setLayoutData(GridDataBuilder.forButton().grab(true, false).span(2,1).build());

            Composite timeSeriesOption = new Composite(typeArea, 0);
            timeSeriesOption.setLayoutData(GridDataBuilder.forField().grab(true, false).span(2, 1).build());
            timeSeriesOption.setLayout(GridLayoutBuilder.createWithoutMargins().spacing(20, 5).numColumns(2).build());

            new Label(timeSeriesOption, SWT.NONE).setText("Time Field:");
            timeFieldText = WidgetFactory2.TEXT.create(timeSeriesOption);
            timeFieldText.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
            timeFieldText.setEnabled(timeSeriesButton.getSelection());

            new Label(timeSeriesOption, SWT.NONE).setText("Meta Field:");
            metaFieldText = WidgetFactory2.TEXT.create(timeSeriesOption);
            metaFieldText.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
            metaFieldText.setEnabled(timeSeriesButton.getSelection());
            metaFieldText.setMessage("Optional");

            new Label(timeSeriesOption, SWT.NONE).setText("Granularity:");
            // Builds lowercase display names from the enum, for example SECONDS becomes "seconds";
            // validateInput uppercases the choice back to the enum name.
            List<String> granularityList = new ArrayList<>();
            for ( TimeSeriesGranularity item: Arrays.asList(TimeSeriesGranularity.SECONDS, TimeSeriesGranularity.MINUTES, TimeSeriesGranularity.HOURS)
            ) {
                granularityList.add(item.toString().toLowerCase());
            }
            // "seconds" is the preselected granularity.
            granularityCombo = new EnumComboBox(timeSeriesOption, granularityList, "seconds", (Function<String, String>) String::toString);
            granularityCombo.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
            granularityCombo.setEnabled(timeSeriesButton.getSelection());

            new Label(timeSeriesOption, SWT.NONE).setText("Expire After Seconds:");
            expireAfterText = WidgetFactory2.TEXT.create(timeSeriesOption);
            expireAfterText.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
            expireAfterText.setEnabled(timeSeriesButton.getSelection());
            expireAfterText.setMessage("Optional");
            // Registers a listener built with this dialog on the time series radio.
            timeSeriesButton.addSelectionListener(new ReloadOnSelect(this));
        }

        // clustered collection option for mongodb version 5.3 and above
        if (connection.supports(MongoServerVersion.ofMajorMinor(5,3))) {
            // Clustered controls exist only from 5.3; otherwise clusteredButton stays null and
            // clusteredSelected keeps its false default.
            clusteredButton = new Button(typeArea, SWT.RADIO);
            clusteredButton.setText("Create clustered collection");
            clusteredButton.setLayoutData(GridDataBuilder.forButton().grab(true, false).span(2,1).build());
            clusteredButton.addSelectionListener(new RefreshOnSelect(this));

            Composite clusteredOption = new Composite(typeArea, 0);
            clusteredOption.setLayoutData(GridDataBuilder.forField().grab(true, false).span(2, 1).build());
            // Three columns: the label, the text field, and the help text added after them.
            clusteredOption.setLayout(GridLayoutBuilder.createWithoutMargins().spacing(20, 5).numColumns(3).build());

            new Label(clusteredOption, SWT.NONE).setText("Index Name:");
            clusteredIndexText = WidgetFactory2.TEXT.create(clusteredOption);
            clusteredIndexText.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
            clusteredIndexText.setMessage("Optional");
            clusteredIndexText.setEnabled(clusteredButton.getSelection());

            String helpText = "A clustered collection is created with a clustered index. This clustered index is always created on _id field.\n\nClustered collection stores the index and the documents together in _id value order. This requires one write for inserts, updates, and deletes, and one read for queries.\n\nClustered collections have a lower storage size, which improves performance for queries and bulk inserts.";
            // The help text is added with a width value of 400.
            SwtUtils.addHelpText(clusteredOption, helpText, 400);
        }

        return typeArea;
    }

    /**
     * Enables each option group's inputs only while its own radio is selected; the null checks
     * skip groups that were not built for this server.
     */
    final void updateFieldStates(){
        if (timeSeriesButton!=null){
            timeFieldText.setEnabled(timeSeriesButton.getSelection());
            metaFieldText.setEnabled(timeSeriesButton.getSelection());
            granularityCombo.setEnabled(timeSeriesButton.getSelection());
            expireAfterText.setEnabled(timeSeriesButton.getSelection());
        }
        if (cappedButton != null) {
            maxSizeText.setEnabled(cappedButton.getSelection());
            maxDocumentsText.setEnabled(cappedButton.getSelection());
        }

        if (clusteredButton!= null) {
            clusteredIndexText.setEnabled(clusteredButton.getSelection());
        }

    }

    private Composite createStorageEngineArea(Composite parent) {
        Composite storageArea = new Composite(parent, 0);
        storageArea.setLayout(GridLayoutBuilder.createWithoutMargins().spacing(10, 10).numColumns(1).build());

        // The editor exists only from 3.3; below that the tab shows a centered label alone,
        // storageEngineEditor stays null and getStorageEngineConfig returns null.
        if (connection.supports(MongoServerVersion.ofMajorMinor(3, 3))) {
            engineLabel = new Label(storageArea, SWT.WRAP);
            engineLabel.setLayoutData(GridDataBuilder.forField().grab(true, false).build());

            // The border style is left off on Mac.
            int style = Platform.isMac() ? 0 : SWT.BORDER;
            storageEngineEditor =
                new CodeEditor(storageArea, style, CodeLanguage.JAVA_JSON, 1030);
            storageEngineEditor.setLayoutData(GridDataBuilder.forButton().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
            // An empty JSON object parses, so leaving this tab untouched still passes validation.
            storageEngineEditor.setText("{\n}");
        } else {
            engineLabel = new Label(storageArea, SWT.WRAP);
            engineLabel.setLayoutData(GridDataBuilder.forField().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
            engineLabel.setAlignment(SWT.CENTER);
        }

        return storageArea;
    }

    /**
     * Builds the validator controls: level and action combos side by side in four columns above a
     * JSON editor.
     */
    protected Composite createValidatorArea(Composite parent) {
        Composite validatorArea = new Composite(parent, SWT.NULL);
        validatorArea.setLayout(GridLayoutBuilder.createWithoutMargins().numColumns(1).build());

        Composite validationSettings = new Composite(validatorArea, SWT.NULL);
        validationSettings.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
        validationSettings.setLayout(GridLayoutBuilder.createWithoutMargins().numColumns(4).build());

        new Label(validationSettings, SWT.NONE).setText("Validation Level:");
        validationLevelCombo = WidgetFactory2.COMBO.create(validationSettings);
        validationLevelCombo.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
        validationLevelCombo.setItems(ValidationConstants.LEVELS);
        // Selects the second entry of ValidationConstants.LEVELS as the default, while the action
        // defaults to the first entry.
        validationLevelCombo.select(1);

        new Label(validationSettings, SWT.NONE).setText("Validation Action:");
        validationActionCombo = WidgetFactory2.COMBO.create(validationSettings);
        validationActionCombo.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
        validationActionCombo.setItems(ValidationConstants.ACTIONS);
        // The action combo starts on the first entry of ValidationConstants.ACTIONS.
        validationActionCombo.select(0);
        // Placed between the combos and the editor; its prompt text is set in initializeValues.
        validationLabel = new Label(validatorArea, SWT.WRAP);

        validationLabel.setLayoutData(GridDataBuilder.forField().grab(true, false).build());
        int style = Platform.isMac() ? 0 : SWT.BORDER;
        validatorEditor = new CodeEditor(validatorArea, style, CodeLanguage.JAVA_JSON, 1030);
        validatorEditor.setLayoutData(GridDataBuilder.forButton().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        // Starts with an empty JSON object, which parses and yields an empty validator.
        validatorEditor.setText("{\n}");

        return validatorArea;
    }

    /**
     * Builds the full validator area only on 3.2+ for a user database; otherwise the tab holds a
     * centered label, and the editor and both combos stay null.
     */
    protected Composite createValidationSection(Composite parent) {
        Composite validatorArea;

        if (connection.supports(MongoServerVersion.ofMajorMinor(3, 2)) && CollectionNode.isUserDatabase(databaseName)) {
            validatorArea = createValidatorArea(parent);
        } else {
            validatorArea = new Composite(parent, SWT.NULL);
            validationLabel = new Label(validatorArea, SWT.WRAP);
            validationLabel.setAlignment(SWT.CENTER);
            validationLabel.setLayoutData(GridDataBuilder.forField().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());

        }
        // Applied to either branch, so it replaces the layout createValidatorArea set and adds 10
        // pixel spacing.
        validatorArea.setLayout(GridLayoutBuilder.createWithoutMargins().spacing(10, 10).numColumns(1).build());

        return validatorArea;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == 13) {
            // Only the selected tab's JSON is checked; a parse failure shows its own error dialog,
            // so only success is reported here.
            if (tabFolder.getSelection().getControl() == storageEngineTab) {
                if (storageEngineEditor != null && parseStorageEngineConfig() != null) {
                    DialogUtils.showInfo(getShell(), "JSON Validation",
                            "Storage engine configuration contains valid JSON");
                }
            }
            if (tabFolder.getSelection().getControl() == validatorTab) {
                if (validatorEditor != null && parseValidator() != null) {
                    DialogUtils.showInfo(getShell(), "JSON Validation", "Validator document contains valid JSON");
                }
            }
        }
        // Called for every id; for the custom id JFace's base method does nothing, while OK and
        // Cancel go to okPressed and cancelPressed.
        super.buttonPressed(buttonId);
    }

    @Override
    protected void initializeValues() {
        headerPanel.setConnection(connection, 25);
        headerPanel.setDatabaseName(databaseName, 25);
        headerPanel.layout(true, true);

        if (validationLabel != null) {
            validationLabel.setText("Enter the validator document for this collection:");
        }
        if (validatorEditor != null) {
            // A saved validator is written back as indented JSON; without one the editor gets an
            // empty object.
            if (spec != null && spec.validator != null) {
                validatorEditor.getContents().set(spec.validator.toJson(JsonWriterSettings.builder().indent(true).build()));
            } else {
                validatorEditor.setText("{\n}");
            }
        }
        if (validationLevelCombo != null && spec != null) {
            // The level is applied only when spec's value matches an entry of LEVELS; an unknown
            // value leaves the default second entry selected.
            for (int i = 0; i < ValidationConstants.LEVELS.length; i++) {
                if (ValidationConstants.LEVELS[i].equals(spec.validationLevel)) {
                    validationLevelCombo.setText(spec.validationLevel);
                }
            }
        }
        if (validationActionCombo != null && spec != null) {
            // Same rule for the action: an unlisted value keeps the first entry selected.
            for (int i = 0; i < ValidationConstants.ACTIONS.length; i++) {
                if (ValidationConstants.ACTIONS[i].equals(spec.validationAction)) {
                    validationActionCombo.setText(spec.validationAction);
                }
            }
        }
        // engineLabel is always created by createStorageEngineArea, so the text only depends on
        // whether the editor was built.
        if (engineLabel != null) {
            if (storageEngineEditor != null) {
                engineLabel.setText("Enter the configuration to the storage engine:");
            } else {
                engineLabel.setText("Store engine support is available as of MongoDB 3.3");
            }
        }

        // These conditions match the ones createValidationSection used, so they replace the prompt
        // above exactly when only the label was built.
        if (!connection.supports(MongoServerVersion.ofMajorMinor(3, 2))) {
            validationLabel.setText("Validation support is available as of MongoDB 3.2");
        } else if (!CollectionNode.isUserDatabase(databaseName)) {
            validationLabel.setText("Validation is not available for databases admin, local, config.");
        }
        // A fresh dialog shows an empty name, since collectionName starts empty.
        nameText.setText(collectionName);
    }

    @Override
    protected void okPressed() {
        // A failed validation has already shown its message, so returning here leaves the dialog
        // open for corrections.
        if (!validateInput()) {
            return;
        }
        super.okPressed();
    }

    /**
     * Not the negation of hasText: both return false when SwtUtils.isUnavailable reports the
     * control.
     */
    private boolean isTextBlank(Text t){
        return !SwtUtils.isUnavailable(t) && StringUtils.isBlank(t.getText());
    }

    private boolean hasText(Text t){
        return !SwtUtils.isUnavailable(t) && !StringUtils.isBlank(t.getText());
    }

    /**
     * Checks run in order (capped limits, storage engine JSON, name rules, name conflicts,
     * validator, time series, clustered) and stop at the first failure; values stored by earlier
     * checks stay assigned when a later one fails.
     */
    protected boolean validateInput() {
        if (cappedButton != null) {
            // Re-read each call, so switching away from capped after a failed attempt skips the
            // capped checks.
            cappedSelected = cappedButton.getSelection();
        }
        if (cappedSelected) {
            if (isTextBlank(maxSizeText)) {
                DialogUtils.showInfo(getShell(), "Maximum Size", // $NON-NLS-1$
                    "Please enter a valid size in order to create capped collection.");
                tabFolder.selectControl(optionsTab);
                maxSizeText.setFocus();
                return false;
            }
            try {
                // For example "4096" is accepted, "0" fails the minimum check, and " 4096" with a
                // leading space throws NumberFormatException because parseLong does not trim.
                maxSize = Long.parseLong(maxSizeText.getText());
                if (maxSize < 1) {
                    DialogUtils.showInfo(getShell(), "Maximum Size", // $NON-NLS-1$
                        "Please enter a valid size. Valid range is 0 < size \u2264 9223372036854775807.");
                    tabFolder.selectControl(optionsTab);
                    maxSizeText.setFocus();
                    return false;
                }
            } catch (NumberFormatException e) {
                DialogUtils.showInfo(getShell(), "Maximum Size", // $NON-NLS-1$
                    "Please enter a valid size.");
                tabFolder.selectControl(optionsTab);
                maxSizeText.setFocus();
                return false;
            }
            try {
                // The document limit is optional for capped collections. When it is blank,
                // maxDocuments is reset to 0.
                if (!hasText(maxDocumentsText)) {
                    maxDocuments = 0;
                }
                // Accepted values run from 1 to 2147483647, so "2147483648" and "0" are both
                // rejected.
                if (hasText(maxDocumentsText)) {
                    maxDocuments = Long.parseLong(maxDocumentsText.getText());
                    if (!(maxDocuments >= 1 && maxDocuments < 2147483648l)) {
                        DialogUtils.showInfo(getShell(), "Maximum Number Of Documents", // $NON-NLS-1$
                            "Please enter a valid maximum number of documents. Valid range is 0 < number < 2147483648.");
                        tabFolder.selectControl(optionsTab);
                        maxDocumentsText.setFocus();
                        return false;
                    }
                }
            } catch (NumberFormatException e) {
                DialogUtils.showInfo(getShell(), "Maximum Number Of Documents", // $NON-NLS-1$
                    "Please enter a valid maximum number of documents. Valid range is 0 < number < 2147483648.");
                tabFolder.selectControl(optionsTab);
                maxDocumentsText.setFocus();
                return false;
            }
        }

        if (storageEngineEditor != null) {
            // parseStorageEngineConfig has already shown the error, switched to its tab and
            // highlighted the position.
            if (parseStorageEngineConfig() == null) {
                return false;
            }
            // Keeps the editor text as typed; the parse above only proves it is valid JSON.
            storageEngineConfig = storageEngineEditor.getText();
        }

        // Check if the typed collection name is valid
        collectionName = nameText.getText();
        // Only the first message from the list is shown.
        List validationMessages = Messages.validateCollectionName(collectionName);
        if (!validationMessages.isEmpty()) {
            DialogUtils.showInfo(getShell(), "Add Collection", (String) validationMessages.get(0));
            return false;
        }

        // Any message returned for this connection, database and name is shown and blocks
        // creation.
        Optional occurred = Messages.findCollectionError(connection, databaseName, collectionName);
        if (occurred.isPresent()) {
            DialogUtils.showInfo(getShell(), "Add Collection", (String) occurred.get());
            return false;
        }

        // Each successful pass builds a new spec, replacing one set earlier or passed in.
        if (validatorEditor != null) {
            RootNode validationRoot = parseValidator();
            if (validationRoot == null) {
                return false;
            }
            spec = new ValidatorOptions();
            // The parsed tree is turned into a command by CommandBuilder and then into BSON by
            // DocumentUtils.
            spec.validator = DocumentUtils.toBson(CommandBuilder.toCommand(validationRoot));
            // Level and action are taken from the combo text as shown.
            spec.validationLevel = validationLevelCombo.getText();
            spec.validationAction = validationActionCombo.getText();
        }

        //time series options validation
        if (timeSeriesButton != null){
            // Re-read each call, like cappedSelected, so switching radios after a failed attempt
            // is honored.
            timeSeriesSelected = timeSeriesButton.getSelection();
            if (timeSeriesSelected){
                if (isTextBlank(timeFieldText)) {
                    DialogUtils.showInfo(getShell(), "Time Field", // $NON-NLS-1$
                        "Please enter a valid time field in order to create time series collection.");
                    tabFolder.selectControl(optionsTab);
                    timeFieldText.setFocus();
                    return false;
                }else {
                    // The time field is required and becomes the options' time field; meta field
                    // and granularity are added only when present.
                    TimeSeriesOptions options = new TimeSeriesOptions(timeFieldText.getText());
                    if (metaFieldText != null && hasText(metaFieldText)) {
                        options.metaField(metaFieldText.getText());
                    }
                    if (granularityCombo != null) {
                        // For example "hours" is uppercased to "HOURS", which valueOf maps to
                        // TimeSeriesGranularity.HOURS.
                        options.granularity(TimeSeriesGranularity.valueOf(((String)granularityCombo.getSelectedValue()).toUpperCase()));
                    }
                    // Stored before the expire value is checked, so a rejected expire value still
                    // leaves these options assigned.
                    timeSeriesOptions = options;

                    if (expireAfterText != null && hasText(expireAfterText)){
                        try {
                            // For example "3600" is stored as 3600 seconds, "-5" fails the sign
                            // check, and "1h" throws NumberFormatException.
                            expireAfterSeconds = Long.parseLong(expireAfterText.getText());
                            if (expireAfterSeconds <0){
                                DialogUtils.showInfo(getShell(), "Expire After Seconds", "Please enter a valid Expire After Seconds. Must be >=0. ");
                                tabFolder.selectControl(optionsTab);
                                expireAfterText.setFocus();
                                return false;
                            }
                        } catch(NumberFormatException e){
                            DialogUtils.showInfo(getShell(), "Expire After Seconds",
                                "Please enter a valid Expire After Seconds. Valid range is 0 < number < 2147483648.");
                            tabFolder.selectControl(optionsTab);
                            expireAfterText.setFocus();
                            return false;
                        }
                    }
                }
            }
        }

        // clustered index option
        if (clusteredButton != null){
            clusteredSelected = clusteredButton.getSelection();
            // A blank index name leaves clusteredIndexName as it was, null on a first attempt, so
            // the server chooses the name.
            if (clusteredSelected && hasText(clusteredIndexText)) {
                clusteredIndexName = clusteredIndexText.getText();
            }
        }
        return true;
    }

    /**
     * Returns null after showing the parse error dialog; callers treat null as a failed check.
     */
    private RootNode parseValidator() {
        try {
            return new JsonParser().parse(validatorEditor.getText(), false);
        } catch (JsonParseException2 v) {
            DialogUtils.showInfo(getShell(), "JSON Validation",
                "Validator contains invalid JSON:\n\n" + v.getMessage() + " at line " + v.getLine() + ", col " + v.getColumn());
            highlightValidatorError(v.getOffset(), v.getOffset());
            return null;
        }
    }

    protected void updateValidateButton() {
        // The button bar may not exist yet when this runs, so a missing button is ignored.
        Button x = getButton(13);
        if (x == null) {
            return;
        }
        Control selected = tabFolder.getSelection().getControl();
        // The validate button is visible only while the storage engine or validator tab is
        // selected.
        x.setVisible(selected != null && (selected == storageEngineTab || selected == validatorTab));
    }

    /**
     * On failure, switches to the storage tab, highlights the reported line and column and focuses
     * the editor before returning null.
     */
    private RootNode parseStorageEngineConfig() {
        try {
            return new JsonParser().parse(storageEngineEditor.getText(), false);
        } catch (JsonParseException2 v) {
            DialogUtils.showInfo(getShell(), "JSON Validation",
                "Storage engine configuration contains invalid JSON:\n\n" + v.getMessage() + " at line " + v.getLine() + ", col "
                    + v.getColumn());
            tabFolder.selectControl(storageEngineTab);
            storageEngineEditor.highlightError(v.getLine(), v.getColumn());
            storageEngineEditor.setFocus();
            return null;
        }
    }

    /**
     * Brings the validator tab forward, marks the given position in its editor and moves focus
     * there.
     */
    protected void highlightValidatorError(int line, int column) {
        tabFolder.selectControl(validatorTab);
        validatorEditor.highlightError(line, column);
        validatorEditor.setFocus();
    }

    public boolean isCapped() {
        return cappedSelected;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getMaxDocuments() {
        return maxDocuments;
    }

    public String getStorageEngineConfig() {
        return storageEngineConfig;
    }

    public ValidatorOptions getCollectionSpec() {
        return spec;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Empty when the server was too old for the collation tab; otherwise whatever the picker
     * reports.
     */
    public Optional getCollation() {
        if (collationPicker == null) {
            return Optional.empty();
        }
        return collationPicker.getCollation();
    }

    public ClusteredIndexOptions getClusteredIndexOptions() {
        // Null unless the clustered radio was selected during the last validateInput.
        if (!clusteredSelected) {
            return null;
        }
        // clustered collection only support create on _id field
        ClusteredIndexOptions clusteredOption = new ClusteredIndexOptions(new BsonDocument("_id", new BsonInt32(1)), true);
        if (clusteredIndexName!=null) {
            clusteredOption.name(clusteredIndexName);
        }
        return clusteredOption;
    }

    /**
     * Null unless a time series validation succeeded or the setter supplied options.
     */
    public TimeSeriesOptions getTimeSeriesOptions() {
        return timeSeriesOptions;
    }

    public void setTimeSeriesOptions(TimeSeriesOptions timeSeriesOptions) {
        this.timeSeriesOptions = timeSeriesOptions;
    }

    /**
     * Holds 0 unless a value was parsed during time series validation or set through the setter.
     */
    public long getExpireAfterSeconds() {
        return expireAfterSeconds;
    }

    public void setExpireAfterSeconds(long expireAfterSeconds) {
        this.expireAfterSeconds = expireAfterSeconds;
    }

    /**
     * False when the time series radio was not built or not selected at the last validateInput.
     */
    public boolean isTimeSeries() {
        return timeSeriesSelected;
    }
}
