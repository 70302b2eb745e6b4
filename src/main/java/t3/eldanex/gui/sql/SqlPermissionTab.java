/*
 * An explain tab whose explain step first checks that the SQL query feature is available.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.plan.ExplainOptions;
import t3.utils.plan.ui.ExplainTab;
import t3.utils.explain.ui.ExplainMode;
import t3.utils.query.CursorQuery;

/**
 * Explain tab that only explains when the SQL query feature is available
 */
class SqlPermissionTab extends ExplainTab
{
  SqlPermissionTab(SqlQueryTab o, Composite parent, ExplainMode descriptor)
  {
    super(parent, descriptor);
    owner = o;
  }
  
  @Override
  public void explain(CursorQuery query, ExplainOptions options)
  {
    // When the check fails, the query is not explained and the method returns without doing
    // anything else.
    if (!AppInfo.checkFeature(getShell(), Feature.SQL_QUERY))
    {
      return;
    }
    super.explain(query, options);
  }
  
  
  final SqlQueryTab owner;
}
