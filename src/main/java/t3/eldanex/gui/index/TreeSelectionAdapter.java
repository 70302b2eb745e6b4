/*
 * Maps a tree click to the owning tab's selected index: with exactly one item selected, a
 * top-level item supplies its own IndexInfo and a child supplies its direct parent's. Button
 * states are then updated whenever a selected index exists, even one kept from an earlier click
 * during multi-selection.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.index.model.IndexInfo;

class TreeSelectionAdapter extends SelectionAdapter{

    final IndexManagerTab owner;

    TreeSelectionAdapter(IndexManagerTab owner){
        this.owner=owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event){

        if(owner.indexTree.getSelection().length==1&&null!=event.item){
            TreeItem item=(TreeItem)event.item;
            if(null==item.getParentItem()){
                owner.selectedIndex=(IndexInfo)item.getData();
            }else if(null!=item.getParentItem()){
                owner.selectedIndex=(IndexInfo)item.getParentItem().getData();
            }
        }
        if(null!=owner.selectedIndex){
            owner.updateButtonStates();
        }
    }
}
