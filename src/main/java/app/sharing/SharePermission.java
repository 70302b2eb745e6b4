/*
 * The three access levels a share can grant. Each has a display name and a second label returned
 * by getInviteAction, and SerializedName fixes each JSON value to the constant's own name.
 */
package app.sharing;

import com.google.gson.annotations.SerializedName;

/**
 * Enum representing the possible sharing permissions
 */
public enum SharePermission {
    @SerializedName("ADMIN")
    ADMIN("Manage", "Manager"),
    @SerializedName("READWRITE")
    READWRITE("Edit", "Editor"),
    @SerializedName("READONLY")
    READONLY("View", "Viewer");

    private final String displayName;
    private final String inviteAction;

    SharePermission(String display, String inviteAction) {
        this.displayName = display;
        this.inviteAction = inviteAction;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInviteAction() {
        return inviteAction;
    }
}
