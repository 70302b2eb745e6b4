package app.utils.connman;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;

import t3.utils.preferences.AppPreferences;

/**
 * The connection manager of the main window: the MongoDB connections saved on this computer, with
 * their folders; connecting to one closes it with OK.
 */
public class ConnectionManagerWindow extends ConnectionManagerDialog
{
   private static final String COLUMN_KEY = "connectionManager.column.";

   private final ConnectionManagerBase manager;

   public ConnectionManagerWindow(Shell shell, ConnectionManagerBase manager)
   {
      super(shell);
      this.manager = manager;
      setDialogTitle("Connection Manager");
   }

   @Override
   protected boolean isResizable()
   {
      return true;
   }

   @Override
   protected ConnectionManagerPanel createTree(Composite parent)
   {
      return new ConnectionManagerPanel(parent);
   }

   @Override
   protected String getSettingsKey()
   {
      return "ConnectionManager";
   }

   @Override
   protected ConnectionManagerBase getManager()
   {
      return manager;
   }

   /**
    * The widths go into the layout store, one entry per column header.
    */
   @Override
   protected void saveLayout(Map widths, AppPreferences prefs)
   {
      for (Object header : widths.keySet())
         prefs.getLayoutStore().putInt(COLUMN_KEY + header, (Integer) widths.get(header));
   }

   /**
    * The saved widths of the tree's columns; columns with no saved width are left out.
    */
   @Override
   protected Map loadLayout(AppPreferences prefs)
   {
      Map<String, Integer> widths = new HashMap<>();
      for (TreeColumn column : connectionTree.getColumns())
      {
         if (prefs.getLayoutStore().contains(COLUMN_KEY + column.getText()))
            widths.put(column.getText(), prefs.getLayoutStore().getInt(COLUMN_KEY + column.getText()));
      }
      return widths;
   }
}
