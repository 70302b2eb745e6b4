package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.ui.MongoToolsContainer;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.preferences.AppPreferences;
import t3.utils.tools.ToolSpec;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * MongoDB tools page: which mongodump and mongorestore executables the program runs, unless a
 * connection overrides them. The choice is stored as a per-tool override, which the tool lookup
 * reads first.
 */
public class DataToolsPage extends FilterablePanel {

    private static final String DUMP = "mongodump";
    private static final String RESTORE = "mongorestore";

    private MongoToolsContainer toolsPanel;

    public DataToolsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        toolsPanel = new MongoToolsContainer(composite);
        toolsPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        apply();
    }

    @Override
    protected void save() {
        AppPreferences.getInstance().setDefaultVersion(toolsPanel.getDefaultSelection());
        saveOverride(DUMP, toolsPanel.getDumpSelection());
        saveOverride(RESTORE, toolsPanel.getRestoreSelection());
    }

    /** No option selected leaves the stored choice as it was. */
    private static void saveOverride(String tool, ToolSpec spec) {
        if (spec != null) {
            AppPreferences.getInstance().setOverride(tool, spec);
        }
    }

    @Override
    protected void apply() {
        toolsPanel.reset();
        toolsPanel.setDumpSelection(AppPreferences.getInstance().findOverride(DUMP));
        toolsPanel.setRestoreSelection(AppPreferences.getInstance().findOverride(RESTORE));
    }

    @Override
    public void resetToDefaults() {
        apply();
    }
}
