/*
 * Diagnostic levels; ErrorSet keeps only ERROR, so WARNING diagnostics never reach reports.
 */
package t3.utils.ak.errors;

public enum Severity {
    WARNING, ERROR
}
