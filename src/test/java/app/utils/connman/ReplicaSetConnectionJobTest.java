package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionManager.ConnectionStore;

/**
 * A replica set connection made in the connection dialog from a connection string: its members,
 * set name, TLS, read preference and tags are kept by the connection that the dialog builds, and
 * its connection string (To URI) names them again.
 */
class ReplicaSetConnectionJobTest {

	@Test
	void membersTlsReadPreferenceAndTagsAreKeptAndExportedAgain() throws Exception {
		System.setProperty("app.dataDir", Files.createTempDirectory("replica").toString());
		Shell shell = new Shell(Display.getDefault());
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		try {
			ConnectionDialog dialog = new ConnectionDialog(shell, store);
			dialog.setBlockOnOpen(false);
			dialog.setFolderNames(store.getFolders());
			dialog.loadConnection(new Connection2());
			Connection2[] built = new Connection2[1];
			dialog.setOkValidator(() -> {
				built[0] = dialog.buildConnection();
				return true;
			});
			dialog.open();
			assertTrue(dialog.importUri("mongodb://one.example:27017,two.example:27018/?replicaSet=rs0&tls=true"
					+ "&readPreference=secondary&readPreferenceTags=dc:east", false));
			dialog.okPressed();
			assertEquals(Window.OK, dialog.getReturnCode());

			Connection2 connection = built[0];
			assertEquals(ClusterKind.REPLICA_SET, connection.getClusterKind());
			assertEquals(2, connection.getServers().size());
			assertEquals("rs0", connection.getReplicaSetName());
			assertTrue(connection.isSsl());
			assertEquals(ReadPreferenceMode.SECONDARY, connection.getReadPreferenceMode());
			assertEquals(1, connection.getTagSets().size());

			String uri = new LocalConnectionManager(store).toUri(connection, true, false, false, false);
			assertTrue(uri.startsWith("mongodb://one.example:27017,two.example:27018/"), uri);
			assertTrue(uri.contains("replicaSet=rs0") && uri.contains("readPreference=secondary")
					&& uri.contains("readPreferenceTags=dc:east"), uri);
		} finally {
			shell.dispose();
		}
	}
}
