package t3.utils.auth;

import java.util.ArrayList;

import app.utils.connman.Connection3;
import t3.utils.permission.Account;
import t3.utils.permission.Role;
import t3.utils.tasks2.Operation;

/**
 * Loads the grantees of one role (the users of its database that have it) for
 * AuthManager.fetchRoleAsync.
 */
class RoleFetchTask extends Operation {

    final AuthManager manager;
    final Connection3 connection;
    final Role role;
    final ArrayList grantees;

    RoleFetchTask(AuthManager manager, Connection3 connection, Role role, ArrayList grantees) {
        this.manager = manager;
        this.connection = connection;
        this.role = role;
        this.grantees = grantees;
    }

    @Override
    public void execute() {
        for (Object o : manager.listUsers(connection, role.getDatabase())) {
            Account account = (Account) o;
            if (account.hasRole(role)) {
                grantees.add(account);
            }
        }
    }
}
