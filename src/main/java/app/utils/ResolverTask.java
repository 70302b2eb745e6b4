package app.utils;

/**
 * Locates an external tool when run, asking the user to configure its location when it can't be
 * found; yields null when it stays unresolved.
 *
 * @param <T> the resolved tool
 */
@FunctionalInterface
public interface ResolverTask<T>
{
	T resolve() throws Exception;
}
