package t3.utils.export.ui2;

import java.util.Map;

/**
 * Settings for a tab of type "BsonArchiveImportTab", at version 1. Creating its state builds a
 * BsonArchiveImportTab bound to these settings.
 */
public class ProfilerView extends t3.utils.tabs.TabSettings {

    public ProfilerView() {
    }

    public ProfilerView(Map data) {
        super(data);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonArchiveImportTab";
    }

    public t3.utils.export.ui2.BsonArchiveImportTab createTab(t3.utils.state.TabContext context) {
        return new t3.utils.export.ui2.BsonArchiveImportTab(this, context);
    }

    @Override
    public t3.utils.state.Stateful createStateful(t3.utils.state.TabContext context) {
        return createTab(context);
    }
}
