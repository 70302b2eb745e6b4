/*
 * Builds a preferences page for the default _id type of new documents, schema-scan data,
 * query-history size, auto-execute on opening a collection tab and session restore. createControls
 * builds one row per setting, then apply() loads stored preferences into the widgets and calls
 * updateVisibility(). updateVisibility() hides three rows in restricted mode and adds or removes
 * the history-size and session-restore label/control entries. save() writes widget state to the
 * AppPreferences singleton, but only after validate() accepts the history-size field.
 */
package t3.utils.gui.collectionview.prefs;

import static t3.utils.widgets.GridDataBuilder.fillDefaults;
import static t3.utils.widgets.GridDataBuilder.swtDefaults;
import static t3.utils.widgets.GridLayoutBuilder.newLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.TriState;
import app.utils.gui.EnumComboBox;
import t3.utils.gui.diagnostics.ControlBroadcaster;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.gui.diagnostics.MenuEntry;
import t3.utils.preferences.AppPreferences;
import t3.utils.settings.IdType;
import t3.utils.options.ScanMode;
import t3.utils.listeners.DigitsOnlyVerifyListener;
import t3.utils.widgets.CheckboxField;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Every row is its own composite inside this.composite, so a whole row can be hidden or excluded
 * from layout at once.
 */
public class QueryHistoryPrefsPage
        extends FilterablePanel
{
    private EnumComboBox<ScanMode> schemaScanCombo;
    /**
     * Item positions in this combo are the IdType mapping used by both apply() and save(), so the
     * order of add() calls in createIdTypeRow must stay in step with both switches.
     */
    private Combo idTypeCombo;

    private Text historySizeText;
    /**
     * Kept as a field so updateVisibility() can exclude and hide the whole label plus text-field
     * row.
     */
    private Composite historySizeRow;

    private Composite sessionRestoreRow;
    private CheckboxField sessionRestoreCheckbox;
    /**
     * Label text kept so the same text/control pair can be rebuilt when the entry is added or
     * removed in updateVisibility().
     */
    private String sessionRestoreLabel;

    /**
     * The id-type and schema-scan labels are registered once at creation, but this pair is stored
     * and registered later by updateVisibility(), only when the page is not restricted.
     */
    private Pair   historySizeLabel;
    private Button autoExecuteCheckbox;
    private Composite autoExecuteRow;

    /* ---------------------------------------------------------------------- */

    public QueryHistoryPrefsPage(Composite parent) {
        super(parent);
    }

    /* ---------------------------------------------------------------------- */

    @Override
    protected void createControls(Composite parent) {
        // create composite wrapper
        this.composite = new Composite(parent, SWT.NONE);
        this.composite.setLayout(newLayout().margins(25, 0).spacing(SWT.DEFAULT, 10).build());
        this.composite.setLayoutData(fillDefaults().grab(true, false).build());

        // Rows appear in the composite in this call order. All widgets must exist before apply()
        // below, which dereferences the combos, the checkboxes and each row's layout data.
        createIdTypeRow();
        createSchemaScanRow();
        createHistorySizeRow();
        createAutoExecuteRow();
        createSessionRestoreRow();

        // Loads stored preferences into the new widgets and sets row visibility.
        apply();
    }

    /* ---------------------------------------------------------------------- */

    private void createIdTypeRow() {
        Composite row = new Composite(composite, SWT.NONE);
        row.setLayout(newLayout().numColumns(2).equalWidth(false).spacing(5, SWT.DEFAULT).margins(5, 5).build());
        row.setLayoutData(fillDefaults().grab(true, false).build());

        // Only the label is registered with the panel as a text/control pair; the combo itself is
        // not part of the pair.
        addEntry(() -> {
            // create label
            Label label = new Label(row, SWT.NONE);
            String labelText = "Default type for auto-generated document _id:";
            label.setText(labelText);
            // return pair
            return new Pair(labelText, label);
        });

        // create combo
        idTypeCombo = (Combo) WidgetFactory2.COMBO.create(row);
        idTypeCombo.setLayoutData(swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).build());
        // Indices 0 to 4 of these items map to IdType.NONE, OBJECT_ID, UUID, STRING_OBJECT_ID and
        // STRING_UUID in save() and apply().
        idTypeCombo.add("None/Empty Document (I will enter the _id myself)");
        idTypeCombo.add("ObjectID");
        idTypeCombo.add("UUID");
        idTypeCombo.add("String of ObjectID");
        idTypeCombo.add("String of UUID");
    }

    /* ---------------------------------------------------------------------- */

    private void createSchemaScanRow() {
        Composite row = new Composite(composite, SWT.NONE);
        row.setLayout(newLayout().numColumns(2).equalWidth(false).spacing(5, SWT.DEFAULT).margins(5, 5).build());
        row.setLayoutData(fillDefaults().grab(true, false).build());

        addEntry(() -> {
            // create label
            Label label = new Label(row, SWT.NONE);
            String labelText = "Data for preliminary document set schema scan:";
            label.setText(labelText);
            // return pair
            return new Pair(labelText, label);
        });

        // create combo
        schemaScanCombo = new EnumComboBox<>(
            row,
            new ArrayList<>(Arrays.asList(ScanMode.values())),
            AppPreferences.getInstance().getSchemaScanMode(),
            ScanMode::toString
        );

        // The combo was seeded with the stored scan mode and labelled by ScanMode::toString;
        // apply() sets the same selection again, so later calls refresh it from preferences.
        schemaScanCombo.setLayoutData(
            swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build()
        );
    }

    /* ---------------------------------------------------------------------- */

    private void createHistorySizeRow() {
        // create layout
        historySizeRow = new Composite(composite, SWT.NONE);
        historySizeRow.setLayout(newLayout().numColumns(2).equalWidth(false).spacing(5, SWT.DEFAULT).margins(5, 5).build());
        historySizeRow.setLayoutData(fillDefaults().grab(true, false).build());

        // create label
        Label label = new Label(historySizeRow, SWT.NONE);
        String labelText = "Max number of queries saved in query history:";
        label.setText(labelText);
        // Stored rather than registered here; updateVisibility() decides whether the pair is added
        // or removed.
        historySizeLabel = new Pair(labelText, label);

        // create max history size text-field
        historySizeText = (Text) WidgetFactory2.TEXT.create(historySizeRow);
        historySizeText.setLayoutData(
            swtDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).hint(60, SWT.DEFAULT).build()
        );
        // Keystroke filtering only; validateHistorySize() still rejects a field that yields no
        // integer or a value that is not above zero.
        historySizeText.addVerifyListener(new DigitsOnlyVerifyListener());
    }

    /* ---------------------------------------------------------------------- */

    private void createSessionRestoreRow() {
        // create layout
        sessionRestoreRow = new Composite(composite, SWT.NONE);
        sessionRestoreRow.setLayout(newLayout().numColumns(1).equalWidth(false).spacing(5, SWT.DEFAULT).margins(5, 5).build());
        sessionRestoreRow.setLayoutData(fillDefaults().grab(true, false).build());

        // create checkbox
        sessionRestoreCheckbox = new CheckboxField(sessionRestoreRow);
        // The checkbox gets a single-column layout with zero margins and spacing, plus 8 extra
        // pixels of extended margin on Linux only.
        sessionRestoreCheckbox.setLayout(
            newLayout().margins(0, 0).extendedMargins(0, Platform.isLinux() ? 8 : 0, 0, 0).spacing(0, 0).numColumns(1).build()
        );
        sessionRestoreCheckbox.setLayoutData(fillDefaults().build());
        sessionRestoreLabel = "Enable session restore";
        sessionRestoreCheckbox.getButton().setText(sessionRestoreLabel);

        // checkbox selection listener
        sessionRestoreCheckbox.addStateListener(state -> {
            // Fires on every state change, whatever the new state, before anything is saved;
            // listeners receive the checkbox itself and must read its state.
            ControlBroadcaster.getInstance().dispatch(                          // - broadcast session restore change event
                "onSessionRestoreEnabled", sessionRestoreCheckbox
            );
        });
    }

    /* ---------------------------------------------------------------------- */

    private void createAutoExecuteRow() {
        // create composite
        autoExecuteRow = new Composite(composite, SWT.NONE);
        // Plain SWT check button, unlike the TriState-based CheckboxField used for session
        // restore; its selection is saved as a boolean.
        autoExecuteRow.setLayout(newLayout().numColumns(1).equalWidth(false).spacing(5, SWT.DEFAULT).margins(5, 5).build());
        autoExecuteRow.setLayoutData(fillDefaults().grab(true, false).build());

        // create checkbox
        autoExecuteCheckbox = new Button(autoExecuteRow, SWT.CHECK);
        autoExecuteCheckbox.setLayoutData(fillDefaults().build());
        autoExecuteCheckbox.setText("Automatically execute the query when opening Collection tab");
    }

    /* ---------------------------------------------------------------------- */

    public void updateVisibility() {
        // Restricted mode hides history size, auto-execute and session restore; the id-type and
        // schema-scan rows are always shown.
        boolean hideFeature = AppInfo.getInstance().isRestricted();

        ((GridData) historySizeRow.getLayoutData()).exclude = hideFeature;        // - hide/show label + text-field
        // Setting GridData.exclude along with setVisible removes the row from layout so no blank
        // gap is left; the cast assumes fillDefaults() built GridData.
        historySizeRow.setVisible(!hideFeature);
        ((GridData) sessionRestoreRow.getLayoutData()).exclude = hideFeature;
        sessionRestoreRow.setVisible(!hideFeature);
        ((GridData) autoExecuteRow.getLayoutData()).exclude = hideFeature;
        autoExecuteRow.setVisible(!hideFeature);

        // The text field is refilled from stored preferences in this branch, so every apply()
        // discards an unsaved history-size edit.
        if (hideFeature == false) {                                             // if feature is present:
            historySizeText.setText(                                            // - show value in gui
                Integer.toString(AppPreferences.getInstance().getQueryHistorySize())
            );

            addEntry(() -> { return historySizeLabel; });
            addEntry(() -> { return new Pair(
                sessionRestoreLabel, sessionRestoreCheckbox
            ); });
                                                                                // if session restore preference is null and feature available:
            if (AppPreferences.getInstance().getSessionRestoreEnabled() == null &&
                  AppInfo.hasFeature(Feature.SESSION_RESTORE))
            {
                // A never-set (null) preference defaults to checked when the SESSION_RESTORE
                // feature is available; for example, a first run with that feature shows TRUE.
                sessionRestoreCheckbox.setState(TriState.TRUE);
            } else {
                // Otherwise the stored Boolean, which can still be null here when the feature is
                // absent, is converted through TriState.fromBoolean.
                sessionRestoreCheckbox.setState(TriState.fromBoolean(
                    AppPreferences.getInstance().getSessionRestoreEnabled()
                ));
            }
        } else {                                                                // if feature is not present:
            // Restricted mode removes the same pairs that the unrestricted branch adds.
            removeEntry(() -> { return historySizeLabel; });                    // - remove entries
            removeEntry(() -> { return new Pair(
                sessionRestoreLabel, sessionRestoreCheckbox
            ); });
        }

        // This method only disables and never re-enables the field. canEditHistorySize() ignores
        // the enabled flag, so a disabled field's content is still validated and saved.
        if (AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY) == false) {  // if feature not present:
            historySizeText.setEnabled(false);                                     // - disable text-field
        }

        // layout(true, true) recomputes sizes for all descendants, which is needed after the
        // exclude flags change.
        composite.layout(true, true);                                       // - lay out GUI
        composite.redraw();
    }

    /* ---------------------------------------------------------------------- */

    @Override
    public MenuEntry validate() {
        // Null means valid; a MenuEntry carries the error, help text and an action that focuses
        // the bad field.
        return validateHistorySize();
    }

    /* ---------------------------------------------------------------------- */

    private MenuEntry validateHistorySize() {
        String errorMsg = null;

        // Example: in unrestricted mode a field holding 0 fails because 0 is not above zero; in
        // restricted mode the check is skipped and validation passes whatever the text.
        if (canEditHistorySize() && !hasPositiveHistorySize()) {      // history size control editable and no valid positive input provided:
            errorMsg = "Invalid History Size";                          // - error message
            String infoMsg = "History size must be an integer in the range: " +     // - info message
                "0 < size ≤ " + Integer.MAX_VALUE;

            return new MenuEntry(                                                   // - error focusing the text-field
                errorMsg, infoMsg, () -> { historySizeText.setFocus(); }
            );
        }

        return null;                                                    // - no input errors detected
    }

    /* ---------------------------------------------------------------------- */

    private boolean hasPositiveHistorySize() {
        // A null result counts as invalid instead of being unboxed.
        Integer historySize = SwtUtils.getIntegerValue(historySizeText);
        return (historySize == null ? false :                                   //    no value: not valid
                historySize.intValue() > 0);
    }

    /* ---------------------------------------------------------------------- */

    @Override
    public void save() {
        // An invalid history size blocks saving every other setting on the page too, not only the
        // history size.
        if (validate() != null) {                                           // if one or more settings in input controls are not valid:
            return;                                                             // - no changes saved, input value remains at previous
        }

        // history size
        saveHistorySize();

        // idtype
        switch (idTypeCombo.getSelectionIndex()) {
            case 0:
                AppPreferences.getInstance().setIdType(IdType.NONE); break;
            case 1:
                AppPreferences.getInstance().setIdType(IdType.OBJECT_ID); break;
            case 2:
                AppPreferences.getInstance().setIdType(IdType.UUID); break;
            case 3:
                AppPreferences.getInstance().setIdType(IdType.STRING_OBJECT_ID); break;
            case 4:
                AppPreferences.getInstance().setIdType(IdType.STRING_UUID); break;
            // Index -1 (no selection) or any extra item falls back to IdType.NONE.
            default:
                AppPreferences.getInstance().setIdType(IdType.NONE); break;
        }

        // schema scan mode
        ScanMode mode = schemaScanCombo.getSelectedValue();
        AppPreferences.getInstance().setSchemaScanMode(mode);

        // auto-execute query
        AppPreferences.getInstance().setAutoExecuteQuery(
            autoExecuteCheckbox.getSelection()
        );

        // session restore
        if (AppInfo.getInstance().isRestricted() == false) {
            // Written only when unrestricted, the same condition under which updateVisibility()
            // shows the row and loads its state.
            Boolean restoreSession =                                // get state for session restore
                sessionRestoreCheckbox.getState().toBoolean();
            AppPreferences.getInstance().setSessionRestoreEnabled(  // set respective preference value
                restoreSession
            );
        }
    }

    /* ---------------------------------------------------------------------- */

    private void saveHistorySize() {
        // Re-checks the same conditions as validation because save() also runs in restricted mode,
        // where validation passes without looking at the field.
        if (canEditHistorySize() && hasPositiveHistorySize()) {   // history size control editable and valid numerical input provided:
            AppPreferences.getInstance().setQueryHistorySize(       // - save new value in preferences
                SwtUtils.getIntegerValue(historySizeText)
            );
        }
    }

    /* ---------------------------------------------------------------------- */

    private boolean canEditHistorySize() {
        // Restricted mode returns false first, so neither validation nor saving reads the hidden
        // field.
        if (AppInfo.getInstance().isRestricted()) return false;
        // A null or disposed field also returns false, so validate() and save() do not touch a
        // widget that is gone.
        return (this.historySizeText == null || historySizeText.isDisposed()) ? false : true;     // return true if text-field not disposed
    }

    /* ---------------------------------------------------------------------- */

    @Override
    protected void apply() {
        // idtype
        switch (AppPreferences.getInstance().getIdType())
        {
            // Maps each stored IdType to its combo index and must mirror the switch in save().
            case NONE:
                idTypeCombo.select(0);
                break;
            case OBJECT_ID:
                idTypeCombo.select(1);
                break;
            case UUID:
                idTypeCombo.select(2);
                break;
            case STRING_OBJECT_ID:
                idTypeCombo.select(3);
                break;
            case STRING_UUID:
                idTypeCombo.select(4);
                break;
            // Any other value selects index 0, the None/Empty Document item.
            default:
                idTypeCombo.select(0);

        }

        // scan mode
        schemaScanCombo.setSelectedValue(
            AppPreferences.getInstance().getSchemaScanMode()
        );

        // autoExecute
        autoExecuteCheckbox.setSelection(
                AppPreferences.getInstance().isAutoExecuteQuery()
        );

        // update visibility
        updateVisibility();
    }

    /* ---------------------------------------------------------------------- */

    @Override
    public void resetToDefaults() {
        // Reloads the widgets from the stored preferences through apply(); no separate default
        // values are set here.
        this.apply();
    }

    /* ---------------------------------------------------------------------- */
}
