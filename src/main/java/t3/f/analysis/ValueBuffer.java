package t3.f.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 *  Collects values per type node and flushes all created buffers in batches.
 */
public class ValueBuffer {

    /**
     * A flush is triggered on the 1001st value added since the last flush.
     */
    private static final int BATCH_SIZE = 1000;

    private final List<FieldBuffer> buffers;

    public ValueBuffer() {
        this.buffers = new ArrayList<>();
    }

    private int bufferCount = 0;
    public void flushAll() {
        // Runs FieldBuffer.flush on all buffers concurrently. Buffers stay registered after
        // flushing.
        buffers.parallelStream().forEach(FieldBuffer::flush);
        bufferCount = 0;
    }

    /**
     * Each TypedFieldNode gets one FieldBuffer, created on first use and kept in its entry slot.
     * bufferCount counts values across all buffers.
     */
    public void add(final TypedFieldNode source, final Object value) {
        FieldBuffer eBuffer = (FieldBuffer) source.getEntry();
        if (eBuffer == null) {
            source.setEntry(eBuffer = createBuffer(source));
        }
        eBuffer.add(value);
        bufferCount += 1;

        if (bufferCount > BATCH_SIZE) {
            flushAll();
        }
    }

    private FieldBuffer createBuffer(final TypedFieldNode source) {
        final FieldBuffer result = new FieldBuffer(this, source);
        buffers.add(result);
        return result;
    }
}
