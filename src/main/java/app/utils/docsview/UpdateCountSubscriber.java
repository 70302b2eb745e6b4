/*
 * Collects UpdateResult items from a Flow publisher, summing modified counts and reporting the
 * running total as progress under progressId. On completion the total is given to the task, the
 * task is queued on the UI thread, and the source docs, target docs and results are recorded in
 * sync history. On error the task receives the error and is queued instead, with nothing recorded.
 */
package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Flow;

import t3.ops.history.SyncHistory;
import t3.utils.tasks2.Task;

class UpdateCountSubscriber implements Flow.Subscriber {
	
	final MongoDocumentController controller;
	final ResultsView view;
	private long modifiedCount;
	final int progressId;
	final Task task;
	/**
	 * Source docs to synchronize from.
	 */
	final List sourceDocs;
	/**
	 * Target docs to synchronize with.
	 */
	final List targetDocs;
	List results;
	
	UpdateCountSubscriber(MongoDocumentController controller, ResultsView view, int progressId, Task task,
						  List sourceDocs, List targetDocs) {

		this.controller = controller;
		this.view = view;
		this.progressId = progressId;
		this.task = task;
		this.sourceDocs = sourceDocs;
		this.targetDocs = targetDocs;
		this.results = new ArrayList<>();
	}
	
	@Override
	public void onSubscribe(Flow.Subscription subscription) {
		// Long.MAX_VALUE requests an unbounded number of items, so no further request calls are
		// needed.
		subscription.request(Long.MAX_VALUE);
	}
	
	public void accumulate(UpdateResult result) {
		// For example, items with modified counts 3 then 2 report progress 3 and then 5.
		modifiedCount += result.getModifiedCount();
		view.updateProgress(modifiedCount, progressId);
		results.add(result);
	}
	
	@Override
	public void onError(Throwable error) {
		task.setError(error);
		view.asyncExecOnUiThread(task);
	}
	
	@Override
	public void onComplete() {
		task.setProgress(modifiedCount);
		view.asyncExecOnUiThread(task);
		SyncHistory.record(sourceDocs, targetDocs, results);
	}
	
	@Override
	public void onNext(Object item) {
		accumulate((UpdateResult)item);
	}
}
