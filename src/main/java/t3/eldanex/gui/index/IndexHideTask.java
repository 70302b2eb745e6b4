/*
 * Finishes an index hide or unhide by reacting to the operation's outcome. On error it shows the
 * message, refreshes the index list for that index name and rolls back the collection node; on
 * success it stores the index definition in the node, then either dispatches a time-series event
 * or refreshes the list, and relays out the tab.
 */
package t3.eldanex.gui.index;

import t3.eldanex.gui.index.model.IndexInfo;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.nodes.CollectionNode;
import t3.utils.tasks2.Task;

// Task to update an index
class IndexHideTask extends Task{

    final IndexInfo index;

    final IndexManagerTab owner;

    IndexHideTask(IndexManagerTab owner,IndexInfo index){
        this.owner=owner;
        this.index=index;
    }

    @Override
    public void run(){
        CollectionNode collectionNode=owner.appWindow.getDataService().findCollection(owner.connection,owner.database,owner.collection);
        if(hasError()){
            DialogUtils.showError(owner.getShell(),"Index hide error",this.error);
            owner.refreshIndexes(index.getName());
            owner.indexService.rollback(collectionNode);
        }else{
            owner.indexService.update(collectionNode,index.getDefinition());
            // Time-series collections get an event instead of a direct refresh; a null collection
            // node falls back to refreshing.
            if(null!=collectionNode&&collectionNode.isTimeSeries()){
                IndexEventDispatcher.getInstance().dispatch(IndexEventType.TIMESERIES_INDEX_MODIFIED);
            }else{
                owner.refreshIndexes(index.getName());
            }
            owner.parentTab.layout(true,true);
        }
    }

}
