package app.report;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import app.utils.DocumentUtils;
import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;

/**
 * Builds the schema report as a Word document (.docx): a header, the analysis summary, headings,
 * paragraphs of plain and bold runs, and chart images with their captions.
 */
public class DocumentBuilder {
    /** Chart images are 820 x 520 pixels, shown at half size in points. */
    private static final int IMAGE_WIDTH_PT = 410;
    private static final int IMAGE_HEIGHT_PT = 260;

    private final XWPFDocument document = new XWPFDocument();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** A run of a paragraph: its text and whether it is bold. */
    private static final class Part {
        final String text;
        final boolean bold;

        Part(String text, boolean bold) {
            this.text = text;
            this.bold = bold;
        }
    }

    /** Collects the runs of one paragraph. */
    private static final class Builder implements ParagraphBuilder {
        private final List<Part> parts = new ArrayList<>();

        @Override
        public ParagraphBuilder text(String text) {
            parts.add(new Part(text, false));
            return this;
        }

        @Override
        public ParagraphBuilder bold(String text) {
            parts.add(new Part(text, true));
            return this;
        }

        @Override
        public ParagraphBuilder number(String t) {
            return text(t);
        }

        @Override
        public ParagraphBuilder space() {
            return text(" ");
        }

        /** The field's path, in quotes and bold. */
        @Override
        public ParagraphBuilder field(FieldNode field) {
            String name = field instanceof DocumentField ? ((DocumentField) field).getFullPath() : String.valueOf(field);
            return bold("'" + name + "'");
        }

        @Override
        public Paragraph build() {
            return new ListHolder(parts);
        }
    }

    public ParagraphBuilder paragraphBuilder() {
        return new Builder();
    }

    private XWPFRun addRun(XWPFParagraph p, String text, boolean bold, int size) {
        XWPFRun run = p.createRun();
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                run.addBreak();
            }
            run.setText(lines[i]);
        }
        run.setBold(bold);
        if (size > 0) {
            run.setFontSize(size);
        }
        return run;
    }

    /** The title, the description, the analysed source and the details lines. */
    public void writeHeader(String title, String description, String source, String details) {
        addRun(document.createParagraph(), title, true, 26);
        addRun(document.createParagraph(), source, true, 14);
        addRun(document.createParagraph(), description, false, 0);
        addRun(document.createParagraph(), details, false, 0);
    }

    /** The query and sort documents of the analysis and its document limit, if it has one. */
    public void writeSummary(Object input, Object output, int maxDepth) {
        XWPFParagraph p = document.createParagraph();
        addRun(p, "Query: ", true, 0);
        addRun(p, (input == null ? "{}" : DocumentUtils.toJson((org.bson.Document) input)) + "\n", false, 0);
        addRun(p, "Sort: ", true, 0);
        addRun(p, (output == null ? "{}" : DocumentUtils.toJson((org.bson.Document) output)) + "\n", false, 0);
        // no limit (-1) when all documents were analysed
        if (maxDepth >= 0) {
            addRun(p, "Document limit: ", true, 0);
            addRun(p, String.valueOf(maxDepth), false, 0);
        }
    }

    public void newPage() {
        document.createParagraph().createRun().addBreak(BreakType.PAGE);
    }

    /** A heading, larger the higher its level (Heading1 largest). */
    public void writeHeading(HeadingLevel level, String text) {
        addRun(document.createParagraph(), text, true, Math.max(11, 20 - 2 * level.ordinal()));
    }

    public void writeParagraph(Paragraph paragraph) {
        XWPFParagraph p = document.createParagraph();
        for (Object item : ((ListHolder) paragraph).items) {
            Part part = (Part) item;
            addRun(p, part.text, part.bold, 0);
        }
    }

    public void writeText(String text) {
        addRun(document.createParagraph(), text, false, 0);
    }

    /**
     * Keeps a PNG image for the document.
     *
     * @return the id to place it by, with addImage
     */
    public String saveImage(String name, byte[] png) {
        String id = name + images.size() + ".png";
        images.put(id, png);
        return id;
    }

    /** Places a kept image, under its caption. */
    public void addImage(String label, String imageId) {
        addRun(document.createParagraph(), label, true, 0);
        try {
            document.createParagraph().createRun().addPicture(new ByteArrayInputStream(images.get(imageId)),
                    Document.PICTURE_TYPE_PNG, imageId, Units.toEMU(IMAGE_WIDTH_PT), Units.toEMU(IMAGE_HEIGHT_PT));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot add the chart image " + imageId, e);
        }
    }

    public void writeTo(File file, TextSink sink) throws Exception {
        sink.setText("Writing " + file.getName() + "...");
        // a cancelled report (its writer interrupted) leaves no file
        if (Thread.interrupted()) {
            throw new InterruptedException("The report was cancelled");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            document.write(out);
        }
        document.close();
        sink.setText("Done.");
    }
}
