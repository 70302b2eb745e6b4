package app.utils;

/**
 * Stands for "no value" where a field's earlier value is recorded: the field did not exist, so
 * undoing the change unsets it.
 */
public final class UnsetMarker
{
}
