package app.utils.docsview;

/**
 * Provides icons to represent document node types used in tree viewer.
 */
public class TreeTypeIcons extends IconRegistry {
	/**
	 * The singleton accessor instance.
	 */
	protected static IconRegistry instance;
	
	@Override
	protected String getIconPrefix() {
		// Icons are looked up under this prefix.
		return "treeTypeIcons/";
	}
	
	/**
	 * Created lazily. Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized IconRegistry getInstance() {
		if (instance == null) {
			instance = new TreeTypeIcons();
		}
		return instance;
	}
}
