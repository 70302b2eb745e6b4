/*
 * Saves two SQL connections through the connection manager, then refreshes the SQL section of a
 * fresh root node. It checks the section's label count, its child count and that each child is an
 * asynchronous result node.
 */
package app.query.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.SqlConnectionManager;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * The personal scope of the sharing tree lists the user's saved SQL connections, one node each.
 */
class ActivityNodeTest {

	@Test
	void personalScopeListsTheSavedSqlConnections(@TempDir Path dataDir) {
		// The data directory property is set to an empty temporary directory before any save. It
		// is cleared in finally so later tests in the same JVM do not inherit it.
		System.setProperty("app.dataDir", dataDir.toString());
		try {
			for (String name : new String[] { "orders", "billing" }) {
				SqlConnectionInfo connection = new SqlConnectionInfo();
				connection.setName(name);
				SqlConnectionManager.getInstance().save(connection);
			}

			ActivityNode section = new RootNode(null).getSqlSection();
			section.refresh();

			// The section's name carries the number of its children, here the two saves above.
			assertEquals("My SQL connections (2)", section.getName());
			assertEquals(2, section.getChildren().size());
			assertTrue(section.getChildren().stream().allMatch(AsyncResultNode.class::isInstance));
		} finally {
			System.clearProperty("app.dataDir");
		}
	}
}
