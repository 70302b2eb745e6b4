/*
 * Builds a preferences panel for collection history with a master switch, two recording options,
 * age- and size-based purge rules, a readout of the history directory's current size and a clear
 * button. The constructor reads preferences into boolean fields. createControls builds the
 * widgets, registers labelled controls through addEntry as text/control pairs, and ends with
 * apply, which reloads every field and widget from AppPreferences. The package-private setters
 * update fields and widgets together. save writes them back only when validate returns null, and
 * apply, save and the setters all need createControls to have run first.
 */
package t3.utils.gui.collectionview.prefs;

import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.IntStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.pmw.tinylog.Logger;

import app.history.ui.TelemetryHelper;
import app.storage.pool.HistoryDataSource;
import app.utils.TextUtils;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.preferences.AppPreferences;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.gui.diagnostics.MenuEntry;
import t3.utils.gui.diagnostics.PeriodUnit;
import t3.utils.gui.diagnostics.RetentionPeriod;
import t3.utils.gui.diagnostics.SizeUnit;
import t3.utils.gui.diagnostics.StorageSize;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class CollectionHistoryPanel extends FilterablePanel {

    /**
     * Working, unsaved state of the master switch. setHistoryEnabled, the recording setters and
     * apply change it.
     */
    private boolean historyEnabled;
    /**
     * Captured once in the constructor and never reassigned here, so isEnabledChanged always
     * compares against the value stored when the panel was built.
     */
    private boolean historyEnabledSaved;
    /**
     * Written to preferences by save. apply sets it from the reloaded purge-by-age checkbox.
     */
    boolean purgeOldItems;
    boolean purgeBySize;
    private boolean recordDeletion;
    private boolean recordUpdate;
    Button historyCheckbox;
    Button purgeAgeCheckbox;
    Button purgeSizeCheckbox;
    Combo ageAmountCombo;
    Combo ageUnitCombo;
    Spinner sizeAmountSpinner;
    Combo sizeUnitCombo;

    private StyledText sizeText;
    private Composite sizeRow;
    private Composite optionsComposite;
    private Label ageHint;
    private Label sizeHint;


    /**
     * Item lists for the age amount combo, "1".."30" for days and "1".."12" for months, so a
     * stored amount n maps to combo index n - 1.
     */
    final String[] dayNumbers = IntStream.rangeClosed(
            1, 30).mapToObj(Integer::toString).toArray(String[]::new);
    final String[] monthNumbers = IntStream.rangeClosed(
            1, 12).mapToObj(Integer::toString).toArray(String[]::new);

    Button updateCheckbox;
    Button deleteCheckbox;

    /**
     * Fields are read here before any widget exists. apply, called at the end of createControls,
     * reads the same preferences again and also pushes them into the widgets.
     */
    public CollectionHistoryPanel(Composite parent) {
        super(parent);
        historyEnabled = AppPreferences.getInstance().isCollectionHistoryEnabled();
        recordDeletion = AppPreferences.getInstance().isRecordDeletion();
        recordUpdate = AppPreferences.getInstance().isRecordUpdate();
        historyEnabledSaved = AppPreferences.getInstance().isCollectionHistoryEnabled();
        purgeOldItems = AppPreferences.getInstance().isPurgeByAge();
        purgeBySize = AppPreferences.getInstance().isPurgeBySize();
    }

    @Override
    public void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create()
                .spacing(25, 0)
                .margins(0, 15)
                .build());
        composite.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .build());

        Composite historyGroup = new Composite(composite, SWT.NONE);
        historyGroup.setLayout(GridLayoutBuilder.create()
                .margins(0, 5)
                .extendedMargins(5, 5, 5, 10)
                .build());
        historyGroup.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .build());


        final String collectionHistoryCheckbox = "Enable Collection History";
        // addEntry receives a supplier returning the displayed text paired with its control.
        // Widget fields assigned inside such suppliers are read directly later in this method.
        addEntry(() -> {
            historyCheckbox = new Button(historyGroup, SWT.CHECK);
            String text = collectionHistoryCheckbox;
            historyCheckbox.setText(text);
            historyCheckbox.setSelection(historyEnabled);
            historyCheckbox.addSelectionListener(new HistoryEnabledListener(this));
            return new Pair<>(text, historyCheckbox);
        });


        Composite descriptionGroup = new Composite(historyGroup, SWT.NONE);
        descriptionGroup.setLayout(GridLayoutBuilder.create().extendedMargins(20, 5, 5, 5).build());
        descriptionGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        addEntry(() -> {
            Label descriptionLabel = new Label(descriptionGroup, SWT.WRAP);
            descriptionLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
            String text = "Collection History allows you to restore documents that you have updated or deleted using the Nimbus Workbench user interface. You cannot restore documents that you have updated or deleted using scripts.";
            descriptionLabel.setText(text);
            Font italicFont = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
            descriptionLabel.setFont(italicFont);
            return new Pair<>(text, descriptionLabel);
        });

        // The separator is a child of composite, not historyGroup, so it sits between historyGroup
        // and spaceGroup. The options block is added to historyGroup after the description.
        SwtUtils.createSeparator(composite);
        final String collectionHistoryOptionsLabel = "Collection History options";
        optionsComposite = new Composite(historyGroup, SWT.NONE);
        optionsComposite.setLayout(GridLayoutBuilder.create().extendedMargins(0, 0, 0, 0).build());

        // This label and the two recording checkboxes are created directly rather than through
        // addEntry, so no text/control pair is registered for them.
        new Label(optionsComposite, SWT.WRAP).setText(collectionHistoryOptionsLabel);

        deleteCheckbox = new Button(optionsComposite, SWT.CHECK);
        deleteCheckbox.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        final String deleteCheckboxString = "Record document deletion";
        deleteCheckbox.setText(deleteCheckboxString);
        deleteCheckbox.setSelection(recordDeletion);
        deleteCheckbox.addSelectionListener(new DeleteRecordingListener(this));
        updateCheckbox = new Button(optionsComposite, SWT.CHECK);
        updateCheckbox.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        final String updateCheckboxString = "Record document update";
        updateCheckbox.setText(updateCheckboxString);
        updateCheckbox.setSelection(recordUpdate);
        updateCheckbox.addSelectionListener(new UpdateRecordingListener(this));

        // historyCheckbox is assigned inside the first addEntry supplier, so this line needs that
        // supplier to have run already. Both recording checkboxes are greyed out while the master
        // switch is unchecked.
        SwtUtils.setEnabledRecursively(optionsComposite, historyCheckbox.getSelection());

        final String spaceTitle = "Collection History space";
        Composite spaceGroup = new Composite(composite, SWT.NONE);
        spaceGroup.setLayout(GridLayoutBuilder.create().margins(0, 10).extendedMargins(5, 5, 10, 5).build());
        spaceGroup.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .build());
        addEntry(() -> {
            Label spaceLabel = new Label(spaceGroup, SWT.NONE);
            String text = spaceTitle;
            spaceLabel.setText(text);
            Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
            spaceLabel.setFont(boldFont);
            return new Pair<>(text, spaceLabel);
        });

        addEntry(() -> {
            sizeText = new StyledText(spaceGroup, SWT.WRAP);
            sizeText.setLeftMargin(2);
            sizeText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
            sizeText.setBackground(spaceGroup.getBackground());

            // computeHistorySize measures the directory, and showSizeText writes the styled text
            // into sizeText and returns the plain string for the pair.
            String text = showSizeText(computeHistorySize());
            return new Pair<>(text, sizeText);
        });

        final String purgeAgeText = "Purge Collection History items older than:";
        addEntry(() -> {
            purgeAgeCheckbox = new Button(spaceGroup, SWT.CHECK);
            purgeAgeCheckbox.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 10).build());
            String text = purgeAgeText;
            purgeAgeCheckbox.setText(text);
            purgeAgeCheckbox.setSelection(AppPreferences.getInstance().isPurgeByAge());
            purgeAgeCheckbox.addSelectionListener(new PurgeAgeToggleListener(this));
            return new Pair<>(text, purgeAgeCheckbox);
        });

        // Two equal-width columns: the amount/unit inputs on the left and ageHint on the right,
        // whose text updateAgeLimits sets.
        Composite ageRow = new Composite(spaceGroup, SWT.NONE);
        ageRow.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).spacing(20, 0).margins(5, 0).build());
        ageRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        Composite ageInputRow = new Composite(ageRow, SWT.NONE);
        ageInputRow.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).margins(5, 0).build());
        ageInputRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        // Holds no items until updateAgeLimits fills it with dayNumbers or monthNumbers, which
        // happens through apply.
        ageAmountCombo = new Combo(ageInputRow, SWT.READ_ONLY);
        ageAmountCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        // These initial enabled states are overwritten by apply at the end of createControls.
        ageAmountCombo.setEnabled(purgeAgeCheckbox.getEnabled() && purgeAgeCheckbox.getSelection());

        ageUnitCombo = new Combo(ageInputRow, SWT.READ_ONLY);
        ageUnitCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        ageUnitCombo.setItems(PeriodUnit.DAY.getValue(), PeriodUnit.MONTH.getValue());
        ageUnitCombo.setEnabled(purgeAgeCheckbox.getEnabled() && purgeAgeCheckbox.getSelection());
        ageUnitCombo.addSelectionListener(new AgeUnitListener(this));

        ageHint = new Label(ageRow, SWT.NONE);


        final String purgeBySizesText = "Purge old items so Collection History never uses more than:";
        addEntry(() -> {
            purgeSizeCheckbox = new Button(spaceGroup, SWT.CHECK);
            String text = purgeBySizesText;
            purgeSizeCheckbox.setText(text);
            purgeSizeCheckbox.setSelection(AppPreferences.getInstance().isPurgeBySize());
            purgeSizeCheckbox.addSelectionListener(new PurgeSizeToggleListener(this));
            return new Pair<>(text, purgeSizeCheckbox);
        });
        sizeRow = new Composite(spaceGroup, SWT.NONE);
        sizeRow.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).spacing(20, 0).margins(5, 0).build());
        sizeRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        Composite sizeInputRow = new Composite(sizeRow, SWT.NONE);
        sizeInputRow.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).margins(5, 0).build());
        sizeInputRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        // The spinner keeps SWT's default minimum of 0, so a zero value can be chosen and
        // isSizeLimitInvalid rejects it. The maximum is set by updateSizeLimits from the unit.
        sizeAmountSpinner = new Spinner(sizeInputRow, SWT.BORDER);
        sizeAmountSpinner.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // Reject typed digits that would push the value above the spinner's maximum
        sizeAmountSpinner.addListener(SWT.Verify, event -> {
            // An empty field accepts any digit. Typed text replaces the selected range, e.g. "5" then
            // "1" at the end gives 51, which is rejected under the 50 GB maximum.
            if (!StringUtils.isBlank(sizeAmountSpinner.getText())) {
                // GTK first deletes the selection (empty text), which can't raise the value
                if (Character.isDigit(event.character) && !event.text.isEmpty()) {
                    String current = sizeAmountSpinner.getText();
                    String text = current.substring(0, event.start) + event.text + current.substring(event.end);
                    // For a full replacement, e.g. "10" selected and "7" typed, start 0 and end 2
                    // give "7", which stays within the maximum.
                    int aInt = Integer.parseInt(text);
                    if (aInt > sizeAmountSpinner.getMaximum())
                        event.doit = false;
                }
            }
        });

        sizeAmountSpinner.setEnabled(purgeSizeCheckbox.getEnabled() && purgeSizeCheckbox.getSelection());

        sizeUnitCombo = new Combo(sizeInputRow, SWT.READ_ONLY);
        sizeUnitCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        sizeUnitCombo.setItems(SizeUnit.MB.getValue(), SizeUnit.GB.getValue());
        sizeUnitCombo.setEnabled(purgeSizeCheckbox.getEnabled() && purgeSizeCheckbox.getSelection());
        sizeUnitCombo.addSelectionListener(new SizeUnitListener(this));
        // Its text is set by updateSizeLimits and depends on the chosen unit.
        sizeHint = new Label(sizeRow, SWT.NONE);

        addEntry(() -> {
            // This button is enabled regardless of the master switch and lies outside
            // optionsComposite.
            Button clearButton = new Button(spaceGroup, SWT.NONE);
            String text = "Clear all Collection History items";
            clearButton.setText(text);
            clearButton.setEnabled(true );
            clearButton.addSelectionListener(new ClearHistoryListener(this, clearButton));
            return new Pair<>(text, clearButton);
        });
        // Fills the combo items, selections and enabled states from stored preferences. Without it
        // the age combo would stay empty.
        apply();
    }

    /**
     * Setting the master switch forces both recording options to the same value, so enabling it
     * turns on both update and deletion recording. Enabling also creates the history directory at
     * once, before save. Disabling only warns, and only when history tabs are open, because
     * closing them is left to after save.
     */
    final void setHistoryEnabled(boolean enabled) {
        historyEnabled = enabled;
        SwtUtils.setEnabledRecursively(optionsComposite, historyEnabled);
        deleteCheckbox.setSelection(historyEnabled);
        updateCheckbox.setSelection(historyEnabled);
        recordUpdate = historyEnabled;
        recordDeletion = historyEnabled;
        if (historyEnabled) {
            ensureHistoryDirectory();
        } else if (!TelemetryHelper.getOpenHistoryTabs().isEmpty()) {
            DialogUtils.showWarning(Display.getCurrent().getActiveShell(),
                    "Disable Collection History",
                    "After saving the Preferences all " +
                                            "opened Collection History tabs will be closed.");
        }
    }


    /**
     * Unchecking the last remaining recording option also clears the master switch and greys out
     * the options, so the panel never stays enabled with nothing recorded through this path. For
     * example, with deletion already off, turning off updates sets historyEnabled to false.
     */
    final void setUpdateRecording(boolean enabled) {
        this.recordUpdate = enabled;
        if (!recordUpdate && !recordDeletion) {
            historyCheckbox.setSelection(false);
            historyEnabled = false;
            SwtUtils.setEnabledRecursively(optionsComposite, historyEnabled);
        }
    }


    /**
     * Mirrors setUpdateRecording. Turning deletion off while update recording is off clears the
     * master switch.
     */
    final void setDeleteRecording(boolean enabled) {
        this.recordDeletion = enabled;
        if (!recordUpdate && !recordDeletion) {
            historyCheckbox.setSelection(false);
            historyEnabled = false;
            SwtUtils.setEnabledRecursively(optionsComposite, historyEnabled);
        }
    }

    @Override
    public MenuEntry validate() {
        if (isNothingRecorded()) {
            return new MenuEntry(
                    "Collection History",
                    "Please finish data capture setup." +
                            "\nNeither Capture document deletion nor Capture document update were chosen.",
                    () -> {});
        } else if (isSizeLimitInvalid()) {
            return new MenuEntry(
                    "Collection History",
                    "Size limitation setting for files wasn't set correctly",
                    () -> {});
        } else {
            return super.validate();
        }
    }

    /**
     * Invalid only when purge by size is checked and the spinner is blank or 0. An unchecked size
     * rule is never validated.
     */
    private boolean isSizeLimitInvalid() {
        return purgeSizeCheckbox.getSelection()
                && (StringUtils.isBlank(sizeAmountSpinner.getText())
                || Integer.parseInt(sizeAmountSpinner.getText()) == 0);
    }

    /**
     * True only while the master switch is on with both recording options off.
     */
    private boolean isNothingRecorded() {
        return historyEnabled && !recordDeletion && !recordUpdate;
    }

    @Override
    public void save() {
        // Returns without writing anything or reporting the problem when validation fails.
        if (validate() != null) return;
        AppPreferences.getInstance().setCollectionHistoryEnabled(historyEnabled);
        AppPreferences.getInstance().setPurgeByAge(purgeOldItems);
        AppPreferences.getInstance().setPurgeBySize(purgeBySize);
        AppPreferences.getInstance().setRecordUpdate(recordUpdate);
        AppPreferences.getInstance().setRecordDeletion(recordDeletion);

        // The amount is parsed from the selected combo text. An unrecognised unit text falls back
        // to days.
        RetentionPeriod ageLimit = new RetentionPeriod(
                Integer.parseInt(ageAmountCombo.getText()),
                PeriodUnit.fromString(ageUnitCombo.getText()).orElse(PeriodUnit.DAY));
        AppPreferences.getInstance().setPurgeAgeLimit(RetentionPeriod.format(ageLimit));

        // A blank spinner skips the size write, leaving the previously stored size limit
        // unchanged. An unrecognised unit falls back to megabytes.
        if (!StringUtils.isBlank(sizeAmountSpinner.getText())) {
            StorageSize sizeLimit = new StorageSize(
                    Integer.parseInt(sizeAmountSpinner.getText()),
                    SizeUnit.fromString(sizeUnitCombo.getText()).orElse(SizeUnit.MB));
            AppPreferences.getInstance().setPurgeSizeLimit(StorageSize.format(sizeLimit));
        }
    }

    /**
     * True only when the working value differs from the one captured at construction and equals
     * the argument. For example, with saved false and current true, isEnabledChanged(true) is true
     * and isEnabledChanged(false) is false.
     */
    public boolean isEnabledChanged(boolean enabled) {
        return historyEnabled != historyEnabledSaved && historyEnabled == enabled;
    }

    /**
     * A null size is logged and shown as "0B". Spaces are removed before display, so the bold
     * range starts right after the fixed prefix and covers exactly the size characters, e.g. "12.3
     * MB" becomes "12.3MB" and gets a bold length of 6.
     */
    final String showSizeText(String size){
        if(size == null){
            size = "0B";
            Logger.error("Unexpected behavior: CollectionHistorySize string is null");
        }
        size = size.replaceAll(" ","");
        String text = "Collection History items currently use " + size +
                " of your local storage. To save space, Nimbus Workbench can apply the rules below to your Collection History items.";
        StyleRange style = new StyleRange();
        style.start = "Collection History items currently use ".length();
        style.length = size.length();
        style.fontStyle = SWT.BOLD;
        sizeText.setText(text);
        sizeText.setStyleRange(style);
        return text;
    }

    /**
     * Sums the directory contents recursively with Commons IO. A missing directory counts as 0
     * bytes instead of failing.
     */
    final String computeHistorySize(){
        long size = 0;
            if(Files.exists(HistoryDataSource.HISTORY_DIR)) {
                size = FileUtils.sizeOfDirectory(HistoryDataSource.HISTORY_DIR.toFile());
            }
        return TextUtils.formatByteSize(size);
    }

    /**
     * Creates the directory together with any missing parents. An IOException is only logged, so
     * enabling history continues without the directory.
     */
    private void ensureHistoryDirectory() {
        if(!Files.exists(HistoryDataSource.HISTORY_DIR)) {
            try {
                Files.createDirectories(HistoryDataSource.HISTORY_DIR);
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Megabytes allow up to 1000 in steps of 50, and gigabytes up to 50 in steps of 5. Unit text
     * matching neither leaves the spinner limits and hint unchanged.
     */
    final void updateSizeLimits(){
        if (StorageSize.isMegabytes(sizeUnitCombo.getText())){
            sizeAmountSpinner.setMaximum(1000);
            sizeAmountSpinner.setIncrement(50);
            sizeHint.setText("(choose a value between 1 - 1000)");
            sizeRow.layout(true,true);
        }else if (StorageSize.isGigabytes(sizeUnitCombo.getText())){
            sizeAmountSpinner.setMaximum(50);
            sizeAmountSpinner.setIncrement(5);
            sizeHint.setText("(choose a value between 1 - 50)");
        }
    }

    final void updateAgeLimits(){
        // The current amount is turned into an index before the items are replaced, so the chosen
        // number survives a unit switch where it fits. A blank combo gives index 0.
        int index = 0;
        if(!StringUtils.isBlank(ageAmountCombo.getText())){
            index = Integer.parseInt(ageAmountCombo.getText()) -1;
        }

        if (RetentionPeriod.isDay(ageUnitCombo.getText())){
            ageAmountCombo.setItems(dayNumbers);
            // Switching months to days keeps the number, e.g. 12 months becomes 12 days at index
            // 11, since every month amount exists in dayNumbers.
            ageAmountCombo.select(index);
            ageHint.setText("(choose a value between 1 - 30)");
        }else if (RetentionPeriod.isMonth(ageUnitCombo.getText())){
            ageAmountCombo.setItems(monthNumbers);
            // Day amounts above 12 have no month equivalent, e.g. 25 days gives index 24, so the
            // selection falls back to "1".
            if(index < monthNumbers.length){
                ageAmountCombo.select(index);
            }else {
                ageAmountCombo.select(0);
            }
            ageHint.setText("(choose a value between 1 - 12)");
        }
    }

    @Override
    protected void apply() {
        historyEnabled = AppPreferences.getInstance().isCollectionHistoryEnabled();
        historyCheckbox.setSelection(historyEnabled);
        recordDeletion = AppPreferences.getInstance().isRecordDeletion();
        deleteCheckbox.setSelection(recordDeletion);
        recordUpdate = AppPreferences.getInstance().isRecordUpdate();
        updateCheckbox.setSelection(recordUpdate);
        SwtUtils.setEnabledRecursively(optionsComposite, historyEnabled);

        purgeAgeCheckbox.setSelection(AppPreferences.getInstance().isPurgeByAge());
        purgeOldItems = purgeAgeCheckbox.getSelection();
        // The enabled states follow only the purge checkboxes here, not the enabled state of the
        // checkboxes themselves as in createControls.
        ageAmountCombo.setEnabled(purgeAgeCheckbox.getSelection());
        ageUnitCombo.setEnabled(purgeAgeCheckbox.getSelection());

        purgeSizeCheckbox.setSelection(AppPreferences.getInstance().isPurgeBySize());
        purgeBySize = purgeSizeCheckbox.getSelection();
        sizeAmountSpinner.setEnabled(purgeSizeCheckbox.getSelection());
        sizeUnitCombo.setEnabled(purgeSizeCheckbox.getSelection());

        final RetentionPeriod agePref = RetentionPeriod.parse(AppPreferences.getInstance().getPurgeAgeLimit());
        if (agePref != null) {
            // The unit is set first so updateAgeLimits loads the matching item list before the
            // stored amount is selected as index amount - 1.
            ageUnitCombo.setText(agePref.getUnit().getValue());
            updateAgeLimits();
            ageAmountCombo.select(agePref.getAmount() - 1);
        }else {
            // Without a parseable stored limit, "1" and the first unit are selected.
            // updateAgeLimits then runs with index 0 and keeps the first item.
            ageAmountCombo.select(0);
            ageUnitCombo.select(0);
            updateAgeLimits();
        }

        final StorageSize sizePref = StorageSize.parse(AppPreferences.getInstance().getPurgeSizeLimit());
        if (sizePref != null) {
            // The unit and maximum are set before the amount, because SWT clamps a Spinner
            // selection to its range. For example, 500 MB keeps 500 under the 1000 maximum, where
            // the default maximum of 100 would clamp it.
            sizeUnitCombo.setText(sizePref.getUnit().getValue());
            updateSizeLimits();
            sizeAmountSpinner.setSelection((int) sizePref.getAmount());
        }else {
            // Without a stored limit, the first unit and 0 are chosen. That leaves the size rule
            // invalid if purge by size is checked.
            sizeUnitCombo.select(0);
            sizeAmountSpinner.setSelection(0);
            updateSizeLimits();
        }
    }

    @Override
    public void resetToDefaults() {
        apply();
    }
}
