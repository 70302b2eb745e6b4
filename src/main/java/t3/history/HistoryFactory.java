/*
 * Creates an EditHistory on an SWT composite and pairs the identifier of each data masking action
 * with the method that creates that action. Both the identifiers and the factories come from
 * static members of the action classes, so this class only wires them together.
 */
package t3.history;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.EditHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeSourceCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeTargetAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ExecuteAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskInPlaceAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ResetConfigCommand;

/**
 * Builds the undo history of a data masking view, with the view's commands.
 */
public class HistoryFactory {

    /**
     * Has no state; it is used only through the static create.
     */
    private HistoryFactory() {
    }

    /**
     * Each call returns a new history with its own set of the eleven registrations made below. The
     * composite is passed straight to the EditHistory constructor.
     */
    public static EditHistory create(Composite host) {
        EditHistory history = new EditHistory(host);
        // The identifier fields have differing names (instanceId, instanceUuid, instance) and are
        // used as they stand. Each one is paired with the create factory of its own class.
        history.register(ChangeSourceCommand.instanceId, ChangeSourceCommand::create);
        history.register(ChangeTargetAction.instanceUuid, ChangeTargetAction::create);
        history.register(MaskInPlaceAction.instanceUuid, MaskInPlaceAction::create);
        history.register(MoveUpAction.instanceUuid, MoveUpAction::create);
        history.register(MoveDownAction.instanceUuid, MoveDownAction::create);
        history.register(RemoveMaskCommand.instanceId, RemoveMaskCommand::create);
        history.register(ResetConfigCommand.instanceId, ResetConfigCommand::create);
        history.register(EditMaskAction.instance, EditMaskAction::create);
        history.register(AddChildAction.instance, AddChildAction::create);
        // AddChildAction is registered twice. Its sibling identifier is paired with createSibling
        // rather than create, so the two identifiers are tied to different factories of the same
        // class.
        history.register(AddChildAction.siblingInstance, AddChildAction::createSibling);
        history.register(ExecuteAction.instanceUuid, ExecuteAction::create);
        return history;
    }
}
