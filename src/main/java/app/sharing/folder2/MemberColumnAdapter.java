/*
 * Adapts resource nodes for the unique-name helper. Names are read and written on the node itself.
 * The group key is the node's parent id as a string, or NULL_KEY for a node with no parent.
 */
package app.sharing.folder2;

import java.util.UUID;

import app.sharing.ResourceNode;
import app.utils.UniqueNameAdapter;

class MemberColumnAdapter extends UniqueNameAdapter
{
	protected String getMemberUuid(ResourceNode m) {
		UUID usersFolderId = m.getParentId();
		return (usersFolderId == null) ? NULL_KEY : usersFolderId.toString();
	}

	protected String getMemberName(ResourceNode m) {
		return m.getName();
	}

	protected void setMemberName(ResourceNode m, String name) {
		m.setName(name);
	}

	@Override
	protected void setName(Object obj, String name) {
		setMemberName((ResourceNode) obj, name);
	}

	@Override
	protected String getName(Object obj) {
		return getMemberName((ResourceNode) obj);
	}

	@Override
	protected String getGroupKey(Object obj) {
		return getMemberUuid((ResourceNode) obj);
	}
}
