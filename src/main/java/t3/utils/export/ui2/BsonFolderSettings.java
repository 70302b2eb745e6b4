/*
 * Tab settings for a tab of type "BsonFolderImportTab" at version 1, built either empty or from a
 * stored map; creating its state builds a BsonFolderImportTab bound to these settings and the
 * given context.
 */
package t3.utils.export.ui2;

import java.util.Map;

public class BsonFolderSettings extends t3.utils.tabs.TabSettings {

    public BsonFolderSettings() {
    }

    public BsonFolderSettings(Map data) {
        super(data);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonFolderImportTab";
    }

    public t3.utils.export.ui2.BsonFolderImportTab createTab(t3.utils.state.TabContext context) {
        return new t3.utils.export.ui2.BsonFolderImportTab(this, context);
    }

    @Override
    public t3.utils.state.Stateful createStateful(t3.utils.state.TabContext context) {
        return createTab(context);
    }
}
