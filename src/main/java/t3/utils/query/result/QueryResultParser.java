/*
 * Converts the text a shell run printed into result objects. When the output carries an error,
 * parseResults returns a single redirect for a find or aggregate command. If building that
 * redirect fails, it instead sends a message to the consumer and returns a single raw text result.
 * parseShellOutput always puts a raw text result first, then scans the text line by line, parsing
 * arrays and documents with JsonParser into ArrayResult or CollectionResult entries. Scanning of
 * new lines stops once the entries after the raw one reach maxRootDocuments.
 */
package t3.utils.query.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import app.utils.document.ArrayField;
import app.utils.document.DocObject;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.json.JsonParseException2;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.shell.model.AggregateCommand;
import t3.utils.shell.model.FindCommand;
import t3.utils.shell.model.QueryCommand;
import t3.utils.shell.model.ShellCommand;
import t3.utils.shell.model.ShellOutput;

public class QueryResultParser {

    private QueryResultParser() {
    }

    /**
     * Parse the output from the shell and traverse over all objects of the
     * returned text, in order to map each of them into a json representation.
     * When the output carries an error, a find or aggregate command is turned
     * into a query redirect instead.
     */
    public static List parseResults(boolean showResults,
                                    ShellCommand shellCommand,
                                    ShellOutput shellOutput,
                                    OpenConnection connection,
                                    long maxRootDocuments,
                                    BiConsumer errorMessageConsumer) {
        // A command that is neither find nor aggregate, or a null command, falls through to normal
        // output parsing even when there is an error.
        if (shellOutput.getError() != null) {
            try {
                QueryCommand query = shellOutput.getCommand();
                if (query instanceof FindCommand) {
                    FindCommand findCommand = (FindCommand) query;
                    return Collections.singletonList(new FindQueryRedirect(shellCommand, shellOutput, connection, findCommand));
                } else if (query instanceof AggregateCommand) {
                    AggregateCommand aggregateCommand = (AggregateCommand) query;
                    return Collections.singletonList(new AggregateQueryRedirect(shellCommand, shellOutput, connection, aggregateCommand));
                }
            } catch (Exception e) {
                Logger.error("Encountered an error when executing the query in Query Assist: " + e.getMessage());

                // The consumer receives a title and a message, and the raw output is still
                // returned.
                errorMessageConsumer.accept("Error Parsing Query Results", "Encountered an error when executing the query with Query Assist: " + e.getMessage());
                return Collections.singletonList(new RawTextResult(shellOutput));
            }
        }

        return parseShellOutput(showResults, shellOutput, connection, maxRootDocuments);
    }

    public static List parseShellOutput(boolean showResults, ShellOutput shellOutput, OpenConnection connection, long maxRootDocuments) {
        List result = new ArrayList<>();
        //always add the shellOutput
        result.add(new RawTextResult(shellOutput));

        // Leading whitespace is removed so the first line starts at index 0; all positions below
        // index into this stripped text.
        String shellOutputText = shellOutput.getText().stripLeading();
        int position = 0;

        // Subtracting one excludes the raw text entry: with maxRootDocuments 2, no new line is
        // started after two results have been added. The check runs per line only, so one line can
        // add more than the limit.
        while (position < shellOutputText.length() && result.size() - 1 < maxRootDocuments) {
            // stays set for the rest of the line once a non-bracket character is seen
            boolean anyNonSpaceAndCurly = false;
            Pair range = findStatementRange(shellOutputText, position);
            if (range == null) {
                break;
            }
            int partLimit = (Integer) range.getSecond();
            // A parsed value can span several lines, so position may jump past partLimit, which
            // ends this loop.
            while (position < partLimit) {
                char ch = shellOutputText.charAt(position);
                if (ch != '[' && ch != '{' && !Character.isWhitespace(ch)) {
                    anyNonSpaceAndCurly = true;
                }

                Pair docList = parseArrayAt(shellOutputText, position);
                // An array whose reported end equals the start position is treated as no array,
                // and a document is tried instead.
                if (docList == null || (Integer) docList.getSecond() == position) {
                    Pair doc = parseDocumentAt(shellOutputText, position);
                    if (doc != null) {
                        List documents = new LinkedList<>();

                        // Reads documents one after another, skipping exactly one character after
                        // each one's last character before trying the next.
                        do {
                            position = (Integer) doc.getSecond();

                            if (showResults) {
                                documents.add(doc.getFirst());
                            }

                            // Once other text precedes the data on the line, reading stops at a
                            // document followed only by whitespace up to the newline. With
                            // showResults true, that document has already been added; with
                            // showResults false, it has not.
                            if (anyNonSpaceAndCurly) {
                                //check if the rest of the line is empty
                                int i = shellOutputText.indexOf("\n", position);
                                if (i > 0) {
                                    String strip = shellOutputText.substring(position + 1, i).strip();
                                    if (strip.isEmpty()) {
                                        break;
                                    }
                                }
                            }

                            if (!showResults) {
                                documents.add(doc.getFirst());
                            }

                            position++;

                            doc = parseDocumentAt(shellOutputText, position);
                        } while (doc != null);

                        // For a line with other text, the documents become a result only when
                        // showResults is true. For a line of only brackets and whitespace, they
                        // always do.
                        if (anyNonSpaceAndCurly) {
                            if (showResults) {
                                result.add(new CollectionResult(connection, documents, shellOutput));

                                position++;
                            }
                        } else {
                            result.add(new CollectionResult(connection, documents, shellOutput));
                        }
                    } else {
                        // Nothing parses here, so the scan advances by a single character.
                        position++;
                    }
                } else {
                    // Position is set to the array's last character, as reported by parseArrayAt.
                    position = (Integer) docList.getSecond();

                    // With other text before it, the array is shown as a collection only if every
                    // element is an object. Otherwise it is kept whole as an ArrayResult.
                    if (anyNonSpaceAndCurly) {
                        if (showResults) {
                            List documents = toDocumentList((ArrayField) docList.getFirst());
                            if (documents != null) {
                                result.add(new CollectionResult(connection, documents, shellOutput));
                            }
                        }
                    } else {
                        result.add(new ArrayResult(connection, (ArrayField) docList.getFirst(), shellOutput));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Copies the children of each object element into a new RootNode. It returns null as soon as
     * an element is not an object, so a mixed array yields nothing. An empty array yields an empty
     * list.
     */
    private static List toDocumentList(ArrayField field) {
        if (field == null) {
            return null;
        }

        List list = new LinkedList<>();
        for (DocNode child : (List<DocNode>) field.getChildren()) {
            if (child instanceof DocObject) {
                RootNode doc = new RootNode();
                ((List<DocNode>) ((DocObject) child).getChildren()).forEach(doc::addChild);
                list.add(doc);
            } else {
                return null;
            }
        }
        return list;
    }

    /**
     * Returns the start index of the line to scan and the index of its newline, or of its last
     * character when no newline follows. At position 0 this is the first line; otherwise it is the
     * line after the next newline at or after position. For "a\nbc", position 1 gives (2, 3). It
     * returns null when no newline follows or the next line would start at the end.
     */
    private static Pair findStatementRange(String shellOutputText, int position) {
        int start = 0;
        if (position != 0) {
            start = shellOutputText.indexOf("\n", position);
            if (start < 0) {
                return null;
            }
            start++;
        }

        if (start >= shellOutputText.length()) {
            return null;
        }

        int end = shellOutputText.indexOf("\n", start);
        if (end < 0) {
            end = shellOutputText.length() - 1;
        }

        return new Pair(start, end);
    }

    /**
     * JsonParser returns (end index, value), and this swaps the order and subtracts one so the
     * index points at the array's last character. The result is null when the text is blank,
     * nothing parsed, or JsonParseException2 was thrown.
     */
    private static Pair parseArrayAt(String shellOutputText, int position) {
        if (StringUtils.isBlank(shellOutputText)) {
            return null;
        }

        try {
            Pair response = new JsonParser().parseArray(shellOutputText, position, false);

            if (response.getSecond() == null) {
                return null;
            }

            return new Pair((ArrayField) response.getSecond(), ((Integer) response.getFirst()) - 1);
        } catch (JsonParseException2 e) {
            return null;
        }
    }

    /**
     * Same contract as parseArrayAt, but yields a RootNode document and its last character's
     * index.
     */
    private static Pair parseDocumentAt(String shellOutputText, int position) {
        if (StringUtils.isBlank(shellOutputText)) {
            return null;
        }

        try {
            Pair response = new JsonParser().parseDocument(shellOutputText, position, false);

            if (response.getSecond() == null) {
                return null;
            }

            return new Pair((RootNode) response.getSecond(), ((Integer) response.getFirst()) - 1);
        } catch (JsonParseException2 e) {
            return null;
        }
    }
}
