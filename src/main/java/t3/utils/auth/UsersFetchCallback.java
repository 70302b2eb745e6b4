/*
 * Delivers the AccountSet filled by the fetch to the caller, or the error as an Exception.
 */
package t3.utils.auth;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.auth.permission.AccountSet;
import t3.utils.tasks2.Task;

/**
 * Hands the users loaded by UsersFetchTask to the caller, or the failure.
 */
class UsersFetchCallback extends Task {

    final AuthManager manager;
    final Consumer<AccountSet> onSuccess;
    final Function<Exception, Void> onFailed;
    final AccountSet accountSet;

    UsersFetchCallback(AuthManager manager, Consumer<AccountSet> onSuccess, Function<Exception, Void> onFailed, AccountSet accountSet) {
        this.manager = manager;
        this.onSuccess = onSuccess;
        this.onFailed = onFailed;
        this.accountSet = accountSet;
    }

    @Override
    public void run() {
        if (hasError()) {
            onFailed.apply(asException(getError()));
        } else {
            // The set passed on is the object the fetch filled, not a copy.
            onSuccess.accept(accountSet);
        }
    }

    /**
     * Throwables that are not Exceptions, such as Errors, are wrapped as the cause of a new
     * Exception because onFailed takes Exception; Exceptions pass through unchanged.
     */
    private static Exception asException(Throwable t) {
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }
}
