package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;

import com.google.gson.JsonElement;

/**
 * Small text helpers shared by the whole program: plurals and counts, truncation, number, size,
 * percent, date and duration formatting, null-safe conversions and resource reading.
 */
public final class TextUtils {

	private static final String ELLIPSIS = "...";
	private static final int TITLE_LENGTH = 40;
	private static final int TAB_WIDTH = 4;
	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	private TextUtils() {
	}

	// ---------------------------------------------------------------- plurals and counts

	/** The noun, with an "s" added unless the count is exactly one. */
	public static String pluralize(String noun, long count) {
		return count == 1 ? noun : noun + "s";
	}

	public static String pluralize(String noun, int count) {
		return pluralize(noun, (long) count);
	}

	/** The noun, singular when {@code singular} is true. */
	public static String pluralize(String noun, boolean singular) {
		return singular ? noun : noun + "s";
	}

	/** The count followed by the noun in the matching number: "1 file", "3 files". */
	public static String pluralize(long count, String noun) {
		return count + " " + pluralize(noun, count);
	}

	public static String plural(String noun, int count) {
		return pluralize(noun, count);
	}

	public static String countLabel(String noun, int count) {
		return pluralize(noun, count);
	}

	public static String formatCount(String noun, int count) {
		return pluralize(noun, count);
	}

	/** The count, with thousands separators, followed by the noun in the matching number. */
	public static String formatCount(long count, String noun) {
		return formatNumber(count) + " " + pluralize(noun, count);
	}

	public static String countOf(Integer count, String noun) {
		return pluralize(count.longValue(), noun);
	}

	// ---------------------------------------------------------------- null handling

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String emptyIfNull(String s) {
		return nullToEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The object's text, or "" for null. */
	public static String asString(Object o) {
		return o == null ? "" : o.toString();
	}

	/** The object's text, or "" for null. */
	public static String asText(Object o) {
		return o == null ? "" : o.toString();
	}

	/** The value's text for a text field, "" for null. */
	public static String toText(Object o) {
		return asText(o);
	}

	public static String uuidToString(UUID id) {
		return asString(id);
	}

	public static String toStringOrEmpty(UUID id) {
		return asText(id);
	}

	/** Trimmed text, "" for null. */
	public static String normalize(String s) {
		return s == null ? "" : s.trim();
	}

	/** Compares two texts, null counting as "". */
	public static int compareStrings(String a, String b) {
		return nullToEmpty(a).compareTo(nullToEmpty(b));
	}

	public static String stringify(Boolean value) {
		return asString(value);
	}

	public static String stringify(Integer value) {
		return asString(value);
	}

	public static String stringify(Long value) {
		return asString(value);
	}

	public static String stringify(Double value) {
		if (value == null) {
			return null;
		}
		// Whole numbers lose the ".0"
		if (!value.isInfinite() && value == Math.rint(value) && Math.abs(value) < 1e15) {
			return Long.toString(value.longValue());
		}
		return value.toString();
	}

	public static String stringify(BigDecimal value) {
		return value == null ? null : value.toPlainString();
	}

	public static String stringify(JsonElement value) {
		if (value == null || value.isJsonNull()) {
			return null;
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/** A short text for any value: "null", strings in double quotes, else toString(). */
	public static String describe(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof String) {
			return "\"" + value + "\"";
		}
		return value.toString();
	}

	// ---------------------------------------------------------------- shortening and cleaning

	/** The text cut to at most maxLength characters, ending in "..." when cut. */
	public static String truncate(String s, int maxLength) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		if (maxLength <= ELLIPSIS.length()) {
			return s.substring(0, Math.max(0, maxLength));
		}
		return s.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
	}

	public static String abbreviate(String s, int maxLength) {
		return truncate(s, maxLength);
	}

	/** The first {@code length} characters, followed by "..." when the text was longer. */
	public static String prefix(String s, int length) {
		if (s == null || length >= s.length()) {
			return s;
		}
		return s.substring(0, Math.max(0, length)) + ELLIPSIS;
	}

	/** Drops control characters (line breaks, tabs and the like) from typed or pasted text. */
	public static String sanitize(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("\\p{Cntrl}", "");
	}

	public static String sanitizeInput(String s) {
		return sanitize(s);
	}

	/** All runs of white space, line breaks included, become one space. */
	public static String toSingleLine(String s) {
		return s == null ? null : s.replaceAll("\\s+", " ").trim();
	}

	/** Tabs expanded to spaces. */
	public static String toSpaces(String s) {
		return s.replace("\t", " ".repeat(TAB_WIDTH));
	}

	/** Doubles ampersands, so that SWT shows them instead of taking them for mnemonics. */
	public static String escape(String s) {
		return s == null ? null : s.replace("&", "&&");
	}

	/** Removes the given characters from the end of the segment (Windows refuses them there). */
	public static String stripChars(Object segment, String role, List<Character> chars) {
		String s = String.valueOf(segment);
		int end = s.length();
		while (end > 0 && chars.contains(s.charAt(end - 1))) {
			end--;
		}
		return s.substring(0, end);
	}

	/** The last element of a file path. */
	public static String shortName(String path) {
		if (path == null) {
			return null;
		}
		java.nio.file.Path fileName = Paths.get(path).getFileName();
		return fileName == null ? path : fileName.toString();
	}

	/** A table name without quotes and without its schema prefix. */
	public static String displayName(String tableName) {
		if (tableName == null) {
			return "";
		}
		String name = tableName.substring(tableName.lastIndexOf('.') + 1);
		return name.replaceAll("^[\"`\\[]|[\"`\\]]$", "");
	}

	/** The name, or the name with the first free suffix "_1", "_2", ... if it is taken. */
	public static String makeUnique(String name, Set<String> taken) {
		if (!taken.contains(name)) {
			return name;
		}
		int i = 1;
		while (taken.contains(name + "_" + i)) {
			i++;
		}
		return name + "_" + i;
	}

	/** Text with Windows and old Mac line breaks turned into "\n". */
	public static String formatText(String s) {
		return s == null ? null : s.replace("\r\n", "\n").replace('\r', '\n');
	}

	/** "name" alone, or "display name (name)" when the two differ. */
	public static String formatPair(String name, String displayName) {
		if (displayName == null || displayName.equals(name)) {
			return name;
		}
		return displayName + " (" + name + ")";
	}

	// ---------------------------------------------------------------- searching and splitting

	/** Start positions of every occurrence of {@code part} in {@code text}. */
	public static List<Integer> indexesOf(String text, String part) {
		List<Integer> result = new ArrayList<>();
		if (part.isEmpty()) {
			return result;
		}
		int i = text.indexOf(part);
		while (i >= 0) {
			result.add(i);
			i = text.indexOf(part, i + part.length());
		}
		return result;
	}

	/** Each occurrence of {@code term} in {@code text} as a pair of [begin, end) indexes. */
	public static List<Pair<Integer, Integer>> findOccurrences(String text, String term) {
		return indexesOf(text, term).stream().map(i -> new Pair<>(i, i + term.length()))
				.collect(Collectors.toList());
	}

	/** The text split on a regular expression. */
	public static List<String> split(String s, String regex) {
		return new ArrayList<>(Arrays.asList(s.split(regex)));
	}

	// ---------------------------------------------------------------- styled text

	/** The plain name, followed by the styled (alternative) name in qualifier style if it differs. */
	public static StyledString toStyledString(String plain, String styled) {
		StyledString s = new StyledString(nullToEmpty(plain));
		if (styled != null && !styled.isEmpty() && !styled.equals(plain)) {
			s.append(" (" + styled + ")", StyledString.QUALIFIER_STYLER);
		}
		return s;
	}

	public static StyledString styleText(String plain, String styled) {
		return toStyledString(plain, styled);
	}

	public static String getString(StyledString s) {
		return s.getString();
	}

	/** A tab title cut to 40 characters, keeping its styles. */
	public static StyledString formatTitle(StyledString title) {
		if (title.length() <= TITLE_LENGTH) {
			return title;
		}
		int keep = TITLE_LENGTH - ELLIPSIS.length();
		String text = title.getString().substring(0, keep);
		StyleRange[] ranges = title.getStyleRanges();
		StyledString result = new StyledString(text);
		for (StyleRange r : ranges) {
			if (r.start < keep) {
				int len = Math.min(r.length, keep - r.start);
				final StyleRange range = r;
				result.setStyle(r.start, len, new StyledString.Styler() {
					@Override
					public void applyStyles(org.eclipse.swt.graphics.TextStyle textStyle) {
						textStyle.font = range.font;
						textStyle.foreground = range.foreground;
						textStyle.background = range.background;
						textStyle.underline = range.underline;
						textStyle.strikeout = range.strikeout;
					}
				});
			}
		}
		result.append(ELLIPSIS);
		return result;
	}

	// ---------------------------------------------------------------- numbers, sizes, percents

	private static DecimalFormat decimal(String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	/** A number with thousands separators and at most two decimals. */
	public static String format(double value) {
		return decimal("#,##0.##").format(value);
	}

	public static String format(Long value) {
		return formatNumber(value);
	}

	public static String formatNumber(Number value) {
		return value == null ? "" : decimal("#,##0.##").format(value);
	}

	public static String formatNumber(Double value) {
		return formatNumber((Number) value);
	}

	public static String formatNumber(long value) {
		return decimal("#,##0").format(value);
	}

	/** A ratio (0 to 1) as a percent with at most one decimal: 0.125 gives "12.5%". */
	public static String percent(double ratio) {
		return decimal("0.#").format(ratio * 100) + "%";
	}

	public static String formatPercent(double ratio) {
		return percent(ratio);
	}

	public static String formatProbability(double ratio) {
		return percent(ratio);
	}

	/** A byte count in the largest unit that keeps it at least 1: "1.5 MB". */
	public static String formatBytes(long bytes) {
		double value = bytes;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return (unit == 0 ? Long.toString(bytes) : decimal("0.#").format(value)) + " " + SIZE_UNITS[unit];
	}

	public static String formatBytes(Long bytes) {
		return bytes == null ? "" : formatBytes(bytes.longValue());
	}

	public static String formatSize(long bytes) {
		return formatBytes(bytes);
	}

	public static String formatSize(int bytes) {
		return formatBytes(bytes);
	}

	public static String formatSize(Number bytes) {
		return bytes == null ? "" : formatBytes(bytes.longValue());
	}

	public static String formatByteSize(long bytes) {
		return formatBytes(bytes);
	}

	// ---------------------------------------------------------------- lists, dates, durations

	/** "A", "A or B", "A, B or C". */
	public static <T> String formatList(List<T> items, Function<T, String> label) {
		List<String> names = items.stream().map(label).collect(Collectors.toList());
		if (names.size() <= 1) {
			return String.join("", names);
		}
		return String.join(", ", names.subList(0, names.size() - 1)) + " or " + names.get(names.size() - 1);
	}

	/** "A", "A/B", "A/B/C". */
	public static <T> String formatShortList(List<T> items, Function<T, String> label) {
		return items.stream().map(label).collect(Collectors.joining("/"));
	}

	public static String formatDate(LocalDate date) {
		return date == null ? "" : date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.ENGLISH));
	}

	/** A duration as "1h 2m 3s"; with {@code withMillis} the milliseconds are added. */
	public static String formatDuration(Duration duration, boolean withMillis) {
		return formatDuration(duration.toMillis(), withMillis);
	}

	public static String formatDuration(long millis, boolean withMillis) {
		long hours = millis / 3_600_000;
		long minutes = millis / 60_000 % 60;
		long seconds = millis / 1000 % 60;
		StringBuilder s = new StringBuilder();
		if (hours > 0) {
			s.append(hours).append("h ");
		}
		if (hours > 0 || minutes > 0) {
			s.append(minutes).append("m ");
		}
		s.append(seconds).append("s");
		if (withMillis) {
			s.append(' ').append(millis % 1000).append("ms");
		}
		return s.toString();
	}

	// ---------------------------------------------------------------- resources and files

	/** A class-path resource as UTF-8 text; "" if it is missing or can't be read. */
	public static String readResource(Class<?> base, String name) {
		try (InputStream in = base.getResourceAsStream(name)) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	public static String loadResource(Class<?> base, String name) {
		return readResource(base, name);
	}

	/** Writes the text to the file as UTF-8, replacing it. */
	/** The text of the file, read as UTF-8. */
	public static String readText(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	public static void writeText(String path, String text) throws IOException {
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
	}
}
