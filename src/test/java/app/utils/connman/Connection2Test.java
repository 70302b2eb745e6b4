/*
 * Checks Connection2 behaviour that the folder tree and editor rely on: the parent chain found
 * through a lookup of saved folders, copies that hold their own colour, and invalidity once the
 * server has an empty host.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.utils.connman.model.ServerDescription;

/**
 * The place of a saved connection in the folder tree, its colour and whether it names a server.
 */
class Connection2Test {

	@Test
	void parentsRunFromTheOutermostFolderToTheConnection() {
		Connection2 outer = new Connection2();
		Connection2 inner = new Connection2();
		inner.setParentId(outer.getId());
		Connection2 connection = new Connection2();
		connection.setParentId(inner.getId());
		// The lookup holds only the two folders; the connection itself is not in it, yet it is
		// expected last in the chain.
		Map<UUID, ConnectionInfoBase> saved = Map.of(outer.getId(), outer, inner.getId(), inner);

		assertEquals(List.of(outer, inner, connection), connection.getParents(saved::get));
	}

	@Test
	void copyKeepsTheColourWithoutSharingIt() {
		Connection2 original = new Connection2();
		original.getColor().setValue("#1a2b3c");
		Connection2 copy = new Connection2(original);
		// Changing the copy's colour must leave the original's as it was, so the copy is expected
		// to hold its own colour object.
		copy.getColor().setValue("#ffffff");

		assertEquals("#1a2b3c", original.getColor().getValue());
		assertEquals("#ffffff", copy.getColor().getValue());
	}

	@Test
	void connectionWithoutServerIsInvalid() {
		Connection2 connection = new Connection2();
		// A fresh connection with no server set counts as valid; setting an empty host makes it
		// invalid.
		assertFalse(connection.isInvalid());
		connection.setStandaloneServer(new ServerDescription("", 27017));
		assertTrue(connection.isInvalid());
	}
}
