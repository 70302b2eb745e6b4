/*
 * Shares a task folder through the TASK type's factory and reads it back with the context's
 * parentId as its parent. It also checks that task XML whose type names no known task is read as
 * null instead of failing.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.sharing.ConnectionType;
import app.sharing.ResourceNode;
import app.utils.XStreamSerializer;
import t3.sharing.AppContext;

/**
 * A saved task shared as a node of the sharing tree: its XML read back through the TASK type's
 * factory.
 */
class AbstractTaskSharingTest {

	@Test
	void sharedTaskIsReadBackUnderTheContextsParent() {
		TaskFolder folder = new TaskFolder("Nightly");
		UUID parent = UUID.randomUUID();
		// The parent is random, so a matching parent on the read node can only come from this
		// context.
		AppContext context = AppContext.parse("{\"parentId\":\"" + parent + "\"}");

		ResourceNode node = ConnectionType.TASK.getConstructor().create(folder.toXml(), context);

		TaskFolder read = assertInstanceOf(TaskFolder.class, node);
		assertEquals(folder.getId(), read.getId());
		assertEquals("Nightly", read.getDisplayText());
		assertEquals(parent, read.getParentId());
		assertEquals(ConnectionType.TASK, read.getType2());
	}

	@Test
	void taskOfAnUnknownTypeIsNotRead() {
		java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
		map.put("type", "no-such-task");
		map.put("name", "Old");
		// The map carries a type and a name like a saved task, but the type matches no task, and
		// AbstractTask.fromXml must return null for it.
		String xml = XStreamSerializer.newXStream().toXML(map);

		assertNull(AbstractTask.fromXml(xml, null));
	}
}
