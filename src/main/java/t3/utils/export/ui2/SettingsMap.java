/*
 * Tab settings for a tab of type "JSONImportTab" at version 1, made empty or from a stored map;
 * creating its state builds a JsonImportTab bound to these settings and the given context.
 */
package t3.utils.export.ui2;

import java.util.Map;

public class SettingsMap extends t3.utils.tabs.TabSettings {

    public SettingsMap() {
    }

    public SettingsMap(Map data) {
        super(data);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "JSONImportTab";
    }

    public t3.utils.export.ui2.JsonImportTab createTab(t3.utils.state.TabContext context) {
        return new t3.utils.export.ui2.JsonImportTab(this, context);
    }

    @Override
    public t3.utils.state.Stateful createStateful(t3.utils.state.TabContext context) {
        return createTab(context);
    }
}
