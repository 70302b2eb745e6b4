/*
 * Reports a user creation to the caller: the account on success, or the error as an Exception.
 */
package t3.utils.auth;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.permission.Account;
import t3.utils.tasks2.Task;

/**
 * Tells the caller that UserCreateTask created the user, or why it could not.
 */
class UserCreateCallback extends Task {

    final AuthManager manager;
    final Consumer onSuccess;
    final Function<Exception, Void> onFailed;
    final Account account;

    UserCreateCallback(AuthManager manager, Consumer onSuccess, Function<Exception, Void> onFailed, Account account) {
        this.manager = manager;
        this.onSuccess = onSuccess;
        this.onFailed = onFailed;
        this.account = account;
    }

    @Override
    public void run() {
        if (hasError()) {
            onFailed.apply(asException(getError()));
        } else {
            onSuccess.accept(account);
        }
    }

    /**
     * A Throwable that is not an Exception, such as an Error, becomes the cause of a new
     * Exception, since onFailed accepts only Exception.
     */
    private static Exception asException(Throwable t) {
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }
}
