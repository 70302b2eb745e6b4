/*
 * Single-method source of the ExplainOutput to display.
 */
package t3.utils.plan.ui;

public interface ExplainResultProvider {
   ExplainOutput getExplainOutput();
}
