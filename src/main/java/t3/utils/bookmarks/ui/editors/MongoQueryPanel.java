/*
 * Builds the editing form for a MongoDB query bookmark and turns the edited values back into a new
 * bookmark. The constructor keeps the original query as a fallback and creates the widgets in
 * rows, with the query editor spanning two columns, then Projection and Sort labels above their
 * fields, then Skip and Limit labels above theirs. buildResult validates every input first. It
 * then packs query, projection, sort, limit, skip and a timestamp into a BSON document, and that
 * document's JSON creates the bookmark, which keeps the original id and parent id.
 */
package t3.utils.bookmarks.ui.editors;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.editor.code.QueryFormatter;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.collectionview.QueryField;
import app.utils.gui.LabeledTextField;
import t3.utils.widgets.GridDataBuilder;
import app.utils.TextUtils;
import app.utils.Platform;
import t3.utils.json.JsonParseException2;
import t3.utils.format.json.parser.JsonParser;
import t3.eldanex.gui.history.AbstractHistoryItem;
import app.sharing.QueryType;

public class MongoQueryPanel implements QueryPanel {

    /**
     * Pretty-prints the stored query with the indentation from the app preferences before it is
     * shown in the editor.
     */
    private final QueryFormatter formatter;
    private CodeEditor queryEditor;
    /**
     * Normalized original query, returned by getQueryText when the editor is left blank.
     */
    private final String defaultQuery;
    private LabeledTextField projectionField, sortField, skipField, limitField;
    /**
     * These ids are copied onto the built bookmark, so the result keeps the identity and parent of
     * the bookmark being edited.
     */
    private final UUID panelUuid;
    private final UUID panelParentUuid;

    public MongoQueryPanel (final Composite parent, final QueryBookmarkType bookmark) {
        int queryIndentation = t3.utils.preferences.AppPreferences.getInstance().getQueryIndentation();
        // save the initial state
        this.defaultQuery = TextUtils.normalize(bookmark.getQuery());
        this.formatter = new QueryFormatter(queryIndentation);

        // The widgets are created in this order and the parent lays out its children in creation
        // order, so reordering these calls moves the rows on screen.
        addQueryControls(parent, bookmark);
        addProjectionControls(parent, bookmark);
        addPagingControls(parent, bookmark);

        panelUuid = bookmark.getId();
        panelParentUuid = bookmark.getParentId();
    }

    private void addQueryControls(Composite parent, QueryBookmarkType bookmark) {
        Label queryLabel = new Label(parent, SWT.NONE);
        queryLabel.setLayoutData(GridDataBuilder.labelDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .span(2, 1)
            .grab(false, false)
            .create());
        queryLabel.setText("Query code");

        int modifier = Platform.isMac() ? 0 : SWT.BORDER;

        queryEditor = new CodeEditor(parent, modifier, CodeLanguage.JAVA_JSON, 4);
        queryEditor.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .span(2, 1)
            .grab(true, true)
            .create());
        // If the formatted query is null or empty, a placeholder of braces with blank lines inside
        // is shown instead, so the user starts typing inside an empty object.
        queryEditor.setText(Strings.nullToEmpty(formatter.format(bookmark.getQuery())).isEmpty() ? "{\n\n\n}" :
            Strings.nullToEmpty(formatter.format(bookmark.getQuery())));
    }

    private void addProjectionControls(Composite parent, QueryBookmarkType bookmark) {
        Label projectionLabel = new Label(parent, SWT.NONE);
        projectionLabel.setLayoutData(GridDataBuilder.labelDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .grab(false, false)
            .create());
        projectionLabel.setText("Projection");

        Label sortLabel = new Label(parent, SWT.NONE);
        sortLabel.setLayoutData(GridDataBuilder.labelDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .grab(false, false)
            .create());
        sortLabel.setText("Sort");

        projectionField = new LabeledTextField(parent, bookmark.getProjection());
        projectionField.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .create());
        // An empty projection is shown as {}. A field left blank is read back through
        // getFieldText, which falls back to the field's default text.
        projectionField.setText(bookmark.getProjection().isEmpty() ? "{}" : bookmark.getProjection());

        sortField = new LabeledTextField(parent, bookmark.getSort());
        sortField.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .create());
        sortField.setText(bookmark.getSort().isEmpty() ? "{}" : bookmark.getSort());
    }

    private void addPagingControls(Composite parent, QueryBookmarkType bookmark) {
        Label skipLabel = new Label(parent, SWT.NONE);
        skipLabel.setLayoutData(GridDataBuilder.labelDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .grab(false, false)
            .create());
        skipLabel.setText("Skip");

        Label limitLabel = new Label(parent, SWT.NONE);
        limitLabel.setLayoutData(GridDataBuilder.labelDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .grab(false, false)
            .create());
        limitLabel.setText("Limit");

        // Skip and limit are ints in the bookmark, shown as decimal text and guarded by
        // validateNumericInput on every edit.
        skipField = new LabeledTextField(parent, Integer.toString(bookmark.getSkip()));
        skipField.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .create());
        skipField.setText(Integer.toString(bookmark.getSkip()));
        skipField.addVerifyListener((VerifyListener) this::validateNumericInput);

        limitField = new LabeledTextField(parent, Integer.toString(bookmark.getLimit()));
        limitField.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .create());
        limitField.setText(Integer.toString(bookmark.getLimit()));
        limitField.addVerifyListener((VerifyListener) this::validateNumericInput);
    }

    /**
     * Vetoes an edit by setting doit to false unless the text it would produce is empty or a
     * non-negative int. That text is the current text with e.text spliced in between e.start and
     * e.end. With "12", typing "3" at 2..2 gives "123" and is kept, while typing "-" at 0 gives
     * "-12" and is refused. Typing "a", or a value past Integer.MAX_VALUE, throws
     * NumberFormatException and is refused. Events whose source is not a Text pass unchecked.
     */
    private void validateNumericInput(VerifyEvent e) {
        if (!(e.getSource() instanceof Text)) {
            return;
        }

        String text = ((Text) e.getSource()).getText();
        String newText = text.substring(0, e.start) + e.text + text.substring(e.end);

        if (newText.isEmpty()) {
            return; // clearing the field is okay
        }

        try {
            if (Integer.parseInt(newText) < 0) {
                e.doit = false;
            }
        } catch (NumberFormatException ex) {
            e.doit = false;
        }
    }

    @Override
    public AbstractHistoryItem buildResult() throws Exception {
        // Runs before anything is built, so bad JSON or a negative number aborts with an exception
        // and no bookmark is created.
        validateInputs();

        // Limit and skip are stored as their field text, not as numbers, and the timestamp is the
        // current epoch milliseconds.
        Document document = new Document()
            .append(QueryField.QUERY.getFieldValue(), getQueryText())
            .append(QueryField.PROJECTION.getFieldValue(), getFieldText(projectionField))
            .append(QueryField.SORT.getFieldValue(), getFieldText(sortField))
            .append(QueryField.LIMIT.getFieldValue(), getFieldText(limitField))
            .append(QueryField.SKIP.getFieldValue(), getFieldText(skipField))
            .append(QueryField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli());

        // The bookmark is created from the document's JSON, then given the original ids and marked
        // as used now.
        QueryBookmarkType bookmark = new QueryBookmarkType(document.toJson());
        bookmark.setId(panelUuid);
        bookmark.setParentId(panelParentUuid);
        bookmark.markUsedNow();
        return bookmark;
    }

    /**
     * Returns the editor text as typed. Only an empty or whitespace-only editor is replaced, and
     * it is replaced by the normalized original query rather than the formatted text the editor
     * first showed.
     */
    private String getQueryText () {
        String text = queryEditor.getText();

        if (StringUtils.isBlank(text)) {
            // if the user has deleted the query, fall back to the initial one
            text = defaultQuery;
        }

        return text;
    }

    /**
     * Parses query, projection and sort as JSON and throws JsonParseException2 at the first
     * failure, then rejects a negative limit or skip with IllegalStateException. Non-numeric limit
     * or skip text makes Integer.parseInt throw NumberFormatException instead.
     */
    private void validateInputs() throws JsonParseException2 {
        JsonParser parser = new JsonParser();
        parser.parse(getQueryText(), false);
        parser.parse(getFieldText(projectionField), false);
        parser.parse(getFieldText(sortField), false);

        if (Integer.parseInt(getFieldText(limitField)) < 0) {
            throw new IllegalStateException("Invalid limit value");
        }

        if (Integer.parseInt(getFieldText(skipField)) < 0) {
            throw new IllegalStateException("Invalid skip value");
        }
    }

    @Override
    public QueryType getKind () {
        return QueryType.QUERY;
    }
}
