/*
 * An empty marker interface; with no methods, implementing it only tags a type.
 */
package t3.utils.widgets;

public abstract interface TabMarker
{
}
