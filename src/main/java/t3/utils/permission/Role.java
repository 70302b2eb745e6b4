package t3.utils.permission;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * A database role with its privileges, resources and sub-roles.
 */
public class Role implements Cloneable {

	public Role() {
		this("", "");
	}

	public Role(String name, String database) {
		this.name = name;
		this.database = database;
	}

	// Attributes
	/**
	 * Name of the role
	 */
	private String name;

	/**
	 * Name of the database in which the role is defined
	 */
	private String database;

	/**
	 * Type of the role
	 */
	private RoleType type = RoleType.UNKNOWN;

	/**
	 * Privileges granted to this role
	 */
	private List privileges = new java.util.ArrayList();

	private List resources = new java.util.ArrayList();

	/**
	 * List with other roles of this role
	 */
	private List subRoles = new ArrayList(0);

	private List inheritedRoles = new ArrayList(0);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public RoleType getType() {
		return type;
	}
	public void setType(RoleType type)
	{
		this.type = type;
	}

	public Role copy() {
		Role copy = new Role();
		copyTo(copy);
		return copy;
	}

	/** Deep copy of the role */
	public void copyTo(Role source) {
		// Writes this role's fields into the given role (named source). Privileges and resources
		// receive cloned grants, and sub-roles and inherited roles are copied recursively, so
		// nothing mutable is shared.
		try {
			source.name = this.name;
			source.database = this.database;
			source.type = this.type;

			source.privileges = new ArrayList(this.privileges.size());
			for (Object p : privileges)
				source.privileges.add(((PrivilegeGrant) p).clone());

			source.resources = new ArrayList(this.resources.size());
			for (Object p : resources)
				source.resources.add(((PrivilegeGrant) p).clone());

			source.inheritedRoles = new ArrayList(this.inheritedRoles.size());
			for (Object r : this.inheritedRoles)
				source.inheritedRoles.add(((Role) r).copy());

			source.subRoles = new ArrayList(this.subRoles.size());
			for (Object r : this.subRoles)
				source.subRoles.add(((Role) r).copy());
		} catch (CloneNotSupportedException ex) {
		}
	}

	public List getPrivileges() {
		return privileges;
	}

	public void setResources(List resources) {
		this.resources = resources;
	}

	public List<Role> getSubRoles() {
		return subRoles;
	}

	/** adds the role to the sub-role, if not added */
	public void addSubRoles(List roles) {
		// Roles are matched by name and database, so roles already present, or repeated in the
		// list, are skipped. The given objects are added, not copied.
		for (Object role : roles) {
			Role r = (Role) role;
			if (!this.hasSubRole(r)) {
				subRoles.add(r);
			}
		}
	}

	/**
	 * Entfernt die Listenelemente aus der "SubRole"-List, wenn sie darin enthalten sind.
	 */
	public void removeSubRoles(List roles) {
		for (Object role : roles) {
			// Removes at most one matching sub-role per given role. The break right after remove
			// stops the loop before the stale bound l can pass the shrunken list.
			int l = subRoles.size();
			Role r = (Role) role;
			for (int i = 0; i < l; i++) {
				Role sr = (Role) subRoles.get(i);
				if (sr.matches(r)) {
					subRoles.remove(i);
					break;
				}
			}
		}
	}

	/** determines whether the given role already exists in the sub role */
	public boolean hasSubRole(Role role) {
		for (Object subRole : this.subRoles)
			if (((Role) subRole).matches(role))
				return true;
		return false;
	}

	public List getInheritedRoles() {
		return inheritedRoles;
	}

	public List getResources() {
		return resources;
	}

	public boolean matches(Role o) {
		if (o == null)
			return false;

		// Only name and database count; type, privileges and sub-roles are ignored. A null name or
		// database on this role throws.
		return this.name.equals(o.name) && this.database.equals(o.database);
	}

	public Image getRoleIcon() {
		// USER roles get their own icon; every other type shares the default role icon.
		switch (this.type) {
		case USER:
			return ImageRegistry.getImage(IconName.RoleCustom);

		case BUILTIN:
			return ImageRegistry.getImage(IconName.Role);

		case UNKNOWN:
			return ImageRegistry.getImage(IconName.Role);

		default:
			return ImageRegistry.getImage(IconName.Role);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns a deep copy via copy(), which never throws.
		return copy();
	}
}
