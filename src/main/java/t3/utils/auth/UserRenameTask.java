package t3.utils.auth;

import app.utils.connman.OpenConnection;
import t3.utils.permission.Account;
import t3.utils.tasks2.Operation;

/**
 * Saves a user for AuthManager.renameUserAsync. MongoDB cannot rename users, so a new name creates
 * the user again under the new name and then drops the old user.
 */
class UserRenameTask extends Operation {

    final AuthManager manager;
    final OpenConnection connection;
    final String databaseName;
    final Account account;
    final String oldName;

    UserRenameTask(AuthManager manager, OpenConnection connection, String databaseName, Account account, String oldName) {
        this.manager = manager;
        this.connection = connection;
        this.databaseName = databaseName;
        this.account = account;
        this.oldName = oldName;
    }

    @Override
    public void execute() {
        if (account.getName().equals(oldName)) {
            manager.updateUser(connection, databaseName, account);
        } else {
            manager.createUser(connection, databaseName, account);
            manager.dropUserOnDatabase(connection.getDatabase(databaseName), oldName);
        }
    }
}
