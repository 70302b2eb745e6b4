/*
 * Kinds of link between collections, each with the display label that getDescription returns.
 */
package t3.eldanex.gui.migration.reschema;

public enum RelationType {
    NONE("None"),
    PK_FK("PK ← FK"),
    FK_PK("FK → PK");

    String description;

    RelationType(String description) {
        this.description = description;
    }

    String getDescription() {
        return description;
    }
}
