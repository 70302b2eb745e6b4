package t3.eldanex.gui.index;

import t3.eldanex.gui.index.model.IndexInfo;
import t3.utils.tasks2.Operation;

class IndexHideOperation extends Operation{

    final IndexInfo index;

    final boolean dropExisting;

    final IndexManagerTab owner;

    IndexHideOperation(IndexManagerTab owner,IndexInfo index,boolean dropExisting){
        this.owner=owner;
        this.index=index;
        this.dropExisting=dropExisting;
    }

    @Override
    public void execute(){
        // Builds the index named by the given info on the owner's connection, database and
        // collection. dropExisting is passed through unchanged.
        owner.indexService.createIndex(owner.connection,owner.database,owner.collection,index.getName(),dropExisting);
    }
}
