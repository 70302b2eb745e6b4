/*
 * Operation that drops the owning tab's selected index by name through its indexService;
 * selectedIndex is read when execute runs, so it must be set then.
 */
package t3.eldanex.gui.index;

import t3.utils.tasks2.Operation;

class IndexOperationTask
        extends Operation {
    final IndexManagerTab owner;

    IndexOperationTask(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        this.owner.indexService.dropIndex(this.owner.connection, this.owner.database, this.owner.collection, this.owner.selectedIndex.getName());
    }
}
