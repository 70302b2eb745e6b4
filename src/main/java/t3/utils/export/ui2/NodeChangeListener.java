package t3.utils.export.ui2;

/**
 * Told when a node of the BSON dump folder tree is checked, unchecked or renamed.
 */
interface NodeChangeListener {

    void nodeDataChanged(DumpTreeNode node);
}
