/*
 * Keeps a fixed-size uniform random sample of an unbounded stream of values using reservoir
 * sampling, while counting how many sample slots hold each distinct value. Equal values share one
 * CountedValue through the counts map, so the sample list may hold the same object in several
 * slots. toMultiset then reports each value together with its slot count.
 */
package t3.f.analysis;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ReservoirSampler {

    private final List<CountedValue> sample;
    /**
     * Maps each value to its shared CountedValue; an entry leaves when its count drops to zero.
     */
    private final Map<Object, CountedValue> counts;
    private final int capacity;
    /**
     * The fixed seed 0 makes the same input sequence always produce the same sample.
     */
    private final Random random;
    /**
     * Number of add calls so far, including rejected ones.
     */
    private long seen;

    public ReservoirSampler(final int capacity) {

        this.seen = 0L;
        this.sample = new ArrayList<>();
        this.counts = new HashMap<>();
        this.random = new Random(0L);

        if (capacity < 1) {
            throw new IllegalArgumentException();
        }
        this.capacity = capacity;
    }

    public boolean add(final Object object) {

        seen += 1;

        // A value that is then rejected and is not already in the sample has its zero-count entry
        // removed again.
        final CountedValue current = counts.computeIfAbsent(object, CountedValue::new);
        CountedValue old = null;

        if (sample.size() >= capacity) {
            // Once the reservoir is full, the n-th value is kept with probability capacity / n:
            // with capacity 2, the third value is kept when nextDouble is at most 2/3.
            if (random.nextDouble() > (double) capacity / (double) seen) {
                if (current.count == 0) {
                    counts.remove(object);
                }
                return false;
            }
            // Overwrites a uniformly chosen slot. If that slot already held the same value, its
            // count goes up and then back down, leaving it unchanged.
            old = sample.set(random.nextInt(sample.size()), current);
        } else {
            sample.add(current);
        }

        current.count += 1;

        if (old != null) {
            old.count -= 1;
            if (old.count == 0) {
                counts.remove(old.value);
            }
        }

        return true;
    }

    public int size() {
        return this.sample.size();
    }

    public boolean isEmpty() {
        return this.sample.isEmpty();
    }

    private Collection<Object> values() {
        return stream().collect(Collectors.toList());
    }

    public Stream<Object> stream() {
        return this.sample.stream().map(i -> i.value);
    }

    public Multiset<Object> toMultiset() {

        final Multiset<Object> result = HashMultiset.create();

        for (final CountedValue n : counts.values()) {
            // Each value appears as many times as it occupies sample slots.
            result.add(n.value, n.count);
        }

        return Multisets.unmodifiableMultiset(result);
    }

}
