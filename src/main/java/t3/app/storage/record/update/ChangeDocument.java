/*
 * Mutable holder for one changed document: an id plus optional before and after states, each left
 * empty when absent.
 */
package t3.app.storage.record.update;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class ChangeDocument {
    private Object id;
    //First state
    private Optional before = Optional.empty();
    //Second state
    private Optional after = Optional.empty();

    public ChangeDocument(Object id, Optional before, Optional after) {
        this.id = id;
        this.before = before;
        this.after = after;
    }

    public ChangeDocument(){

    }

    public void setBefore(Optional before) {
        this.before = before;
    }

    public void setAfter(Optional after) {
        this.after = after;
    }

    /**
     * Sums the UTF-8 lengths of both Optionals' toString forms and the id's; an empty Optional
     * prints "Optional.empty", 14 bytes, so id 42 with no states gives 14 + 14 + 2 = 30. The id
     * must be set first, since id.toString() is called on it.
     */
    public long sizeInBytes() {
        return before.toString().getBytes(StandardCharsets.UTF_8).length +
                after.toString().getBytes(StandardCharsets.UTF_8).length +
                id.toString().getBytes(StandardCharsets.UTF_8).length ;
    }

    public Optional getBefore() {
        return this.before;
    }

    public Optional getAfter() {
        return this.after;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public Object getId() {
        return this.id;
    }

}
