/*
 * Empty base type for whatever an ExplainResultProvider hands back.
 */
package t3.utils.plan.ui;

public abstract class ExplainOutput {
}
