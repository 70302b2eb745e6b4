/*
 * Builds a dot-joined licence flag string and tests for flags in it: buildFlags(true, false, true,
 * false) gives 'sub.poc', where hasPocFlag finds 'poc' as a whole token.
 */
package t3.common.license3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LicenseFlags {
	public static String buildFlags(boolean sub, boolean nc, boolean poc, boolean proj) {
		List<String> flags = new ArrayList<String>();
		if (sub) flags.add("sub");
		if (nc) flags.add("nc");
		if (poc) flags.add("poc");
		if (proj) flags.add("proj");
		return StringUtils.join(flags, ".");
	}

	public static boolean hasSubFlag(String flags) {
		// Unlike the other checks this is a prefix test, so only a leading 'sub' counts.
		return flags.startsWith("sub");
	}

	public static boolean hasNonCommercialFlag(String flags) {
		// The dot is quoted because split takes a regex, and comparing whole tokens keeps 'nc'
		// from matching inside a longer flag.
		return Arrays.asList(flags.split(Pattern.quote("."))).contains("nc");
	}

	public static boolean hasPocFlag(String flags) {
		return Arrays.asList(flags.split(Pattern.quote("."))).contains("poc");
	}

	public static boolean hasProjectFlag(String flags) {
		return Arrays.asList(flags.split(Pattern.quote("."))).contains("proj");
	}
}
