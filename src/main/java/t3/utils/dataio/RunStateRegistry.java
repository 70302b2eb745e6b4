/*
 * Shared map from task UUID to RunState that keeps a task from being started twice, plus helpers
 * that report a failure in a dialog or on an Operation. The state methods are synchronized on the
 * single instance, so tryStart's check and update happen as one step.
 */
package t3.utils.dataio;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.operations.Operation;

public class RunStateRegistry {

    static private RunStateRegistry instance;

    private RunStateRegistry() {
    }

    /**
     * The single instance is created on the first call.
     */
    public static RunStateRegistry getInstance() {
        if (instance == null) {
            instance = new RunStateRegistry();
        }
        return instance;
    }

    private Map<UUID, RunState> states = new HashMap<>();

    public synchronized void markNotRunning(UUID uuid){
        states.put(uuid, RunState.NOT_RUNNING);
    }

    public synchronized RunState getState(UUID uuid){
        return this.states.get(uuid);
    }
    /**
     * @return true if is not running
     */
    public synchronized boolean tryStart(UUID uuid) {
        // An unknown UUID has no state and counts as not running. Example: the first tryStart(u)
        // stores RUNNING and returns true; a second returns false until markNotRunning(u).
        if (RunStateRegistry.getInstance().getState(uuid) == RunState.RUNNING) {
            return false;
        } else {
            this.states.put(uuid, RunState.RUNNING);
            return true;
        }
    }

    /**
     * The Shell is obtained from the supplier only when the dialog is shown.
     */
    public void showFailure(String title, String message, Supplier<Shell> mainLayout){
       DialogUtils.showError(mainLayout.get(), "Failed to execute " + title, message);
    }

    public void reportFailure(String title, String message, Operation observer){
        // Same as reportFailureException except that the cause is a plain Exception, not an
        // ImportException.
        observer.fail("Failed to execute " + title, new Exception(message));
    }

    public void reportFailureException(String title, String message, Operation observer){
        observer.fail("Failed to execute " + title, new ImportException(message));
    }

}
