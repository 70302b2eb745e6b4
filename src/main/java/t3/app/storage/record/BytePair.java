/*
 * Immutable holder for two byte arrays; the getters return the stored arrays themselves, so edits
 * to them show through.
 */
package t3.app.storage.record;

public class BytePair {
    private final byte[] first;
    private final byte[] second;

    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return this.first;
    }

    public byte[] getSecond() {
        return this.second;
    }
}
