/*
 * Reports a role creation to one of two caller callbacks, choosing by whether the task reports an
 * error.
 */
package t3.utils.auth;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.permission.Role;
import t3.utils.tasks2.Task;

/**
 * Tells the caller that RoleCreateTask created the role, or why it could not.
 */
class RoleCreateCallback extends Task {

    final AuthManager manager;
    final BiConsumer<Role, Exception> onError;
    final Role role;
    final Consumer onSuccess;

    RoleCreateCallback(AuthManager manager, BiConsumer<Role, Exception> onError, Role role, Consumer onSuccess) {
        this.manager = manager;
        this.onError = onError;
        this.role = role;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        if (hasError()) {
            onError.accept(role, asException(getError()));
        } else {
            onSuccess.accept(role);
        }
    }

    /**
     * An Error or other Throwable that is not an Exception becomes the cause of a new Exception,
     * because onError accepts only Exception; an Exception passes through unchanged.
     */
    private static Exception asException(Throwable t) {
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }
}
