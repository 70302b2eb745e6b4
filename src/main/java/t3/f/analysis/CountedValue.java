/*
 * Pairs a sampled value with how many reservoir slots currently hold it.
 */
package t3.f.analysis;

final class CountedValue {
    final Object value;
    int count = 0;

    public CountedValue(Object value) {

        this.value = value;
    }
}
