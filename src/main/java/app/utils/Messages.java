package app.utils;

import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import app.utils.connman.OpenConnection;

/**
 * Checks of the names the user types: MongoDB database, collection and field names, and file
 * paths. Each check gives the messages to show, empty when the name is fine.
 */
public final class Messages {

	public static final String INVALID_PATH_MESSAGE = "The path is not valid";
	public static final String invalidPathMessage = INVALID_PATH_MESSAGE;

	/** The longest database name MongoDB takes. */
	private static final int MAX_DATABASE_NAME_LENGTH = 63;
	/** The longest namespace ("database.collection", in bytes) MongoDB takes. */
	private static final int MAX_NAMESPACE_BYTES = 255;
	private static final String DATABASE_INVALID_CHARS = "/\\. \"$";
	private static final String WINDOWS_FILE_INVALID_CHARS = "<>:\"|?*";
	private static final Pattern WINDOWS_RESERVED = Pattern.compile("(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(\\..*)?",
			Pattern.CASE_INSENSITIVE);

	private Messages() {
	}

	private static String prefix(String role) {
		return role == null || role.isEmpty() ? "" : role + " ";
	}

	// ---------------------------------------------------------------- MongoDB names

	public static List<String> validateDatabaseName(String name) {
		return validateDatabaseName(name, "");
	}

	/**
	 * @param role a word put before "database name" in the messages, e.g. "target"
	 */
	public static List<String> validateDatabaseName(String name, String role) {
		List<String> errors = new ArrayList<>();
		String what = prefix(role) + "database name";
		if (name == null || name.isEmpty()) {
			errors.add("The " + what + " can't be empty");
			return errors;
		}
		if (name.length() > MAX_DATABASE_NAME_LENGTH) {
			errors.add("The " + what + " can't be longer than " + MAX_DATABASE_NAME_LENGTH + " characters");
		}
		for (char c : DATABASE_INVALID_CHARS.toCharArray()) {
			if (name.indexOf(c) >= 0) {
				errors.add("The " + what + " can't contain '" + c + "'");
			}
		}
		if (name.indexOf('\0') >= 0) {
			errors.add("The " + what + " can't contain the null character");
		}
		return errors;
	}

	public static List<String> validateCollectionName(String name) {
		return validateCollectionName(name, "");
	}

	/**
	 * @param role a word put before "collection name" in the messages, e.g. "target"
	 */
	public static List<String> validateCollectionName(String name, String role) {
		List<String> errors = new ArrayList<>();
		String what = prefix(role) + "collection name";
		if (name == null || name.isEmpty()) {
			errors.add("The " + what + " can't be empty");
			return errors;
		}
		if (name.indexOf('$') >= 0) {
			errors.add("The " + what + " can't contain '$'");
		}
		if (name.indexOf('\0') >= 0) {
			errors.add("The " + what + " can't contain the null character");
		}
		if (name.startsWith("system.")) {
			errors.add("The " + what + " can't start with 'system.'");
		}
		return errors;
	}

	public static List<String> findInvalidNames(String collectionName) {
		return validateCollectionName(collectionName);
	}

	public static List<String> validateName(String fieldName) {
		return validateName(fieldName, "");
	}

	/**
	 * Checks a field name.
	 *
	 * @param role a word put before "field name" in the messages
	 */
	public static List<String> validateName(String fieldName, String role) {
		List<String> errors = new ArrayList<>();
		String what = prefix(role) + "field name";
		if (fieldName == null || fieldName.isEmpty()) {
			errors.add("The " + what + " can't be empty");
			return errors;
		}
		if (fieldName.startsWith("$")) {
			errors.add("The " + what + " can't start with '$'");
		}
		if (fieldName.indexOf('.') >= 0) {
			errors.add("The " + what + " can't contain '.'");
		}
		if (fieldName.indexOf('\0') >= 0) {
			errors.add("The " + what + " can't contain the null character");
		}
		return errors;
	}

	public static List<String> validationError(String fieldName, String role) {
		return validateName(fieldName, role);
	}

	/**
	 * Checks that "database.collection" is within MongoDB's namespace length.
	 *
	 * @param parent the dialog parent of the caller (not used by the check)
	 * @return the message, or empty when the namespace is fine
	 */
	public static Optional<String> checkNamespace(Object parent, String databaseName, String collectionName) {
		if (databaseName == null || collectionName == null) {
			return Optional.empty();
		}
		int bytes = (databaseName + "." + collectionName).getBytes(StandardCharsets.UTF_8).length;
		if (bytes > MAX_NAMESPACE_BYTES) {
			return Optional.of("The full name \"" + databaseName + "." + collectionName + "\" is longer than "
					+ MAX_NAMESPACE_BYTES + " bytes");
		}
		return Optional.empty();
	}

	/**
	 * As {@link #checkNamespace}, for a collection of the database of the given connection.
	 */
	public static Optional<String> checkCollectionName(Object connectionInfo, String databaseName,
			String collectionName) {
		return checkNamespace(connectionInfo, databaseName, collectionName);
	}

	/**
	 * Checks a new collection against the server: its namespace length, and that the database has no
	 * collection of that name yet.
	 *
	 * @return the message, or empty when the collection can be created; empty also without a
	 *         connection or a valid name to look up, which the name checks report
	 */
	public static Optional<String> findCollectionError(OpenConnection connection, String databaseName,
			String collectionName) {
		Optional<String> namespace = checkNamespace(null, databaseName, collectionName);
		if (namespace.isPresent() || connection == null || !validateDatabaseName(databaseName).isEmpty()
				|| !validateCollectionName(collectionName).isEmpty()) {
			return namespace;
		}
		if (connection.listCollectionsSync(databaseName, true).contains(collectionName)) {
			return Optional.of("The collection \"" + collectionName + "\" already exists in \"" + databaseName + "\"");
		}
		return Optional.empty();
	}

	// ---------------------------------------------------------------- file names and paths

	/**
	 * The characters that a file name can't contain on this system (on Windows {@code <>:"|?*}).
	 */
	public static String getInvalidChars() {
		return Platform.isWindows() ? WINDOWS_FILE_INVALID_CHARS : "";
	}

	public static boolean containsInvalidChars(String text) {
		if (text == null) {
			return false;
		}
		if (text.indexOf('\0') >= 0) {
			return true;
		}
		for (char c : getInvalidChars().toCharArray()) {
			if (text.indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the name is one that Windows keeps for devices (CON, NUL, COM1...), with or without
	 * an extension.
	 */
	public static boolean isReservedName(String name) {
		return name != null && WINDOWS_RESERVED.matcher(name.trim()).matches();
	}

	/**
	 * Whether the text is a usable file path: not blank, and one the file system accepts.
	 */
	public static boolean isValidPath(String path) {
		if (path == null || path.isBlank()) {
			return false;
		}
		try {
			Paths.get(path);
		} catch (InvalidPathException e) {
			return false;
		}
		// The drive part ("C:") is the only place a Windows path may hold a colon.
		String rest = Platform.isWindows() && path.matches("^[A-Za-z]:.*") ? path.substring(2) : path;
		for (String segment : rest.split("[/\\\\]")) {
			if (containsInvalidChars(segment)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The path segment with each character that a file name can't contain replaced by "_".
	 *
	 * @param role what the path is for (not used by the replacement)
	 */
	public static String sanitizeSegment(String segment, String role) {
		StringBuilder s = new StringBuilder(segment.length());
		for (char c : segment.toCharArray()) {
			s.append(c == '\0' || c == '/' || c == java.io.File.separatorChar || getInvalidChars().indexOf(c) >= 0 ? '_' : c);
		}
		String result = s.toString();
		return isReservedName(result) ? "_" + result : result;
	}
}
