package app.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * A saved connection is a shared resource of its own: the metadata of its holder names the
 * connection's id and folder, as the sharing tree groups resources by them.
 */
class ResourceNodeTest {

	@Test
	void holderMetadataNamesTheConnectionsIdAndFolder() {
		Connection2 connection = new Connection2();
		UUID folder = UUID.randomUUID();
		connection.setParentId(folder);

		assertSame(connection, connection.getHolder().getNode());
		assertEquals(connection.getId().toString(), connection.getHolder().getMetadata().getId());
		assertEquals(folder.toString(), connection.getHolder().getMetadata().getParentId());
		assertEquals(ConnectionType.MONGODB_CONNECTION, connection.getHolder().getResourceType());
	}

	@Test
	void sqlConnectionCopyKeepsIdAndFolder() {
		SqlConnectionInfo connection = new SqlConnectionInfo();
		connection.setName("orders");
		connection.setFolderId(UUID.randomUUID());

		ResourceNode copy = connection.copy();

		assertEquals(connection.getId(), copy.getId());
		assertEquals(connection.getFolderId(), copy.getParentId());
		assertEquals("orders", copy.getName());
	}
}
