package app.utils.docsview;

import t3.utils.tasks2.Operation;

/**
 * A write of the result views that runs through their controller: run() does execute() and keeps
 * the number of documents written as the progress.
 */
abstract class ControllerWriteTask extends Operation {

	/** The controller whose connection the write goes through. */
	protected final MongoDocumentController controller;

	ControllerWriteTask(MongoDocumentController controller) {
		this.controller = controller;
	}
}
