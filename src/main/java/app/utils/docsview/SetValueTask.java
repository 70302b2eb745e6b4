/*
 * Runs after a value edit completes and does nothing if the view is disposed. On error it shows
 * the error, puts the old value back into the node and redraws that section. On success, a
 * DiffView is told the node changed. Focus returns to the active view in both cases.
 */
package app.utils.docsview;

import t3.diff.docs.view.DiffView;
import app.utils.document.DocNode;
import t3.utils.tasks2.Task;

/**
 * Finalizes editing of a node's value.
 */
 class SetValueTask extends Task {
	 final MongoDocumentController controller;
	 final ResultsView view;
	 final DocNode document;
	 final Object oldValue;
	 
	 SetValueTask(MongoDocumentController controller, ResultsView view, DocNode document,
				  Object oldValue) {
		 
		 super();
		 this.controller = controller;
		 this.view = view;
		 this.document = document;
		 this.oldValue = oldValue;
	 }
	 
	 @Override
	 public void run() {
		 if (view.isDisposed()) {
			 return;
		 }
		 if (hasError()) {
			 // restore the previous value
			 view.showError("Failed to set value", null, getError());
			 document.setValue(oldValue);
			 view.updateSection(document);
		 }
		 else {
			 if (view instanceof DiffView) {
				 ((DiffView)view).nodeUpdated(document);
			 }
		 }
		 // restore focus after data modification
		 view.focusActiveView();
	 }
}
