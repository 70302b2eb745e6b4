/*
 * Operation that opens a CollectionRef, exports the given item list into it and then closes it.
 */
package app.eldanex.gui;

import java.util.List;

import t3.utils.tasks2.Operation;
import t3.utils.tasks.data.access.CollectionRef;

class ExportJob extends Operation {
	ExportJob (final AppWindow job, final CollectionRef target, final List items) {
		this.job = job;
		this.target = target;
		this.items = items;
	}
	
	@Override
	public void execute() {
		try {
			target.open();
			target.exportItems(items);
		} finally {
			// Being in finally, close runs even when open or exportItems throws.
			target.close();
		}
	}
	
	final CollectionRef target;
	final List items;
	final AppWindow job;
}
