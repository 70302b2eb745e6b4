package app.update.model;

/**
 * The id of one recorded action of the collection history (an update, a delete, a restore), as
 * stored in the action_id column of the history tables.
 */
public final class ActionId {

    private final long id;

    private ActionId(long id) {
        this.id = id;
    }

    /**
     * The action with the given stored id.
     */
    public static ActionId fromId(long id) {
        return new ActionId(id);
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionId && ((ActionId) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return Long.toString(id);
    }
}
