/*
 * Keeps a list of accounts and answers queries over it: lookup by name, filtering by held role,
 * and a role-name-to-databases index built from every account's roles.
 */
package t3.utils.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds the user accounts together with their roles.
 */
public class SecurityData {

	public SecurityData() {
	}

	public void assignFrom(SecurityData source) {
		// The list is shared, not copied: changes through either object show in both.
		accounts = source.accounts;
	}

	public void addAccount(Account account) {
		accounts.add(account);
	}

	public List getAccounts() {
		return accounts;
	}

	public List filterByRole(Role role) {
		// No role or an empty name returns the live account list itself rather than a filtered
		// copy.
		if ((role == null) || (role.getName().isEmpty()))
			return accounts;
		else {
			ArrayList result = new ArrayList();

			for (Object au : accounts) {
				Account a = (Account) au;
				if (a.findRole(role.getName(), role.getDatabase()) != null)
					result.add(a);
			}

			return result;
		}
	}

	public Account findAccount(String name) {
		for (Object a : accounts)
			if (Objects.equals(((Account) a).getName(), name))
				return (Account) a;

		return null;
	}

	public List filterByRoleName(String roleName) {
		// An empty database makes Account.findRole compare names only, so accounts holding the
		// role in any database pass.
		return filterByRole(new Role(roleName, ""));
	}

	public boolean removeAccount(Account u) {
		// Account does not override equals, so this removes that same instance only.
		return accounts.remove(u);
	}

	/** Maps each role name to the sorted set of databases it is defined in */
	public SortedMap getRoleDatabases() {
		SortedMap result = new TreeMap();

		for (Object au : accounts) {
			Account a = (Account) au;

			for (Object rl : a.getRoles()) {
				Role r = (Role) rl;
				SortedSet sub = (SortedSet) result.get(r.getName());
				if (sub == null) {
					sub = new TreeSet();
					result.put(r.getName(), sub);
				}
				sub.add(r.getDatabase());
			}
		}
		return result;
	}

	/**
	 * Accounts of the data security.
	 */
	protected List accounts = new java.util.ArrayList();
}
