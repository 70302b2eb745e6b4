/*
 * Moves the selected field mapping down in the mapping tree, with undo and redo. The move is done
 * by the inherited refreshIfUndoable, and only a true result records the step. undo calls the
 * inherited refreshIfRedoable on the same FieldMapping, and redo calls refreshIfUndoable again.
 * The history stores FieldMapping objects rather than positions, so every undo or redo passes the
 * same field object that was moved. MoveUpAction uses the same two helpers the other way round.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SelectionProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeRefreshHelper;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingTreeViewer;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMapping;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import app.utils.AppInfo;
import app.utils.Feature;

public class MoveDownAction extends TreeRefreshHelper implements Command
{
    /**
     * Static, so one random value is shared by every instance of the class.
     */
    public final static UUID instanceUuid = UUID.randomUUID();
    /**
     * Holds the moved FieldMapping objects for this instance only.
     */
    private final UndoHistory history = new UndoHistory();
    private final Composite host;

    public static MoveDownAction create(Composite host)
    {
        return new MoveDownAction(host);
    }

    private MoveDownAction(Composite host)
    {
        this.host = host;
    }

    @Override
    public boolean execute()
    {
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return false;
        }
        // Starts false, so execute reports failure unless moveDown runs and succeeds.
        AtomicBoolean ok = new AtomicBoolean(false);
        ((SelectionProvider)host).runWithSelection(() -> {
            ok.set(moveDown());
        });
        return ok.get();
    }

    private boolean moveDown()
    {
        MappingTreeViewer tree = ((SelectionProvider) host).getMappingTree();
        FieldMapping selectedField = tree.getSelectedField();
        // With no field selected there is no move, no history entry and no log line.
        if (selectedField == null) {
            return false;
        }
        else {
            // Only a true result is pushed and logged, so a false result leaves no undo step
            // behind.
            if (refreshIfUndoable(selectedField, tree)) {
                history.push(selectedField);
                ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withFieldId(
                    "Move down",
                    selectedField.getField().getName()
                ));
                return true;
            }
            return false;
        }
    }

    @Override
    public void undo()
    {
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return;
        }
        ((SelectionProvider)host).runWithSelection(this::undoMoveDown);
    }

    private void undoMoveDown()
    {
        Optional<FieldMapping> undoOpt = history.undo();
        if (undoOpt.isEmpty()) {
            return;
        }
        FieldMapping selectedField = undoOpt.get();
        // Reverses the move by calling the helper that MoveUpAction uses for its own move. The
        // result is ignored.
        refreshIfRedoable(selectedField, ((SelectionProvider) host).getMappingTree());
        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withFieldId(
            "Undo: Move down",
            selectedField.getField().getName()
        ));
    }

    /**
     * Unlike undo, the feature check sits inside redoMoveDown, so it runs after runWithSelection
     * has started.
     */
    @Override
    public void redo()
    {
        ((SelectionProvider)host).runWithSelection(this::redoMoveDown);
    }

    private void redoMoveDown()
    {
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return;
        }
        Optional<FieldMapping> redoOpt = history.redo();
        if (redoOpt.isEmpty()) {
            return;
        }
        FieldMapping selectedField = redoOpt.get();
        // Repeats the original move with refreshIfUndoable. Its result is not checked and nothing
        // is pushed.
        refreshIfUndoable(selectedField, ((SelectionProvider) host).getMappingTree());
        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withFieldId(
            "Redo: Move down",
            selectedField.getField().getName()
        ));
    }
}
