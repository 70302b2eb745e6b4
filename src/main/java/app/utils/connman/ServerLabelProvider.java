/*
 * Builds the text for each entry in the connection dialog's server list from the server's address.
 * Sharded servers get a " (mongos)" suffix, and replica set members get their status message when
 * one is present.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

import app.utils.connman.model.ReplicaSetMemberDescription;
import app.utils.connman.model.ServerDescription;
import app.utils.connman.model.ShardedServerDescription;

class ServerLabelProvider extends LabelProvider {
	
	final ConnectionDialog panel;

	ServerLabelProvider(ConnectionDialog panel) {
		this.panel = panel;
	}
	
	@Override
	public String getText(Object element) {
		if (null != element && element instanceof ServerDescription) {
			StringBuilder sb= new StringBuilder(((ServerDescription) element).getAddress());
			if (element instanceof ShardedServerDescription) {
				sb.append(" (mongos)");
			} else if (element instanceof ReplicaSetMemberDescription) {
				String stst= ((ReplicaSetMemberDescription) element).getStatus().statusMessage;
				// An empty status adds nothing, while address "a:1" with message "x" gives "a:1 -
				// x".
				if (!stst.isEmpty()) {
					sb.append(" - ").append(stst);
				}
			}
			// Strip trims surrounding whitespace from the address and suffix together.
			return sb.toString().strip();
		}
		// Any other object is logged and shown as the placeholder; null is shown as the
		// placeholder without a log entry.
		if (null != element) {
			Logger.error("Expected DBServerDescription but received {0}", element.getClass());
		}
		return "<invalid entry>";
	}
	
}
