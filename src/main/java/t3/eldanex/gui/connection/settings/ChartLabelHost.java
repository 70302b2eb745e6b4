/*
 * Builds a filterable preferences panel holding a label and a single-selection list, and fills the
 * list with the template names the SshVault holds. Each control is added through addEntry as a
 * Pair of its text and the control itself. The list is filled when the controls are created and
 * again on each apply or resetToDefaults call, so it shows the vault's names as they are at that
 * moment. Nothing is written back to the vault.
 */
package t3.eldanex.gui.connection.settings;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

import t3.eldanex.gui.vault.store.ssh.SshVault;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * SSH profiles page of the preferences: the saved SSH profiles that connections can use. The
 * profiles are edited in the connection dialog; this page lists them.
 */
public class ChartLabelHost extends FilterablePanel {

    private final SshVault vault;
    private List profileList;

    public ChartLabelHost(Composite parent, SshVault vault) {
        super(parent);
        this.vault = vault;
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 5).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        addEntry(() -> {
            String text = "Saved SSH profiles:";
            Label label = new Label(composite, SWT.NONE);
            label.setText(text);
            return new Pair<>(text, label);
        });
        addEntry(() -> {
            profileList = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
            profileList.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 150).build());
            return new Pair<>("SSH profiles", profileList);
        });
        apply();
    }

    /** Shows the profiles the vault holds now. */
    @Override
    protected void apply() {
        // An empty vault leaves the list empty, and the names keep the order the vault returns
        // them in.
        profileList.setItems(vault.getTemplateNames().toArray(new String[0]));
    }

    @Override
    public void resetToDefaults() {
        // There are no defaults of its own: resetting only reloads the names from the vault.
        apply();
    }
}
