package t3.eldanex.gui.migration2;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

/**
 * Descriptor and saved state of the migration from SQL tab: type key "MigrationFromSqlTab",
 * gated by the SQL_MIGRATION feature. Restoring it builds the tab from the saved values.
 */
public class SqlMigrationTab extends TabDescriptor {

    public SqlMigrationTab() {
    }

    public SqlMigrationTab(Map<String, Object> descriptor) {
        super(descriptor);
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        return "MigrationFromSqlTab";
    }

    @Override
    public Feature getAppFeature() {
        return Feature.SQL_MIGRATION;
    }

    @Override
    public Stateful createTab(TabContext context) {
        return new MigrationFromSqlTab(this, context);
    }
}
