package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.intellishell.IntelliShellPreferencesPanel;
import t3.utils.exec.ShellLocator;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * IntelliShell page: the global shell choice and whether a new IntelliShell tab runs its default
 * query at once. Connections that do not override them use these settings.
 */
public class IntelliShellPage extends FilterablePanel {

    private IntelliShellPreferencesPanel shellPanel;

    public IntelliShellPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        shellPanel = new IntelliShellPreferencesPanel(composite);
        apply();
    }

    @Override
    protected void save() {
        ShellLocator shell = shellPanel.getSelectedShell();
        // No radio selected leaves the stored shell as it was.
        if (shell != null) {
            AppPreferences.getInstance().setShellLocator(shell);
        }
        AppPreferences.getInstance().setAutoExecuteShellQuery(Boolean.TRUE.equals(shellPanel.getAutoExecute()));
    }

    @Override
    protected void apply() {
        shellPanel.setSelectedShell(AppPreferences.getInstance().getShellLocator());
        shellPanel.setAutoExecute(AppPreferences.getInstance().isAutoExecuteShellQuery());
    }

    @Override
    public void resetToDefaults() {
        apply();
    }
}
