/*
 * Immutable holder for three strings set once by the constructor and read back through getFirst,
 * getSecond and getThird; null values are kept as given.
 */
package t3.app.storage.record;

public class StringTriple {
    private final String first;
    private final String second;
    private final String third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public String getThird() {
        return this.third;
    }
}
