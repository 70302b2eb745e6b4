/*
 * Passes the outcome of a role drop to the caller: the list of roles dropped, and on failure also
 * the role in progress and the error.
 */
package t3.utils.auth;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.utils.ResultCallback;
import t3.utils.permission.Role;
import t3.utils.tasks2.Task;

/**
 * Hands the roles dropped by RoleDropTask to the caller; on failure also the role it failed on.
 */
class RoleDropCallback extends Task {

    final AuthManager manager;
    final ResultCallback errorCallback;
    final ArrayList dropped;
    final Role[] roleEventSource;
    final Consumer successCallback;

    RoleDropCallback(AuthManager manager, ResultCallback errorCallback, ArrayList dropped, Role[] roleEventSource, Consumer successCallback) {
        this.manager = manager;
        this.errorCallback = errorCallback;
        this.dropped = dropped;
        this.roleEventSource = roleEventSource;
        this.successCallback = successCallback;
    }

    @Override
    public void run() {
        if (hasError()) {
            // roleEventSource[0] names the role the drop failed on only when this is the array the
            // drop task wrote, and only after that task has finished.
            errorCallback.accept(dropped, roleEventSource[0], getError());
        } else {
            successCallback.accept(dropped);
        }
    }
}
