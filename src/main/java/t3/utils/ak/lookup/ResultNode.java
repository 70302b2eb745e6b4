/*
 * Common shape of lookup results: a raw value and two error checks.
 */
package t3.utils.ak.lookup;

interface ResultNode {
    Object toRaw();

    boolean hasRecoverableError();

    boolean hasFatalError();
}
