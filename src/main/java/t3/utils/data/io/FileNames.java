package t3.utils.data.io;

import org.apache.commons.lang3.StringUtils;

/**
 * File names of export files.
 */
public final class FileNames {

	private FileNames() {
	}

	/** The name with the suffix after an underscore ("orders" and "shop" give "orders_shop"); a blank suffix adds nothing. */
	public static String appendSuffix(String name, String suffix) {
		return StringUtils.isBlank(suffix) ? name : name + "_" + suffix;
	}
}
