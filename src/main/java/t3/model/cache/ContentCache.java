package t3.model.cache;

import app.sharing.Connection2;

/**
 * Makes sure the content of a resource (its node) is at hand before it is used. The content of the
 * resources kept on this machine is always at hand.
 */
public enum ContentCache {
    INSTANCE;

    /**
     * @return the resource, or null when its content is not at hand
     */
    public Connection2 ensureResourceContentIsCached(Connection2 resource) {
        return resource != null && resource.getNode() != null ? resource : null;
    }
}
