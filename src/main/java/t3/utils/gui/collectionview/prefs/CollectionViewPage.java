/*
 * Builds and runs a scrolling preferences page for the collection view, editor, connection tree,
 * global toolbar and table/tree settings, and moves values between its controls and
 * AppPreferences, GlobalToolbarHost and FontFactory. createControls builds the sections in a fixed
 * order and then calls apply, which loads stored values into every control; save checks validate
 * and writes the controls back only when it returns null. Most labels and checkboxes are created
 * inside addEntry suppliers, and the rest sit in labelPairs so updateSessionVisibility can
 * register or drop them depending on restricted mode. The page keeps shared state in fields: the
 * controls, the chosen editorFont and the optional users/roles checkboxes.
 */
package t3.utils.gui.collectionview.prefs;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.GlobalToolbarHost;
import app.eldanex.gui.IconSize;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.Platform;
import t3.utils.preferences.AppPreferences;
import t3.utils.settings.DateFormat;
import t3.utils.settings.DefaultView;
import t3.utils.settings.PrefKey;
import t3.utils.listeners.DigitsOnlyVerifyListener;
import app.utils.docsview.TableSortMode;
import app.utils.gui.EnumComboBox;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.gui.diagnostics.MenuEntry;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Collection view preferences
 */
public class CollectionViewPage extends FilterablePanel {

    /**
     * Inner panel that holds every section; it is the content of the ScrolledComposite, and its
     * computed size becomes the scroll minimum.
     */
    private Composite contentComposite;
    private Combo defaultViewCombo;
    private Combo timeZoneCombo;
    private Combo dateFormatCombo;
    private EnumComboBox keyOrderSelector;
    private Text searchText;
    private Text maxColumnsText;
    private Text pageSizeText;
    private Text childNodesText;
    private EnumComboBox themeSelector;
    /**
     * Font chosen on this page, taken from FontFactory at creation and refreshed by apply; save
     * writes its name, style and height to the preferences and to FontFactory. It is
     * package-private, unlike most fields here.
     */
    FontData editorFont;
    private Spinner tabWidthSpinner;
    private Button alwaysShowDatabaseTabs;
    private Button autoCompleteBrackets;
    private Button showEmbeddedFields;
    private Button openVisualQueryBuilder;
    private Button allowMultipleTabs;
    private Button showStoredFunctions;
    private Button showUsers;
    private Button showRoles;
    private Button trackActiveTab;
    private Button showLabels;
    private Button largeIconsRadio;
    private Button smallIconsRadio;
    private Button noIconsRadio;
    private Button autoExpandFirstDocument;
    /**
     * Push button whose text is set by updateFontButton to describe editorFont; it is
     * package-private.
     */
    Button fontButton;
    /**
     * Row with the default-view label and combo; updateSessionVisibility hides it and excludes it
     * from layout in restricted mode.
     */
    private Composite defaultViewComposite;
    private Composite otherComposite;
    /**
     * These entries are not registered with addEntry at creation. updateSessionVisibility
     * adds them to the filter or removes them from it, depending on restricted mode.
     */
    private List<Pair<String, Control>> labelPairs = new ArrayList<Pair<String, Control>>();

    public CollectionViewPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        // The inherited composite field becomes a vertical-only ScrolledComposite, so the sections
        // scroll when the page is taller than the space available.
        composite = new ScrolledComposite(parent, SWT.V_SCROLL);
        composite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
        contentComposite = new Composite(composite, SWT.NONE);
        // A 25-pixel horizontal margin and 10 pixels of vertical spacing separate the stacked
        // sections.
        contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 0)
                .spacing(SWT.DEFAULT, 10).create());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // Sections are stacked top to bottom in this call order, with createSection called between
        // each pair of neighbours.
        createGeneralSection(contentComposite);
        createSection(contentComposite);
        createConnectionsSection(contentComposite);
        createSection(contentComposite);
        createEditorSection(contentComposite);
        createSection(contentComposite);
        createToolbarSection(contentComposite);
        createSection(contentComposite);
        createTableTreeSection(contentComposite);
        ((ScrolledComposite) composite).setContent(contentComposite);
        ((ScrolledComposite) composite).setExpandHorizontal(true);
        ((ScrolledComposite) composite).setExpandVertical(true);
        ((ScrolledComposite) composite).setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // The controls are empty or hold placeholder values until this call loads the stored
        // preferences. It must come after every section is built, because apply dereferences the
        // controls that the sections create.
        apply();
    }

    /**
     * Builds the general block in four parts: theme row, default-view row, time zone row, date
     * format row, and then a two-column grid of checkboxes.
     */
    private void createGeneralSection(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.fillDefaults().spacing(SWT.DEFAULT, 5).create());
        panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Composite grid = new Composite(panel, SWT.NONE);
        // Three columns: the theme label, the theme combo, and whatever createRestartNotice adds
        // next to them.
        grid.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).equalWidth(false)
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5)
                .create());
        grid.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        final String label_theme = "Theme:";
        addEntry(() -> {
            Label label = new Label(grid, SWT.NONE);
            label.setText(label_theme);
            return new Pair<>(label_theme, label);
        });

        // The combo lists every Theme value, labelled by getName and preselected with the stored
        // theme; requiresRestart later compares this selection with the stored theme.
        themeSelector = new EnumComboBox(grid, new ArrayList<Theme>(Arrays.asList(Theme.values())),
                AppPreferences.getInstance().getTheme(), (Function<Theme, String>) Theme::getName);
        themeSelector.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        createRestartNotice(grid);

        defaultViewComposite = new Composite(panel, SWT.NONE);
        defaultViewComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false)
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5)
                .create());
        defaultViewComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // This label is not passed to addEntry; it goes into labelPairs so that restricted mode
        // can drop it from filtering.
        Label lblDefaultView = new Label(defaultViewComposite, SWT.NONE);
        String forDefaultViewCombo = "Default view when opening a collection:";
        lblDefaultView.setText(forDefaultViewCombo);
        labelPairs .add(new Pair<>(forDefaultViewCombo, lblDefaultView));

        // Stays empty here; updateSessionVisibility fills it with the views whose feature is
        // available.
        defaultViewCombo = (Combo) (WidgetFactory2.COMBO.create(defaultViewComposite));
        defaultViewCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

        Composite timeZoneComposite = new Composite(panel, SWT.NONE);
        timeZoneComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false)
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5)
                .create());
        timeZoneComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        final String label = "Local time zone to display date values in:";
        addEntry(() -> {
            Label labelControl = new Label(timeZoneComposite, SWT.NONE);
            labelControl.setText(label);
            return new Pair<>(label, labelControl);
        });

        timeZoneCombo = (Combo) (WidgetFactory2.COMBO.create(timeZoneComposite));
        timeZoneCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

        // Items are added in array order, so combo index i matches timeZoneOffsets[i]; apply
        // relies on this when it selects the stored zone.
        for (String timezone : timeZoneOffsets) {
            timeZoneCombo.add(timezone);
        }
        // Selects the first entry as a starting state; apply replaces it when the stored zone
        // matches an entry.
        timeZoneCombo.select(0);

        Composite dateFormatComposite = new Composite(panel, SWT.NONE);
        dateFormatComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false)
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5)
                .create());
        dateFormatComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        final String label2 = "Format to display date value in:";
        addEntry(() -> {
            Label labelControl = new Label(dateFormatComposite, SWT.NONE);
            labelControl.setText(label2);
            return new Pair<>(label2, labelControl);
        });

        dateFormatCombo = (Combo) (WidgetFactory2.COMBO.create(dateFormatComposite));
        dateFormatCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

        // The item order is part of the contract: save maps index 0 to DateFormat.ISO and any
        // other index to CURRENT_LOCALE, and apply selects 0 or 1 in the same way.
        dateFormatCombo.add("ISO Date Format");
        dateFormatCombo.add("Default Locale");

        // Two columns, so the checkboxes fill in left to right and then top to bottom, in creation
        // order.
        Composite group = new Composite(panel, SWT.NONE);
        group.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(30, 10)
                .margins(5, 5)
                .extendedMargins(0, 0, 0, 10).create());
        group.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        final String always_open_db_in_tabs = "Always show database in tabs";
        addEntry(() -> {
            // The checkbox is created inside the supplier, so the field is null until the supplier
            // runs; apply and save, reached from createControls and later, read it.
            alwaysShowDatabaseTabs = new Button(group, SWT.CHECK);
            alwaysShowDatabaseTabs.setText(always_open_db_in_tabs);
            alwaysShowDatabaseTabs.setLayoutData(GridDataBuilder.swtDefaults().create());
            return new Pair<>(always_open_db_in_tabs, alwaysShowDatabaseTabs);
        });

        final String autoComplete = "Auto-complete bracket pairs";
        addEntry(() -> {
            autoCompleteBrackets = new Button(group, SWT.CHECK);
            autoCompleteBrackets.setText(autoComplete);
            autoCompleteBrackets.setLayoutData(GridDataBuilder.swtDefaults().create());
            return new Pair<>(autoComplete, autoCompleteBrackets);
        });

        String forShowEmbeddedFields = "Show all embedded fields in table view";
        // Built outside addEntry like the default-view label. Its GridData is cast and its exclude
        // flag is toggled in updateSessionVisibility.
        showEmbeddedFields = new Button(group, SWT.CHECK);
        showEmbeddedFields.setText(forShowEmbeddedFields);
        showEmbeddedFields.setLayoutData(GridDataBuilder.swtDefaults().create());
        showEmbeddedFields.addSelectionListener(new SessionVisibilityListener(this, group));
        labelPairs.add(new Pair<>(forShowEmbeddedFields, showEmbeddedFields));

        // Also kept in labelPairs, and hidden along with showEmbeddedFields in restricted mode.
        String forQueryBuilder = "Open Visual query builder in new Collection Tab";
        openVisualQueryBuilder = new Button(group, SWT.CHECK);
        openVisualQueryBuilder.setText(forQueryBuilder);
        openVisualQueryBuilder.setLayoutData(GridDataBuilder.swtDefaults().create());
        labelPairs.add(new Pair<>(forQueryBuilder, openVisualQueryBuilder));

        final String allowMultiple = "Allow multiple tabs per collection";
        addEntry(() -> {
            allowMultipleTabs = new Button(group, SWT.CHECK);
            allowMultipleTabs.setText(allowMultiple);
            return new Pair<>(allowMultiple, allowMultipleTabs);
        });
    }


    /**
     * Shows or hides the preferences that do not apply in restricted mode, and refreshes them when
     * they are shown. Each hidden control gets GridData.exclude set as well as setVisible(false),
     * so the layout gives it no space instead of leaving a blank gap. apply calls this first on
     * every refresh.
     */
    public void updateSessionVisibility() {
        boolean restrict_prefs = AppInfo.getInstance().isRestricted();

        // "General" section

        ((GridData) defaultViewComposite.getLayoutData()).exclude = restrict_prefs;
        // The cast above relies on the GridData that createGeneralSection attached to this
        // composite.
        defaultViewComposite.setVisible(!restrict_prefs);

        ((GridData) showEmbeddedFields.getLayoutData()).exclude = restrict_prefs;
        showEmbeddedFields.setVisible(!restrict_prefs);
        // This one is enabled only when the session-restore feature is present, whatever the
        // restricted state.
        showEmbeddedFields.setEnabled(AppInfo.hasFeature(Feature.SESSION_RESTORE));

        ((GridData) openVisualQueryBuilder.getLayoutData()).exclude = restrict_prefs;
        openVisualQueryBuilder.setVisible(!restrict_prefs);

        // In unrestricted mode the combo and the two checkboxes are rebuilt from the preferences,
        // and the labelPairs entries are offered to addEntry. In restricted mode those entries go
        // to removeEntry.
        if (!restrict_prefs) {
            // Update default view combo
            Integer i = 0;
            // Combo index of the stored default view; it stays -1 when that view is not among the
            // items added.
            int level = -1;
            defaultViewCombo.removeAll();
            // i counts only the views that are actually added, so it tracks combo indices.
            // Example: views A, B, C where only A and C have their feature, and C is stored, give
            // items [A, C] and level 1.
            for (final DefaultView dv : DefaultView.values()) {
                if (AppInfo.hasFeature(dv.getAppFeature())) {
                    defaultViewCombo.add(dv.toString());
                    if (dv == AppPreferences.getInstance().getDefaultView()) {
                        level = i;
                    }
                    ++i;
                }
            }
            // With a single available view there is nothing to choose, so that view is selected
            // and the combo is disabled.
            if (defaultViewCombo.getItemCount() == 1) {
                defaultViewCombo.select(0);
                defaultViewCombo.setEnabled(false);
            } else {
                // When level is still -1, Combo.select ignores the out-of-range index and the
                // combo keeps no selection.
                defaultViewCombo.select(level);
            }

            // Recomputes the row now that its combo items have changed, because the item widths
            // affect the combo size.
            defaultViewComposite.layout(true, true);

            // Update preference items

            showEmbeddedFields.setSelection(AppPreferences.getInstance().isShowAllEmbeddedFields());
            openVisualQueryBuilder.setSelection(AppPreferences.getInstance().isOpenQueryBuilderInNewTab());

            // Each pair is wrapped in a supplier that returns the existing label and control; no
            // new widget is created.
            for (Pair<String, Control> pair : labelPairs) {
                addEntry(() -> pair);
            }
        } else {
            for (Pair<String, Control> pair : labelPairs) {
                removeEntry(() -> pair);
            }
        }

        // A deep relayout of the scrolled page, so the excluded rows collapse and the shown rows
        // get space again.
        composite.layout(true, true);
    }

    /**
     * Builds the connection-tree section: a bold header, then a one-column list of checkboxes.
     */
    private void createConnectionsSection(Composite parent) {
        // This local variable hides the inherited composite field for the rest of the method.
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().spacing(SWT.DEFAULT, 5).create());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Composite headerComposite = new Composite(composite, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.fillDefaults()
                .margins(5, 5).create());
        // A span of two columns is requested even though the parent layout has the default single
        // column.
        headerComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

        final String connections = "Open connections pane";
        addEntry(() -> {
            Label header = new Label(headerComposite, SWT.NONE);
            header.setFont(JFaceResources.getFontRegistry()
                    .getBold("org.eclipse.jface.defaultfont"));
            header.setText(connections);
            return new Pair<>(connections, header);
        });

        Composite group = new Composite(composite, SWT.NONE);
        group.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).spacing(SWT.DEFAULT, 10)
                .margins(5, 5)
                .extendedMargins(0, 0, 0, 10).create());
        group.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        final String showfunctions = "Show stored functions in the \"Open Connections\" tree";
        addEntry(() -> {
            showStoredFunctions = new Button(group, SWT.CHECK);
            showStoredFunctions.setText(showfunctions);
            showStoredFunctions.setLayoutData(GridDataBuilder.swtDefaults().create());
            return new Pair<>(showfunctions, showStoredFunctions);
        });

        // The users and roles checkboxes are built only when the GlobalToolbar preference is the
        // string "A". Otherwise showUsers and showRoles stay null, and save and apply both check
        // for null before using them.
        String managerStyle = AppPreferences.getInstance().getValue(PrefKey.GlobalToolbar);
        if (managerStyle.equals("A")) {
            final String showusers = "Show users in the \"Open Connections\" tree";
            addEntry(() -> {
                showUsers = new Button(group, SWT.CHECK);
                showUsers.setText(showusers);
                return new Pair(showusers, showUsers);
            });

            final String showroles = "Show roles in the \"Open Connections\" tree";
            addEntry(() -> {
                showRoles = new Button(group, SWT.CHECK);
                showRoles.setText(showroles);
                return new Pair(showroles, showRoles);
            });
        }

        // Built after the optional users and roles checkboxes, so it always sits last in the list.
        final String trackActiveTabS = "Track active tab path in connection tree";
        addEntry(() -> {
            trackActiveTab = new Button(group, SWT.CHECK);
            trackActiveTab.setText(trackActiveTabS);
            trackActiveTab.setLayoutData(GridDataBuilder.swtDefaults().create());
            return new Pair<>(trackActiveTabS, trackActiveTab);
        });

    }


    /**
     * Builds the editor section: a header that spans both columns, then the font row and the
     * tab-width row side by side in two equal-width columns with an 88-pixel gap.
     */
    private void createEditorSection(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().spacing(88, 0).extendedMargins(0, 0, 0, 10).numColumns(2).equalWidth(true).create());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Composite headerComposite = new Composite(composite, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.fillDefaults()
                .margins(5, 5).create());
        headerComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

        final String editor = "Editor";
        addEntry(() -> {
            Label header = new Label(headerComposite, SWT.NONE);
            header.setFont(JFaceResources.getFontRegistry().getBold(
                    "org.eclipse.jface.defaultfont"));
            header.setText(editor);
            return new Pair<>(editor, header);
        });

        Composite fontComposite = new Composite(composite, SWT.NONE);
        fontComposite.setLayout(GridLayoutBuilder.fillDefaults()
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5)
                .numColumns(3).create());
        fontComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        final String fontText = "Font:";
        addEntry(() -> {
            Label lblFont = new Label(fontComposite, SWT.NONE);
            lblFont.setText(fontText);
            return new Pair<>(fontText, lblFont);
        });

        fontButton = new Button(fontComposite, SWT.PUSH);
        // The width hint is 130 pixels on Windows and 170 elsewhere; updateFontButton also trims
        // long font text to 23 characters.
        fontButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER)
                .hint(Platform.isWindows() ? 130 : 170, SWT.DEFAULT).grab(true, false).create());


        // Only the first FontData of the editor font is kept; its name, style and height are all
        // that updateFontButton and save use.
        editorFont = (FontFactory.getFont(FontKey.EDITOR_FONT, fontComposite.getShell()
                .getDisplay())).getFontData()[0];
        updateFontButton(editorFont, fontButton);

        // The picker listener is given this page and the font row; it is a package-private
        // collaborator of editorFont, fontButton and updateFontButton.
        fontButton.addSelectionListener(new FontPickerListener(this, fontComposite));

        Button resetButton = new Button(fontComposite, SWT.PUSH);
        resetButton.setText("Reset to default");

        // The reset listener is given this page and is not registered with addEntry, so filtering
        // never shows or hides the reset button.
        resetButton.addSelectionListener(new FontResetListener(this));

        Composite tabWidthComposite = new Composite(composite, SWT.NONE);
        tabWidthComposite.setLayout(GridLayoutBuilder.fillDefaults()
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5).numColumns(2).create());
        tabWidthComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

        final String tabWidthLabelName = "Tab width:";
        addEntry(() -> {
            Label label = new Label(tabWidthComposite, SWT.NONE);
            label.setText(tabWidthLabelName);
            return new Pair<>(tabWidthLabelName, label);
        });

        // Range is 1 to 100 with a step of 1. The initial value 1 is a placeholder until apply
        // loads the stored width, and SWT clamps stored values outside the range.
        tabWidthSpinner = new Spinner(tabWidthComposite, SWT.BORDER);
        tabWidthSpinner.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).hint(20, SWT.DEFAULT).create());
        tabWidthSpinner.setMinimum(1);
        tabWidthSpinner.setMaximum(100);
        tabWidthSpinner.setSelection(1);
        tabWidthSpinner.setIncrement(1);
    }

    /**
     * Builds the toolbar section: a bold header, then the three icon-size radios and the labels
     * checkbox in a three-column grid.
     */
    private void createToolbarSection(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().create());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Composite headerComposite = new Composite(composite, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(5,
                5).create());
        headerComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        final String txt = "Global toolbar and connection managers";
        addEntry(() -> {
            Label header = new Label(headerComposite, SWT.NONE);
            header.setFont(JFaceResources.getFontRegistry().getBold(
                    "org.eclipse.jface.defaultfont"));
            header.setText(txt);
            return new Pair<>(txt, header);
        });

        Composite group = new Composite(composite, SWT.NONE);
        group.setLayout(GridLayoutBuilder.fillDefaults().spacing(10, 10)
               .margins(5, 5)
               .numColumns(3).create());
        group.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        final String largeiconsradio = "Show large icons";
        addEntry(() -> {
            // All three radios share the group composite, so SWT makes them mutually exclusive.
            // The labels checkbox in the same group does not take part in this.
            largeIconsRadio = new Button(group, SWT.RADIO);
            largeIconsRadio.setSelection(GlobalToolbarHost.getIconSize().equals(IconSize.LARGE_ICONS));
            largeIconsRadio.setText(largeiconsradio);
            return new Pair<>(largeiconsradio, largeIconsRadio);
        });

        final String smalliconsradio = "Show small icons";
        addEntry(() -> {
            smallIconsRadio = new Button(group, SWT.RADIO);
            smallIconsRadio.setSelection(GlobalToolbarHost.getIconSize().equals(IconSize.SMALL_ICONS));
            smallIconsRadio.setText(smalliconsradio);
            return new Pair<>(smalliconsradio, smallIconsRadio);
        });

        final String noiconsradio = "Don't show icons";
        addEntry(() -> {
            noIconsRadio = new Button(group, SWT.RADIO);
            noIconsRadio.setSelection(GlobalToolbarHost.getIconSize().equals(IconSize.NO_ICONS));
            // Only the no-icons radio gets this listener, which is given this page.
            noIconsRadio.addSelectionListener(new RefreshListener(this));
            noIconsRadio.setText(noiconsradio);
            return new Pair<>(noiconsradio, noIconsRadio);
        });

        final String showlabels = "Show labels";
        addEntry(() -> {
            showLabels = new Button(group, SWT.CHECK);
            // The listener is attached before setSelection here, and updateLabelsState is called
            // inside this supplier. That works only because the no-icons radio was created by the
            // previous supplier; reordering these blocks would dereference a null radio.
            showLabels.addSelectionListener(new ShowLabelsListener(this));
            showLabels.setSelection(GlobalToolbarHost.isShowLabels());
            showLabels.setText(showlabels);
            updateLabelsState();
            return new Pair<>(showlabels, showLabels);
        });
    }

    /**
     * Couples the no-icons radio and the labels checkbox. With no icons selected, the checkbox is
     * disabled and forced on, and the radio stays enabled. With labels unchecked, the checkbox is
     * enabled and the no-icons radio is disabled. These controls therefore never offer the choice
     * of no icons together with no labels.
     */
    final void updateLabelsState() {
        showLabels.setEnabled(!noIconsRadio.getSelection());
        if (noIconsRadio.getSelection()) {
            showLabels.setSelection(true);
        }
        noIconsRadio.setEnabled(showLabels.getSelection());
    }

    /**
     * Builds the table and tree section: header, key-order combo, three numeric text fields, then
     * the auto-expand checkbox placed directly in the section composite.
     */
    private void createTableTreeSection(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().spacing(SWT.DEFAULT, 5).create());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        createTableTreeHeader(composite);

        Composite keyOrderComposite = new Composite(composite, SWT.NONE);
        keyOrderComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false)
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5)
                .create());
        keyOrderComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        String lbl = "Default key order (Tree and Table views):";
        addEntry(() -> {
            Label label = new Label(keyOrderComposite, SWT.NONE);
            label.setText(lbl);
            return new Pair<>(lbl, label);
        });

        // Offers only the Natural and Alphabetical modes. The initial value comes from
        // TableSortMode.getGlobal, and save later stores only whether Alphabetical is selected.
        keyOrderSelector = new EnumComboBox<>(
                keyOrderComposite,
                Arrays.asList(TableSortMode.Natural, TableSortMode.Alphabetical),
                TableSortMode.getGlobal(),
                (Function<TableSortMode, String>) TableSortMode::toString);
        keyOrderSelector.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false).create());

        keyOrderSelector.onSelection((Consumer<TableSortMode>) selected -> {
            // Returns early unless isChangedByUser reports true, so the selection made by apply
            // through setSelectedValue does not open the notice.
            if (!keyOrderSelector.isChangedByUser()) return;

            // Shows an information dialog with a single OK button. The string key is passed along
            // so DialogUtils can remember the notice under that key.
            DialogUtils.showRememberable(parent.getShell(),
                    "Default key order",
                    "This changes how Table and Tree views behave by default.\n" +
                            "Views which are manually set will not be affected by this change.\n" +
                            "\n" +
                            "To apply the default order to a specific view:\n" +
                            "1. Open it\n" +
                            "2. Click the cog wheel and select 'Show keys in default order'",
                    MessageDialog.INFORMATION,
                    "PropertiesDialog_sort_keys_alphabetically_by_default",
                    new String[] { IDialogConstants.OK_LABEL },
                    0,
                    -1);
        });

        Composite maxColumnsComposite = new Composite(composite, SWT.NONE);
        maxColumnsComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false)
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5)
                .create());
        maxColumnsComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        String maxColumnsLabelName = "Max number of columns displayed at once (Table view):";
        addEntry(() -> {
            Label label = new Label(maxColumnsComposite, SWT.NONE);
            label.setText(maxColumnsLabelName);
            return new Pair<>(maxColumnsLabelName, label);
        });

        maxColumnsText = (Text) (WidgetFactory2.TEXT.create(maxColumnsComposite));
        maxColumnsText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, SWT.DEFAULT)
                .grab(true, false).create());
        // Filters typed input through DigitsOnlyVerifyListener; isMaxColumnsValid still rejects an
        // empty field or zero.
        maxColumnsText.addVerifyListener(new DigitsOnlyVerifyListener());


        Composite pageSizeComposite = new Composite(composite, SWT.NONE);
        pageSizeComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false)
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5)
                .create());
        pageSizeComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        String pageSizeLabelName = "Initial page size when showing result documents (Table, Tree and JSON views):";
        addEntry(() -> {
            Label label = new Label(pageSizeComposite, SWT.NONE);
            label.setText(pageSizeLabelName);
            return new Pair<>(pageSizeLabelName, label);
        });

        // Like maxColumnsText, it is 60 pixels wide and filtered by DigitsOnlyVerifyListener;
        // isPageSizeValid requires a value above 0.
        pageSizeText = (Text) (WidgetFactory2.TEXT.create(pageSizeComposite));
        pageSizeText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, SWT.DEFAULT)
                .grab(true, false).create());
        pageSizeText.addVerifyListener(new DigitsOnlyVerifyListener());


        Composite childNodesComposite = new Composite(composite, SWT.NONE);
        childNodesComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false)
                .spacing(5, SWT.DEFAULT)
                .margins(5, 5)
                .create());
        childNodesComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        String childNodesLabelName = "Initial number of child nodes to load when expanding a node (Tree view):";
        addEntry(() -> {
            Label label = new Label(childNodesComposite, SWT.NONE);
            label.setText(childNodesLabelName);
            return new Pair<>(childNodesLabelName, label);
        });

        // Unlike the other two number fields, this one gets no DigitsOnlyVerifyListener, and its
        // accepted values are checked only by isChildNodesValid.
        childNodesText = (Text) (WidgetFactory2.TEXT.create(childNodesComposite));
        childNodesText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, SWT.DEFAULT)
                .grab(true, false).create());

        String autoExpandFirstLabel = "Auto-expand first document (Tree view)";
        addEntry(() -> {
            // Parented to the section composite rather than a row composite; the 5-pixel indent
            // lines it up with the 5-pixel margins of the rows above.
            autoExpandFirstDocument = new Button(composite, SWT.CHECK);
            autoExpandFirstDocument.setText(autoExpandFirstLabel);
            autoExpandFirstDocument.setLayoutData(GridDataBuilder.swtDefaults().indent(5, 0).create());
            return new Pair<>(autoExpandFirstLabel, autoExpandFirstDocument);
        });
    }

    /**
     * Adds the bold section title in its own composite, with a two-column span requested as in the
     * other section headers.
     */
    private void createTableTreeHeader(Composite parent) {
        Composite headerComposite = new Composite(parent, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(5,
                5).create());
        headerComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

        final String text = "Table, Tree and JSON views";
        addEntry(() -> {
            Label header = new Label(headerComposite, SWT.NONE);
            header.setFont(JFaceResources.getFontRegistry().getBold(
                    "org.eclipse.jface.defaultfont"));
            header.setText(text);
            return new Pair<>(text, header);
        });
    }

    /**
     * Time zone choices shown in timeZoneCombo, with "Local Time Zone" at index 0 and "UTC"
     * between the negative and positive offsets. The strings are stored verbatim by save and
     * matched verbatim by apply, so changing one entry breaks the match for a stored value.
     */
    public static final String[] timeZoneOffsets = new String[]{
            "Local Time Zone",
            "-12:00", "-11:00", "-10:00", "-09:30", "-09:00", "-08:00", "-07:00", "-06:00",
            "-05:00", "-04:30", "-04:00", "-03:30", "-03:00", "-02:00", "-01:00", "UTC",
            "+01:00", "+02:00", "+03:00", "+03:30", "+04:00", "+04:30", "+05:00",
            "+05:30", "+05:45", "+06:00", "+06:30", "+07:00", "+08:00", "+08:45",
            "+09:00", "+09:30", "+10:00", "+10:30", "+11:00", "+11:30", "+12:00",
            "+12:45", "+13:00", "+14:00"
    };


    /**
     * Builds the button text as name, style word and height, and cuts any text longer than 23
     * characters to its first 20 characters plus "...". Example: Courier New, SWT.NORMAL, 10 gives
     * "Courier New (Regular) - 10", which is 26 characters and becomes "Courier New (Regular...".
     */
    final void updateFontButton(FontData fd, Button btn) {
        String name = fd.getName();
        String styleWord = "";
        // A style value outside these four cases leaves styleWord empty, so the label then reads as the
        // name and height only.
        switch (fd.getStyle()) {
            case SWT.NORMAL:
                styleWord = "(Regular)";
                break;
            case SWT.BOLD:
                styleWord = "(Bold)";
                break;
            case SWT.ITALIC:
                styleWord = "(Italic)";
                break;
            case SWT.BOLD | SWT.ITALIC:
                styleWord = "(Bold Italic)";
                break;
        }
        int height = fd.getHeight();
        // Two spaces separate the name and the dash when styleWord is empty.
        String str = name + " " + styleWord + " - " + height;

        if (str.length() > 23) {
            str = str.substring(0, 20) + "...";
        }
        btn.setText(str);
    }

    /**
     * A null from SwtUtils.getInteger counts as invalid, as does any value of 0 or below; 1 is the
     * smallest accepted value.
     */
    private boolean isMaxColumnsValid() {
        Integer value = SwtUtils.getInteger(maxColumnsText);
        return value != null && value > 0;
    }

    /**
     * Returns null when the field is valid. Otherwise it returns an entry whose message quotes the
     * trimmed text, or says "empty", and whose action puts focus back in the field.
     */
    private MenuEntry maxColumnsError() {
        if (!isMaxColumnsValid()) {
            final String maxColumnsString = Strings.nullToEmpty(maxColumnsText.getText()).trim();
            return new MenuEntry("Invalid Collection View Preference",
                    "The maximum number of columns to display in a table must be 1 or more. " +
                            "Currently, it is " + (maxColumnsString.isEmpty() ? "empty" : "'" + maxColumnsString + "'"),
                    () -> maxColumnsText.setFocus());
        }

        return null;
    }

    /**
     * Writes nothing when the field is invalid, so the stored maximum keeps its last value.
     */
    private void saveMaxColumns() {
        if (isMaxColumnsValid()) {
            AppPreferences.getInstance().setMaxColumns(SwtUtils.getInteger(maxColumnsText));
        }
    }

    /**
     * The same rule as isMaxColumnsValid: the value must parse and be at least 1.
     */
    private boolean isPageSizeValid() {
        Integer value = SwtUtils.getInteger(pageSizeText);
        return value != null && value > 0;
    }

    /**
     * Built like maxColumnsError, with the pageSizeText field and its focus action.
     */
    private MenuEntry pageSizeError() {
        if (!isPageSizeValid()) {
            final String pageSizeString = Strings.nullToEmpty(pageSizeText.getText()).trim();
            return new MenuEntry("Invalid Collection View Preference",
                    "The initial number of documents to load when opening a connection must be 1 or more. " +
                            "Currently, it is " + (pageSizeString.isEmpty() ? "empty" : "'" + pageSizeString + "'"),
                    () -> pageSizeText.setFocus());
        }

        return null;
    }

    /**
     * Writes the value only when isPageSizeValid holds; an invalid field leaves the stored size as
     * it was.
     */
    private void savePageSize() {
        if (isPageSizeValid()) {
            AppPreferences.getInstance().setPageSize(SwtUtils.getInteger(pageSizeText));
        }
    }

    /**
     * Accepts -1 or any value of 2 and up. For example, 0 and 1 are rejected, 2 and -1 are
     * accepted, and null is rejected.
     */
    private boolean isChildNodesValid() {
        Integer value = SwtUtils.getInteger(childNodesText);
        return value != null && (value > 1 || value == -1);
    }

    /**
     * Reads getText without Strings.nullToEmpty, unlike the two other error builders, before
     * trimming.
     */
    private MenuEntry childNodesError() {
        if (!isChildNodesValid()) {
            final String childNodesString = childNodesText.getText().trim();
            return new MenuEntry("Invalid Collection View Preference",
                    "The number of initially loaded child nodes in the tree view must be 2 or more. " +
                            "Currently, it is " + (childNodesString.isEmpty() ? "empty" : "'" + childNodesString + "'"),
                    () -> childNodesText.setFocus());
        }

        return null;
    }

    /**
     * Writes the count only when isChildNodesValid holds, so -1 can be stored as well as values of
     * 2 and up.
     */
    private void saveChildNodes() {
        if (isChildNodesValid()) {
            AppPreferences.getInstance().setChildNodesCount(SwtUtils.getInteger(childNodesText));
        }
    }


    /**
     * Compares the theme selection with the stored theme. The result can be true only before save
     * writes the new theme, because after that call the two are equal.
     */
    @Override
    protected boolean requiresRestart() {
        return !Objects.equals(themeSelector.getSelectedValue(), AppPreferences.getInstance()
                .getTheme());
    }

    /**
     * Checks the fields in a fixed order (max columns, page size, child nodes) and returns the
     * error for the first one that fails, or null when all three pass.
     */
    @Override
    public MenuEntry validate() {
        if (!isMaxColumnsValid())
            return maxColumnsError();
        if (!isPageSizeValid())
            return pageSizeError();
        if (!isChildNodesValid())
            return childNodesError();
        return null;
    }

    @Override
    protected void save() {
        // Any invalid numeric field aborts the whole save, so none of the preferences below are
        // written.
        if (validate() != null) return;

        // The cast relies on themeSelector holding Theme values, as built in createGeneralSection.
        final Theme selectedTheme = (Theme) themeSelector.getSelectedValue();
        AppPreferences.getInstance().setTheme(selectedTheme);
        saveMaxColumns();
        savePageSize();
        saveChildNodes();
        AppPreferences.getInstance().setAlwaysShowDatabaseInTabs(alwaysShowDatabaseTabs
                .getSelection());
        AppPreferences.getInstance().setShowStoredFunctions(showStoredFunctions.getSelection());
        // The users and roles checkboxes exist only when the GlobalToolbar preference was "A" at
        // creation, so each write is guarded by a null check.
        if (showUsers != null) {
            AppPreferences.getInstance().setShowUsers(showUsers.getSelection());
        }
        if (showRoles != null) {
            AppPreferences.getInstance().setShowRoles(showRoles.getSelection());
        }
        // The chosen font goes to FontFactory and is also stored as three separate preference
        // values, which together describe one FontData.
        FontFactory.setFont(FontKey.EDITOR_FONT, editorFont);
        AppPreferences.getInstance().setEditorFontName(editorFont.getName());
        AppPreferences.getInstance().setEditorFontStyle(editorFont.getStyle());
        AppPreferences.getInstance().setEditorFontHeight(editorFont.getHeight());
        AppPreferences.getInstance().setTabWidth(tabWidthSpinner.getSelection());
        // Stores the visible combo text, which is one of the timeZoneOffsets strings whenever an
        // item is selected.
        AppPreferences.getInstance().setTimeZone(timeZoneCombo.getText());
        AppPreferences.getInstance().setTrackActiveTab(trackActiveTab.getSelection());

        // The default view and the two checkboxes are hidden and not refreshed in restricted mode,
        // so they are saved only when restriction is off. DefaultView.fromString parses the text
        // that updateSessionVisibility put in the combo with toString.
        if (!AppInfo.getInstance().isRestricted()) {
            DefaultView defaultView = DefaultView.fromString(defaultViewCombo.getText());
            AppPreferences.getInstance().setDefaultView(defaultView);
            AppPreferences.getInstance().setShowAllEmbeddedFields(showEmbeddedFields.getSelection());
            AppPreferences.getInstance().setOpenQueryBuilderInNewTab(openVisualQueryBuilder.getSelection());
        }
        final DateFormat format;
        // Index 0 maps to ISO; any other index, including -1 with no selection, maps to the
        // current locale.
        if (dateFormatCombo.getSelectionIndex() == 0) {
            format = DateFormat.ISO;
        } else {
            format = DateFormat.CURRENT_LOCALE;
        }
        AppPreferences.getInstance().setDateFormat(format);
        AppPreferences.getInstance().setAlwaysShowDatabaseInTabs(alwaysShowDatabaseTabs
                .getSelection());
        AppPreferences.getInstance().setAutoCompleteBrackets(autoCompleteBrackets.getSelection());
        AppPreferences.getInstance().setAllowMultipleTabs(allowMultipleTabs.getSelection());
        AppPreferences.getInstance().setShowStoredFunctions(showStoredFunctions.getSelection());
        AppPreferences.getInstance().setTabWidth(tabWidthSpinner.getSelection());
        // The cast relies on keyOrderSelector holding TableSortMode values; only a true or false
        // for Alphabetical is stored.
        AppPreferences.getInstance().setSortKeysAlphabetically(((TableSortMode) keyOrderSelector.getSelectedValue()).equals(TableSortMode.Alphabetical));
        AppPreferences.getInstance().setAutoExpandFirstDocument(autoExpandFirstDocument.getSelection());
    }

    @Override
    protected void cancel() {
        // Pushes the icon-size radio state to GlobalToolbarHost. The first selected radio wins, in
        // the order large, small, none, and when no radio is selected the icon size is left
        // unchanged.
        if (largeIconsRadio.getSelection()) {
            GlobalToolbarHost.setIconSize(IconSize.LARGE_ICONS);
        } else if (smallIconsRadio.getSelection()) {
            GlobalToolbarHost.setIconSize(IconSize.SMALL_ICONS);
        } else if (noIconsRadio.getSelection()) {
            GlobalToolbarHost.setIconSize(IconSize.NO_ICONS);
        }

        // The labels flag is pushed whatever the radio state is.
        GlobalToolbarHost.setShowLabels(showLabels.getSelection());
    }

    @Override
    protected void apply() {
        // Runs first, so the default-view combo and the restricted-mode entries are rebuilt before
        // the other controls are loaded.
        updateSessionVisibility();

        themeSelector.setSelectedValue(AppPreferences.getInstance().getTheme());

        // Selects the combo index whose offset string equals the stored zone. When nothing
        // matches, the combo keeps its previous selection, which is index 0 after createControls.
        for (int i = 0; i < timeZoneOffsets.length; i++) {
            if (AppPreferences.getInstance().getTimeZone().equals(
                    timeZoneOffsets[i])) {
                timeZoneCombo.select(i);
                break;
            }
        }

        // Only CURRENT_LOCALE selects the second item; every other stored format shows as the ISO
        // item.
        if (AppPreferences.getInstance().getDateFormat() == DateFormat.CURRENT_LOCALE) {
            dateFormatCombo.select(1);
        } else {
            dateFormatCombo.select(0);
        }

        // Each control is overwritten with the stored value, which discards any unsaved edits on
        // the page.
        alwaysShowDatabaseTabs.setSelection(AppPreferences.getInstance().isAlwaysShowDatabaseInTabs());
        autoCompleteBrackets.setSelection(AppPreferences.getInstance().isAutoCompleteBrackets());
        allowMultipleTabs.setSelection(AppPreferences.getInstance().isAllowMultipleTabs());
        showStoredFunctions.setSelection(AppPreferences.getInstance().isShowStoredFunctions());
        if (showUsers != null) {
            showUsers.setSelection(AppPreferences.getInstance().isShowUsers());
        }
        if (showRoles != null) {
            showRoles.setSelection(AppPreferences.getInstance().isShowRoles());
        }
        trackActiveTab.setSelection(AppPreferences.getInstance().isTrackActiveTab());
        tabWidthSpinner.setSelection(AppPreferences.getInstance().getTabWidth());
        maxColumnsText.setText(String.valueOf(AppPreferences.getInstance().getMaxColumns()));
        pageSizeText.setText(String.valueOf(AppPreferences.getInstance().getPageSize()));
        childNodesText.setText(String.valueOf(AppPreferences.getInstance().getChildNodesCount()));
        autoExpandFirstDocument.setSelection(AppPreferences.getInstance().isAutoExpandFirstDocument());

        // The radios and checkbox read GlobalToolbarHost rather than AppPreferences, and
        // updateLabelsState then reapplies the no-icons and labels coupling to the loaded state.
        largeIconsRadio.setSelection(GlobalToolbarHost.getIconSize().equals(IconSize.LARGE_ICONS));
        smallIconsRadio.setSelection(GlobalToolbarHost.getIconSize().equals(IconSize.SMALL_ICONS));
        noIconsRadio.setSelection(GlobalToolbarHost.getIconSize().equals(IconSize.NO_ICONS));
        showLabels.setSelection(GlobalToolbarHost.isShowLabels());
        updateLabelsState();

        // Reloads the editor font from FontFactory, which replaces any font picked but not saved;
        // the null check guards the first FontData entry.
        final FontData fontData = FontFactory.getFont(FontKey.EDITOR_FONT, SwtUtils.getDisplay()).getFontData()[0];
        if (fontData != null) {
            editorFont = fontData;
            updateFontButton(fontData, fontButton);
        }

        // Maps the stored boolean back to a mode: true gives Alphabetical and false gives Natural.
        keyOrderSelector.setSelectedValue(AppPreferences.getInstance().isSortKeysAlphabetically()? TableSortMode.Alphabetical : TableSortMode.Natural);
    }

    @Override
    public void resetToDefaults() {
        // Resets the toolbar settings and fonts through their owners first, so the apply call that
        // follows loads those reset values into the controls along with the current preferences.
        GlobalToolbarHost.reloadSettings();
        FontFactory.resetFonts();

        apply();
    }
}
