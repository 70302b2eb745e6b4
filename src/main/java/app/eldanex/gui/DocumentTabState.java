package app.eldanex.gui;

import java.util.Map;
import java.util.UUID;

import app.utils.Feature;
import app.utils.connman.OpenConnection;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

/**
 * The saved state of a collection tab ({@link DocumentTab}): its connection, database and
 * collection and the content of its query bar. It builds the tab anew, as Duplicate Tab does.
 */
public class DocumentTabState extends TabDescriptor {

    public DocumentTabState() {
    }

    public DocumentTabState(Map<String, Object> params) {
        super(params);
    }

    @Override
    public String getType() {
        return "DocumentTab";
    }

    @Override
    public Feature getAppFeature() {
        return Feature.COLLECTION_TAB;
    }

    /** The tab's connection, opened when needed; null for a tab without one. */
    OpenConnection loadConnection() {
        String id = get("connectionId");
        return id == null ? null : AppWindow.getInstance().getConnectionManager().loadConnection(UUID.fromString(id), false);
    }

    @Override
    public Stateful createTab(TabContext context) {
        return new DocumentTab(this, context);
    }
}
