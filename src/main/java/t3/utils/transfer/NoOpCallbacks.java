/*
 * Ignores completion, abort and failure; status and progress fall back to the interface's empty
 * defaults.
 */
package t3.utils.transfer;

class NoOpCallbacks implements TransferCallbacks {

    @Override
    public void onComplete(TransferStats stats) {
    }

    @Override
    public void onAbort(TransferStats stats) {
    }

    @Override
    public void onFailure(TransferStats stats, Throwable t) {
    }
}
