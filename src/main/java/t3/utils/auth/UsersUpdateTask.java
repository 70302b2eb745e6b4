package t3.utils.auth;

import java.util.ArrayList;
import java.util.Map;

import app.utils.connman.OpenConnection;
import t3.utils.permission.Account;
import t3.utils.tasks2.Operation;

/**
 * Saves users under their old names (the map's keys) for AuthManager.updateUsersFromMapAsync; a
 * changed name drops the old user and creates the user again. The user being saved is kept in
 * userEventSource, the saved users in accounts.
 */
class UsersUpdateTask extends Operation {

    final AuthManager manager;
    final Map users;
    final OpenConnection connection;
    final Account[] userEventSource;
    final ArrayList accounts;

    UsersUpdateTask(AuthManager manager, Map users, OpenConnection connection, Account[] userEventSource, ArrayList accounts) {
        this.manager = manager;
        this.users = users;
        this.connection = connection;
        this.userEventSource = userEventSource;
        this.accounts = accounts;
    }

    @Override
    public void execute() {
        for (Object o : users.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String oldName = (String) entry.getKey();
            Account user = (Account) entry.getValue();
            userEventSource[0] = user;
            if (user.getName().equals(oldName)) {
                manager.updateUser(connection, user.getDatabase(), user);
            } else {
                manager.dropUserOnDatabase(connection.getDatabase(user.getDatabase()), oldName);
                manager.createUser(connection, user.getDatabase(), user);
            }
            accounts.add(user);
        }
    }
}
