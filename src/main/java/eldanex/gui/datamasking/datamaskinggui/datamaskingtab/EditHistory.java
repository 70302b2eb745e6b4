package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.Command;

/**
 * The undo history of a data masking view. Commands are run by their id: the history creates the
 * command for its view, runs it and, when it did something, keeps it for undo. A new command
 * drops what could be redone.
 */
public class EditHistory
{
    private final Composite host;
    private final Map<UUID, Function<Composite, Command>> factories = new HashMap<>();
    private final Deque<Command> undoStack = new ArrayDeque<>();
    private final Deque<Command> redoStack = new ArrayDeque<>();
    private final List<Consumer<EditHistory>> listeners = new ArrayList<>();

    public EditHistory(Composite host)
    {
        this.host = host;
    }

    /**
     * Makes the command of the id available to {@link #execute}.
     */
    public void register(UUID commandId, Function<Composite, Command> factory)
    {
        factories.put(commandId, factory);
    }

    /**
     * Runs a new command of the id on the view.
     *
     * @return whether the command did something (and can be undone)
     */
    public boolean execute(UUID commandId)
    {
        Command command = factories.get(commandId).apply(host);
        if (!command.execute()) {
            return false;
        }
        undoStack.push(command);
        redoStack.clear();
        fireChanged();
        return true;
    }

    public boolean canUndo()
    {
        return !undoStack.isEmpty();
    }

    public boolean canRedo()
    {
        return !redoStack.isEmpty();
    }

    public void undo()
    {
        if (canUndo()) {
            Command command = undoStack.pop();
            command.undo();
            redoStack.push(command);
            fireChanged();
        }
    }

    public void redo()
    {
        if (canRedo()) {
            Command command = redoStack.pop();
            command.redo();
            undoStack.push(command);
            fireChanged();
        }
    }

    /**
     * Forgets everything that could be undone or redone.
     */
    public void clear()
    {
        undoStack.clear();
        redoStack.clear();
        fireChanged();
    }

    /**
     * Tells the listener of every change of what can be undone or redone.
     */
    public void addListener(Consumer<EditHistory> listener)
    {
        listeners.add(listener);
    }

    private void fireChanged()
    {
        for (Consumer<EditHistory> listener : listeners) {
            listener.accept(this);
        }
    }
}
