/*
 * Pairs a supplier with a future for its result, and reports cancellation through a separate
 * future that may be null.
 */
package t3.utils.gui.chart.style;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

class DeferredTask {
    public Supplier supplier;
    public CompletableFuture result;

    private CompletableFuture cancelFuture;

    final ChartRenderQueue outer;

    public DeferredTask(ChartRenderQueue outer, final CompletableFuture cancelFuture) {
        this.outer = outer;
        this.result = new CompletableFuture();
        this.cancelFuture = cancelFuture;
    }

    /**
     * A null cancel future means the task never reports itself cancelled.
     */
    public boolean isCancelled() {
        return cancelFuture != null && cancelFuture.isCancelled();
    }
}
