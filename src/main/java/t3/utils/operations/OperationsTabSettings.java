/*
 * Persisted settings for the operations tab, reported as version 1 of the OperationsTab type,
 * which also build the panel from their stored values.
 */
package t3.utils.operations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.utils.tabs.SettingsData;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

public class OperationsTabSettings extends SettingsData {

    public OperationsTabSettings() {

    }

    public OperationsTabSettings(final Map custom) {
        super(custom);
    }

    @Override
    public int getTabVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "OperationsTab";
    }

    public OperationsPanel createPanel(final TabContext parent) {
        List treeViewWeights;
        try {
            // A missing or non-list weights value falls back to two equal weights, [1, 1], written
            // back so the panel constructor reads it.
            treeViewWeights = Objects.requireNonNull((List) getValue("treeViewWeights"));
        } catch(Throwable ignored) {
            treeViewWeights = new ArrayList();
            treeViewWeights.add(1);
            treeViewWeights.add(1);
            setValue("treeViewWeights", treeViewWeights);
        }
        try {
            // The read only checks that the flag unboxes; a missing or wrong-typed flag throws and
            // false is stored in its place.
            boolean wasMinimized = (Boolean) getValue("wasMinimized");
        } catch(Throwable ignored) {
            setValue("wasMinimized", false);
        }
        return new OperationsPanel(this, parent);
    }

    @Override
    public Stateful createView(TabContext context) {
        return createPanel(context);
    }

}
