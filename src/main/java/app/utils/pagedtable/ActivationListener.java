/*
 * Column activation callbacks; both default to doing nothing, so implementers override either one.
 */
package app.utils.pagedtable;

public interface ActivationListener {

    default void onActivate() {

    }

    default void onDeactivate() {

    }
}
