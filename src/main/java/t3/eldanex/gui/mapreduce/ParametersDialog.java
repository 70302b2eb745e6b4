/*
 * Resizable dialog that shows what was submitted to a Map-Reduce job, with one OK button that
 * closes it. Its tab folder always has an Information tab with status, times, duration and counts.
 * That tab also gets a grid of input and output settings when any is set. Code tabs for map,
 * reduce, finalize and scope are added for those options present. Information fields are built
 * holding placeholder text and queue their real values in pendingUpdates; the values appear only
 * when initializeValues runs the queue after the fields exist.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.TextUtils;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Displays the parameters submitted to a Map-Reduce job
 *
 */
public class ParametersDialog extends BaseDialog {

    /**
     * The job whose options map, times and counts fill the dialog; nothing here changes it.
     */
    final JobTab job;


    public ParametersDialog(JobTab job, Shell parent) {
        super(parent);
        this.job = job;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * Id of the only button; buttonPressed closes the dialog for this id alone, so any other id
     * does nothing.
     */
    int okButtonId = 1;


    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, okButtonId, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected void buttonPressed(int id) {
        if (id == okButtonId) {
            close();
        }
    }

    @Override
    public void create() {
        super.create();
        setDialogTitle("Parameters");
    }

    /**
     * Folder holding the Information tab and the code tabs; it is also the control returned as the
     * dialog area.
     */
    protected ControlTabFolder parametersTable;


    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        container.setLayoutData(GridDataBuilder.create().padding(5, 5).grab(true, true).build());

        Label tableLabel = new Label(container, SWT.NONE);
        tableLabel.setText("Parameters submitted to this job");
        this.parametersTable = new ControlTabFolder(container, true);
        this.parametersTable.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // The Information tab is added before any code tab.
        Composite infoPanel = createInfoPanel(parametersTable);
        this.parametersTable.addTab("Information", infoPanel);

        // Each code tab is added only when its key is in the options, in the fixed order map,
        // reduce, finalize, scope.
        if (this.job.options.containsKey("map")) {
            Composite mapPanel = createFunctionEditor(parametersTable, "map");
            this.parametersTable.addTab("map()", "The map() function used", mapPanel);
        }
        if (this.job.options.containsKey("reduce")) {
            Composite rdcPanel = createFunctionEditor(parametersTable, "reduce");
            this.parametersTable.addTab("reduce()", "The reduce() function used", rdcPanel);
        }
        if (this.job.options.containsKey("finalize")) {
            Composite fnlPanel = createFunctionEditor(parametersTable, "finalize");
            this.parametersTable.addTab("finalize()", "The finalize() function used", fnlPanel);
        }
        if (this.job.options.containsKey("scope")) {
            Composite fnlPanel = createFunctionEditor(parametersTable, "scope");
            this.parametersTable.addTab("Global scope", "Global scope for all functions", fnlPanel);
        }

        // The folder, not the container that also holds the label, is returned as the dialog area.
        return parametersTable;
    }



    /**
     * Fields are created holding this text and get their real values only when
     * initializeValues runs, so any sizing done before then sees the placeholder's width
     * rather than the value's.
     */
    protected static final String placeholderText = "1234567890123456789012324567890";


    /**
     * Builds two equal-width columns of read-only rows: status and timing on the left, counts on
     * the right. A missing time or duration shows "-", and so does a count of zero or less; e.g.
     * outputCount 0 shows "-", and 42 shows "42".
     */
    protected Composite createInfoPanel(Composite parent) {
        Composite infoGroup = new Composite(parent, SWT.NONE);
        infoGroup.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        infoGroup.setLayoutData(GridDataBuilder.create().build());
        Composite panel1 = new Composite(infoGroup, SWT.NONE);
        panel1.setLayout(GridLayoutBuilder.create().equalWidth(true).columns(2).build());
        panel1.setLayoutData(GridDataBuilder.create().build());
        Composite panel1a = new Composite(panel1, SWT.NONE);
        panel1a.setLayout(GridLayoutBuilder.create().columns(2).build());
        panel1a.setLayoutData(GridDataBuilder.create().grab(true, false).padding(5, 5).build());
        Composite panel1b = new Composite(panel1, SWT.NONE);
        panel1b.setLayout(GridLayoutBuilder.create().columns(2).build());
        panel1b.setLayoutData(GridDataBuilder.create().grab(true, false).padding(5, 5).build());
        addInfoRow(panel1a, "Status:", job.running ? "In progress" : "Finished");
        addInfoRow(panel1a, "Started:", job.startTime == null ? "-" : job.startTime.toString());
        addInfoRow(panel1a, "Finished:", job.endTime == null ? "-" : job.endTime.toString());
        Duration duration = job.getDuration();
        String durationString = duration != null ? TextUtils.formatDuration(duration, true) : "-";
        addInfoRow(panel1a, "Duration:", durationString);
        addInfoRow(panel1b, "Input count:", job.inputCount > 0 ? ("" + job.inputCount) : "-");
        addInfoRow(panel1b, "Emit count:", job.emitCount > 0 ? ("" + job.emitCount) : "-");
        addInfoRow(panel1b, "Output count:", job.outputCount > 0 ? ("" + job.outputCount) : "-");
        // The settings grid is built only if at least one of these ten keys is present; e.g.
        // options holding just map and reduce get no grid.
        boolean hasCollectionSettings = false;
        List<String> ioFields = Arrays.asList(
                "out", "outAction", "db",
                "query", "sort", "limit", "nonAtomic", "sharded",
                "inputDB", "mapReduce"
        );
        for (String key : ioFields) {
            if (job.options.containsKey(key)) {
                hasCollectionSettings = true;
                break;
            }
        }
        // A present key can still yield no row, since addInfoText skips a value that is empty
        // after trimming, so the grid may hold fewer rows than keys.
        if (hasCollectionSettings) {
            Composite panel2 = new Composite(infoGroup, SWT.NONE);
            // Three columns per row: label, value field and help cell.
            panel2.setLayout(GridLayoutBuilder.create().columns(3).build());
            panel2.setLayoutData(GridDataBuilder.create().padding(5, 5).grab(true, false).build());
            addInfoText(panel2, "inputDB", "Input database:", "The database containing the input collection");
            addInfoText(panel2, "mapReduce", "Input collection:", "The collection with the input documents");
            addInfoText(panel2, "query", "Input filter query:", "The query filtering input documents before map()");
            addInfoText(panel2, "sort", "Input sort:", "The query sorting input documents before map()");
            addInfoText(panel2, "limit", "Input limit:", "The max number of input documents used");
            addInfoText(panel2, "outAction", "Output:", "How the output is produced");
            addInfoText(panel2, "db", "Output database:", "The database for the output collection");
            addInfoText(panel2, "out", "Output collection:", "The output collection for the results");
            addInfoText(panel2, "sharded", "Sharded output:", "Whether the output collection is sharded (if option is already supported)");
            addInfoText(panel2, "nonAtomic", "Non-atomic output:", "Whether the output database is locked during post-processing");
        }
        // Two labels of four spaces add blank space below the panels.
        new Label(infoGroup, SWT.NONE).setText("    "); //NOSONAR
        new Label(infoGroup, SWT.NONE).setText("    "); //NOSONAR
        return infoGroup;
    }


    /**
     * Adds a label and a one-line read-only field. The field keeps the placeholder until its
     * queued update runs, which sets the text with null turned into empty and whitespace trimmed.
     */
    protected void addInfoRow(Composite panel, String label, String text) {
        Label textLabel = new Label(panel, SWT.NONE);
        textLabel.setLayoutData(GridDataBuilder.createLabel().build());
        textLabel.setText(label);
        Text textField = new Text(panel, SWT.SINGLE | SWT.READ_ONLY | SWT.H_SCROLL);
        textField.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
        textField.setText(placeholderText);
        pendingUpdates.add((Runnable) () -> textField.setText(Strings.nullToEmpty(text).trim()));
    }


    /**
     * Adds a label, a value field and a help cell for one option, or nothing when the option's
     * trimmed text is empty. A value with a line break gets a multi-line field with vertical
     * scrolling; e.g. a query spread over three lines gets SWT.MULTI, while a one-line limit gets
     * SWT.SINGLE.
     */
    protected void addInfoText(Composite panel, String key, String label, String help) {
        String optionText = TextUtils.asString(job.options.get(key)).trim();
        if (optionText.isEmpty()) {
            return;
        }
        Label textLabel = new Label(panel, SWT.NONE);
        textLabel.setText(label);
        textLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());
        int flags = SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL;
        if (!optionText.contains("\n")) {
            flags |= SWT.SINGLE;
        } else {
            flags |= SWT.MULTI | SWT.V_SCROLL;
        }
        Text text = new Text(panel, flags);
        text.setText(placeholderText);
        // The field's real value is queued like the rows in addInfoRow and set only when
        // initializeValues runs.
        pendingUpdates.add((Runnable) () -> text.setText(optionText));
        text.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
        // A blank label fills the help cell when no help is given, so each row still has three
        // cells and the grid stays aligned.
        if (help.isEmpty()) {
            new Label(panel, SWT.NONE);
        } else {
            SwtUtils.addHelpText(panel, help);
        }
    }


    /**
     * Raw list of Runnables queued by addInfoRow and addInfoText; each one replaces a field's
     * placeholder with its real text.
     */
    protected List pendingUpdates = new ArrayList();


    @Override
    protected void initializeValues() {
        super.initializeValues();
        // Runs the queued updates in the order the fields were created, after the base
        // initialization.
        pendingUpdates.forEach((Consumer<Runnable>) Runnable::run);
    }

    /**
     * Makes a code editor filled with the option's trimmed text; callers pass only keys they found
     * in the options.
     */
    protected Composite createFunctionEditor(Composite parent, String key) {
        CodeEditor codeArea = new CodeEditor(parent, SWT.BORDER, CodeLanguage.JAVA_JSON, 5);
        Object opt = job.options.get(key);
        codeArea.setText(opt.toString().trim());
        codeArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        return codeArea;
    }

}
