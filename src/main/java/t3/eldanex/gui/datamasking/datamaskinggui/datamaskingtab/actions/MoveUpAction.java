/*
 * Moves the selected field mapping up in the mapping tree, with undo and redo. The move is done by
 * the inherited refreshIfRedoable, and only a true result records the step. undo calls the
 * inherited refreshIfUndoable on the same FieldMapping, and redo calls refreshIfRedoable again.
 * The history stores FieldMapping objects rather than positions, so every undo or redo passes the
 * same field object. MoveDownAction uses the same two helpers the other way round.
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

public class MoveUpAction extends TreeRefreshHelper implements Command
{
    private final Composite host;
    /**
     * Static, so one random value is shared by every instance of the class.
     */
    public final static UUID instanceUuid = UUID.randomUUID();
    /**
     * Holds the moved FieldMapping objects for this instance only.
     */
    private final UndoHistory history = new UndoHistory();

    public static MoveUpAction create(Composite host)
    {
        return new MoveUpAction(host);
    }

    private MoveUpAction(Composite host)
    {
        this.host = host;
    }

    @Override
    public boolean execute()
    {
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return false;
        }
        // Starts false, so execute reports failure unless moveUp runs and succeeds.
        AtomicBoolean ok = new AtomicBoolean(false);
        ((SelectionProvider)host).runWithSelection(() -> {
            ok.set(moveUp());
        });
        return ok.get();
    }

    private boolean moveUp()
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
            if (refreshIfRedoable(selectedField, tree)) {
                history.push(selectedField);
                ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withFieldId(
                    "Move up",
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
        ((SelectionProvider)host).runWithSelection(this::undoMoveUp);
    }

    private void undoMoveUp()
    {
        Optional<FieldMapping> undoOpt = history.undo();
        if (undoOpt.isEmpty()) {
            return;
        }
        FieldMapping selectedField = undoOpt.get();
        // Reverses the move by calling the helper that MoveDownAction uses for its own move. The
        // result is ignored.
        refreshIfUndoable(selectedField, ((SelectionProvider) host).getMappingTree());
        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withFieldId(
            "Undo: Move up",
            selectedField.getField().getName()
        ));
    }

    @Override
    public void redo()
    {
        // Here the feature check comes before runWithSelection, the same as in undo.
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return;
        }
        ((SelectionProvider)host).runWithSelection(this::redoMoveUp);
    }

    private void redoMoveUp()
    {
        Optional<FieldMapping> redoOpt = history.redo();
        if (redoOpt.isEmpty()) {
            return;
        }
        FieldMapping selectedField = redoOpt.get();
        // Repeats the original move with refreshIfRedoable. Its result is not checked and nothing
        // is pushed.
        refreshIfRedoable(selectedField, ((SelectionProvider) host).getMappingTree());
        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withFieldId(
            "Redo: Move up",
            selectedField.getField().getName()
        ));
    }
}
