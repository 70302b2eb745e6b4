/*
 * Walks, one at a time, the items of a sequence of list batches from a Supplier, pulling a new
 * batch only when the queued items run out. peek fetches the first item on its first call; next
 * returns the current item and moves to the following one, and both yield null once the supplier
 * returns null with nothing queued.
 */
package t3.utils.ak.lookup;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Supplier;

class LazyIterator {
    private final Supplier supplier;
    private final Queue pending = new LinkedList();
    private Object current;
    private boolean started = false;

    public LazyIterator(Supplier supplier) {
        this.supplier = supplier;
    }

    Object peek() {
        if (!this.started) {
            this.current = this.fetchNext();
            this.started = true;
        }

        return this.current;
    }

    Object next() {
        Object result = this.peek();
        this.current = this.fetchNext();
        return result;
    }

    // Pulls batches from the supplier until one is non-empty; a null batch means the end
    private Object fetchNext() {
        while(this.pending.isEmpty()) {
            List nextBatch = (List)this.supplier.get();
            if (nextBatch == null) {
                break;
            }

            this.pending.addAll(nextBatch);
        }

        return this.pending.isEmpty() ? null : this.pending.remove();
    }
}
