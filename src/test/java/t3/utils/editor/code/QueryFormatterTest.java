/*
 * Checks the query pretty-printer through its instance form, built with an indent width, and its
 * static form, which takes the text and the width. Each case compares the whole output string, so
 * any change to spacing, line breaks or indent depth fails it.
 */
package t3.utils.editor.code;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QueryFormatterTest {

    @Test
    void nestedQueryIsLaidOutOneFieldPerLine() {
        // With an indent of 2, each nesting level adds two spaces: a and b sit at two, c at four,
        // and the array's elements at six.
        assertEquals("{\n  a: 1,\n  b: {\n    c: [\n      1,\n      2\n    ]\n  }\n}",
                new QueryFormatter(2).format("{a:1, b:{c:[1,2]}}"));
    }

    @Test
    void stringsEmptyContainersAndWordsStayIntact() {
        // The quoted key keeps its comma, colon and braces, the empty braces become {}, the space
        // before a colon goes, and the run of spaces in new Date() shrinks to one.
        assertEquals("{\n    \"x, y: {z}\": {},\n    d: new Date()\n}",
                QueryFormatter.format("{ \"x, y: {z}\" : { } , d: new   Date() }", 4));
        assertEquals(null, QueryFormatter.format(null, 2));
    }

    @Test
    void regularExpressionsStayIntact() {
        // Braces, brackets, a comma, a colon and an escaped slash inside a regex literal start no
        // new line, and the i flag stays attached.
        assertEquals("{\n  a: /^x{2,3}[:,]\\/{1}/i,\n  b: {\n    $in: [\n      /a b]/\n    ]\n  }\n}",
                QueryFormatter.format("{a: /^x{2,3}[:,]\\/{1}/i, b: {$in: [/a b]/]}}", 2));
    }
}
