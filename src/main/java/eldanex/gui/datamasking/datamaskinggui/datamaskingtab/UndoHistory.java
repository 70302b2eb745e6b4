package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * A rudimentary undo framework.
 */
public class UndoHistory {
    /**
     * Oldest entries are dropped once this count is exceeded.
     */
    private final int maxSize;

    /**
     * The stack of entries
     */
    private final List entries = new ArrayList<>();

    /**
     * The index to the next element.
     */
    private int index = 0;

    /**
     * A list of callbacks.
     */
    private final List callbacks = new ArrayList<>();


    /**
     * Effectively unbounded.
     */
    public UndoHistory()
    {
        this( Integer.MAX_VALUE);
    }


    /**
     * Instantiates a new undo queue.
     *
     * @param maxSize
     *          the maximum number of elements in the queue.
     */
    public UndoHistory( int maxSize)
    {
        this.maxSize = maxSize;
    }

    /**
     * Adds the specified command to the end of the queue.
     *
     * @param item
     *          The command to add.
     */
    public synchronized void push( Object item)
    {
        Objects.requireNonNull(item);

        // A push discards any redoable entries past index, then appends. Example: [a,b,c] at index
        // 1 becomes [a,x] at index 2.
        entries.subList( index++, entries.size()).clear();
        entries.add( item);

        // Example with maxSize 3: [a,b,c,d] at index 4 is trimmed to [b,c,d] at index 3.
        while (entries.size() > maxSize) {
            entries.remove( 0);
            --index;
        }

        notifyCallbacks();
    }

    /**
     * Returns the currently undoable command.
     *
     * @return An {@code Optional}
     */
    public synchronized Optional undo()
    {
        // nothing to undo
        if (!canUndo()) {
            return Optional.empty();
        }

        // Returns the entry just before index, i.e. the most recently pushed or redone one.
        Optional up = Optional.of( entries.get(--index));
        notifyCallbacks();
        return up;
    }

    /**
     * Returns the currently redoable command.
     *
     * @return An {@code Optional}
     */
    public synchronized Optional redo()
    {
        // nothing to redo
        if (!canRedo()) {
            return Optional.empty();
        }

        // Returns the entry at index, the one most recently undone, then moves past it.
        Optional up = Optional.of( entries.get(index++));
        notifyCallbacks();
        return up;
    }

    /**
     * Can redo?
     *
     * @return true if the redo stack has elements.
     */
    public boolean canRedo()
    {
        return index <= entries.size()-1;
    }

    /**
     * Can undo?
     *
     * @return true if the undo stack has elements.
     */
    public boolean canUndo()
    {
        return index > 0;
    }

    /**
     * Adds a callback that gets invoked when the undo queue is changed.
     */
    public void addChangeCallback( Consumer callback)
    {
        Objects.requireNonNull(callback, "Callback cannot be null");

        this.callbacks.add( callback);
    }

    /**
     * Invokes callbacks.
     */
    private void notifyCallbacks() {
        // Called from synchronized methods, so callbacks run while this history is locked. Each
        // receives the history itself.
        for (Consumer callback: (List<Consumer>) this.callbacks) {
            callback.accept( this);
        }
    }
}
