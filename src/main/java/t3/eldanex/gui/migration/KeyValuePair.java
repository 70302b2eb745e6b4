/*
 * Holder of a string key and string value, both set once in the constructor, unchecked for null
 * and never changed afterwards.
 */
package t3.eldanex.gui.migration;

public class KeyValuePair {
  private String key;
  private String value;

  public KeyValuePair(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return this.key;
  }

  public String getValue() {
    return this.value;
  }
}
