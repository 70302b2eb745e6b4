/*
 * Creates the account in the named database through AuthManager.createUser.
 */
package t3.utils.auth;

import app.utils.connman.OpenConnection;
import t3.utils.permission.Account;
import t3.utils.tasks2.Operation;

/**
 * Creates a user for AuthManager.createUserAsync.
 */
class UserCreateTask extends Operation {

    final AuthManager manager;
    final OpenConnection connection;
    final String databaseName;
    final Account account;

    UserCreateTask(AuthManager manager, OpenConnection connection, String databaseName, Account account) {
        this.manager = manager;
        this.connection = connection;
        this.databaseName = databaseName;
        this.account = account;
    }

    @Override
    public void execute() {
        // Nothing is caught here: whatever createUser throws leaves execute unchanged.
        manager.createUser(connection, databaseName, account);
    }
}
