package t3.eldanex.gui.index;

import t3.eldanex.gui.index.model.IndexInfo;
import t3.utils.tasks2.Operation;

class IndexHideOperation extends Operation{

    final IndexInfo index;

    final boolean hidden;

    final IndexManagerTab owner;

    IndexHideOperation(IndexManagerTab owner,IndexInfo index,boolean hidden){
        this.owner=owner;
        this.index=index;
        this.hidden=hidden;
    }

    @Override
    public void execute(){
        // Hides or shows the index named by the given info on the owner's connection, database
        // and collection. hidden is passed through unchanged.
        owner.indexService.setIndexHidden(owner.connection,owner.database,owner.collection,index.getName(),hidden);
    }
}
