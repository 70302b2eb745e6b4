/*
 * Holds three strings, a key, a kind and a payload, whose equality and hash depend on the key
 * alone.
 */
package app.welnerel;

import java.util.Objects;

public class KeyedTriple {

    private final String key;
    private final String payload;
    private final String kind;

    public KeyedTriple(String sha1, String kind, String payload) {
        this.key = sha1;
        this.kind = kind;
        this.payload = payload;
    }

    public String getKey() {
        return key;
    }

    public String getPayload() {
        return payload;
    }

    public String getKind() {
        return kind;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyedTriple that = (KeyedTriple) o;
        // Kind and payload are ignored, so a HashSet will not add a second triple with the same
        // key but another payload.
        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }
}
