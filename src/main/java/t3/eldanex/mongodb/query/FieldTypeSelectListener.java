/*
 * Selection listener bound to one field type, one per entry of a typed editor's type menu. On
 * selection it switches the owning editor to that type, refreshes the editor's state, then tells
 * the callbacks that the value changed.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.FieldType;

class FieldTypeSelectListener extends SelectionAdapter {
    final FieldType         fieldType;
    final QueryCallbacks    callbacks;
    final TypedValueEditor  owner;

    FieldTypeSelectListener(TypedValueEditor owner, FieldType type, QueryCallbacks callbacks) {
        this.owner = owner;
        this.fieldType = type;
        this.callbacks = callbacks;
    }

    public void widgetSelected(SelectionEvent e) {
        // The type is switched first, so refreshState and the change notification both see the new
        // editor and value.
        owner.changeType(fieldType);
        owner.refreshState();
        callbacks.notifyChanged();
    }
}
