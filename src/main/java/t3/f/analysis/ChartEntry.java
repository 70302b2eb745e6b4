/*
 * Empty marker type; TypedFieldNode holds one through setEntry and getEntry.
 */
package t3.f.analysis;

public interface ChartEntry
{}
