/*
 * Formats shell command text by running it through a TypeScript formatter while shielding the
 * parts a TypeScript formatter should not touch. formatShellCommand wraps the text in two steps,
 * formats it, and then unwraps it in the reverse order. The two wrapping steps put an assignment
 * prefix before a bare object literal and hide helper calls inside marker comments. Each step
 * carries the caret offset along and shifts it by the length of text inserted or removed before or
 * around it, so the caret lands at the matching place in the result. formatEditor applies the
 * outcome to the editor, falling back to setting the text and caret directly.
 */
package t3.utils.query.format;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.custom.StyledText;
import org.pmw.tinylog.Logger;

import t3.utils.editor.code.CodeEditor;
import app.utils.gui.CodeFormatter;
import t3.utils.shell.execution.parser.ShellCommandParser;
import t3.utils.shell.execution.parser.ShellCommandRange;

public class ShellCommandFormatter {
    private final TypeScriptFormatter typeScriptFormatter = new TypeScriptFormatter();
    /**
     * The lazy group matches each wrapper comment on its own. With DOTALL, a wrapper is also
     * restored when it spans several lines.
     */
    private static final Pattern wrapperPattern = Pattern.compile("/\\* __3t_mongo_shell_helper_wrapper__ (?<initialCommand>.*?) \\*/", Pattern.DOTALL);

    private final CodeFormatter codeFormatter = new CodeFormatter();

    public void formatEditor(CodeEditor viewer) {
        StyledText textWidget = viewer.getViewer().getTextWidget();
        Pair<String, Integer> r = formatShellCommand(viewer.getText(), textWidget.getCaretOffset());
        String formattedText = r.getFirst(); 
        Integer newOffset = r.getSecond();
        boolean formatted = false;
        
        try {
            // If the code formatter reports false or throws BadLocationException, the finally
            // block writes the text and caret itself; if it reports true, the block leaves them
            // alone.
            formatted = codeFormatter.format(viewer, formattedText);
        } catch (BadLocationException e) {
            Logger.warn(e, "Exception during format code");
        } finally {
            if (!formatted) {
                // A null text means the TypeScript step produced nothing, so the editor keeps its
                // current content.
                if (formattedText != null) {
                    viewer.setText(formattedText);
                }

                if (null != newOffset) {
                    textWidget.setCaretOffset(newOffset);
                }
                // Collapses any selection to the caret, so no old range stays selected over
                // changed text.
                textWidget.setSelection(textWidget.getCaretOffset());
            }

            // Redraw is switched on whichever path was taken, including after an exception from
            // the formatter.
            viewer.setRedraw(true);
        }
    }

    /**
     * Returns the formatted text with the mapped caret, or a pair of two nulls when formatting
     * fails.
     */
    public Pair<String, Integer> formatShellCommand(String text, int caretAt) {
        Pair<String, Integer> formatted = wrapObjectLiteral(text, caretAt);
        formatted = wrapHelperCalls(formatted.getFirst(), formatted.getSecond());
        formatted = typeScriptFormatter.format(formatted.getFirst(), formatted.getSecond());
        // A null from the TypeScript step means there is no session or formatting threw. The pair
        // of nulls then makes formatEditor skip both setText and setCaretOffset.
        if (formatted != null) {
            // Helper markers are removed before the object prefix, mirroring the wrap order, so
            // each caret adjustment is undone against the text it was computed on.
            formatted = unwrapHelperCalls(formatted.getFirst(), formatted.getSecond());
            formatted = unwrapObjectLiteral(formatted.getFirst(), formatted.getSecond());
        } else {
            formatted = new Pair<>(null, null);
        }
        
        return formatted;
    }

    /**
     * JavaScript reads a leading { in statement position as a block, so the text becomes the value
     * of an assignment. The prefix is 32 characters, so a caret at 5 moves to 37. Any leading
     * whitespace stays between the prefix and the brace.
     */
    private static Pair<String, Integer> wrapObjectLiteral(String text, int position) {
        if (text.trim().startsWith("{")) {
            String literal = "__3t_object_literal_wrapper__ = ";
            text = literal + text;
            position += literal.length();
        }
        return new Pair<>(text, position);
    }

    /**
     * Cuts everything before the first { rather than a fixed length, so this holds whatever
     * spacing the formatter left around the =. The caret moves left by the number of characters
     * cut.
     */
    private static Pair<String, Integer> unwrapObjectLiteral(String text, int position) {
        if (text.trim().startsWith("__3t_object_literal_wrapper__")) {
            int start = text.indexOf("{");
            text = text.substring(start);
            position -= start;
        }
        return new Pair<>(text, position);
    }

    // hides shell helper calls in comments so the TypeScript formatter leaves them untouched
    private static Pair<String, Integer> wrapHelperCalls(String text, int position) {
        // The ranges are read in order and text between them is copied unchanged. Because of the
        // substring calls, the ranges must be ascending and must not overlap.
        ShellCommandParser parser = ShellCommandParser.parse(text, true);

        StringBuilder sb = new StringBuilder();
        int lastEnd = 0;
        int newPosition = position;
        for (ShellCommandRange range : (List<ShellCommandRange>) parser.getRanges()) {
            int start = range.getStart();
            int end = range.getEnd();

            sb.append(text, lastEnd, start);

            String helperCallText = text.substring(start, end);
            if (ShellCommandParser.isHelperCall(helperCallText) || ShellCommandParser.isHelperChain(helperCallText)) {
                String wrapped = String.format("/* __3t_mongo_shell_helper_wrapper__ %s */", helperCallText);
                sb.append(wrapped);
                // The caret is compared against offsets in the unwrapped text, while the shifts
                // accumulate in newPosition. For a 6-character helper call at 10–16, the opening
                // marker adds 37 characters and the closing one adds 3. A caret at 16 or later
                // gains 40, a caret at 12 gains only 37 because the closing marker lies after it,
                // and a caret at 10 or earlier is unchanged.
                if (position >= end) {
                    newPosition += wrapped.length() - helperCallText.length();
                } else if (position > start) {
                    newPosition += wrapped.length() - helperCallText.length() - " */".length();
                }
            } else {
                sb.append(helperCallText);
            }

            lastEnd = end;
        }
        sb.append(text, lastEnd, text.length());

        return new Pair<>(sb.toString(), newPosition);
    }

    /**
     * Replaces each marker comment with the command it captured and moves the caret back by the
     * marker text removed before it.
     */
    private static Pair<String, Integer> unwrapHelperCalls(String text, int position) {
        StringBuilder sb = new StringBuilder();

        Matcher m = wrapperPattern.matcher(text);
        int newPosition = position;
        while (m.find()) {
            // For a caret after the whole match, the full marker length is subtracted. For a match
            // at 0–46 whose command spans 37–43, a caret at 50 loses 40.
            if (position >= m.end()) {
                newPosition -= (m.end() - m.start()) - (m.end("initialCommand") - m.start("initialCommand"));
            } else if (position > m.start()) {
                // A caret inside a match loses the part of the opening marker before it, capped at
                // the command start, plus any part of the closing marker before it. In the 0–46
                // example, a caret at 40 becomes 3, a caret at 20 inside the opening marker
                // becomes 0, and a caret at 44 becomes 7.
                newPosition -= Math.min(position, m.start("initialCommand")) - m.start() + Math.max(0, position - m.end("initialCommand"));
            }
            // The replacement is a group reference, so a command containing $ or \ is copied
            // literally rather than read as replacement syntax.
            m.appendReplacement(sb, "${initialCommand}");
        }
        // Copies the text after the last marker, or the whole text when there was none.
        m.appendTail(sb);

        return new Pair<>(sb.toString(), newPosition);
    }
}
