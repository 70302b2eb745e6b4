/*
 * Stand-in support: the command line of the mongodump and mongorestore stand-ins (MongoDump,
 * MongoRestore), read the way app.command writes it ("--name=value", "--flag", positional paths).
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mongodb.ConnectionString;

/**
 * The options and positional arguments of one tool run.
 */
final class ToolArgs {

	private final Map<String, String> options = new HashMap<>();
	private final List<String> positional = new ArrayList<>();

	/**
	 * @param valued the options that take a value when it is not joined with "="
	 */
	ToolArgs(String[] args, List<String> valued) {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (!arg.startsWith("--")) {
				positional.add(arg);
				continue;
			}
			int eq = arg.indexOf('=');
			if (eq > 0) {
				options.put(arg.substring(2, eq), unquote(arg.substring(eq + 1)));
			} else if (valued.contains(arg.substring(2)) && i + 1 < args.length) {
				options.put(arg.substring(2), args[++i]);
			} else {
				options.put(arg.substring(2), "");
			}
		}
	}

	/** A value as app.command writes it: in double quotes, with backslashes and quotes escaped. */
	private static String unquote(String value) {
		if (value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\""))
			return value;
		return value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
	}

	boolean has(String name) {
		return options.containsKey(name);
	}

	String get(String name) {
		return options.get(name);
	}

	List<String> positional() {
		return positional;
	}

	/**
	 * The server to connect to: --uri, or --host (with an optional "replicaSet/" prefix and
	 * host:port list) and --port, with --username, --password and --authenticationDatabase.
	 */
	ConnectionString connection() {
		if (has("uri"))
			return new ConnectionString(get("uri"));
		String host = has("host") ? get("host") : "127.0.0.1";
		String replicaSet = null;
		int slash = host.indexOf('/');
		if (slash >= 0) {
			replicaSet = host.substring(0, slash);
			host = host.substring(slash + 1);
		}
		if (has("port") && !host.contains(":"))
			host = host + ":" + get("port");
		StringBuilder uri = new StringBuilder("mongodb://");
		if (has("username")) {
			uri.append(java.net.URLEncoder.encode(get("username"), java.nio.charset.StandardCharsets.UTF_8));
			if (has("password"))
				uri.append(':').append(java.net.URLEncoder.encode(get("password"), java.nio.charset.StandardCharsets.UTF_8));
			uri.append('@');
		}
		uri.append(host).append('/');
		List<String> params = new ArrayList<>();
		if (replicaSet != null && !replicaSet.isEmpty())
			params.add("replicaSet=" + replicaSet);
		if (has("authenticationDatabase"))
			params.add("authSource=" + get("authenticationDatabase"));
		if (!params.isEmpty())
			uri.append('?').append(String.join("&", params));
		return new ConnectionString(uri.toString());
	}

	/**
	 * Prints one output line with the timestamp prefix the real tools write, which the program's
	 * output patterns expect.
	 */
	static void log(String message) {
		String stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
		System.out.println(stamp + "\t" + message);
		System.out.flush();
	}
}
