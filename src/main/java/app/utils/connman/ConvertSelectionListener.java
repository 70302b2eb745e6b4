/*
 * Handles the convert checkbox of the URI export dialog. Unchecking it only refreshes the URI.
 * Checking it runs the builder's conversion dialog, and on success builds a standard-scheme
 * replica-set copy of the connection from the parsed hosts. The callback writes the converted
 * connection and the checkbox state back into the dialog, then asks it to refresh the URI.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.model.ReplicaSetMemberDescription;
import app.utils.connman.model.ServerDescription;
import t3.utils.gui.dialogs.DialogUtils;

class ConvertSelectionListener extends SelectionAdapter
{
  final Connection2 connectionBuilder;
  final ExportUriDialog owner;

  ConvertSelectionListener(ExportUriDialog owner, Connection2 connectionBuilder)
  {
    this.owner = owner;
    this.connectionBuilder = connectionBuilder;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // When the box is cleared, no conversion runs and the dialog only rebuilds its URI.
    if (owner.convertButton.getSelection() == false) 
    {
      owner.updateUri();
      return;
    }

    connectionBuilder.convertWithDialog(owner.getShell(), (SeedlistResolver) owner.connection, result -> {
      // The checkbox mirrors the outcome, so an unconverted result unchecks it again.
      owner.convertButton.setSelection(result.isConverted());
      if (result.isConverted())
      {
        List<ReplicaSetMemberDescription> members = result.getParsedUri().getHosts();
        boolean rsless = Strings.isNullOrEmpty(result.getParsedUri().getReplicaSetName()),
                serverless = result.getParsedUri().isServerless(),
                membersless = members.isEmpty();
        
        // A serverless URI with no replica set name and no hosts has nothing to list as servers,
        // so the toggle is unchecked and disabled instead.
        if (serverless && rsless && membersless)
        {
          DialogUtils.showWarning(owner.getShell(), "Serverless Connection", "This URI is a serverless connection (load balanced) and cannot currently be converted into standard format.");
          owner.convertButton.setSelection(false);
          owner.convertButton.setEnabled(false);
        }
        else
        {
          // The copy starts from the builder, and only cluster kind, scheme and servers are
          // overridden; hosts a:1 and b:2 become two server entries in that order.
          owner.convertedConnection = new Connection2(connectionBuilder);
          owner.convertedConnection.setClusterKind(ClusterKind.REPLICA_SET);
          owner.convertedConnection.setScheme(ConnectionScheme.STANDARD);
          var addresses = new ArrayList<ServerDescription>();
          for (var f : members)
            addresses.add(new ServerDescription(f.getHost(), f.getPort()));
          var array = new ServerDescription[addresses.size()];
          owner.convertedConnection.setServers(addresses.toArray(array));
          owner.updateUri();
        }
      }
    });
  }
}
