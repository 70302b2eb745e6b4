/*
 * Drops each listed user by name from one database, recording its progress in two holders the
 * caller owns.
 */
package t3.utils.auth;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.OpenConnection;
import t3.utils.permission.Account;
import t3.utils.tasks2.Operation;

/**
 * Drops users for AuthManager.dropUsersAsync. The user being dropped is kept in userEventSource,
 * the dropped users in accounts.
 */
class UserDropTask extends Operation {

    final AuthManager manager;
    final OpenConnection connection;
    final String databaseName;
    final List users;
    final Account[] userEventSource;
    final ArrayList accounts;

    UserDropTask(AuthManager manager, OpenConnection connection, String databaseName, List users, Account[] userEventSource, ArrayList accounts) {
        this.manager = manager;
        this.connection = connection;
        this.databaseName = databaseName;
        this.users = users;
        this.userEventSource = userEventSource;
        this.accounts = accounts;
    }

    @Override
    public void execute() {
        for (Object o : users) {
            Account user = (Account) o;
            userEventSource[0] = user;
            // Every user is dropped from databaseName, whatever its own database is. The slot is
            // set first and the user is added after, so with users [a, b, c] and b failing,
            // accounts is [a], the slot holds b, and c is never tried.
            manager.dropUserOnDatabase(connection.getDatabase(databaseName), user.getName());
            accounts.add(user);
        }
    }
}
