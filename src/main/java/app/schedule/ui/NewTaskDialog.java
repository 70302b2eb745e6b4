/*
 * Dialog that lets the user pick which kind of task to create. Radio buttons, some paired with a
 * combo of sub-types, lead to select* methods (DataCompareListener calls selectDataCompare, for
 * example), which set selectedType, enable OK and enable only the combo that belongs to the chosen
 * radio. After the shell is built, create() fetches the OK button and restores the choice saved by
 * the previous close(). The choice is stored by enum name and read back with TaskType.valueOf, and
 * getSelectedType() exposes it to the caller.
 */
package app.schedule.ui;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import app.utils.gui.EnumComboBox;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class NewTaskDialog extends BaseDialog {

    /**
     * Preference store named newTaskDialog; the only key used is lastSelected, which close()
     * writes and restoreLastSelection() reads.
     */
    private PropertyStore propertyStore = PreferencesManager.getInstance().getStore("newTaskDialog");
    private Button importButton,
            migrationButton,
            dataCompareButton,
            exportButton,
            reschemaButton,
            dataMaskingButton,
            intelliShellButton;

    /**
     * Sub-type combos for the Import and SQL Migration radios; each one's handler writes the
     * picked type straight into selectedType.
     */
    EnumComboBox importTypeCombo,
            migrationCombo;

    /**
     * Null until a radio or combo sets it; close() persists it only when it is non-null.
     */
    private TaskType selectedType;
    /**
     * Assigned only in create(), after super.create(); the select* methods dereference it, so they
     * must not run before that.
     */
    private Button okButton;

    public NewTaskDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        // Two columns: each radio sits in the left column and its combo, or a hidden placeholder
        // combo, in the right, so every radio starts a new row.
        area.setLayout(GridLayoutBuilder.create()
                .numColumns(2)
                .margins(8, 8, 8, 0)
                .build());
        area.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // The prompt spans both columns so the first radio begins on the next row.
        Label label = new Label(area, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create()
                .span(2, 1)
                .build());
        label.setText("Select the type of task you would like to create:\n");

        importButton = new Button(area, SWT.RADIO);
        importButton.setLayoutData(GridDataBuilder.create().build());
        importButton.setText("Import");
        // Combo items are labelled by TaskType.getDescription.
        importTypeCombo = new EnumComboBox(area, (Function<TaskType, String>) TaskType::getDescription);
        importTypeCombo.setItems(Arrays.asList(
                TaskType.JSON_IMPORT,
                TaskType.CSV_IMPORT,
                TaskType.SQL_IMPORT,
                TaskType.BSON_FOLDER_IMPORT,
                TaskType.BSON_ARCHIVE_IMPORT,
                TaskType.COLLECTION_IMPORT
        ), TaskType.JSON_IMPORT);
        // Picking a sub-type updates selectedType but leaves the OK button as it is.
        importTypeCombo.setSelectionHandler((Consumer<TaskType>) selected -> selectedType = selected);
        // Stays disabled until the Import radio is chosen; selectImport enables it.
        importTypeCombo.setEnabled(false);
        importTypeCombo.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .build());
        importButton.addSelectionListener(new ImportSelectionListener(this));

        migrationButton = new Button(area, SWT.RADIO);
        migrationButton.setLayoutData(GridDataBuilder.create().build());
        migrationButton.setText("SQL Migration");
        migrationCombo = new EnumComboBox(area, (Function<TaskType, String>) TaskType::getDescription);
        migrationCombo.setItems(Arrays.asList(
                TaskType.MIGRATION_FROM_SQL,
                TaskType.MIGRATION_TO_SQL
        ), TaskType.MIGRATION_FROM_SQL);
        migrationCombo.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .build());
        migrationButton.addSelectionListener(new MigrationSelectionListener(this));
        migrationCombo.setSelectionHandler((Consumer<TaskType>) selected -> selectedType = selected);

        dataCompareButton = new Button(area, SWT.RADIO);
        dataCompareButton.setLayoutData(GridDataBuilder.create().build());
        dataCompareButton.setText("Data Compare && Sync");
        dataCompareButton.addSelectionListener(new DataCompareListener(this));

        // An invisible combo still takes the right-hand grid cell, which keeps the next radio in
        // the left column; the same placeholder follows each radio that has no sub-types.
        new EnumComboBox(area, (Function<TaskType, String>) TaskType::getDescription).setVisible(false);

        exportButton = new Button(area, SWT.RADIO);
        exportButton.setLayoutData(GridDataBuilder.create().build());
        exportButton.setText("Export");
        exportButton.addSelectionListener(new ExportSelectionListener(this));

        new EnumComboBox(area, (Function<TaskType, String>) TaskType::getDescription).setVisible(false);

        dataMaskingButton = new Button(area, SWT.RADIO);
        dataMaskingButton.setText("Data Masking");
        dataMaskingButton.addSelectionListener(new DataMaskingSelectionListener(this));

        new EnumComboBox(area, (Function<TaskType, String>) TaskType::getDescription).setVisible(false);

        reschemaButton = new Button(area, SWT.RADIO);
        reschemaButton.setLayoutData(GridDataBuilder.create().build());
        reschemaButton.setText("Reschema");
        reschemaButton.addSelectionListener(new ReschemaSelectionListener(this));

        new EnumComboBox(area, (Function<TaskType, String>) TaskType::getDescription).setVisible(false);

        intelliShellButton = new Button(area, SWT.RADIO);
        intelliShellButton.setLayoutData(GridDataBuilder.create().build());
        intelliShellButton.setText("IntelliShell Script");
        intelliShellButton.addSelectionListener(new IntelliShellSelectionListener(this));

        new EnumComboBox(area, (Function<TaskType, String>) TaskType::getDescription).setVisible(false);
        return area;
    }

    /**
     * Reselects the radio and combo entry saved under lastSelected, defaulting to JSON Import when
     * nothing is saved. Each branch both ticks the radio and calls the matching select* method,
     * because setSelection alone does not fire the selection listeners.
     */
    private void restoreLastSelection() {

        String savedType = propertyStore.getString("lastSelected");

        if (Strings.isNullOrEmpty(savedType)) {
            importButton.setSelection(true);
            importTypeCombo.select(TaskType.JSON_IMPORT);
            selectImport(TaskType.JSON_IMPORT);
            return;
        }

        try {
            // valueOf expects the enum name that close() wrote, such as "DCS"; an unknown name
            // throws IllegalArgumentException, which is swallowed, so the dialog opens with
            // nothing restored.
            TaskType type = TaskType.valueOf(savedType);

            if (type.equals(TaskType.DCS)) {
                dataCompareButton.setSelection(true);
                selectDataCompare();
            } else if (type.equals(TaskType.MIGRATION_FROM_SQL)) {
                migrationButton.setSelection(true);
                migrationCombo.select(TaskType.MIGRATION_FROM_SQL);
                selectMigration(TaskType.MIGRATION_FROM_SQL);
            } else if (type.equals(TaskType.MIGRATION_TO_SQL)) {
                migrationButton.setSelection(true);
                migrationCombo.select(TaskType.MIGRATION_TO_SQL);
                selectMigration(TaskType.MIGRATION_TO_SQL);
            } else if (type.equals(TaskType.EXPORT)) {
                exportButton.setSelection(true);
                selectExport();
            } else if (type.equals(TaskType.DATA_MASKING)) {
                dataMaskingButton.setSelection(true);
                selectDataMasking();
            } else if (type.equals(TaskType.RESCHEMA)) {
                reschemaButton.setSelection(true);
                selectReschema();
            } else if (type.equals(TaskType.INTELLISHELL_SCRIPT)) {
                intelliShellButton.setSelection(true);
                selectIntelliShell();
            } else {
                // Any other saved type, including the six import types, is treated as an import
                // sub-type.
                importButton.setSelection(true);
                importTypeCombo.select(type);
                selectImport(type);
            }
        } catch (IllegalArgumentException e) {
        }

    }

    /**
     * Every select* method follows the same pattern: enable only the combo that belongs to its
     * radio, record the type, then enable OK.
     */
    final void selectImport(TaskType type) {
        importTypeCombo.setEnabled(true);
        selectedType = type;
        okButton.setEnabled(true);
        migrationCombo.setEnabled(false);
    }

    final void selectDataCompare() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.DCS;
        okButton.setEnabled(true);
        migrationCombo.setEnabled(false);
    }

    /**
     * The type comes from the caller because both migration directions share one radio.
     */
    final void selectMigration(TaskType type) {
        importTypeCombo.setEnabled(false);
        selectedType = type;
        okButton.setEnabled(true);
        migrationCombo.setEnabled(true);
    }

    final void selectExport() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.EXPORT;
        okButton.setEnabled(true);
        migrationCombo.setEnabled(false);
    }

    final void selectReschema() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.RESCHEMA;
        okButton.setEnabled(true);
        migrationCombo.setEnabled(false);
    }

    final void selectDataMasking() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.DATA_MASKING;
        okButton.setEnabled(true);
        migrationCombo.setEnabled(false);
    }

    final void selectIntelliShell() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.INTELLISHELL_SCRIPT;
        okButton.setEnabled(true);
        migrationCombo.setEnabled(false);
    }

    @Override
    public void create() {
        super.create();
        getShell().setText("New Task");
        // Must follow super.create(), which builds the button bar; restoreLastSelection needs
        // okButton to be set.
        okButton = getButton(IDialogConstants.OK_ID);
        restoreLastSelection();
    }

    public TaskType getSelectedType() {
        return selectedType;
    }

    /**
     * Once a type is chosen, it is saved on every close, whichever button closed the dialog, so
     * the next dialog reopens on it.
     */
    @Override
    public boolean close() {
        if (selectedType != null) {
            propertyStore.storeProperty("lastSelected", selectedType.toString());
            propertyStore.save();
        }
        return super.close();
    }
}
