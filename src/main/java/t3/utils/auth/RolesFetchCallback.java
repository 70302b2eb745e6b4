/*
 * Delivers the roles list filled by the fetch, or the error, to the caller's callbacks.
 */
package t3.utils.auth;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.permission.Role;
import t3.utils.tasks2.Task;

/**
 * Hands the loaded roles of RolesFetchTask to the caller, or the failure.
 */
class RolesFetchCallback extends Task {

    final AuthManager manager;
    final Function<List<Role>, Void> onSuccess;
    final Consumer<Throwable> onFailed;
    final ArrayList roles;

    RolesFetchCallback(AuthManager manager, Function<List<Role>, Void> onSuccess, Consumer<Throwable> onFailed, ArrayList roles) {
        this.manager = manager;
        this.onSuccess = onSuccess;
        this.onFailed = onFailed;
        this.roles = roles;
    }

    @Override
    public void run() {
        if (hasError()) {
            onFailed.accept(getError());
        } else {
            // onSuccess is a Guava Function returning Void, so its result is ignored; it receives
            // the same list object, not a copy.
            onSuccess.apply(roles);
        }
    }
}
