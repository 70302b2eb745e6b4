/*
 * Lists three query modes: Find, Projection and Sort.
 */
package t3.utils.completion;

public enum QueryMode {
  Find, Projection, Sort
}
