/*
 * Marks join diagnostics and exposes the name of the dataset joined in.
 */
package t3.utils.ak.errors.detail;

public interface JoinError {

    String getJoinedDatasetName();

}
