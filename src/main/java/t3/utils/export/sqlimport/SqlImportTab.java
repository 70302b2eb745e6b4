/*
 * Registers the SQL import tab type, tied to the SQL_IMPORT feature and order 1, and creates its
 * SqlImportTab2 controller from this configuration and the tab context.
 */
package t3.utils.export.sqlimport;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.tabs.TabConfig;
import t3.utils.state.TabContext;

/**
 * Configuration for SQL Import tab
 */
public class SqlImportTab extends TabConfig
{
    public SqlImportTab()
    {
    }

    public SqlImportTab( Map moreProperties )
    {
        super( moreProperties );
    }

    @Override
    public int getOrder()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        return "SqlImportTab";
    }

    @Override
    public Feature getAppFeature()
    {
        return Feature.SQL_IMPORT;
    }

    public SqlImportTab2 newController(TabContext context )
    {
        return new SqlImportTab2( this, context );
    }

	/**
	 * Generic factory hook that delegates to newController, so callers that need the concrete
	 * controller type can call newController directly.
	 */
	@Override
    public Stateful createController(TabContext context)
    {
		return newController(context);
    }
}
