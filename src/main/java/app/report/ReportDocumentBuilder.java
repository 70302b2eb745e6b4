/*
 * Builds an analysis report through a DocumentBuilder and reports progress through a TextSink.
 * generate first renders every pending chart of the inherited entries through a ChartRenderQueue.
 * A dedicated thread then writes the header and summary, adds a numbered fields section when there
 * is more than the root entry, and writes the file. Chart images are saved as they are rendered,
 * but each one is placed only when its entry's section runs the deferred completion, so images
 * land in section order. One future, shared by both phases, carries the result, any failure and
 * cancellation.
 */
package app.report;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.SavedAnalysis;
import t3.f.analysis.TypedFieldNode;
import t3.f.distribution.TypeDistributionCharts;
import t3.schema.SampleMode;
import t3.utils.gui.chart.style.ChartRenderQueue;
import t3.utils.widgets.SwtUtils;
import app.utils.NamedThread;
import app.utils.TextUtils;

/**
 * Relies on the entries inherited from ExportBase holding the root entry first, followed by field
 * and type entries that are written in list order; writeFieldsSection skips the first one.
 */
public class ReportDocumentBuilder extends ExportBase {
    /**
     * Maximum length passed to TextUtils.truncate for the user name in the header and for field
     * names in headings.
     */
    public static final int TRUNCATE_LENGTH = 50;

    public ReportDocumentBuilder(SavedAnalysis analysis) {
        super(analysis);
    }

    /**
     * Returns at once. The future is later handed to SwtUtils with the file, failed with a chart
     * or writing error, or cancelled by the caller; cancelling stops further progress text and
     * interrupts the writer thread.
     */
    public CompletableFuture generate(
            Composite display,
            DocumentBuilder documents,
            File file,
            TextSink sink
    ) {
        // Shared by both phases: renderCharts passes it to each render submission, and
        // writeDocumentBody completes it and watches it for cancellation.
        var onMainThread = new CompletableFuture<>();
        // Forwards progress text to the SWT thread unless the export was cancelled
        TextSink onGuiThread = text -> Display.getDefault().asyncExec(() -> {
            // checked when the text is shown: the dialog may have been closed since it was sent
            if (!onMainThread.isCancelled()) {
                sink.setText(text);
            }
        });

        // Skips rendering entirely, so no chart queue is created; the root charts would never be
        // placed anyway, because the fields section is left out.
        if (isTextOnly()) {
            writeDocumentBody(documents, onMainThread, onGuiThread, file);
            return onMainThread;
        }

        // The body is written only after every chart future has finished, because writing a
        // section runs the chart completions that are set during rendering.
        renderCharts(display, documents, onMainThread, onGuiThread).whenComplete(
                (v, e) -> {
                    // A rendering failure skips the body and fails the returned future with the
                    // exception from allOf.
                    if (e != null) {
                        onMainThread.completeExceptionally(e);
                        return;
                    }

                    writeDocumentBody(documents, onMainThread, onGuiThread, file);
                }
        );

        return onMainThread;
    }

    /** A report of an analysis that found no fields has no charts and no fields section. */
    private boolean isTextOnly() {
        // Also true for an empty list, which keeps the entries.get(0) call in writeFieldsSection
        // from being reached.
        return entries.size() <= 1;
    }

    /**
     * Does the writing on a new thread so that document assembly and file output don't block the
     * caller; the sink here is already the GUI-forwarding sink built in generate.
     */
    private void writeDocumentBody(
            DocumentBuilder documents,
            CompletableFuture result,
            TextSink sink,
            File file
    ) {
        sink.setText("Generating document body...");

        NamedThread builder = new NamedThread(
                () -> {
                    try {
                        String description = analysis.root.getTag();
                        // Fallback label, kept for any filter value outside the four cases of the
                        // switch below.
                        String scanMode = "[Custom]";

                        // A whitespace-only tag counts as missing and is replaced with a hint
                        // text.
                        if (description.trim().length() == 0) {
                            description = "(No description available. To provide one, " +
                                    "add a comment to the root node of the analysis)";
                        }

                        switch (analysis.getFilter()) {
                            case ALL_DOCS:
                                scanMode = "All documents";
                                break;
                            case FIRST_DOCS:
                                scanMode = "First documents";
                                break;
                            case LAST_DOCS:
                                scanMode = "Last documents";
                                break;
                            case RANDOM_DOCS:
                                scanMode = "Random sampling";
                                break;
                        }

                        // The duration is converted by truncation, so 1999 ms is shown as 1
                        // second.
                        documents.writeHeader(
                                "Analysis Report",
                                description,
                                analysis.getGroup() + "." + analysis.getKey(),
                                "Duration:\t\t" + TimeUnit.SECONDS.convert(
                                        analysis.getDurationMillis(),
                                        TimeUnit.MILLISECONDS
                                ) + " seconds" +
                                        "\nStart-Time:\t\t" + analysis.getStartDateString() +
                                        "\nEnd-Time:\t\t" + analysis.getEndDateString() +
                                        "\nUsername:\t\t" + TextUtils.truncate(analysis.getName(), TRUNCATE_LENGTH) +
                                        "\nAnalyzed Documents:\t" + analysis.getTotalCount() +
                                        "\nScan Mode:\t\t" + scanMode
                        );

                        // Passes -1 instead of the max depth when the filter is ALL_DOCS.
                        documents.writeSummary(
                                analysis.getInputDoc(),
                                analysis.getOutputDoc(),
                                analysis.getFilter() == SampleMode.ALL_DOCS ? -1 : analysis.getMaxDepth()
                        );

                        // The fields section starts on a new page and relies on the chart
                        // completions prepared by renderCharts.
                        if (!isTextOnly()) {
                            documents.newPage();
                            writeFieldsSection(documents);
                        }

                        // The file is written last, after all content calls, using the same sink
                        // for progress text.
                        documents.writeTo(file, sink);
                        SwtUtils.complete(result, file);
                    } catch (Exception e) {
                        // Any exception in the body is logged and turned into a failed future
                        // instead of escaping the thread.
                        Logger.error(e, "Unexpected exception while generating documentation.");
                        SwtUtils.fail(result, e);
                    }
                },
                "Documentation writer"
        );

        // If the future was cancelled before this point, the thread is never started.
        if (result.isCancelled()) {
            return;
        }

        // Registered before start, so a cancellation that arrives while the thread runs interrupts
        // it; normal or failed completion leaves the thread alone.
        result.whenComplete((f, e) -> {
                    if (result.isCancelled()) {
                        builder.interrupt();
                    }
                }
        );

        builder.start();
    }

    /**
     * Sets up one pending chart per entry, plus whatever charts applyOptions with a ReportVisitor
     * adds to a type entry. It then submits all of them to the render queue and returns a future
     * that completes when every submission has finished; it only saves images and writes nothing
     * to the body.
     */
    private CompletableFuture<Void> renderCharts(
            Composite display,
            DocumentBuilder documents,
            CompletableFuture result,
            TextSink sink
    ) {
        var charts = new TypeDistributionCharts(800, 500, true);
        var renderer = new ChartRenderQueue(display);

        sink.setText("Converting charts to images...");

        // Fields and type nodes get their type distribution chart under its type label; type nodes
        // also get a ReportVisitor for the charts of their statistics.
        entries.forEach(fieldEntry -> {
            // Any entry that is not a DocumentField is cast to TypedFieldNode, so entries must
            // hold only these two kinds.
            if (fieldEntry.schemaField instanceof DocumentField) {
                DocumentField field = (DocumentField) fieldEntry.schemaField;
                PendingChart chart = new PendingChart();

                // The chart is built lazily, inside the task submitted to the render queue, not
                // here.
                chart.dataSupplier = () -> charts.createChart(field);
                // A missing type label becomes an empty caption.
                chart.renderer = image -> createChartRunnable(
                        documents,
                        TypeDistributionCharts.typeLabel(field).orElse(""),
                        image
                );

                fieldEntry.charts.add(chart);
            } else {
                TypedFieldNode field = (TypedFieldNode) fieldEntry.schemaField;
                PendingChart chart = new PendingChart();

                chart.dataSupplier = () -> charts.createChart(field);
                chart.renderer = image -> createChartRunnable(
                        documents,
                        TypeDistributionCharts.typeLabel(field).orElse(""),
                        image
                );

                fieldEntry.charts.add(chart);
                field.applyOptions(new ReportVisitor(this, charts, documents, fieldEntry));
            }
        });

        // Counted after all visitors have run, so the progress total includes the statistics
        // charts.
        long chartCount = entries.stream().flatMap(e -> e.charts.stream()).count();
        // Shared by every chart's completion callback, so no increment may be lost.
        AtomicInteger completed = new AtomicInteger();

        // Each chart is placed on a white padded scene, rendered to an image and turned into a deferred document write
        return CompletableFuture.allOf(
                entries.stream()
                        .flatMap(e -> e.charts.stream())
                        .map(
                                chart -> renderer.submit(
                                        () -> chart.dataSupplier.get().map(
                                                c -> {
                                                    StackPane parent = new StackPane();
                                                    parent.setBackground(new Background(new BackgroundFill(new Color(1, 1, 1, 1),
                                                            CornerRadii.EMPTY,
                                                            Insets.EMPTY)));

                                                    parent.getChildren().add(c);
                                                    parent.setPadding(new Insets(10));
                                                    parent.setAlignment(Pos.TOP_CENTER);
                                                    return new Scene(parent, 820, 520);
                                                }
                                        ),
                                        result
                                ).thenAccept(
                                        scene -> {
                                            // A null result leaves completion null, and the
                                            // section writers then skip this chart.
                                            if (scene != null) {
                                                chart.completion = chart.renderer.apply(scene);
                                            }

                                            // Counted for skipped charts too, so the display
                                            // reaches, for example, 3/3 once all three submissions
                                            // are done.
                                            sink.setText("Converting charts to images (" + completed.incrementAndGet() + "/" + chartCount + ")...");
                                        }
                                )
                        )
                        .collect(Collectors.toList())
                        .toArray(new CompletableFuture[0])
        );
    }

    /**
     * Saves the image right away, during rendering, and returns a Runnable that only inserts the
     * saved image under its label when the owning section is written.
     */
    final Runnable createChartRunnable(DocumentBuilder documents, String label, byte[] scene) {
        String imageName = documents.saveImage("chart", scene);

        return () -> {
            documents.addImage(
                    label,
                    imageName
            );
        };
    }

    /**
     * Runs the root entry's chart completions directly under the introduction, then writes each
     * further entry in list order.
     */
    private void writeFieldsSection(DocumentBuilder documents) {
        documents.writeHeading(
                HeadingLevel.Heading1,
                "Fields Details"
        );

        documents.writeParagraph(
                documents.paragraphBuilder()
                        .text("The following chart shows the type distribution of fields present inside " +
                                "the root document. This does not include any deeper path, just the root level.")
                        .build()
        );

        entries.get(0).charts.forEach(chart -> {
            if (chart.completion != null) {
                chart.completion.run();
            }
        });

        entries.stream()
                .skip(1)
                .forEach(it -> writeFieldDetails(documents, it));
    }

    private void writeFieldDetails(DocumentBuilder documents, FieldEntry entry) {
        if (entry.schemaField instanceof DocumentField) {
            writeFieldSection(documents, entry);
        } else {
            writeInstanceSection(documents, entry);
        }
    }

    /**
     * Appends a dot after every number, e.g. [2, 1, 3] becomes 2.1.3., and an empty list gives an
     * empty string.
     */
    private String formatNumbering(List<?> numbers) {
        return numbers.stream().map(n -> n.toString())
                .reduce("", (l, r) -> l + r + ".");
    }

    private HeadingLevel headingForLevel(int level) {
        // Clamps the depth into 1..9, e.g. 0 gives Heading1 and 12 gives Heading9, so the default
        // branch is never reached.
        switch (Math.max(1, Math.min(9, level))) {
            case 1:
                return HeadingLevel.Heading1;
            case 2:
                return HeadingLevel.Heading2;
            case 3:
                return HeadingLevel.Heading3;
            case 4:
                return HeadingLevel.Heading4;
            case 5:
                return HeadingLevel.Heading5;
            case 6:
                return HeadingLevel.Heading6;
            case 7:
                return HeadingLevel.Heading7;
            case 8:
                return HeadingLevel.Heading8;
            case 9:
                return HeadingLevel.Heading9;
            default:
                throw new IllegalArgumentException();
        }
    }

    private void writeFieldSection(
            DocumentBuilder documents,
            FieldEntry field
    ) {
        // The heading depth follows the numbering length, e.g. values [2, 1] give Heading2 with
        // the text 2.1. Field 'name'.
        documents.writeHeading(
                headingForLevel(field.values.size()),
                formatNumbering(field.values) + " Field '" +
                        TextUtils.truncate(((DocumentField) field.schemaField).getName(), TRUNCATE_LENGTH) +
                        "'"
        );

        writeDescription(documents, ((DocumentField) field.schemaField).getTag());
        writeDocumentFieldDetails(documents, (DocumentField) field.schemaField);
        // Charts are placed after the text, in the order they were added to the entry; charts
        // without a completion are skipped.
        field.charts.forEach(chart -> {
            if (chart.completion != null) {
                chart.completion.run();
            }
        });
    }

    private void writeDocumentFieldDetails(
            DocumentBuilder documents,
            DocumentField field
    ) {
        var builder = documents.paragraphBuilder();

        // Three wordings: a direct child of the root document, an array element, and otherwise a
        // member of an Object parent.
        if (field.getParentField().isRoot()) {
            builder.text(
                    "This field is located inside the root document and has a probability of "
            ).bold(
                    TextUtils.percent(field.getParentRatio())
            ).text(
                    " to be present."
            ).space().text(
                    "The following chart shows all the types that this field assumes over " +
                            "the sampled data-set."
            );

            builder.space();
        } else if (field.isArrayElement()) {
            {
                // The raw name of an array element is its index from 0 and must parse as an
                // integer; the ordinal counts from 1, so index 0 is the "1st" element.
                int index = Integer.parseInt(field.getRawName()) + 1;

                // Starts in the th form, which the switch below keeps for indices such as 112,
                // since 112 % 100 is 12.
                String ordinal = Integer.toString(index) + "th";

                // Indices ending in 1, 2 or 3 (except 11, 12 and 13) get their own suffix; every
                // other index takes "th", e.g. 4 → "4th", 22 → "22nd".
                switch (index % 100 >= 11 && index % 100 <= 13 ? 0 : index % 10) {
                    case 1:
                        ordinal = index + "st";
                        break;
                    case 2:
                        ordinal = index + "nd";
                        break;
                    case 3:
                        ordinal = index + "rd";
                        break;
                }

                builder.text(
                        "When an instance of the parent "
                ).field(
                        field.getParentField()
                ).text(
                        " of this field is of type Array, then the probability for it having a "
                ).bold(
                        ordinal
                ).text(" element is ").bold(TextUtils.percent(field.getParentRatio()))
                        .text(".").space()
                        .text(
                                "Including all possible instances of its parent, the probability for this field " +
                                        "being the "
                        )
                        .bold(ordinal)
                        .text(" element in an array is ").bold(TextUtils.percent(field.getDocRatio()))
                        .text(".").space().text(
                        "Across all documents in the sampled data set, there is a "
                ).bold(
                        TextUtils.percent(field.getRatio())
                ).text(
                        " chance to encounter a value at path "
                ).field(
                        field
                ).text(".");
            }
        } else {
            // States the parent, document and overall ratios in that order, each formatted by
            // TextUtils.percent.
            builder.text("When an instance of the parent ")
                    .field(field.getParentField())
                    .text(" of this field is of type Object, " +
                            "then the probability for this field to occur is ")
                    .bold(TextUtils.percent(field.getParentRatio()))
                    .text(".").space()
                    .text("Including all possible instances of its parent, the probability for this " +
                            "field to occur is ").bold(TextUtils.percent(field.getDocRatio())).text(".")
                    .space().text("Across all documents in the sampled data set, there is a ")
                    .bold(TextUtils.percent(field.getRatio())).text(" chance to encounter a value at path ")
                    .field(field).text(".");
        }

        documents.writeParagraph(builder.build());
    }

    /**
     * Same layout as writeFieldSection, but the heading uses the type name, which is not
     * truncated.
     */
    private void writeInstanceSection(DocumentBuilder documents, FieldEntry instance) {
        documents.writeHeading(
                headingForLevel(instance.values.size()),
                formatNumbering(instance.values) + " Instance of type " +
                        ((TypedFieldNode) instance.schemaField).getTypeName()
        );

        writeDescription(documents, ((TypedFieldNode) instance.schemaField).getTag());
        writeTypeDetails(documents, (TypedFieldNode) instance.schemaField);
        instance.charts.forEach(chart -> {
            if (chart.completion != null) {
                chart.completion.run();
            }
        });
    }

    private void writeTypeDetails(DocumentBuilder documents, TypedFieldNode field) {
        var builder = documents.paragraphBuilder();

        // The branches differ only in calling the ancestor an array element or a field; the type's
        // share comes from getRatio2 and the overall share from getRatio.
        if (field.findObjectAncestor().isArrayElement()) {
            builder.text("The probability that the array element ").field(
                    field.findObjectAncestor()
            ).text(" is of type ")
                    .bold(field.getTypeName())
                    .text(" is ")
                    .bold(TextUtils.percent(field.getRatio2()))
                    .text(".")
                    .space().text("Across all documents in the sampled data set, there is a ")
                    .bold(TextUtils.percent(field.getRatio()))
                    .text(" chance to encounter a ")
                    .bold(field.getTypeName())
                    .text(" value at path ").field(field.findObjectAncestor())
                    .text(".");
        } else {
            builder.text("The probability that the field ").field(
                    field.findObjectAncestor()
            ).text(" is of type ")
                    .bold(field.getTypeName())
                    .text(" is ")
                    .bold(TextUtils.percent(field.getRatio2()))
                    .text(".")
                    .space().text("Across all documents in the sampled data set, there is a ")
                    .bold(TextUtils.percent(field.getRatio()))
                    .text(" chance to encounter a ")
                    .bold(field.getTypeName())
                    .text(" value at path ").field(field.findObjectAncestor())
                    .text(".");
        }

        documents.writeParagraph(builder.build());
    }

    private void writeDescription(DocumentBuilder documents, String description) {
        // Null or whitespace-only descriptions write nothing, so a section without a tag goes
        // straight to its details.
        if (description != null && !description.trim().isEmpty()) {
            documents.writeText(description);
        }
    }
}
