/*
 * Preferences panel that hosts one AiHelperSettingsPanel and copies its field values into
 * AppPreferences on save. The values are not written on each edit. The container is built in
 * createControls, which the FilterablePanel base is expected to call, and save reads the current
 * fields at that moment. refreshContent reloads the settings panel and re-lays it out after
 * outside changes.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import t3.utils.connman.aihelper.AiHelperAccount;
import t3.utils.connman.aihelper.AiHelperOptions;
import t3.utils.connman.aihelper.AiHelperSettingsPanel;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class LicenseListPanel extends FilterablePanel {

    /**
     * Set in createControls; save and refreshContent depend on it being created first.
     */
    private AiHelperSettingsPanel connectionPanel;

    public LicenseListPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        // Horizontal margin of 25 and vertical spacing of 10; -1 leaves the other spacing
        // unchanged.
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(-1, 10).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Passes this panel as the owner so the settings panel can call back into it.
        connectionPanel = new AiHelperSettingsPanel(composite, this);
    }

    @Override
    public void save() {

        // Each value is read from the panel at save time. Nothing is written until save is called.
        // In restricted mode the checkbox is forced off, so the stored preference is left untouched.
        if (!AppInfo.getInstance().isRestricted()) {
            AppPreferences.getInstance().setAiHelperEnabled(connectionPanel.isAiHelperEnabled());
        }
        // These two preferences, and the options object below, are written in every mode,
        // including restricted mode.
        AppPreferences.getInstance().setAiHelperMode(connectionPanel.getTemperature());
        AppPreferences.getInstance().setAiHelperProvider(connectionPanel.getModel());

        // A new options object and a new account object are built from the current fields on each
        // save and handed to AppPreferences.
        AiHelperOptions aiHelperOptions = new AiHelperOptions();
        aiHelperOptions.setModel(connectionPanel.getModel());
        AppPreferences.getInstance().setAiHelperOptions(aiHelperOptions);

        AiHelperAccount aiHelperAccount = new AiHelperAccount();
        aiHelperAccount.setEndpoint(connectionPanel.getEndpointText());
        aiHelperAccount.setApiKey(connectionPanel.getApiKey());
        aiHelperAccount.setDeployment(connectionPanel.getDeploymentText());
        AppPreferences.getInstance().setAiHelperAccount(aiHelperAccount);
    }

    /**
     * Layout runs with changed and all flags set, so nested controls whose content size changed
     * are laid out again too.
     */
    public void refreshContent() {
        connectionPanel.refresh();
        connectionPanel.layout(true, true);
    }

    @Override
    protected void apply() { }

    @Override
    public void resetToDefaults() {
        this.apply();
    }
}
