package t3.bundled;

/**
 * Anchors the resources of the tools shipped with the program: they are looked up relative to
 * this class, as {@code {platform}/tools/{version}/{tool}} and {@code {platform}/{version}/{file}}.
 */
public final class BundledToolsContext
{
	private BundledToolsContext()
	{
	}
}
