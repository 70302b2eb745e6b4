/*
 * Callbacks a comparison job sends while it runs; each has an empty default, so a listener
 * overrides only the events it needs.
 */
package app.compare;

import app.comparison.ComparisonResult;

public interface ProgressListener
{
    default void onStart(){}
    default void onProgress(final long current, final long total){}
    default void onFinish(final ComparisonResult result, final boolean toConsole){}
    default void onMessage(final String message){}
    default void onUpdate(final long notified, final long matched){}
}
