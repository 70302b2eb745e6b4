package t3.utils.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.tasks2.Task;

/**
 * Hands the grantees loaded by RoleFetchTask to the caller, or on failure the grantees found so
 * far with the error.
 */
class RoleFetchCallback extends Task {

    final AuthManager manager;
    final BiConsumer<List, Throwable> onFailure;
    final ArrayList grantees;
    final Consumer<List> onSuccess;

    RoleFetchCallback(AuthManager manager, BiConsumer<List, Throwable> onFailure, ArrayList grantees, Consumer<List> onSuccess) {
        this.manager = manager;
        this.onFailure = onFailure;
        this.grantees = grantees;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        if (hasError()) {
            onFailure.accept(grantees, getError());
        } else {
            onSuccess.accept(grantees);
        }
    }
}
