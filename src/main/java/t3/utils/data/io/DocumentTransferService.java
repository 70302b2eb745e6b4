package t3.utils.data.io;

import t3.utils.operations.Operation;
import t3.utils.tasks.BackgroundExecutors;
import t3.utils.transfer.DocumentTransfer;

/**
 * Runs document transfers in the background; each reports its status, end and errors on its
 * operation.
 */
public class DocumentTransferService {

	public void runExport(DocumentTransfer task, Operation job) {
		task.setCallbacks(new OperationCallbacks(job));
		BackgroundExecutors.pooledExecutor.submit(task);
	}
}
