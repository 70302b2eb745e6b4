package app.comparison;

/**
 * The outcome of a comparison run, which the run returns and hands to its progress listeners when
 * it finishes.
 */
public class ComparisonResult {
}
