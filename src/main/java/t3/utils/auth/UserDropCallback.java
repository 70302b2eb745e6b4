/*
 * Passes the outcome of a user drop to the caller: the accounts dropped, and on failure also the
 * user in progress and the error.
 */
package t3.utils.auth;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.utils.ResultCallback;
import t3.utils.permission.Account;
import t3.utils.tasks2.Task;

/**
 * Hands the users dropped by UserDropTask to the caller; on failure also the user it failed on.
 */
class UserDropCallback extends Task {

    final AuthManager manager;
    final ResultCallback onFailed;
    final ArrayList accounts;
    final Account[] userEventSource;
    final Consumer onSuccess;

    UserDropCallback(AuthManager manager, ResultCallback onFailed, ArrayList accounts, Account[] userEventSource, Consumer onSuccess) {
        this.manager = manager;
        this.onFailed = onFailed;
        this.accounts = accounts;
        this.userEventSource = userEventSource;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        if (hasError()) {
            // On failure, accounts lists only the users dropped before the error, and
            // userEventSource[0] holds the user being dropped, as written by the drop task.
            onFailed.accept(accounts, userEventSource[0], getError());
        } else {
            onSuccess.accept(accounts);
        }
    }
}
