package app.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Word templates of the schema report: a table of contents is cut into one heading paragraph
 * per level, and a template must use exactly the placeholders its class fills.
 */
class ReportTemplateTest {

    private static String tocSource() {
        StringBuilder src = new StringBuilder("<w:sdt>");
        for (int level = 1; level <= 9; level++) {
            src.append("<w:p w:l=\"").append(level).append("\"><w:hyperlink w:anchor=\"{{{ANCHOR_ID:").append(level)
                    .append("}}}\"><w:r><w:t>{{{TEXT}}}</w:t></w:r></w:hyperlink></w:p>");
        }
        return src.append("</w:sdt>").toString();
    }

    @Test
    void tableOfContentsUsesTheHeadingOfEachLevelWithinNine() {
        TocTemplate toc = new TocTemplate(WordStyle.Heading1, tocSource());

        toc.setEntries(List.of(new TocEntry(0, "f1", "Fields"), new TocEntry(12, "f1.2", "a<b")));

        assertEquals("<w:sdt>"
                + "<w:p w:l=\"1\"><w:hyperlink w:anchor=\"f1\"><w:r><w:t>Fields</w:t></w:r></w:hyperlink></w:p>"
                + "<w:p w:l=\"9\"><w:hyperlink w:anchor=\"f1.2\"><w:r><w:t>a&lt;b</w:t></w:r></w:hyperlink></w:p>"
                + "</w:sdt>", toc.render());
    }

    @Test
    void aTemplateMustUseThePlaceholdersItsClassFills() {
        assertThrows(IllegalArgumentException.class,
                () -> new HeadingTemplate(WordStyle.Heading1, "<w:p w:x=\"{{{ANCHOR_ID}}}\"><w:r><w:t>x</w:t></w:r></w:p>"));
        assertThrows(IllegalArgumentException.class,
                () -> new TocTemplate(WordStyle.Heading1, "<w:p w:x=\"{{{ANCHOR_ID:1}}}\">{{{TEXT}}}</w:p>"));
    }

    /** A run template whose source is the single run holding CONTENT starts with its placeholder. */
    @Test
    void aRunTemplateWhoseSourceIsTheContentRunRendersItsRuns() {
        assertEquals("<w:r><w:t>a</w:t></w:r>",
                new RunTemplate(WordStyle.Heading1, "<w:r><w:t>{{{CONTENT}}}</w:t></w:r>").addRun("<w:r><w:t>a</w:t></w:r>").render());
    }
}
