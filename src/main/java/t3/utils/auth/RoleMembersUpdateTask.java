package t3.utils.auth;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.OpenConnection;
import t3.utils.permission.Account;
import t3.utils.permission.Role;
import t3.utils.tasks2.Operation;

/**
 * Grants the roles to the users that lack them, for AuthManager.updateRoleMembersAsync (the
 * grantees added in the role dialog). The user being saved is kept in userEventSource, the saved
 * users in accounts.
 */
class RoleMembersUpdateTask extends Operation {

    final AuthManager manager;
    final List users;
    final OpenConnection connection;
    final Account[] userEventSource;
    final List<Role> roles;
    final ArrayList accounts;

    RoleMembersUpdateTask(AuthManager manager, List users, OpenConnection connection, Account[] userEventSource, List<Role> roles, ArrayList accounts) {
        this.manager = manager;
        this.users = users;
        this.connection = connection;
        this.userEventSource = userEventSource;
        this.roles = roles;
        this.accounts = accounts;
    }

    @Override
    public void execute() {
        for (Object o : users) {
            Account user = (Account) o;
            List<Role> missing = new ArrayList<>();
            for (Role role : roles) {
                if (!user.hasRole(role)) {
                    missing.add(role);
                }
            }
            if (missing.isEmpty()) {
                continue;
            }
            userEventSource[0] = user;
            user.addRoles(missing);
            manager.updateUser(connection, user.getDatabase(), user);
            accounts.add(user);
        }
    }
}
