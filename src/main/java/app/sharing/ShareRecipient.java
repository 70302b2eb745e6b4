/*
 * A recipient of a share, read from and written to JSON with Gson. Fields marked serialize = false
 * are still read in but left out of output when Gson honours Expose. In that case only
 * originalEmail, userId and right are sent.
 */
package app.sharing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareRecipient {

    @Expose(serialize = false)
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("originalEmail")
    private String originalEmail;

    @Expose(serialize = false)
    @SerializedName("actualEmail")
    private String actualEmail;
    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("right")
    private SharePermission right;

    @Expose(serialize = false)
    @SerializedName("accepted")
    private boolean accepted;

    public ShareRecipient() {
    }

    /**
     * A new recipient starts with an empty name, no userId and not accepted. With actualEmail
     * null, getEmail returns the email given here.
     */
    public ShareRecipient(String email, SharePermission right) {
        this.originalEmail = email;
        this.name = "";
        this.right = right;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalEmail() {
        return originalEmail;
    }

    public void setOriginalEmail(String originalEmail) {
        this.originalEmail = originalEmail;
    }

    public String getActualEmail() {
        return actualEmail;
    }

    public void setActualEmail(String actualEmail) {
        this.actualEmail = actualEmail;
    }

    /**
     * Prefers actualEmail whenever it is set, and falls back to originalEmail otherwise.
     */
    public String getEmail() {
        if (actualEmail == null) {
            return originalEmail;
        } else {
            return actualEmail;
        }
    }
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public SharePermission getRight() {
        return right;
    }

    public void setRight(SharePermission right) {
        this.right = right;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
