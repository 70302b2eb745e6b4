/*
 * Rebuilds the item bar on item list or item changes, not on selection.
 */
package app.chart.view;

class ModelRefresher implements ModelListener{
	final ItemBar itemBar;

	ModelRefresher(ItemBar itemBar){
		this.itemBar = itemBar;
	}

	@Override
	public void onItemsChanged(){
		itemBar.rebuild();
	}

	@Override
	public void onItemChanged(){
		itemBar.rebuild();
	}
}
