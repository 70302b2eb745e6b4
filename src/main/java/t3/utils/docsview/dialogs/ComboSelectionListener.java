/*
 * Reacts to a change of FieldEditDialog's scope combo by rebuilding the owner's query, updating
 * its controls and field list, disabling the field input for some scopes, resetting values and
 * focus, syncing the field type and laying out the main composite again. It works only on the
 * owner's package-visible state.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.CollectionStats;
import app.utils.docsview.ResultScope;

@SuppressWarnings("all")
class ComboSelectionListener extends SelectionAdapter {
    final FieldEditDialog owner;

    ComboSelectionListener(FieldEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The query is rebuilt first, so the steps that follow see the new currentQuery.
        owner.currentQuery = owner.buildQuery();
        owner.updateControls();
        owner.refreshFields();
        int selectionIndex = owner.scopeCombo.getSelectionIndex();
        ResultScope scope = (ResultScope)((CollectionStats)owner.scopes.get(selectionIndex)).scope;
        // For the current document, or for scopes limited to documents where the field is absent,
        // the field input is disabled after refreshFields has run.
        if (scope == ResultScope.CURRENT_DOCUMENT ||
                scope == ResultScope.RESULT_SET_WITH_FIELD_NOT_PRESENT ||
                scope == ResultScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT) {
            owner.setFieldEnabled(false);
        }
        if (owner.valueText != null && owner.jsonEditor != null) {
            owner.initializeValues();
            if (owner.queryRadio.getSelection()) {
                owner.jsonEditor.setFocus();
            } else {
                owner.valueText.setFocus();
            }
        }
        // Skips the update when the type combo has no selection, since -1 is not a valid index
        // into selectableTypes.
        if (owner.typeCombo.getSelectionIndex() != -1) {
            owner.fieldType = owner.selectableTypes[owner.typeCombo.getSelectionIndex()];
        }
        owner.mainComposite.layout();
    }
}
