package t3.utils.operations;

/**
 * Told by the {@link t3.utils.tasks.TaskService} when background operations come, go or change,
 * and when every finished operation has been cleared away.
 */
public interface OperationListener {

    void onItemAdded(Operation operation);

    void onItemRemoved(Operation operation);

    void onItemChanged(Operation operation);

    /**
     * Called once the finished operations are cleared, so the buttons that need an entry go off.
     * Listeners without such buttons need not take it.
     */
    default void updateButtons() {
    }
}
