/*
 * Checks that each connection type's factory rebuilds a shared node from the XML a connection
 * writes, and where the rebuilt node's parent comes from. The first test takes the parent from the
 * metadata JSON, and the second takes it from the XML itself when the metadata has none. The third
 * shows that an unrecognised type string maps to UNKNOWN, whose factory yields null.
 */
package app.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import t3.sharing.AppContext;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * A shared connection is rebuilt from its stored XML by the factory of its type, in the folder
 * that the resource's metadata names.
 */
class ConnectionTypeTest {

	@Test
	void sharedMongoConnectionIsRebuiltInTheFolderOfItsMetadata() {
		Connection2 connection = new Connection2();
		connection.setName("prod");
		UUID folder = UUID.randomUUID();
		// The metadata carries only parentId, and the connection itself never had a parent set, so
		// the folder asserted below can only come from here.
		AppContext metadata = AppContext.parse("{\"parentId\":\"" + folder + "\"}");

		// The lower-case JSON string is resolved to the enum constant that the rebuilt node must
		// report.
		ConnectionType type = ConnectionType.fromJsonString("mongodb_connection");
		ResourceNode node = type.getConstructor().create(connection.toXml(), metadata);

		Connection2 rebuilt = assertInstanceOf(Connection2.class, node);
		assertEquals("prod", rebuilt.getName());
		assertEquals(connection.getId(), rebuilt.getId());
		assertEquals(folder, rebuilt.getParentId());
		assertEquals(ConnectionType.MONGODB_CONNECTION, rebuilt.getType2());
	}

	@Test
	void sharedSqlConnectionKeepsItsFolderWithoutParentInMetadata() {
		SqlConnectionInfo connection = new SqlConnectionInfo();
		connection.setName("orders");
		UUID folder = UUID.randomUUID();
		// The folder is set on the connection, not on the metadata, so the folder check passes
		// only if the XML keeps it.
		connection.setParentId(folder);

		// An empty AppContext has no parentId, and it must not clear the folder carried in the
		// XML.
		ResourceNode node = ConnectionType.SQL_CONNECTION.getConstructor().create(connection.toXml(), new AppContext());

		SqlConnectionInfo rebuilt = assertInstanceOf(SqlConnectionInfo.class, node);
		assertEquals("orders", rebuilt.getDisplayText());
		assertEquals(folder, rebuilt.getFolderId());
		assertEquals(ConnectionType.SQL_CONNECTION, rebuilt.getType2());
	}

	@Test
	void unknownTypeBuildsNothing() {
		ConnectionType type = ConnectionType.fromJsonString("no_such_type");

		assertEquals(ConnectionType.UNKNOWN, type);
		// Even with minimal XML and null metadata, the UNKNOWN factory has to answer with null
		// rather than throw.
		assertNull(type.getConstructor().create("<x/>", null));
	}
}
