package t3.utils.export.ui2;

import java.util.Map;

/**
 * Saved state of a tab of type "CollectionImportTab", at version 1. Creating its state builds a
 * CollectionImportTab bound to these settings.
 */
public class DropTargetComposite extends t3.utils.tabs.TabSettings {

    public DropTargetComposite() {
    }

    public DropTargetComposite(Map data) {
        super(data);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "CollectionImportTab";
    }

    public t3.utils.export.ui2.CollectionImportTab createTab(t3.utils.state.TabContext context) {
        return new t3.utils.export.ui2.CollectionImportTab(this, context);
    }

    @Override
    public t3.utils.state.Stateful createStateful(t3.utils.state.TabContext context) {
        return createTab(context);
    }
}
