/*
 * Marks diagnostics that concern one dataset, identified by its name.
 */
package t3.utils.ak.errors.detail;

public interface NamedError {

    String getDatasetName();

}
