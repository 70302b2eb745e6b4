/*
 * Supplies a count; ValidationResult returns the validated document count.
 */
package t3.utils.dataio;

public interface CountSource {
    int getCount();
}
