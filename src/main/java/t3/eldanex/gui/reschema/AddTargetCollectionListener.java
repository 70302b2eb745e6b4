/*
 * Handles the add-target action from start to end: after the feature check, the wizard's answers
 * become a new FieldGroup keyed by a CollectionRef, which is put into the editor's target map and
 * handed to the unit model. The logged changes of every touched target are then rebuilt and the
 * editor's views refreshed, ending with the new group selected. The listener works directly on the
 * editor's package-visible state: targets, unitModel, changeDescription and targetViewer.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import t3.eldanex.gui.migration.reschema.AddTargetWizard;
import t3.eldanex.gui.reschema.changes.ChangeDescription;
import t3.eldanex.gui.reschema.model.DataNode;
import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldGroup;
import t3.eldanex.gui.reschema.model.FieldNode;
import t3.eldanex.gui.reschema.model.ForeignKeyNode;
import t3.utils.analytics.Analytics;
import t3.utils.gui.dialogs2.PageContext;

/**
 * "Add target collection": the wizard picks the collection, the source fields it takes and how it
 * relates to an existing target; the new target gets those fields and, when related, a foreign key
 * on each side.
 */
class AddTargetCollectionListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    AddTargetCollectionListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Nothing happens without the Reschema feature or before a source document has been
        // loaded, since both the wizard and the field copy read that document.
        if (!AppInfo.checkFeature(controller.getShell(), Feature.RESCHEMA) || controller.sourceDocument == null) {
            return;
        }
        // The wizard gets its own list of the current target keys, so adding to that list leaves
        // the editor's map as it is.
        AddTargetWizard wizard = new AddTargetWizard(controller.unitModel.getSource(), controller.sourceDocument,
            new ArrayList<>(controller.targets.keySet()));
        // A cancelled or closed wizard leaves the editor unchanged.
        if (new PageContext(controller.getShell(), wizard).open() != Window.OK) {
            return;
        }

        CollectionRef newRef = new CollectionRef(wizard.getConnection().getId(), wizard.getSchema(), wizard.getCollectionName());
        FieldGroup newGroup = new FieldGroup(newRef);
        // The mappings key each source DocNode to its check state; addChecked walks the source
        // tree top-down against it.
        Map states = wizard.getFieldMappings();
        for (DocNode source : (List<DocNode>) controller.sourceDocument.getChildren()) {
            addChecked(newGroup, source, states);
        }

        List<CollectionRef> changed = new ArrayList<>();
        CollectionRef related = wizard.getRelatedReference();
        // A relation is made only when the wizard's related reference is still one of the editor's
        // targets; otherwise the new group gets no foreign key.
        if (related != null && controller.targets.containsKey(related)) {
            // As in relateCollections, each side gets a foreign key named after the other.
            FieldGroup relatedGroup = controller.targets.get(related);
            // The group's field names are read after the source fields were copied in, so those
            // copied fields are among the names the key name is chosen against.
            newGroup.add(new ForeignKeyNode(controller.uniqueForeignKeyName(related.getCollection(), names(newGroup)), related));
            relatedGroup.add(new ForeignKeyNode(controller.uniqueForeignKeyName(newRef.getCollection(), names(relatedGroup)), newRef));
            changed.add(related);
        }
        // The new target enters the map only after both keys exist, and the whole map then goes to
        // the unit model.
        controller.targets.put(newRef, newGroup);
        changed.add(newRef);
        Analytics.INSTANCE.logReschemaAddedTarget(wizard.isTargetExists());

        controller.unitModel.setTargetMap(controller.targets);
        controller.addTargetSection(newRef);
        // For the new target and any related one, the logged changes are replaced by the group's
        // current descriptions, so the related side also shows its added key.
        for (CollectionRef ref : changed) {
            controller.changeDescription.clearCollectionChanges(ref);
            for (ChangeDescription change : controller.targets.get(ref).getChangeDescriptions()) {
                controller.changeDescription.addChange(change);
            }
        }
        controller.pushTargets();
        controller.refreshSectionFields();
        controller.refreshTargets();
        controller.onChange.run();
        controller.targetViewer.setSelection(new StructuredSelection(newGroup));
    }

    private static List<String> names(FieldGroup group)
    {
        return group.getFields().stream().map(FieldNode::getName).collect(Collectors.toList());
    }

    /**
     * A checked source field is copied with all its sub-fields; a partly checked one is added with
     * only its checked sub-fields; an unchecked one is left out.
     */
    private void addChecked(DataNode target, DocNode source, Map states)
    {
        // A field that is missing from the map gets null here and is skipped together with all its
        // sub-fields.
        Object state = states.get(source);
        if (state == CheckState.CHECKED) {
            target.addFromDocument(controller.unitModel.getFieldTypes(), source);
        } else if (state == CheckState.PARTIALLY_CHECKED) {
            // A partly checked field becomes an expression node of unknown type on the source
            // path, flagged as an array when the scanned types for that path include ARRAY.
            ExpressionNode field = new ExpressionNode(source.getName(), FieldType.UNKNOWN, source.getPath());
            Map<FieldType, Double> types = controller.unitModel.getFieldTypes().get(source.getPath());
            field.setArray(types != null && types.containsKey(FieldType.ARRAY));
            target.add(field);
            // Each sub-field is judged on its own state, so the recursion keeps only the checked
            // branches under this node.
            for (DocNode child : (List<DocNode>) source.getChildren()) {
                addChecked(field, child, states);
            }
        }
    }
}
