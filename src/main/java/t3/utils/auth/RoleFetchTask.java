package t3.utils.auth;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.OpenConnection;
import t3.utils.permission.Account;
import t3.utils.permission.Role;
import t3.utils.tasks2.Operation;

/**
 * Loads the grantees of one role (the users of its database that have it, or with refresh those
 * of every database) for AuthManager.fetchRoleAsync.
 */
class RoleFetchTask extends Operation {

    final AuthManager manager;
    final boolean refresh;
    final OpenConnection connection;
    final Role role;
    final ArrayList grantees;

    RoleFetchTask(AuthManager manager, boolean refresh, OpenConnection connection, Role role, ArrayList grantees) {
        this.manager = manager;
        this.refresh = refresh;
        this.connection = connection;
        this.role = role;
        this.grantees = grantees;
    }

    @Override
    public void execute() {
        for (String database : refresh ? connection.getDatabaseNames() : List.of(role.getDatabase())) {
            for (Object o : manager.listUsers(connection, database)) {
                Account account = (Account) o;
                if (account.hasRole(role)) {
                    grantees.add(account);
                }
            }
        }
    }
}
