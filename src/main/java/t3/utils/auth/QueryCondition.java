package t3.utils.auth;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.permission.Role;
import t3.utils.tasks2.Task;

/**
 * Hands the role loaded by RoleFetchTask to the caller (null when it no longer exists), or the
 * failure.
 */
class QueryCondition extends Task {

    final AuthManager manager;
    final BiConsumer<Role, Exception> onFailure;
    final ArrayList roles;
    final Consumer onSuccess;

    QueryCondition(AuthManager manager, BiConsumer<Role, Exception> onFailure, ArrayList roles, Consumer onSuccess) {
        this.manager = manager;
        this.onFailure = onFailure;
        this.roles = roles;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        Role role = roles.isEmpty() ? null : (Role) roles.get(0);
        if (hasError()) {
            onFailure.accept(role, asException(getError()));
        } else {
            onSuccess.accept(role);
        }
    }

    private static Exception asException(Throwable t) {
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }
}
