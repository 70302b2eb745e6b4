/*
 * Fills an AccountSet with a database's users and their roles through
 * AuthManager.loadUsersWithRoles.
 */
package t3.utils.auth;

import app.utils.connman.OpenConnection;
import t3.utils.auth.permission.AccountSet;
import t3.utils.tasks2.Operation;

/**
 * Loads the users of a database with their roles for AuthManager.fetchUsersAsync.
 */
class UsersFetchTask extends Operation {

    final AuthManager manager;
    final OpenConnection connection;
    final String databaseName;
    final AccountSet accountSet;

    UsersFetchTask(AuthManager manager, OpenConnection connection, String databaseName, AccountSet accountSet) {
        this.manager = manager;
        this.connection = connection;
        this.databaseName = databaseName;
        this.accountSet = accountSet;
    }

    @Override
    public void execute() {
        // The result goes into the caller's AccountSet rather than being returned, since execute
        // returns nothing; AccountSet's methods are synchronized.
        manager.loadUsersWithRoles(connection, databaseName, accountSet);
    }
}
