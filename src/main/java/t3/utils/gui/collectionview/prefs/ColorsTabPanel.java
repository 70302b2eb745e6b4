/*
 * Shows a color settings tab: a "Show colors in …" checkbox above a ColorSettingsPanel, both set
 * up from the settings returned by settingsSupplier. The color panel starts disabled when colors
 * are off. currentSettings turns the widget state into a new ColorSettings, which save hands to
 * onChange. Items passed to setPendingItems reach the color panel only if they are set before
 * createControls builds it.
 */
package t3.utils.gui.collectionview.prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.gui.updatelabels.ColorSettings;
import t3.utils.gui.updatelabels.ColorSettingsPanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ColorsTabPanel extends FilterablePanel {
    private final String tabTitle;
    private final ColorSettings baseSettings;
    private final List items;
    /**
     * Empty by default; createControls passes it on only when it is non-empty, and a list set
     * after the color panel exists is not applied to it.
     */
    private List pendingItems = new ArrayList<>();
    private final Supplier settingsSupplier;
    ColorSettingsPanel colorsPanel;
    private final Consumer onChange;
    private final boolean editable;
    Button showColorsButton;

    public ColorsTabPanel(Composite parent, String tabTitle, ColorSettings baseSettings, List items,
        Supplier settingsSupplier, Consumer onChange, boolean editable
    ) {
        super(parent);
        this.tabTitle = tabTitle;
        this.baseSettings = baseSettings;
        this.items = items;
        this.settingsSupplier = settingsSupplier;
        this.onChange = onChange;
        this.editable = editable;
    }

    
    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create()
            .margins(25, 0)
            .spacing(SWT.DEFAULT, 0)
            .build());
        composite.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .build());
        
        
        // Read once and used both for the checkbox state and for enabling the color panel, so the
        // two start out in agreement.
        boolean showColors = ((ColorSettings) settingsSupplier.get()).isShowColors();

        Composite checkboxRow = new Composite(composite, SWT.NONE);
        checkboxRow.setLayout(GridLayoutBuilder.create()
            .margins(5, 5)
            .build());
        checkboxRow.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .build());
        
        addEntry(() -> {
            String text = "Show colors in " + tabTitle;
             
            showColorsButton = new Button(checkboxRow, SWT.CHECK);
            showColorsButton.setText(text);
            showColorsButton.setSelection(showColors);
            showColorsButton.addSelectionListener(new CheckboxEnabler(this));
            return new Pair<>(text, showColorsButton);
        });
        
        Composite panelHolder = new Composite(composite, SWT.NONE);
        panelHolder.setLayout(GridLayoutBuilder.create()
            .margins(0, 0)
            .extendedMargins(25, 0, 0, 0)
            .spacing(SWT.DEFAULT, 10)
            .build());
        panelHolder.setLayoutData(GridDataBuilder.create()
            .grab(true, true)
            .build());
        
        // The supplier is called a second time here, so the panel gets the settings current at
        // this moment along with the baseSettings fixed at construction.
        colorsPanel = new ColorSettingsPanel(panelHolder, items, baseSettings, (ColorSettings) settingsSupplier.get(), editable);
        colorsPanel.setEnabled(showColors);
        
        if (!pendingItems.isEmpty()) {
            colorsPanel.setItems(pendingItems);
        }
    }


    /**
     * Needs createControls to have run, since both the checkbox and the color panel are created
     * there; the result pairs the checkbox state with the panel's entries.
     */
    public ColorSettings currentSettings() {
        return new ColorSettings(showColorsButton.getSelection(), colorsPanel.getEntries());
    }


    public void setPendingItems(List pendingItems) {
        this.pendingItems = pendingItems;
    }


    @Override
    protected void save() {
        onChange.accept(currentSettings());
    }


    @Override
    protected void apply() {
    }


    @Override
    public void resetToDefaults() {
        // reset colors panel
        colorsPanel.reset();
        apply();
    }
}
