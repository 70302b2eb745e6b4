/*
 * Removes the masking of the field mappings selected in the mapping tree once the user confirms a
 * rememberable dialog, and makes that removal undoable. execute, undo and redo each check the data
 * masking feature, then work inside runWithSelection on the parent, which the code casts to
 * SelectionProvider and ItemProvider. confirmRemoval does the removal and fills lastRemoved.
 * removeMappings then keeps only the fields actually removed, each paired with its pre-removal
 * index, as one history entry. Undo puts each field back at its saved index; redo shows the dialog
 * again and removes the fields anew.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.TextUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMapping;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SelectionProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;

/**
 * Removes the masking of the selected fields from the mapping model
 */
public class RemoveMaskCommand implements Command {

    public static final UUID instanceId = UUID.randomUUID();
    private final Composite parent;

    /**
     * Each entry is one confirmed removal: every removed field paired with the index it had
     * before removal.
     */
    private final UndoHistory history = new UndoHistory();

    /**
     * Fields actually removed by the last confirmed call to confirmRemoval.
     */
    private final List<FieldMapping> lastRemoved = new ArrayList<>();

    public static RemoveMaskCommand create(Composite parent) {
        return new RemoveMaskCommand(parent);
    }

    private RemoveMaskCommand(Composite parent) {
        this.parent = parent;
    }

    @Override
    public boolean execute() {
        // Without the data masking feature nothing runs and false is returned.
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return false;

        // Starts false, so if runWithSelection never runs the lambda the command reports that
        // nothing happened.
        AtomicBoolean result = new AtomicBoolean(false);

        ((SelectionProvider)parent).runWithSelection(() -> result.set(removeMappings()));

        return result.get();
    }

    private boolean removeMappings() {
        List<FieldMapping> opList = ((SelectionProvider)parent).getMappingTree().getSelectedFields();
        // A null selection ends here; an empty one goes on and is turned down by confirmRemoval
        // without showing a dialog.
        if (opList == null) return false;

        // Indexes are read before confirmRemoval removes anything, so they are the positions the
        // fields held in their mappings, which is where undo puts them back.
        List<Pair<FieldMapping, Integer>> savedStates = opList.stream()
                .map(f -> Pair.create(f, f.getIndex()))
                .collect(Collectors.toUnmodifiableList());

        // History and log are written only when removal was confirmed, and record only the fields
        // that were actually removed.
        if (confirmRemoval(opList)) {
            // Drops fields that were skipped as not removable or whose removal failed; e.g. with
            // three selected fields of which one cannot be removed, the entry holds two pairs.
            savedStates = savedStates.stream().filter(p -> lastRemoved.contains(p.getFirst()))
                    .collect(Collectors.toUnmodifiableList());
            // A confirmed dialog that removed nothing pushes no history and counts as not
            // executed.
            if (savedStates.isEmpty()) return false;
            history.push(savedStates);
            ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog(
                    DMLogMessage.withFieldId("Remove " + TextUtils.countLabel("mapping", savedStates.size()),
                                savedStates.stream().map(p -> p.getFirst().getField().getName()).collect(Collectors.joining(", "))));
            return true;
        }
        return false;
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(this::undoRemove);
    }

    private void undoRemove() {
        Optional<List<Pair<FieldMapping, Integer>>> savedStates = this.history.undo();
        if (savedStates.isEmpty()) return;

        List<Pair<FieldMapping, Integer>> list = savedStates.get();

        // Each field is restored through its own mappings object at its saved index, in the order
        // the pairs were recorded.
        list.forEach(p -> p.getFirst().getMappings().restoreMapping(p.getFirst(), p.getSecond()));
        ((ItemProvider)parent).getConfigs().refreshViews();

        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog(
                DMLogMessage.withFieldId("Undo: Remove " + TextUtils.countLabel("mapping", list.size()),
                            list.stream().map(p -> p.getFirst().getField().getName()).collect(Collectors.joining(", "))));
    }


    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(this::redoRemove);
    }


    private void redoRemove() {
        Optional<List<Pair<FieldMapping, Integer>>> savedStates = this.history.redo();
        if (savedStates.isEmpty()) return;

        List<Pair<FieldMapping, Integer>> list = savedStates.get();

        // Redo shows the confirmation dialog again. The log entry below is added only when the
        // removal is confirmed; otherwise the history steps back.
        if (!confirmRemoval(list.stream().map(Pair::getFirst).collect(Collectors.toList()))) {
            // Cancelling the dialog leaves the fields in place, so the history is stepped back to
            // match.
            this.history.undo();
            return;
        }

        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog(
                DMLogMessage.withFieldId("Redo: Remove " + TextUtils.countLabel("mapping", list.size()),
                            list.stream().map(p -> p.getFirst().getField().getName()).collect(Collectors.joining(", "))));
    }


    /**
     * Confirm a removal of mappings and remove them after confirmation
     * @param opList the list of selected mappings
     * @return true if the removal was confirmed, false otherwise
     */
    protected boolean confirmRemoval(List<FieldMapping> opList) {
        // An empty list returns false before any dialog is shown.
        if (opList.isEmpty()) return false;

        // Only the first button, Proceed, counts as consent; any other result leaves the model
        // unchanged.
        boolean canRemove = DialogUtils.showRememberable(parent.getShell(),
                                               "Remove Mask",
                                               buildConfirmMessage(opList.size()),
                                               4,
                                               "PropertiesDialog_remove_mask_dm",
                                               new String[] {"Proceed", "Cancel"}, 0,
                                               -1) == 0;

        if (canRemove) {
            // Cleared only on consent, so a cancelled dialog keeps the list from the previous
            // confirmed call.
            lastRemoved.clear();
            // Fields failing isRemovable are neither removed nor reported as failures. The results
            // are collected into a list before anyMatch, so every removal runs even after one of
            // them fails.
            if (opList.stream().filter(isRemovable()).map(f -> {
                          boolean removed = f.getMappings().removeMapping(f);
                          if (removed) lastRemoved.add(f);
                          return removed;
                      })
                      .collect(Collectors.toList()).stream().anyMatch(s -> !s)) {

                // Shown once if at least one removeMapping call returned false.
                NotificationManager.INSTANCE.showDismissible(parent.getShell(),
                                                             NotificationType.ERROR,
                                                             AppInfo.getName() + " failed to remove one or more of the selected mappings");
            }
            ((ItemProvider)parent).getConfigs().refreshViews();
            // True means the user consented, not that anything was removed; removeMappings checks
            // lastRemoved for that.
            return true;
        }
        return false;
    }


    /**
     * Document-level mappings and field mappings are checked by different rules of their owning
     * mappings object.
     */
    private Predicate<FieldMapping> isRemovable() {
        return f -> {
            if (f.isDocumentLevel()) return f.getMappings().canRemoveDocumentMapping();
            return f.getMappings().canRemoveFieldMapping();
        };
    }


    /**
     * Builds the confirmation text from the selection size, using countLabel to label masks and
     * fields by that count.
     */
    private static String buildConfirmMessage(int count) {
        return "This action will remove " + count + " " + TextUtils.countLabel("mask", count) +
               " from the current data masking configuration. The original value of the " +
               TextUtils.countLabel("field", count) + " will still be present in the target collection in an unmasked state.\n\n" +
               "If you wish instead to exclude the field from being in the target collection, please go to 'Edit mask' and select 'Exclude field' as " +
               "the data masking technique.\n\n" +
               "Do you wish to proceed?";
    }

}
