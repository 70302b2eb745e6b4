/*
 * Passes the outcome of adding role members to the caller: the users saved, and on failure also
 * the user in progress and the error.
 */
package t3.utils.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.utils.ResultCallback;
import t3.utils.permission.Account;
import t3.utils.permission.Role;
import t3.utils.tasks2.Task;

/**
 * Hands the users saved by RoleMembersUpdateTask to the caller; on failure also the user it failed on.
 */
class RoleMembersUpdateCallback extends Task {

    final AuthManager manager;
    final ArrayList accounts;
    final List<Role> deletedRoles;
    final ResultCallback onFailed;
    final Account[] userEventSource;
    final Consumer onSuccess;

    RoleMembersUpdateCallback(AuthManager manager, ArrayList accounts, List<Role> deletedRoles, ResultCallback onFailed, Account[] userEventSource, Consumer onSuccess) {
        this.manager = manager;
        this.accounts = accounts;
        this.deletedRoles = deletedRoles;
        this.onFailed = onFailed;
        this.userEventSource = userEventSource;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        if (hasError()) {
            // On failure, accounts lists only the users saved before the error, and
            // userEventSource[0] holds the user whose save failed, as written by the update task.
            onFailed.accept(accounts, userEventSource[0], getError());
        } else {
            onSuccess.accept(accounts);
        }
    }
}
