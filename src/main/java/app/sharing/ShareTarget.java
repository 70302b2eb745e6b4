package app.sharing;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.types.ObjectId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A team-sharing folder as the sharing service describes it to the signed-in user: its id, its name,
 * the permission the user holds on it and the ids of the resources it keeps.
 */
public class ShareTarget {

    @Expose
    @SerializedName("_id")
    private ObjectId objectId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("permission")
    private SharePermission permission;

    /** Hex ids of the resources (connections, queries, tasks) kept in the folder. */
    @Expose
    @SerializedName("resources")
    private List<String> resourceIds = new ArrayList<>();

    public ShareTarget(ObjectId objectId, String name, SharePermission permission) {
        this.objectId = objectId;
        this.name = name;
        this.permission = permission;
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public SharePermission getPermission() {
        return permission;
    }

    public List<String> getResourceIds() {
        return resourceIds;
    }

    /**
     * Only a viewer's folder is read-only.
     */
    public boolean isReadOnly() {
        return permission == SharePermission.READONLY;
    }

    /**
     * Editors and managers may change the folder's content.
     */
    public boolean canEdit() {
        return permission == SharePermission.ADMIN || permission == SharePermission.READWRITE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShareTarget)) {
            return false;
        }
        ShareTarget other = (ShareTarget) obj;
        return Objects.equals(objectId, other.objectId) && Objects.equals(name, other.name)
                && permission == other.permission;
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectId, name, permission);
    }
}
