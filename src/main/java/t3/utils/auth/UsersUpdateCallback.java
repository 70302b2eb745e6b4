/*
 * Passes the outcome of saving users to the caller: the accounts saved, and on failure also the
 * user in progress and the error.
 */
package t3.utils.auth;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

import app.utils.ResultCallback;
import t3.utils.permission.Account;
import t3.utils.tasks2.Task;

/**
 * Hands the users saved by UsersUpdateTask to the caller; on failure also the user it failed on.
 */
class UsersUpdateCallback extends Task {

    final AuthManager manager;
    final ArrayList accounts;
    final Map users;
    final ResultCallback onFailed;
    final Account[] userEventSource;
    final Consumer onSuccess;

    UsersUpdateCallback(AuthManager manager, ArrayList accounts, Map users, ResultCallback onFailed, Account[] userEventSource, Consumer onSuccess) {
        this.manager = manager;
        this.accounts = accounts;
        this.users = users;
        this.onFailed = onFailed;
        this.userEventSource = userEventSource;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        if (hasError()) {
            // On failure, accounts lists only the users saved before the error, and
            // userEventSource[0] holds the user being saved, as the update task writes them; the
            // users map is not passed on.
            onFailed.accept(accounts, userEventSource[0], getError());
        } else {
            onSuccess.accept(accounts);
        }
    }
}
