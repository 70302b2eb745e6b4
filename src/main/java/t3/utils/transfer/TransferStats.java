/*
 * Plain counters and a summary for one transfer, with no synchronization; documentCount counts
 * documents read from the source, while inserts and failures come from the target through
 * StatsListener.
 */
package t3.utils.transfer;

public class TransferStats {
  private int insertCount;
  private int failureCount;
  private int documentCount;
  /**
   * Starts empty; DocumentTransfer replaces it only with a non-null target summary before
   * onComplete.
   */
  private String summary = "";
    
  public TransferStats() {
    documentCount = 0;
    insertCount = 0;
    failureCount = 0;
  }

  public int getFailureCount() {
    return this.failureCount;
  }
    
  public int getDocumentCount() {
    return this.documentCount;
  }
    
  public void addDocuments(int count) {
    documentCount += count;
  }

  public int getInsertCount() {
    return this.insertCount;
  }

  public void addFailures(int count) {
    failureCount += count;
  }  
  
  public void addInserts(int count) {
    insertCount += count;
  }

  /**
   * Human readable overall summary.
   *
   * @return overall summary
   */
  public String getSummary() {
    return summary;
  }
  
  /**
   * Sets human readable overall summary.
   *
   * @param summary overall summary.
   */
  public void setSummary(String summary) {
    this.summary = summary;
  }
}
