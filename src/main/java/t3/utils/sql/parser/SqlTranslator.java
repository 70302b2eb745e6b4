/*
 * Translates one SQL SELECT statement into a MongoDB find query or aggregation pipeline. The
 * constructor first splits the whole text into tokens, ending with an END token. Parsing then
 * walks that list with a single cursor, pos: parseSelect reads the clauses in a fixed order and
 * hands WHERE to a recursive descent of OR, AND, NOT and predicates that builds filter documents.
 * Once every token is consumed, parseSelect picks toFind for plain field lists and toAggregate for
 * everything else. Every error offset is shifted by base, so it points into the text the statement
 * was taken from.
 */
package t3.utils.sql.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.Document;

import t3.utils.parsing.SqlParseException;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;

/**
 * Reads one SQL SELECT statement and turns it into the MongoDB query that gives the same
 * result: a find query, or an aggregation pipeline when the statement groups, aggregates, renames
 * or removes duplicates.
 * <p>
 * The statement is {@code SELECT [DISTINCT] items FROM collection [WHERE condition]
 * [GROUP BY fields] [ORDER BY field [ASC|DESC], ...] [LIMIT n [OFFSET m]]}. Items are {@code *},
 * fields and COUNT, SUM, AVG, MIN, MAX, each optionally renamed with AS. Conditions combine
 * comparisons (=, !=, &lt;&gt;, &lt;, &lt;=, &gt;, &gt;=), [NOT] IN, [NOT] LIKE, IS [NOT] NULL and
 * [NOT] BETWEEN with AND, OR, NOT and parentheses. Names may be quoted as [name], "name" or
 * `name`; strings are in single quotes.
 */
final class SqlTranslator {

    /**
     * END marks the end of the text, so peek and next never run past the list while the parser
     * reads ahead.
     */
    private enum Kind { WORD, NAME, STRING, NUMBER, SYMBOL, END }

    /**
     * The offset is counted within the statement text only; error adds base to it.
     */
    private static final class Token {
        final Kind kind;
        final String text;
        final int offset;

        Token(Kind kind, String text, int offset) {
            this.kind = kind;
            this.text = text;
            this.offset = offset;
        }

        /**
         * Only WORD and SYMBOL tokens match, ignoring case, so a quoted name such as [from] or a
         * string such as 'and' never counts as a keyword.
         */
        boolean is(String word) {
            return (kind == Kind.WORD || kind == Kind.SYMBOL) && text.equalsIgnoreCase(word);
        }
    }

    /** A selected item: a field, or a function of a field (field "*" for COUNT(*)). */
    private static final class Item {
        String function;
        String field;
        String alias;

        /**
         * Example: SUM(order.total) gives sum_order_total, COUNT(*) gives count, a plain field
         * gives its path, and an alias always wins.
         */
        String outputName() {
            if (alias != null) {
                return alias;
            }
            if (function == null) {
                return field;
            }
            return "*".equals(field) ? function : function + "_" + field.replace('.', '_');
        }
    }

    /**
     * Kept in lower case because parseItem lower-cases the word before looking it up.
     */
    private static final List<String> FUNCTIONS = List.of("count", "sum", "avg", "min", "max");

    private final List<Token> tokens;
    /** Where the statement starts in the parsed text; error offsets are given from there. */
    private final int base;
    /**
     * Index of the next unread token; only next, accept and the pos += 2 in parseItem move it.
     */
    private int pos;

    private SqlTranslator(String sql, int base) throws SqlParseException {
        this.base = base;
        this.tokens = tokenize(sql);
    }

    /**
     * Translates the statement.
     *
     * @param sql the statement's text, without the closing ";"
     * @param base the offset of the statement in the text it was taken from
     * @throws SqlParseException when the text is no statement of the supported form; the offset is
     *         given in the text the statement was taken from
     */
    static CursorQuery translate(String sql, int base) throws SqlParseException {
        // A fresh translator per call, since the tokens and the cursor belong to one statement.
        return new SqlTranslator(sql, base).parseSelect();
    }

    // ------------------------------------------------------------------ tokens

    private List<Token> tokenize(String sql) throws SqlParseException {
        List<Token> result = new ArrayList<>();
        int i = 0;
        // Each branch is chosen by the current character and consumes one token or one skipped
        // run; whitespace and -- comments make no tokens.
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < sql.length() && sql.charAt(i + 1) == '-') {
                // comment to the end of the line
                while (i < sql.length() && sql.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '\'') {
                int start = i;
                StringBuilder text = new StringBuilder();
                i++;
                while (true) {
                    if (i >= sql.length()) {
                        // The error points at the opening quote, not at the end of the text.
                        throw error("Unterminated string", start);
                    }
                    if (sql.charAt(i) == '\'') {
                        // '' stands for one quote inside the string
                        if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
                            text.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    text.append(sql.charAt(i++));
                }
                result.add(new Token(Kind.STRING, text.toString(), start));
            } else if (c == '[' || c == '"' || c == '`') {
                // A name in brackets closes with ], one in quotes or backticks with the same
                // character; there is no escaping, so the first closing character ends the name.
                char close = c == '[' ? ']' : c;
                int end = sql.indexOf(close, i + 1);
                if (end < 0) {
                    throw error("Unterminated name", i);
                }
                result.add(new Token(Kind.NAME, sql.substring(i + 1, end), i));
                i = end + 1;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1)))) {
                int start = i;
                while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'
                        || sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    i++;
                }
                result.add(new Token(Kind.NUMBER, sql.substring(start, i), start));
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                int start = i;
                // a field path such as address.city is one word
                while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                        || sql.charAt(i) == '$' || sql.charAt(i) == '.')) {
                    i++;
                }
                result.add(new Token(Kind.WORD, sql.substring(start, i), start));
            } else if ((c == '<' || c == '>' || c == '!') && i + 1 < sql.length()
                    && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
                result.add(new Token(Kind.SYMBOL, sql.substring(i, i + 2), i));
                i += 2;
            } else if ("(),*=<>-".indexOf(c) >= 0) {
                result.add(new Token(Kind.SYMBOL, String.valueOf(c), i));
                i++;
            } else {
                throw error("Unexpected character '" + c + "'", i);
            }
        }
        // The END offset is the text length, so errors at the end point just past the last
        // character.
        result.add(new Token(Kind.END, "", sql.length()));
        return result;
    }

    private SqlParseException error(String message, int offset) {
        return new SqlParseException(message, base + offset);
    }

    private Token peek() {
        return tokens.get(pos);
    }

    private Token next() {
        return tokens.get(pos++);
    }

    /**
     * Consumes the token only when it matches, so optional clauses and keywords can be tried one
     * after another.
     */
    private boolean accept(String word) {
        if (peek().is(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws SqlParseException {
        if (!accept(word)) {
            throw error("Expected " + word.toUpperCase(Locale.ROOT) + " but found '" + peek().text + "'", peek().offset);
        }
    }

    /**
     * Bare words count as names even when they spell a keyword, since keywords are WORD tokens as
     * well.
     */
    private String name() throws SqlParseException {
        Token token = next();
        if (token.kind != Kind.WORD && token.kind != Kind.NAME) {
            throw error("Expected a name but found '" + token.text + "'", token.offset);
        }
        return token.text;
    }

    /**
     * Used for LIMIT and OFFSET only; a sign, a decimal point or a value outside int range is
     * reported as not a whole number.
     */
    private int integer() throws SqlParseException {
        Token token = next();
        try {
            return Integer.parseInt(token.text);
        } catch (NumberFormatException e) {
            throw error("Expected a whole number but found '" + token.text + "'", token.offset);
        }
    }

    // ------------------------------------------------------------------ statement

    private CursorQuery parseSelect() throws SqlParseException {
        // The clauses must come in this order: items, FROM, WHERE, GROUP BY, ORDER BY, LIMIT,
        // OFFSET.
        expect("select");
        boolean distinct = accept("distinct");
        List<Item> items = new ArrayList<>();
        // SELECT * leaves items empty, which toFind reads as no projection at all.
        if (!accept("*")) {
            do {
                items.add(parseItem());
            } while (accept(","));
        }
        expect("from");
        String collection = name();
        // The filter stays null without WHERE, and both toFind and toAggregate test for that.
        Document filter = accept("where") ? parseOr() : null;
        List<String> groupBy = new ArrayList<>();
        if (accept("group")) {
            expect("by");
            do {
                groupBy.add(name());
            } while (accept(","));
        }
        Document sort = null;
        if (accept("order")) {
            expect("by");
            sort = new Document();
            do {
                String field = name();
                // DESC gives -1 and anything else 1; an ASC is consumed but changes nothing.
                int direction = accept("desc") ? -1 : 1;
                accept("asc");
                sort.append(field, direction);
            } while (accept(","));
        }
        int limit = 0;
        int skip = 0;
        if (accept("limit")) {
            limit = integer();
            // LIMIT skip, count
            if (accept(",")) {
                // Example: LIMIT 10, 20 gives skip 10 and limit 20.
                skip = limit;
                limit = integer();
            }
        }
        // OFFSET is read after LIMIT and replaces any skip from the comma form; LIMIT 5 OFFSET 10
        // gives skip 10, limit 5. A zero in either means not set.
        if (accept("offset")) {
            skip = integer();
        }
        // Any token left over, such as a second FROM, is an error at that token.
        if (peek().kind != Kind.END) {
            throw error("Unexpected '" + peek().text + "'", peek().offset);
        }

        boolean aggregates = items.stream().anyMatch(item -> item.function != null);
        boolean renames = items.stream().anyMatch(item -> item.alias != null);
        // Any function, any alias, DISTINCT or GROUP BY sends the statement to the pipeline; only
        // plain field lists become a find.
        if (!aggregates && !renames && !distinct && groupBy.isEmpty()) {
            return toFind(collection, items, filter, sort, skip, limit);
        }
        return toAggregate(collection, items, distinct, filter, groupBy, sort, skip, limit);
    }

    private Item parseItem() throws SqlParseException {
        Item item = new Item();
        Token token = peek();
        // A function word counts only when "(" follows, so a field named count stays a field; pos
        // + 1 exists because a WORD token is never the last, END, token.
        if (token.kind == Kind.WORD && FUNCTIONS.contains(token.text.toLowerCase(Locale.ROOT))
                && tokens.get(pos + 1).is("(")) {
            pos += 2;
            item.function = token.text.toLowerCase(Locale.ROOT);
            if (accept("*")) {
                if (!"count".equals(item.function)) {
                    // Only COUNT accepts *; SUM(*) and the others fail at the function name.
                    throw error(token.text + "(*) is not supported", token.offset);
                }
                item.field = "*";
            } else {
                item.field = name();
            }
            expect(")");
        } else {
            item.field = name();
        }
        if (accept("as")) {
            item.alias = name();
        } else if (peek().kind == Kind.NAME || (peek().kind == Kind.WORD && !peek().is("from"))) {
            item.alias = name();
        }
        return item;
    }

    // ------------------------------------------------------------------ conditions

    private Document parseOr() throws SqlParseException {
        // OR has the lowest precedence, so a OR b AND c becomes {$or: [a, {b, c}]}; a single term
        // is returned without a wrapper.
        List<Document> terms = new ArrayList<>();
        terms.add(parseAnd());
        while (accept("or")) {
            terms.add(parseAnd());
        }
        return terms.size() == 1 ? terms.get(0) : new Document("$or", terms);
    }

    private Document parseAnd() throws SqlParseException {
        List<Document> terms = new ArrayList<>();
        terms.add(parseNot());
        while (accept("and")) {
            terms.add(parseNot());
        }
        if (terms.size() == 1) {
            return terms.get(0);
        }
        // Conditions on different fields merge into one document; a field named twice needs $and.
        Document merged = new Document();
        for (Document term : terms) {
            for (String key : term.keySet()) {
                // Example: a = 1 AND b = 2 gives {a: 1, b: 2}, while a > 1 AND a < 5, or a term
                // with an operator key such as $or, gives {$and: [...]}; the partly merged
                // document is then dropped.
                if (merged.containsKey(key) || key.startsWith("$")) {
                    return new Document("$and", terms);
                }
            }
            merged.putAll(term);
        }
        return merged;
    }

    private Document parseNot() throws SqlParseException {
        if (accept("not")) {
            // NOT becomes {$nor: [condition]}, which matches documents the condition does not
            // match; the recursion lets NOT bind tighter than AND and allows NOT NOT.
            return new Document("$nor", List.of(parseNot()));
        }
        return parsePredicate();
    }

    private Document parsePredicate() throws SqlParseException {
        // Parentheses start again at OR, so a OR b inside them stays one term of the outer AND.
        if (accept("(")) {
            Document inner = parseOr();
            expect(")");
            return inner;
        }
        String field = name();
        // Kept so that a missing operator at the end of the text is reported at the field rather
        // than past it.
        Token token = peek();
        if (accept("is")) {
            boolean not = accept("not");
            expect("null");
            // IS NULL gives {field: null}, which MongoDB matches for a missing or null field; IS
            // NOT NULL gives $ne null.
            return new Document(field, not ? new Document("$ne", null) : null);
        }
        // A NOT after the field is allowed only before IN, LIKE or BETWEEN.
        boolean not = accept("not");
        if (accept("in")) {
            expect("(");
            List<Object> values = new ArrayList<>();
            do {
                // Each list entry goes through value, so IN () fails because ) is no value.
                values.add(value());
            } while (accept(","));
            expect(")");
            return new Document(field, new Document(not ? "$nin" : "$in", values));
        }
        if (accept("like")) {
            Token pattern = next();
            if (pattern.kind != Kind.STRING) {
                throw error("LIKE needs a string", pattern.offset);
            }
            // The pattern becomes an anchored regular expression; NOT LIKE wraps it in $not.
            BsonRegularExpression regex = new BsonRegularExpression(likeToRegex(pattern.text));
            return new Document(field, not ? new Document("$not", regex) : regex);
        }
        if (accept("between")) {
            Object low = value();
            expect("and");
            Object high = value();
            // BETWEEN includes both ends; NOT BETWEEN 1 AND 5 becomes x < 1 OR x > 5.
            if (not) {
                return new Document("$or", List.of(new Document(field, new Document("$lt", low)),
                        new Document(field, new Document("$gt", high))));
            }
            return new Document(field, new Document("$gte", low).append("$lte", high));
        }
        if (not) {
            throw error("Expected IN, LIKE or BETWEEN after NOT", peek().offset);
        }
        Token operator = next();
        String mongoOperator;
        switch (operator.text) {
        case "=":
            // The value is stored directly, so = NULL gives {field: null}, the same filter as IS
            // NULL.
            return new Document(field, value());
        case "!=":
        case "<>":
            mongoOperator = "$ne";
            break;
        case "<":
            mongoOperator = "$lt";
            break;
        case "<=":
            mongoOperator = "$lte";
            break;
        case ">":
            mongoOperator = "$gt";
            break;
        case ">=":
            mongoOperator = "$gte";
            break;
        default:
            // At the end of the text the error points at the field, because the END token's offset
            // lies past the text.
            throw error("Expected a comparison after '" + field + "' but found '" + operator.text + "'",
                    operator.kind == Kind.END ? token.offset : operator.offset);
        }
        return new Document(field, new Document(mongoOperator, value()));
    }

    private Object value() throws SqlParseException {
        // A minus is allowed only before a number; -5 reads as the number -5.
        boolean negative = accept("-");
        Token token = next();
        if (token.kind == Kind.NUMBER) {
            String text = negative ? "-" + token.text : token.text;
            try {
                // A decimal point or an exponent makes a Double, e.g. 2e3 gives 2000.0.
                if (text.contains(".") || text.contains("e") || text.contains("E")) {
                    return Double.parseDouble(text);
                }
                long number = Long.parseLong(text);
                // Whole numbers that fit an int stay Integer, e.g. 42; 3000000000 becomes a Long;
                // anything past the long range is reported as invalid.
                return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? (Object) (int) number : (Object) number;
            } catch (NumberFormatException e) {
                throw error("Invalid number '" + text + "'", token.offset);
            }
        }
        // Strings, booleans and null cannot follow a minus; such input falls through to the final
        // error.
        if (!negative && token.kind == Kind.STRING) {
            return token.text;
        }
        if (!negative && token.is("true")) {
            return Boolean.TRUE;
        }
        if (!negative && token.is("false")) {
            return Boolean.FALSE;
        }
        if (!negative && token.is("null")) {
            return null;
        }
        throw error("Expected a value but found '" + token.text + "'", token.offset);
    }

    /**
     * LIKE pattern to regular expression: % is any text, _ any one character, the rest literal.
     */
    static String likeToRegex(String like) {
        // Example: a%b_ becomes ^\Qa\E.*\Qb\E.$; literal runs are quoted so regex characters in
        // them match themselves, the anchors make the whole value match, and there is no escape
        // for a literal % or _.
        StringBuilder regex = new StringBuilder("^");
        StringBuilder literal = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%' || c == '_') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return regex.append('$').toString();
    }

    // ------------------------------------------------------------------ queries

    private static FindQuery toFind(String collection, List<Item> items, Document filter, Document sort, int skip, int limit) {
        // Without items (SELECT *) the projection stays null and every field comes back.
        Document projection = null;
        if (!items.isEmpty()) {
            projection = new Document();
            for (Item item : items) {
                projection.append(item.field, 1);
            }
            // _id comes back only when it is selected.
            if (!projection.containsKey("_id")) {
                projection.append("_id", 0);
            }
        }
        return FindQuery.forCollection(null, collection)
                .setFilterAndProjection(filter, projection)
                .setSort(sort)
                .setSkip(skip)
                .setLimit(limit);
    }

    private AggregateQuery toAggregate(String collection, List<Item> items, boolean distinct, Document filter,
            List<String> groupBy, Document sort, int skip, int limit) throws SqlParseException {
        AggregateQuery query = AggregateQuery.forCollection(null, collection);
        // $match comes first so grouping and sorting see only the filtered documents.
        if (filter != null) {
            query.addStage("$match", filter);
        }
        boolean aggregates = items.stream().anyMatch(item -> item.function != null);
        List<String> keys = new ArrayList<>(groupBy);
        // Example: SELECT DISTINCT city, state groups by city and state with no accumulators,
        // giving one row per pair.
        if (distinct && !aggregates && groupBy.isEmpty()) {
            // DISTINCT groups by every selected field.
            for (Item item : items) {
                keys.add(item.field);
            }
        }
        if (aggregates || !keys.isEmpty()) {
            // With no keys the _id is null, so all matched documents form one group, as for SELECT
            // COUNT(*) FROM t.
            Document group = new Document("_id", groupKey(keys));
            // _id is dropped from the output; group keys are copied out of it under their selected
            // names.
            Document project = new Document("_id", 0);
            for (Item item : items) {
                if (item.function == null) {
                    if (!keys.contains(item.field)) {
                        // The offset 0 points at the start of the statement, since items keep no
                        // position.
                        throw error("'" + item.field + "' must be in GROUP BY or in an aggregate function", 0);
                    }
                    // One key is the whole _id, several are its parts under keyName, e.g.
                    // $_id.address_city.
                    project.append(item.outputName(), keys.size() == 1 ? "$_id" : "$_id." + keyName(item.field));
                } else {
                    // Each aggregate is computed under its output name in $group and then kept by
                    // $project.
                    group.append(item.outputName(), accumulator(item));
                    project.append(item.outputName(), 1);
                }
            }
            query.addStage("$group", group);
            if (sort != null) {
                // Sorted on the groups, whose keys are in _id, before they get the selected names.
                Document grouped = new Document();
                // Example: SELECT city AS c, COUNT(*) AS n ... GROUP BY city ORDER BY c, n sorts
                // on _id and n, since c maps back to the group key city and n is a field of the
                // group output.
                sort.forEach((name, direction) -> {
                    String field = storedField(items, name);
                    grouped.append(keys.contains(field) ? (keys.size() == 1 ? "_id" : "_id." + keyName(field)) : name, direction);
                });
                query.addStage("$sort", grouped);
            }
            query.addStage("$project", project);
        } else {
            // Only renames: sort on the stored fields first, then give them their new names.
            if (sort != null) {
                Document stored = new Document();
                // ORDER BY may use an alias; it is mapped back to the stored field because $sort
                // runs before $project renames.
                sort.forEach((name, direction) -> stored.append(storedField(items, name), direction));
                query.addStage("$sort", stored);
            }
            Document project = new Document();
            for (Item item : items) {
                // Example: qty AS q gives q: "$qty", so the projection both selects and renames.
                project.append(item.outputName(), "$" + item.field);
            }
            if (!project.containsKey("_id")) {
                project.append("_id", 0);
            }
            query.addStage("$project", project);
        }
        // $skip goes before $limit, so LIMIT 10 OFFSET 20 gives the 21st to 30th documents; zero
        // adds no stage.
        if (skip > 0) {
            query.addStage("$skip", skip);
        }
        if (limit > 0) {
            query.addStage("$limit", limit);
        }
        return query;
    }

    /** The field that ORDER BY names: the field of the selected item of that name (its alias), else the name itself. */
    private static String storedField(List<Item> items, String name) {
        // Only plain fields are looked up, the first match wins, and an unknown name is used as it
        // is.
        return items.stream().filter(item -> item.function == null && item.outputName().equals(name)).map(item -> item.field)
                .findFirst().orElse(name);
    }

    /**
     * Example: [city] gives "$city", and [city, address.zip] gives {city: "$city", address_zip:
     * "$address.zip"}; an empty list gives null.
     */
    private static Object groupKey(List<String> keys) {
        if (keys.isEmpty()) {
            return null;
        }
        if (keys.size() == 1) {
            return "$" + keys.get(0);
        }
        Map<String, Object> key = new LinkedHashMap<>();
        for (String field : keys) {
            key.put(keyName(field), "$" + field);
        }
        return new Document(key);
    }

    /** A field path as the name of a group key (which may not hold dots). */
    private static String keyName(String field) {
        return field.replace('.', '_');
    }

    private static Document accumulator(Item item) {
        // COUNT(*) adds 1 per document; COUNT(field) uses $ifNull to turn a missing field into
        // null, so missing and null values both add 0.
        switch (item.function) {
        case "count":
            if ("*".equals(item.field)) {
                return new Document("$sum", 1);
            }
            // COUNT(field) counts the documents where the field is set and not null.
            return new Document("$sum", new Document("$cond",
                    List.of(new Document("$eq", Arrays.asList(new Document("$ifNull", Arrays.asList("$" + item.field, null)), null)), 0, 1)));
        default:
            // SUM, AVG, MIN and MAX map to the operator of the same name on the field's path, e.g.
            // AVG(price) gives {$avg: "$price"}.
            return new Document("$" + item.function, "$" + item.field);
        }
    }
}
