package t3.utils.permission;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import app.utils.document.RootNode;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * A user account with its roles, groups and description.
 */
public class Account {

	public Account() {
		this("", "");
	}

	public Account(String name) {
		this(name, "");
	}

	public Account(String name, String database) {
		this.name = name;
		this.database = database;
	}

	/**
	 * User name
	 */
	private String name;

	/**
	 * Roles assigned to the account
	 */
	private List roles = new java.util.ArrayList();

	public String getName() {
		// Never returns null, although the field itself may be null.
		return (name == null) ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getRoles() {
		return roles;
	}

	public void setRoles(List roles) {
		// Copies the list, so later changes to the caller's list do not reach this account. The
		// Role objects are shared.
		this.roles = new java.util.ArrayList(roles);
	}

	/** adds the Role to the Role list, if not added */
	public void addRole(Role r) {
		if (!hasRole(r))
			roles.add(r);
	}

	/** Adds copies of the items of a role list to the user, if not added */
	public void addRoles(List roles) {
		// Unlike addRole, this stores copies. A role already present, matched by name and
		// database, is skipped.
		for (Object role1 : roles) {
			Role role = (Role) role1;
			if (!this.hasRole(role)) {
				Role c = role.copy();
				this.roles.add(c);
			}
		}
	}

	/**
	 * determined whether the specified role is a member of the Role list of the user
	 * (Comparison of the role-description Strings)
	 */
	public boolean hasRole(Role r) {
		for (Object role : roles) {
			Role r1 = (Role) role;
			if (r1.matches(r))
				return true;
		}
		return false;
	}

	public void removeRole(Role r) {
		int l = this.roles.size();
		// Removes only the first match. Returning right after remove keeps the loop from reading
		// past the shrunken list.
		for (int i = 0; i < l; i++) {
			if (((Role) this.roles.get(i)).matches(r)) {
				this.roles.remove(i);
				return;
			}
		}
	}

	public void removeRoles(List lst) {
		for (Object role1 : lst) {
			Role role = (Role) role1;
			this.removeRole(role);
		}
	}

	public Role findRole(String roleName, String database) {
		for (Object role : roles) {
			Role r = (Role) role;
			boolean found = r.getName().equals(roleName);
			// An empty database matches the name in any database and returns the first hit. A null
			// database throws.
			if (!database.isEmpty()) {
				found &= r.getDatabase().equals(database);
			}
			if (found) {
				return r;
			}
		}
		return null;
	}

	private String database;

	/**
	 * Groups of which user is a member.
	 */
	private List groups = new java.util.ArrayList();

	public List getGroups() {
		return this.groups;
	}

	public void setGroups(List groups) {
		this.groups = new java.util.ArrayList(groups);
	}

	public void addGroup(Role g) {
		this.groups.add(g);
	}

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private RootNode document = new RootNode();

	public RootNode getDocument() {
		return document;
	}

	public void setDocument(RootNode document) {
		this.document = document;
	}

	/**
	 * Roles and groups are replaced by deep copies, but the document object is shared with rhs,
	 * not copied.
	 */
	public void copyFrom(Account rhs) {
		// attributes
		database = rhs.database;
		name = rhs.name;
		description = rhs.description;

		// roles
		this.roles.clear();
		for (Object role : rhs.getRoles()) {
			Role r = (Role) role;
			Role copy = r.copy();
			this.roles.add(copy);
		}
		// groups
		this.groups.clear();
		for (Object group : rhs.getGroups()) {
			Role g = (Role) group;
			Role copy = g.copy();
			this.groups.add(copy);
		}

		// document
		document = rhs.document;
	}

	/** deep copy of the user account */
	public Account copy() {
		Account copy = new Account();
		copy.copyFrom(this);
		return copy;
	}

	public String getDatabase() {
		return database;
	}

	/** Adds all databases (names) to the given list, which are used in the group resource */
	public void collectDatabases(List databases) {
		// Reads only the resources of groups, not of roles. Null or empty database names and names
		// already in the list are skipped.
		int count = groups.size();
		for (int ixg = 0; ixg < count; ixg++) {
			Role g = (Role) groups.get(ixg);
			for (Object res : g.getResources()) {
				PrivilegeGrant grant = (PrivilegeGrant) res;
				String dn = grant.getResource().getDatabase();
				if ((!Strings.isNullOrEmpty(dn)) && (!databases.contains(dn)))
					databases.add(dn);
			}
		}
	}

	public boolean hasResource(String database, String collection) {
		int count = groups.size();
		for (int ixg = 0; ixg < count; ixg++) {
			Role g = (Role) groups.get(ixg);
			for (Object res : g.getResources()) {
				PrivilegeGrant grant = (PrivilegeGrant) res;
				ResourceId rid = grant.getResource();
				// Both names must match exactly, so an empty collection matches only grants whose
				// collection is empty.
				if (rid.getDatabase().equals(database) && rid.getCollection().equals(collection))
					return true;
			}
		}
		return false;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	/** checks whether the user has the same name and is from the same database */
	public boolean sameAs(Account account) {
		// Both name and database must be equal. A null name or database on this account throws.
		return this.name.equals(account.name) && this.database.equals(account.database);
	}

	public static Image getIcon() {
		return ImageRegistry.getImage(IconName.UserColor);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns a deep copy via copy(), which never throws.
		return copy();
	}
}
