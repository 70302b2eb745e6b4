/*
 * Mutable holder for one comparison or copy job: the source collection, the source and target
 * databases and connections, the copy and insertion modes, a target name and three flags. Values
 * are set one at a time through setters. copy() builds a field-by-field duplicate that shares the
 * same owner and the same node and connection objects.
 */
package app.eldanex.gui;

import app.utils.connman.OpenConnection;
import t3.utils.export.CopyMode;
import t3.utils.export.InsertionMode;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.DatabaseNode;

public class ComparisonSettings implements Cloneable {
    /**
     * New instances start disabled. Every other field keeps its Java default, null or false, until
     * it is set.
     */
    ComparisonSettings(CollectionCopier owner) {
        this.owner = owner;
        this.enabled = false;
    }

    final CollectionCopier owner;

    /**
     * Returns the dirty flag that setDirty stores; this getter reads no other field.
     */
    public boolean isDropPkBeforeLoad() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    boolean dirty;

    public void setLeftSource(CollectionNode leftSource) {
        this.leftSource = leftSource;
    }

    public CollectionNode getSourceCollection() {
        return leftSource;
    }

    public CopyMode getCopyMode() {
        return exportSettings;
    }

    public void setExportSettings(CopyMode exportSettings) {
        this.exportSettings = exportSettings;
    }

    public InsertionMode getInsertionMode() {
        return exportTarget;
    }

    public void setExportTarget(InsertionMode exportTarget) {
        this.exportTarget = exportTarget;
    }

    /**
     * Returns comparisonName, the value passed to setComparisonName.
     */
    public String getTargetCollectionName() {
        return comparisonName;
    }

    public void setComparisonName(String comparisonName) {
        this.comparisonName = comparisonName;
    }

    /**
     * Returns the autoSync flag that setAutoSync stores.
     */
    public boolean isIncludeIndexes() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private CollectionNode leftSource;

    private CopyMode exportSettings;

    private InsertionMode exportTarget;

    String comparisonName;

    private boolean autoSync;

    boolean enabled;

    public void setLeftSide(DatabaseNode leftSide) {
        this.leftSide = leftSide;
    }

    public DatabaseNode getSourceDatabase() {
        return leftSide;
    }

    public void setLeftConnection(OpenConnection leftConnection) {
        this.leftConnection = leftConnection;
    }

    public OpenConnection getSourceConnection() {
        return leftConnection;
    }

    public void setRightSide(DatabaseNode rightSide) {
        this.rightSide = rightSide;
    }

    public DatabaseNode getTargetDatabase() {
        return rightSide;
    }

    public void setRightConnection(OpenConnection rightConnection) {
        this.rightConnection = rightConnection;
    }

    /**
     * Writes the same leftSide field as setLeftSide, so getSourceDatabase returns whichever of the
     * two was called last.
     */
    public void resetLeftSide(DatabaseNode leftSide) {
        this.leftSide = leftSide;
    }

    public OpenConnection getTargetConnection() {
        return rightConnection;
    }

    /**
     * Copies every field through its getter and setter pair, including leftSource and dirty, and
     * passes the owner to the constructor. setEnabled runs after the constructor has set enabled
     * to false, so the copy keeps this instance's enabled state.
     */
    protected ComparisonSettings copy() {
        ComparisonSettings clone = new ComparisonSettings(owner);
        clone.setExportSettings(this.getCopyMode());
        clone.setExportTarget(this.getInsertionMode());
        clone.setComparisonName(this.getTargetCollectionName());
        clone.setAutoSync(this.isIncludeIndexes());
        clone.setEnabled(this.isEnabled());
        clone.setLeftSide(this.getSourceDatabase());
        clone.setLeftSource(this.getSourceCollection());
        clone.setLeftConnection(this.getSourceConnection());
        clone.setRightConnection(this.getTargetConnection());
        clone.setRightSide(this.getTargetDatabase());
        clone.setDirty(this.isDropPkBeforeLoad());
        return clone;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    private DatabaseNode leftSide;
    private OpenConnection leftConnection;
    private DatabaseNode rightSide;
    private OpenConnection rightConnection;

}
