/*
 * Lists the three ways a copy can treat its target collection, each with a sentence shown through
 * toLongDescription.
 */
package t3.utils.export;

public enum CopyMode {

    APPEND("Append to existing target collection"),
    REPLACE_TARGET("Replace existing target collection"),
    CREATE_NEW_TARGET("Create new target collection"),
    ;

    private final String longDescription;

    CopyMode(String longDescription) {
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }

}
