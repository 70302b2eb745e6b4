package t3.utils.auth;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.Connection3;
import t3.utils.permission.Account;
import t3.utils.permission.Role;
import t3.utils.tasks2.Operation;

/**
 * Takes deleted roles away from the users that have them, for AuthManager.updateRoleMembersAsync.
 * The user being saved is kept in userEventSource, the saved users in accounts.
 */
class AggregationBuilder extends Operation {

    final AuthManager manager;
    final List users;
    final Connection3 connection;
    final Account[] userEventSource;
    final List<Role> deletedRoles;
    final ArrayList accounts;

    AggregationBuilder(AuthManager manager, List users, Connection3 connection, Account[] userEventSource, List<Role> deletedRoles, ArrayList accounts) {
        this.manager = manager;
        this.users = users;
        this.connection = connection;
        this.userEventSource = userEventSource;
        this.deletedRoles = deletedRoles;
        this.accounts = accounts;
    }

    @Override
    public void execute() {
        for (Object o : users) {
            Account user = (Account) o;
            List<Role> held = new ArrayList<>();
            for (Role role : deletedRoles) {
                if (user.hasRole(role)) {
                    held.add(role);
                }
            }
            if (held.isEmpty()) {
                continue;
            }
            userEventSource[0] = user;
            user.removeRoles(held);
            manager.updateUser(connection, user.getDatabase(), user);
            accounts.add(user);
        }
    }
}
