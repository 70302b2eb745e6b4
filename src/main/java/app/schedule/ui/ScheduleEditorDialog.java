/*
 * Lets the user edit a task's schedule in a dialog: a recurrence combo sits above a stack of six
 * option panels, and only the panel matching the selected combo entry is visible. Each panel
 * stores its presenter object as widget data. Selecting an entry raises that panel and calls
 * refreshPreview, which asks the presenter for a Schedule, keeps it in the schedule field, shows
 * its description and enables or disables Save. When the dialog initializes, commitSchedule binds
 * the starting schedule to the panel chosen by panelMapper. validateSchedule checks the current
 * schedule against the present moment and daylight-saving gaps or overlaps in its zone, and
 * reports each problem in a dialog. selectedPanelSupplier and panelMapper are assigned only in
 * buildPanels, so the dialog area must be built before refreshPreview or commitSchedule run.
 */
package app.schedule.ui;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task.EndTimeModel;
import app.task.RecurrenceType;
import app.task.RecurringSchedule;
import app.task.Schedule;
import app.task.ScheduleWidgets;
import app.task.SingleSchedule;
import app.utils.Platform;
import app.utils.gui.ColorUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.listeners.RangeVerifyListener;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.swt.WidgetType;
import t3.utils.time.TimeFormatter;

public class ScheduleEditorDialog extends BaseDialog {

    /**
     * The schedule being edited. It is never null after construction, and each refreshPreview call
     * that gets a model from the visible panel without an exception replaces it, so getSchedule
     * returns the latest previewed state.
     */
    Schedule schedule;
    /**
     * Bold copy of the form font used for section headers. It stays null when the form font has no
     * font data, and the header builders then keep their default font.
     */
    private Font headerFont = null;
    Combo recurrenceCombo;
    /**
     * Null until the button bar is built, which is why refreshPreview checks it with
     * SwtUtils.isUsable before enabling or disabling it.
     */
    Button saveButton = null;
    /**
     * Selects a combo entry by index and raises its panel in the same step; it is assigned in
     * buildPanels.
     */
    Consumer selectPanelAction;
    /**
     * Returns the option panel for the current combo selection, or null when nothing valid is
     * selected.
     */
    private Supplier selectedPanelSupplier;
    /**
     * Maps a Schedule to the presenter of the panel that can show it; used by commitSchedule.
     */
    private Function panelMapper;
    /**
     * Foreground colour for the AM/PM hint labels next to time pickers, chosen once per dialog
     * from the theme in effect at construction.
     */
    private final Color hintColor;

    /**
     * Fixed width hint for the left label column, so labels line up across panels: 150 on Linux,
     * 120 elsewhere.
     */
    private static final Integer labelWidth = Platform.isLinux() ? 150 : 120;
    private static final Integer rowHeight = 20;

    /**
     * A null schedule is replaced by createDefaultSchedule, so every later method can read
     * this.schedule and its zone without a null check. In a dark theme the hint colour comes from
     * the theme's placeholder colour; otherwise it is the mid grey rgb(127, 127, 127).
     */
    public ScheduleEditorDialog(Shell shell, Schedule schedule) {
        super(shell);

        this.schedule = schedule != null ? schedule : createDefaultSchedule();
        this.setDialogTitle("Task schedule editor");
        this.hintColor = ThemeSettings.current.isDark()
            ? Theme.getColor("text-placeholder")
            : ColorUtils.rgb(127, 127, 127);
    }

    public Schedule getSchedule() {
        return this.schedule;
    }

    /**
     * Builds a one-off schedule for today's date in the system default zone, with hour and minute
     * both 0. The year, month and day are read from a single ZonedDateTime.now call, so they all
     * belong to the same moment.
     */
    private Schedule createDefaultSchedule() {
        ZoneId defaultZoneId = ZoneId.systemDefault();
        ZonedDateTime defaultZonedDateTime = ZonedDateTime.now(defaultZoneId);

        return new SingleSchedule(
            defaultZoneId,
            defaultZonedDateTime.getYear(),
            defaultZonedDateTime.getMonthValue(),
            defaultZonedDateTime.getDayOfMonth(),
            0, 0
        );
    }

    /**
     * Puts Save before Cancel on Windows and after Cancel on other platforms. Save is the default
     * button in both cases. The listener is attached after the branch because both branches assign
     * saveButton.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (Platform.isWindows()) {
            saveButton = createButton(parent, 3, "Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
            saveButton = createButton(parent, 3, "Save", true);
        }
        saveButton.addSelectionListener(new SaveButtonListener(this));
    }

    /**
     * Builds the panels into parent and returns parent itself, not the composite that buildContent
     * creates inside it.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        this.buildContent(parent);
        return parent;
    }

    /**
     * Runs after the base initialization so the starting schedule is loaded into its panel once
     * the widgets exist.
     */
    @Override
    protected void initializeValues() {
        super.initializeValues();
        this.commitSchedule();
    }

    private void buildContent(Composite container) {
        // The base dialog area is at least 400 x 530, larger where a panel needs it; a single column.
        Composite mainComposite = (Composite) super.createDialogArea(container);
        mainComposite.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(400, 530).build()
        );
        mainComposite.setLayout(
            GridLayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).build()
        );

        this.buildScheduleGroup(mainComposite);
    }

    /**
     * Creates the form column: the recurrence row on top, then a group that fills the remaining
     * space and holds the stacked option panels. The group is returned so the panel stack can be
     * placed inside it.
     */
    private Composite buildScheduleGroup(Composite parent) {
        Composite formComposite = new Composite(parent, SWT.NONE);
        formComposite.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build()
        );
        formComposite.setLayout(
            GridLayoutBuilder.create().margins(0, 0).equalWidth(false).spacing(0, 10).build()
        );

        // The header font copies the name and height of the first font data entry and adds bold.
        // It is created here, before any panel is built, because every options header and summary
        // label reads this.headerFont when it is created.
        FontData[] fD = formComposite.getFont().getFontData();
        if (fD != null) {
            this.headerFont = new Font(Display.getDefault(), fD[0].getName(), fD[0].getHeight(), SWT.BOLD);
            // The font is copied into a local variable so the dispose listener releases exactly
            // this font, whatever later happens to the field. Disposal is tied to the form
            // composite, so the font lives as long as the widgets that use it.
            Font createdFont = this.headerFont;
            formComposite.addDisposeListener((event) -> createdFont.dispose());
        }

        this.buildRecurrenceRow(formComposite);

        Group fillGroup = new Group(formComposite, SWT.NONE);
        fillGroup.setLayout(GridLayoutBuilder.createCompact().equalWidth(false).margins(0, 0).build());
        fillGroup.setLayoutData(
            GridDataBuilder.createAligned().grab(true, true).align(SWT.FILL, SWT.FILL).span(2, 2).build()
        );

        this.buildPanels(fillGroup);

        return fillGroup;
    }

    /**
     * Builds the two-column "Recurrence:" row. The combo starts empty; buildPanels adds its
     * entries so that they stay in step with the panel list.
     */
    private void buildRecurrenceRow(Composite parent) {
        Composite recurrenceComposite = new Composite(parent, SWT.NONE);
        recurrenceComposite.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).build()
        );
        recurrenceComposite.setLayout(
            GridLayoutBuilder.create().margins(0, 0).equalWidth(false).spacing(0, 0).columns(2).build()
        );

        Label recurrenceLabel = new Label(recurrenceComposite, SWT.NONE);
        recurrenceLabel.setText("Recurrence:");
        // On Linux the label is centred vertically against the combo; elsewhere it fills the row
        // height.
        recurrenceLabel.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, Platform.isLinux() ? SWT.CENTER : SWT.FILL).span(1, 1)
                .grab(false, false).hint(labelWidth, rowHeight).build()
        );

        recurrenceCombo = (Combo) WidgetType.COMBO.create(recurrenceComposite);
        recurrenceCombo.setLayoutData(
            GridDataBuilder.create().span(1, 1).align(SWT.FILL, SWT.FILL).grab(false, false).build()
        );
    }

    /**
     * Creates the six option panels in a StackLayout, so only the panel set as topControl is
     * shown. It also sets up the three closures that the rest of the dialog uses to move between
     * combo indices, panels and presenters.
     */
    private void buildPanels(Composite parent) {
        StackLayout stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 5;

        StackPanel optionsPanelsStack = new StackPanel(parent, SWT.NONE);
        optionsPanelsStack.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build()
        );
        optionsPanelsStack.setLayout(stackLayout);

        // panels are added in the same order as the combo entries
        List optionsPanels = new ArrayList();
        // Index 0 is Once, 1 Daily, 2 Every, 3 Weekly, 4 Monthly and 5 Custom. refreshPreview's
        // index checks and selectedPanelSupplier's list lookup both rely on this order, so
        // inserting or moving an entry here means updating those checks too.
        this.recurrenceCombo.add(RecurrenceType.ONCE.getDisplayValue());
        StackPanel singlePanel = this.buildOnceOption(optionsPanelsStack);
        optionsPanels.add(singlePanel);

        this.recurrenceCombo.add(RecurrenceType.DAILY.getDisplayValue());
        StackPanel dailyPanel = this.buildDailyOption(optionsPanelsStack);
        optionsPanels.add(dailyPanel);

        this.recurrenceCombo.add(RecurrenceType.EVERY.getDisplayValue());
        StackPanel intervalPanel = this.buildEveryOption(optionsPanelsStack);
        optionsPanels.add(intervalPanel);

        this.recurrenceCombo.add(RecurrenceType.WEEKLY.getDisplayValue());
        StackPanel weeklyPanel = this.buildWeeklyOption(optionsPanelsStack);
        optionsPanels.add(weeklyPanel);

        this.recurrenceCombo.add(RecurrenceType.MONTHLY.getDisplayValue());
        StackPanel monthlyPanel = this.buildMonthlyOption(optionsPanelsStack);
        optionsPanels.add(monthlyPanel);

        this.recurrenceCombo.add(RecurrenceType.CUSTOM.getDisplayValue());
        StackPanel customPanel = this.buildCustomOption(optionsPanelsStack);
        optionsPanels.add(customPanel);

        // Index -1 (no selection) and any index past the six panels both give null, and callers
        // treat null as "nothing to show".
        selectedPanelSupplier = () -> {
            int index = recurrenceCombo.getSelectionIndex();
            if (index < 0 || index >= optionsPanels.size()) {
                return null;
            }

            return (Composite)optionsPanels.get(index);
        };

        // Raises the selected panel, lays out the stack again so the new top control gets its
        // size, and then refreshes the preview so the summary and the Save state match the visible
        // panel.
        Runnable selectOptionTypePanel = () -> {
            Composite selected = (Composite)selectedPanelSupplier.get();
            if (selected == null) {
                return;
            }

            stackLayout.topControl = selected;
            optionsPanelsStack.layout();
            this.refreshPreview();
        };

        // The runnable is called directly because Combo.select in SWT does not fire selection
        // events, so the combo's selection listener would not raise the panel by itself.
        this.selectPanelAction = (Consumer<Integer>) (index) -> {
            this.recurrenceCombo.select(index);
            selectOptionTypePanel.run();
        };

        this.recurrenceCombo.addSelectionListener(new RecurrenceSelectListener(this, selectOptionTypePanel));
        // picks the panel presenter that can display the given schedule
        this.panelMapper = (Function<Schedule, TaskViewPresenter>) (schedule) -> {
            // A SingleSchedule always maps to the Once panel. A RecurringSchedule with no
            // recurrence type whose day-of-month pattern is "*" is treated as Daily. Explicit
            // Every, Weekly and Monthly types get their own panels, and any other recurring
            // schedule, including a null type with a specific day pattern, falls back to Custom.
            // Any other Schedule type gives null.
            if (schedule instanceof SingleSchedule) {
                return (TaskViewPresenter)singlePanel.getData();
            } else if (schedule instanceof RecurringSchedule) {
                RecurringSchedule recurringSchedule = (RecurringSchedule)schedule;
                RecurrenceType recurrenceType = recurringSchedule.getRecurrenceType();
                
                if ((null == recurrenceType &&
                    recurringSchedule.getPattern().getDayOfMonth().equals("*")) ||
                    recurrenceType == RecurrenceType.DAILY) {
                    return (TaskViewPresenter)dailyPanel.getData();
                } else if (recurrenceType == RecurrenceType.EVERY) {
                    return (TaskViewPresenter)intervalPanel.getData();
                } else if (recurrenceType == RecurrenceType.WEEKLY) {
                    return (TaskViewPresenter)weeklyPanel.getData();
                } else if (recurrenceType == RecurrenceType.MONTHLY) {
                    return (TaskViewPresenter)monthlyPanel.getData();
                } else {
                    return (TaskViewPresenter)customPanel.getData();
                }
            } else {
                return null;
            }
        };
    }

    /**
     * Shows the schedule's current zone name in the given label.
     */
    final void showScheduleText(Label scheduleLabel) {
        scheduleLabel.setText(this.schedule.currentZoneName());
    }

    /**
     * Builds the Once panel: a "Schedule starts:" row with a date picker and a time picker, then a
     * summary label. The state object stored with setData on the outer panel is what
     * refreshPreview and panelMapper later cast to TaskViewPresenter, so every option panel must
     * store its presenter this way.
     */
    private StackPanel buildOnceOption(Composite parent) {
        final Label label;
        final StackPanel parentComposite;
        StackPanel composite;
        Pair launchOptionsHeader = this.createOptionsHeader(parent);

        // The left element of the header pair is the outer panel that the stack shows; the right
        // element is the two-column header composite that the form rows are added to.
        parentComposite = (StackPanel)launchOptionsHeader.getLeft();
        composite = (StackPanel)launchOptionsHeader.getRight();
        label = new Label(composite, SWT.NONE);
        label.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).hint(labelWidth, rowHeight).build()
        );
        label.setText("Schedule starts:");

        ScheduleWidgets selectors = this.createStartSection(composite);
        SwtUtils.setMargins(parentComposite, new Point(2, 1));

        Label scheduleLabel = this.createSummaryLabel(parentComposite);

        final OnceOptionState state = new OnceOptionState(this, selectors, scheduleLabel);
        parentComposite.setData(state);

        return parentComposite;
    }

    /**
     * Builds the Daily panel: a start time with its AM/PM hint, a start date, and an end section
     * without an end-time picker. All of these are passed to DailyOptionState, which reads them
     * when the preview is refreshed.
     */
    private StackPanel buildDailyOption(Composite parent) {
        final StackPanel parentComposite;
        final DateTime startDateWidget;
        final DateTime startTimeWidget;
        final Label startTimeAmPmLabel;
        Label label;
        StackPanel composite;
        Pair launchOptionsHeader = this.createOptionsHeader(parent);

        parentComposite = (StackPanel)launchOptionsHeader.getLeft();
        composite = (StackPanel)launchOptionsHeader.getRight();

        label = new Label(composite, SWT.NONE);
        label.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).hint(labelWidth, rowHeight).build()
        );
        label.setText("Start time:");

        // The time picker starts at 00:00 because startAt00 is true.
        Pair elements = this.createTimePair(composite, true);
        startTimeWidget = (DateTime)elements.getLeft();
        startTimeAmPmLabel = (Label)elements.getRight();

        label = new Label(composite, SWT.NONE);
        label.setLayoutData(GridDataBuilder.createAligned().align(SWT.FILL, SWT.TOP).build());
        label.setText("Schedule starts:");

        startDateWidget = this.createTimeSpinner(composite);

        label = new Label(composite, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).build());
        label.setText("Schedule ends:");

        EndTimeModel endModel = this.createEndSection(composite, false);
        SwtUtils.setMargins(parentComposite, new Point(2, 1));

        Label scheduleLabel = this.createSummaryLabel(parentComposite);

        final DailyOptionState state = new DailyOptionState(this, startTimeWidget, startDateWidget, endModel,
            startTimeAmPmLabel, scheduleLabel);

        parentComposite.setData(state);

        return parentComposite;
    }

    /**
     * Builds the Weekly panel. It has the same rows as Daily, with a weekday selector at the top
     * that calls refreshPreview directly on each change, so ticking a day updates the summary and
     * the Save state at once.
     */
    private StackPanel buildWeeklyOption(Composite parent) {
        Label label;
        final DateTime startDateWidget;
        final DateTime startTimeWidget;
        final Label startTimeAmPmLabel;
        StackPanel parentComposite;
        StackPanel composite;
        Pair launchOptionsHeader = this.createOptionsHeader(parent);

        parentComposite = (StackPanel)launchOptionsHeader.getLeft();
        composite = (StackPanel)launchOptionsHeader.getRight();
        label = new Label(composite, SWT.NONE);
        label.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).hint(labelWidth, rowHeight).build()
        );
        label.setText("Weekdays:");

        // SWT.BORDER is left out on macOS; every other platform gets a flat, bordered selector.
        WeekdaySelector weekdayWidget = new WeekdaySelector(composite, SWT.FLAT | (Platform.isMac() ? 0 : SWT.BORDER), this::refreshPreview);
        label = new Label(composite, SWT.NONE);
        label.setText("Start time:");
        Pair elements = this.createTimePair(composite, true);
        startTimeWidget = (DateTime)elements.getLeft();
        startTimeAmPmLabel = (Label)elements.getRight();
        label = new Label(composite, SWT.NONE);
        label.setText("Schedule starts:");
        startDateWidget = this.createTimeSpinner(composite);

        label = new Label(composite, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).build());
        label.setText("Schedule ends:");
        EndTimeModel endModel = this.createEndSection(composite, false);

        SwtUtils.setMargins(parentComposite, new Point(2, 1));

        Label scheduleLabel = this.createSummaryLabel(parentComposite);

        final WeeklyOptionState state = new WeeklyOptionState(this, startTimeWidget, weekdayWidget, startDateWidget,
            endModel, startTimeAmPmLabel, scheduleLabel);

        parentComposite.setData(state);

        return parentComposite;
    }

    /**
     * Builds the Monthly panel. It follows the Weekly layout but uses a month-day selector, which
     * also calls refreshPreview on each change.
     */
    private StackPanel buildMonthlyOption(Composite parent) {
        Label label;
        DateTime startDateWidget;
        DateTime startTimeWidget;
        Label startTimeAmPmLabel;
        StackPanel parentComposite;
        StackPanel composite;
        Pair launchOptionsHeader = this.createOptionsHeader(parent);

        parentComposite = (StackPanel)launchOptionsHeader.getLeft();
        composite = (StackPanel)launchOptionsHeader.getRight();
        label = new Label(composite, SWT.NONE);
        // A height hint of 0 fixes only the label width to labelWidth and leaves the height to the
        // layout.
        label.setLayoutData(GridDataBuilder.createAligned().hint(labelWidth, 0).build());
        label.setText("Month days:");

        MonthDaySelector monthDaysComposite = new MonthDaySelector(composite, SWT.FLAT | (Platform.isMac() ? 0 : SWT.BORDER), this::refreshPreview);
        label = new Label(composite, SWT.NONE);
        label.setText("Start time:");
        Pair elements = this.createTimePair(composite, true);
        startTimeWidget = (DateTime)elements.getLeft();
        startTimeAmPmLabel = (Label)elements.getRight();

        label = new Label(composite, SWT.NONE);
        label.setText("Schedule starts:");
        startDateWidget = this.createTimeSpinner(composite);

        label = new Label(composite, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).build());
        label.setText("Schedule ends:");
        EndTimeModel endModel = this.createEndSection(composite, false);

        SwtUtils.setMargins(parentComposite, new Point(2, 1));

        Label scheduleLabel = this.createSummaryLabel(parentComposite);

        MonthlyOptionState state = new MonthlyOptionState(this, startTimeWidget, monthDaysComposite, startDateWidget,
            endModel, startTimeAmPmLabel, scheduleLabel);

        parentComposite.setData(state);

        return parentComposite;
    }

    /**
     * Builds the Custom panel: month-day and weekday selectors, a choice between running at one
     * time of day or at an interval within a daily time window, a start date and an end section.
     * Every widget is passed to a single ScheduleModel that builds the schedule from them.
     */
    private StackPanel buildCustomOption(Composite parent) {
        Label label;
        final MonthDaySelector monthDays;
        final WeekdaySelector weekdays;
        StackPanel composite;
        Pair launchOptionsHeader = this.createOptionsHeader(parent);
        StackPanel parentComposite = (StackPanel)launchOptionsHeader.getLeft();

        composite = (StackPanel)launchOptionsHeader.getRight();

        label = new Label(composite, SWT.NONE);
        label.setLayoutData(GridDataBuilder.createAligned().hint(labelWidth, 0).build());
        label.setText("Month days:");
        monthDays = new MonthDaySelector(composite, SWT.FLAT | (Platform.isMac() ? 0 : SWT.BORDER), this::refreshPreview);

        label = new Label(composite, SWT.NONE);
        label.setText("Weekdays:");
        weekdays = new WeekdaySelector(composite, SWT.FLAT | (Platform.isMac() ? 0 : SWT.BORDER), this::refreshPreview);

        label = new Label(composite, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).build());
        label.setText("Schedule runs:");

        StackPanel runsComposite = new StackPanel(composite, SWT.NONE);
        runsComposite.setLayoutData(
            GridDataBuilder.createAligned().build()
        );
        runsComposite.setLayout(GridLayoutBuilder.create().columns(2).build());

        // "At specific time" starts selected, which matches the enabled time picker and the
        // disabled interval widgets below.
        Button runOnceRButton = new Button(runsComposite, SWT.RADIO);
        runOnceRButton.setText("At specific time");
        runOnceRButton.setSelection(true);

        Button intervalRButton = new Button(runsComposite, SWT.RADIO);
        intervalRButton.setLayoutData(GridDataBuilder.createAligned().align(SWT.LEFT, SWT.TOP).build());
        intervalRButton.setText("Every");

        Group runTimesHolder = new Group(runsComposite, SWT.SHADOW_ETCHED_OUT);
        runTimesHolder.setLayoutData(
            GridDataBuilder.create().span(2, 1).grab(true, true).build()
        );
        runTimesHolder.setLayout(GridLayoutBuilder.create().margins(0, 0).build());

        // A second StackLayout inside the group swaps between the specific-time pane and the
        // interval pane. On Linux it gets 5-pixel margins; other platforms get none.
        StackLayout runTimesHolderLayout = new StackLayout();
        runTimesHolderLayout.marginHeight = Platform.isLinux() ? 5 : 0;
        runTimesHolderLayout.marginWidth = Platform.isLinux() ? 5 : 0;

        StackPanel runTimesComposite = new StackPanel(runTimesHolder, SWT.NONE);
        runTimesComposite.setLayoutData(
            GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build()
        );
        runTimesComposite.setLayout(runTimesHolderLayout);

        StackPanel specificRunTimesComposite = new StackPanel(runTimesComposite, SWT.NONE);
        specificRunTimesComposite.setLayout(GridLayoutBuilder.createCompact().columns(3).build());
        specificRunTimesComposite.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).grab(false, true).build()
        );

        Label specificRunTimesStartLabel = new Label(specificRunTimesComposite, SWT.NONE);
        specificRunTimesStartLabel.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).grab(false, true).build()
        );
        specificRunTimesStartLabel.setText("Start time:");

        DateTime specificRunTimesTimeWidget = new DateTime(specificRunTimesComposite, SWT.BORDER | SWT.TIME | SWT.SHORT | SWT.CENTER);
        specificRunTimesTimeWidget.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).grab(false, true).build()
        );
        // The specific run time starts at 00:00.
        specificRunTimesTimeWidget.setTime(0, 0, 0);

        specificRunTimesTimeWidget.addSelectionListener(new ScheduleRefreshListener(this));

        Label specificRunTimesPmLabel = new Label(specificRunTimesComposite, SWT.NONE);
        specificRunTimesPmLabel.setForeground(this.hintColor);
        specificRunTimesPmLabel.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).grab(true, true).hint(40, 20).build()
        );

        StackPanel intervalRunTimesComposite = new StackPanel(runTimesComposite, SWT.NONE);
        intervalRunTimesComposite.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.FILL).grab(true, true).build()
        );
        intervalRunTimesComposite.setLayout(GridLayoutBuilder.createCompact().columns(2).build());

        label = new Label(intervalRunTimesComposite, SWT.NONE);
        label.setText("Interval:");

        StackPanel runIntervalComposite = new StackPanel(intervalRunTimesComposite, SWT.NONE);
        runIntervalComposite.setLayout(GridLayoutBuilder.createCompact().columns(2).build());
        runIntervalComposite.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.FILL).grab(true, false).build()
        );

        // The interval text and unit combo start disabled. The radio listeners built further down
        // receive them, together with both window pickers, so they can change which widgets are
        // usable when the choice changes.
        Text runIntervalText = new Text(runIntervalComposite, SWT.RIGHT | SWT.BORDER);
        runIntervalText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        runIntervalText.setEnabled(false);

        Combo runIntervalCombo = new Combo(runIntervalComposite, SWT.READ_ONLY);
        runIntervalCombo.setLayoutData(GridDataBuilder.createAligned().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        runIntervalCombo.setItems(new String[]{"Minute(s)", "Hour(s)"});
        runIntervalCombo.select(0);
        runIntervalCombo.setEnabled(false);

        label = new Label(intervalRunTimesComposite, SWT.NONE);
        label.setText("Between:");

        StackPanel runTimeIntervalComposite = new StackPanel(intervalRunTimesComposite, SWT.NONE);
        runTimeIntervalComposite.setLayout(GridLayoutBuilder.createCompact().columns(4).build());
        runTimeIntervalComposite.setLayoutData(GridDataBuilder.createAligned().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // The interval window starts at 00:00 and, on the end picker below, at 23:59, so by
        // default it covers the whole day.
        DateTime runIntervalStartTimeWidget = new DateTime(runTimeIntervalComposite, SWT.BORDER | SWT.TIME | SWT.SHORT | SWT.CENTER);
        runIntervalStartTimeWidget.setTime(0, 0, 0);
        runIntervalStartTimeWidget.setEnabled(false);

        runIntervalStartTimeWidget.addSelectionListener(new ViewerRefreshListener(this));

        label = new Label(runTimeIntervalComposite, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());
        label.setText("-");

        DateTime runIntervalEndTimeWidget = new DateTime(runTimeIntervalComposite, SWT.BORDER | SWT.TIME | SWT.SHORT | SWT.CENTER);
        runIntervalEndTimeWidget.setTime(23, 59, 0);
        runIntervalEndTimeWidget.setEnabled(false);

        runIntervalEndTimeWidget.addSelectionListener(new StartTimeListener(this));

        Label runIntervalEndTimeAmPmLabel = new Label(runTimeIntervalComposite, SWT.NONE);
        runIntervalEndTimeAmPmLabel.setForeground(this.hintColor);
        runIntervalEndTimeAmPmLabel.setLayoutData(
            GridDataBuilder.create().grab(true, true).hint(40, SWT.DEFAULT).build()
        );

        // Makes the pane matching the selected radio the top control and lays the holder out
        // again. It is stored in ScheduleModel and given to both radio listeners, so the pane can
        // follow the radio choice.
        Runnable updateVisibility = () -> {
            if (intervalRButton.getSelection()) {
                runTimesHolderLayout.topControl = intervalRunTimesComposite;
                runTimesComposite.setLayoutData(
                    GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build()
                );
            } else {
                runTimesHolderLayout.topControl = specificRunTimesComposite;
                runTimesComposite.setLayoutData(
                    GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build()
                );
            }

            runTimesComposite.layout();
        };
        // Shows the pane of the preselected "At specific time" until a radio switches it.
        updateVisibility.run();

        label = new Label(composite, SWT.NONE);
        label.setText("Schedule starts:");
        DateTime startDateWidget1 = this.createTimeSpinner(composite);
        Label label2 = new Label(composite, SWT.NONE);
        label2.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).build());
        label2.setText("Schedule ends:");
        EndTimeModel endModel = this.createEndSection(composite, false);

        runOnceRButton.addSelectionListener(new AtSpecificTimeListener(this, runOnceRButton, specificRunTimesTimeWidget, intervalRButton, runIntervalText, runIntervalCombo, runIntervalStartTimeWidget, runIntervalEndTimeWidget, updateVisibility));
        intervalRButton.addSelectionListener(new IntervalButtonListener(this, intervalRButton, runOnceRButton, specificRunTimesTimeWidget, runIntervalText, runIntervalCombo, runIntervalStartTimeWidget, runIntervalEndTimeWidget, updateVisibility));

        // This range listener is attached once and stays attached; the two listeners below are
        // swapped in and out as the unit changes.
        runIntervalText.addVerifyListener(new RangeVerifyListener(0, 721));
        RangeVerifyListener minuteVerifier = new RangeVerifyListener(0, 721);
        RangeVerifyListener hourVerifier = new RangeVerifyListener(0, 25);
        // Whenever the unit combo is modified, the verifier for the other unit is removed and the
        // one for the chosen unit is added, so typed interval values are checked against minute
        // bounds for "Minute(s)" and hour bounds for "Hour(s)".
        runIntervalCombo.addModifyListener((event) -> {
            if (runIntervalCombo.getSelectionIndex() == 0) {
                runIntervalText.removeVerifyListener(hourVerifier);
                runIntervalText.addVerifyListener(minuteVerifier);
            } else if (runIntervalCombo.getSelectionIndex() == 1) {
                runIntervalText.removeVerifyListener(minuteVerifier);
                runIntervalText.addVerifyListener(hourVerifier);
            }

        });
        // Reacts to edits of the interval text; it also receives the interval radio and the unit
        // combo.
        CustomTextListener selectRunAtTimeRadioBtnAction = new CustomTextListener(this, intervalRButton, runIntervalText, runIntervalCombo);

        runIntervalText.addModifyListener(selectRunAtTimeRadioBtnAction);
        SwtUtils.setMargins(parentComposite, new Point(2, 1));

        Label scheduleLabel = this.createSummaryLabel(parentComposite);
        HourSelectionListener selectRunAtTimeRadioBtnAction2 = new HourSelectionListener(this, runIntervalCombo, runIntervalText, intervalRButton);

        runIntervalCombo.addSelectionListener(selectRunAtTimeRadioBtnAction2);

        // The presenter for the Custom panel, holding every widget built above, including both
        // radios, the visibility runnable and both AM/PM hint labels.
        final ScheduleModel state = new ScheduleModel(this, specificRunTimesTimeWidget, monthDays, weekdays, intervalRButton,
            runIntervalText, runIntervalCombo, runIntervalStartTimeWidget, runIntervalEndTimeWidget, startDateWidget1,
            runOnceRButton, endModel, updateVisibility, specificRunTimesPmLabel, runIntervalEndTimeAmPmLabel,
            scheduleLabel);
        parentComposite.setData(state);

        return parentComposite;
    }

    /**
     * Builds the Every panel: a three-column row with the interval text and a minutes/hours combo,
     * a start date and time, and an end section that includes an end-time picker. The unit combo
     * swaps range verifiers in the same way as the Custom panel.
     */
    private StackPanel buildEveryOption(Composite parent) {
        Label label;
        final Text intervalText;
        final Combo unitCombo;
        StackPanel parentComposite;
        StackPanel composite;
        Pair launchOptionsHeader = this.createOptionsHeader(parent);

        parentComposite = (StackPanel)launchOptionsHeader.getLeft();
        composite = (StackPanel)launchOptionsHeader.getRight();

        // The inner composite spans both columns of the header composite, so the label, text and
        // combo share one row with their own three columns.
        StackPanel innerIntervalComposite = new StackPanel(composite, SWT.NONE);
        innerIntervalComposite.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(false, false)
            .span(2, 1)
            .build()
        );
        innerIntervalComposite.setLayout(GridLayoutBuilder.create()
            .margins(0, 0)
            .columns(3)
            .build()
        );

        label = new Label(innerIntervalComposite, SWT.NONE);
        label.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).hint(labelWidth, 20).build()
        );
        label.setText("Time interval:");

        intervalText = new Text(innerIntervalComposite, SWT.RIGHT | SWT.BORDER);
        intervalText.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build()
        );
        intervalText.addVerifyListener(new RangeVerifyListener(0, 721));
        unitCombo = new Combo(innerIntervalComposite, SWT.READ_ONLY);
        unitCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).build());
        unitCombo.setItems(new String[]{"Minute(s)", "Hour(s)"});
        unitCombo.select(0);

        RangeVerifyListener minuteVerifier = new RangeVerifyListener(0, 721);
        RangeVerifyListener hourVerifier = new RangeVerifyListener(0, 25);
        unitCombo.addModifyListener((event) -> {
            if (unitCombo.getSelectionIndex() == 0) {
                intervalText.removeVerifyListener(hourVerifier);
                intervalText.addVerifyListener(minuteVerifier);
            } else if (unitCombo.getSelectionIndex() == 1) {
                intervalText.removeVerifyListener(minuteVerifier);
                intervalText.addVerifyListener(hourVerifier);
            }

        });
        // Reacts to edits of the interval text.
        FilterTextListener selectAtTimeRadioBtnAction = new FilterTextListener(this, intervalText);

        intervalText.addModifyListener(selectAtTimeRadioBtnAction);
        label = new Label(composite, SWT.NONE);
        label.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).hint(labelWidth, 20).build()
        );
        label.setText("Schedule starts:");

        ScheduleWidgets startDateWidget1 = this.createStartSection(composite);
        Label label2 = new Label(composite, SWT.NONE);
        label2.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).build());
        label2.setText("Schedule ends:");
        // Passing true adds an end-time picker to the end section, so an Every schedule can end at
        // a chosen time of day rather than only on a date.
        EndTimeModel endModel = this.createEndSection(composite, true);
        SwtUtils.setMargins(parentComposite, new Point(2, 1));

        Label scheduleLabel = this.createSummaryLabel(parentComposite);
        // Reacts to unit changes by selection; it also receives the interval text.
        HourComboListener selectTimeIntervalComboAction = new HourComboListener(this, unitCombo, intervalText);

        unitCombo.addSelectionListener(selectTimeIntervalComboAction);

        EveryOptionState state = new EveryOptionState(this, intervalText, unitCombo, startDateWidget1, endModel, scheduleLabel);

        parentComposite.setData(state);
        return parentComposite;
    }

    /**
     * Rebuilds the schedule from the visible panel and shows its description. When
     * getPresenterModel throws IllegalArgumentException, the exception is logged, this.schedule
     * keeps its previous value and the description stays null. A null or blank description
     * disables Save. For non-blank text, index 0 adds "The selected task will run once " and every
     * other index adds "The selected task will run every ", so a description "X" is shown as
     * "...run every X".
     */
    final void refreshPreview() {
        Composite selected = (Composite)this.selectedPanelSupplier.get();
        if (selected == null) {
            return;
        }
        TaskViewPresenter presenter = (TaskViewPresenter)selected.getData();

        String description = null;

        try {
            this.schedule = presenter.getPresenterModel();
            description = this.schedule.getDescription();
        } catch (IllegalArgumentException e) {
            Logger.warn(e);
        }

        // For indices 0 and 1 there is no fallback hint, so their presenter receives the blank
        // description unchanged.
        if (StringUtils.isBlank(description)) {
            if (this.recurrenceCombo.getSelectionIndex() == 2) { // every X minutes/hours
                description = "No schedule preview available. To continue, please fill in time interval.";
            } else if (this.recurrenceCombo.getSelectionIndex() == 3) { // each week
                description = "No schedule preview available. To continue, please select any day of the week from the options above.";
            } else if (this.recurrenceCombo.getSelectionIndex() == 4) { // each month
                description = "No schedule preview available. To continue, please select any day of the month from the options above.";
            } else if (this.recurrenceCombo.getSelectionIndex() == 5) { // custom
                description = "No schedule preview available. To continue, please select any day of the month or week from the options above.";
            }

            if (SwtUtils.isUsable(this.saveButton)) {
                this.saveButton.setEnabled(false);
            }
        } else {
            if (this.recurrenceCombo.getSelectionIndex() == 0) { // Once
                description = "The selected task will run once " + description;
            } else {
                description = "The selected task will run every " + description;
            }

            if (SwtUtils.isUsable(this.saveButton)) {
                this.saveButton.setEnabled(true);
            }
        }

        presenter.setPreview(description);
    }

    /**
     * Fills the matching panel's widgets from the current schedule. It depends on panelMapper
     * already being set by buildPanels.
     */
    private void commitSchedule() {
        TaskViewPresenter presenter = (TaskViewPresenter)this.panelMapper.apply(this.schedule);
        presenter.bind(this.schedule);
    }

    /**
     * Builds a panel skeleton and returns it as a Pair of the outer two-column panel and the inner
     * header composite. The inner composite spans both columns and starts with a "Schedule
     * options" label spanning two cells. Callers add form rows to the inner composite and the
     * summary to the outer panel.
     */
    private Pair createOptionsHeader(Composite parent) {
        StackPanel viewer = new StackPanel(parent, SWT.NONE);
        viewer.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build()
        );
        viewer.setLayout(
            GridLayoutBuilder.create().margins(0, 0).columns(2).spacing(0, 15).equalWidth(false).build()
        );

        StackPanel optionsHeaderComposite = new StackPanel(viewer, SWT.NONE);
        optionsHeaderComposite.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).span(2, 1).build()
        );
        optionsHeaderComposite.setLayout(
            GridLayoutBuilder.create().margins(0, 0).spacing(0, 10).columns(2).equalWidth(false).build()
        );

        Label label = new Label(optionsHeaderComposite, SWT.NONE);
        label.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.FILL, SWT.CENTER).span(2, 1).build()
        );
        label.setText("Schedule options");
        if (null != this.headerFont) {
            label.setFont(this.headerFont);
        }

        return Pair.of(viewer, optionsHeaderComposite);
    }

    /**
     * Puts a date picker and a time pair side by side. In the returned ScheduleWidgets, the date
     * picker goes to setStartDate, the time widget to setEndDate and the AM/PM label to setLabel.
     */
    private ScheduleWidgets createStartSection(Composite parent) {
        StackPanel composite = new StackPanel(parent, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.create().build());
        composite.setLayout(GridLayoutBuilder.create().columns(2).spacing(15, 0).build());

        DateTime startDateWidget = this.createTimeSpinner(composite);
        Pair elements = this.createTimePair(composite, true);
        ScheduleWidgets startSection = new ScheduleWidgets();

        startSection.setStartDate(startDateWidget);
        startSection.setEndDate((DateTime)elements.getLeft());
        startSection.setLabel((Label)elements.getRight());

        return startSection;
    }

    /**
     * Builds the "Never" / "On" end choice. Never is selected at first and the end date picker is
     * disabled. The date picker's time fields are set to 23:59. Only when isEveryOption is true
     * does the model also get a separate end-time picker, disabled at first and defaulting to
     * 23:59. Without it, resolveTimes and populateFields skip every end-time step.
     */
    private EndTimeModel createEndSection(Composite parent, boolean isEveryOption) {
        EndTimeModel endModel = new EndTimeModel();
        StackPanel composite = new StackPanel(parent, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).build());
        composite.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(3).spacing(15, 5).build());

        Button endNeverRadioBtn = new Button(composite, SWT.RADIO);
        endNeverRadioBtn.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        endNeverRadioBtn.setText("Never");
        endNeverRadioBtn.setSelection(true);

        Button endOnRadioButton = new Button(composite, SWT.RADIO);
        endOnRadioButton.setText("On");
        endOnRadioButton.setSelection(false);

        DateTime endTimeDateTime = new DateTime(composite, SWT.DROP_DOWN | SWT.DATE | SWT.BORDER | SWT.CENTER);
        endTimeDateTime.setTime(23, 59, 0);
        endTimeDateTime.setEnabled(false);
        endTimeDateTime.addSelectionListener(new EndDateRefreshListener(this));

        endModel.addSelector(endNeverRadioBtn);
        endModel.addStatus(endOnRadioButton);
        endModel.setTimeWidget(endTimeDateTime);
        Pair elements;
        if (isEveryOption) {
            elements = this.createTimePair(composite, false);
            DateTime endDateWidget = (DateTime)elements.getLeft();
            endDateWidget.setEnabled(false);
            endModel.addSelector(endDateWidget);
            endModel.addStatus((Label)elements.getRight());
        }

        // Both radios get listeners that receive the full EndTimeModel, so switching between Never
        // and On can reach every end widget.
        endNeverRadioBtn.addSelectionListener(new NeverButtonListener(this, endModel));
        endOnRadioButton.addSelectionListener(new OnButtonListener(this, endModel));
        return endModel;
    }

    /**
     * Creates a drop-down date picker, not a spinner, with its time fields set to 00:00. Its
     * selection listener refreshes through this dialog.
     */
    private DateTime createTimeSpinner(Composite parent) {
        DateTime timeWidget = new DateTime(parent, SWT.DROP_DOWN | SWT.DATE | SWT.BORDER | SWT.CENTER);
        timeWidget.setLayoutData(
            GridDataBuilder.createAligned().align(SWT.LEFT, SWT.CENTER).grab(false, false).build()
        );
        timeWidget.setTime(0, 0, 0);

        timeWidget.addSelectionListener(new StartSpinnerListener(this));

        return timeWidget;
    }

    /**
     * Creates a short time picker plus a hint label for AM/PM text, and returns them as a Pair in
     * that order. startAt00 picks 00:00 for start times; false picks 23:59 for end times. The
     * listener is given the label so it can update the hint when the time changes.
     */
    private Pair createTimePair(Composite parent, boolean startAt00) {
        StackPanel timeComposite = new StackPanel(parent, SWT.NONE);
        timeComposite.setLayoutData(GridDataBuilder.createAligned().build());
        timeComposite.setLayout(GridLayoutBuilder.createCompact().columns(2).build());

        DateTime timeWidget = new DateTime(timeComposite, SWT.BORDER | SWT.TIME | SWT.SHORT | SWT.CENTER);
        if (startAt00) {
            timeWidget.setTime(0, 0, 0);
        } else {
            timeWidget.setTime(23, 59, 0);
        }

        Label ampmLabel = new Label(timeComposite, SWT.NONE);
        ampmLabel.setForeground(this.hintColor);
        ampmLabel.setLayoutData(GridDataBuilder.create().hint(50, 20).build());

        timeWidget.addSelectionListener(new TimePairListener(this, ampmLabel));

        return Pair.of(timeWidget, ampmLabel);
    }

    /**
     * Adds the bold "Schedule Summary" title and returns the wrapping label that presenters fill
     * with preview text. The height hint of 135 with width -1 (SWT.DEFAULT) keeps the summary area
     * a fixed height while descriptions of different lengths are shown.
     */
    private Label createSummaryLabel(Composite parent) {
        StackPanel summaryComposite = new StackPanel(parent, SWT.NONE);
        summaryComposite.setLayout(GridLayoutBuilder.createCompact().equalWidth(false).spacing(0, 10).build());
        summaryComposite.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).hint(-1, 135).span(2, 1).build()
        );

        Label summaryLabel = new Label(summaryComposite, SWT.WRAP);
        summaryLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).span(2, 1).build());
        summaryLabel.setText("Schedule Summary");
        if (this.headerFont != null) {
            summaryLabel.setFont(this.headerFont);
        }

        Label scheduleLabel = new Label(summaryComposite, SWT.WRAP);
        scheduleLabel.setLayoutData(GridDataBuilder.createAligned().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        return scheduleLabel;
    }

    /**
     * Copies a recurring schedule's start and end into the panel widgets. SWT DateTime months are
     * zero-based, so a month value of 3 is written as 2. The first widget receives the start date
     * and the second the start time. Each is skipped when it or the start is null.
     */
    final void populateFields(RecurringSchedule recurringSchedule, DateTime startTimeDateTime,
                              DateTime startDateDateTime, EndTimeModel endModel) {
        if (null != startTimeDateTime && null != recurringSchedule.getStartDateTime()) {
            startTimeDateTime.setDate(recurringSchedule.getStartDateTime().getYear(),
                recurringSchedule.getStartDateTime().getMonthValue() - 1,
                recurringSchedule.getStartDateTime().getDayOfMonth());
        }

        if (null != startDateDateTime && null != recurringSchedule.getStartDateTime()) {
            startDateDateTime.setTime(recurringSchedule.getStartDateTime().getHour(),
                recurringSchedule.getStartDateTime().getMinute(),
                recurringSchedule.getStartDateTime().getSecond());
        }

        // A set end switches the radios from Never to On before the end date, and the end time
        // when that picker exists, are written.
        if (null != recurringSchedule.getEndDateTime()) {
            endModel.getNeverButton().setSelection(false);
            endModel.getOnButton().setSelection(true);
            endModel.getEndDateWidget().setDate(recurringSchedule.getEndDateTime().getYear(),
                recurringSchedule.getEndDateTime().getMonthValue() - 1,
                recurringSchedule.getEndDateTime().getDayOfMonth());
            if (null != endModel.getEndTimeWidget()) {
                endModel.getEndTimeWidget().setTime(recurringSchedule.getEndDateTime().getHour(),
                    recurringSchedule.getEndDateTime().getMinute(),
                    recurringSchedule.getEndDateTime().getSecond());
            }
        }

        // Called in every case, including when the schedule has no end.
        endModel.update();
    }

    /**
     * Writes the picked times into the date widgets, then converts them into date-times in the
     * schedule's zone. For example, if the second widget shows 09:30, the first widget's date gets
     * 09:30 and becomes the start. The end is converted only when "On" is selected; otherwise the
     * right element is null. The widgets are changed as a side effect of this call.
     */
    Pair resolveTimes(DateTime startTimeDateTime, DateTime startDateDateTime, EndTimeModel endModel) {
        // Hours and minutes are always copied from the second widget, 00:00 included. With no
        // second widget the first is reset to midnight.
        if (null != startDateDateTime) {
            startTimeDateTime.setHours(startDateDateTime.getHours());
            startTimeDateTime.setMinutes(startDateDateTime.getMinutes());
        } else if (null == startDateDateTime) {
            startTimeDateTime.setHours(0);
            startTimeDateTime.setMinutes(0);
        }

        // Same rule for the end: the end time, 00:00 included, is written into the end date
        // widget.
        if (null != endModel.getEndTimeWidget()) {
            endModel.getEndDateWidget().setHours(endModel.getEndTimeWidget().getHours());
            endModel.getEndDateWidget().setMinutes(endModel.getEndTimeWidget().getMinutes());
        }

        return Pair.of(null != startTimeDateTime ? TimeFormatter.atZone(TimeFormatter.toLocalDateTime(startTimeDateTime),
                this.schedule.getZoneId().getId()) : null,
            endModel.getOnButton().getSelection() ? TimeFormatter.atZone(TimeFormatter.toLocalDateTime(endModel.getEndDateWidget()),
                this.schedule.getZoneId().getId()) : null);
    }

    /**
     * Returns whether the current schedule can be saved, and shows an error dialog for each
     * problem it finds. A SingleSchedule needs its date to be valid in its zone. Schedule types
     * other than single or recurring are always accepted.
     */
    final boolean validateSchedule() {
        if (this.schedule instanceof SingleSchedule) {
            SingleSchedule singleSchedule = (SingleSchedule)this.schedule;
            return this.checkMoment(singleSchedule.getDate(), singleSchedule.getZoneId(), "schedule date");
        } else if (this.schedule instanceof RecurringSchedule) {
            RecurringSchedule recurringSchedule = (RecurringSchedule)this.schedule;
            // startValid starts false and stays false when the recurring schedule has no start, so
            // such a schedule fails validation without a message.
            boolean startValid = false;
            boolean endValid = true;
            if (null != recurringSchedule.getStartDateTime()) {
                ZonedDateTime startDate = recurringSchedule.getStartDateTime();
                LocalDateTime start = startDate.toLocalDateTime();
                // For a time-restricted schedule, a start earlier today is still accepted when the
                // current minute of the day matches the schedule. For example, at 10:15 the minute
                // value is 10 * 60 + 15 = 615, and matchesMinuteOfDay(615) decides. Both dates are
                // compared as yyyy-MM-dd strings taken in the start's zone.
                if (recurringSchedule.isTimeRestricted()) {
                    // Now is taken in the schedule's zone and compared with the schedule's
                    // local wall-clock start, not with an instant.
                    LocalDateTime now = LocalDateTime.now(startDate.getZone());
                    String date1 = start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    String date2 = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    Integer runMinutePlannedMin = now.getHour() * 60 + now.getMinute();
                    if (date1.equals(date2) && recurringSchedule.matchesMinuteOfDay(runMinutePlannedMin)) {
                        startValid = true;
                    }
                }

                if (!startValid) {
                    startValid = this.checkMoment(start, startDate.getZone(), "schedule start date/time");
                }
            }

            if (null != recurringSchedule.getEndDateTime()) {
                ZonedDateTime endDate = recurringSchedule.getEndDateTime();
                endValid = this.checkMoment(endDate.toLocalDateTime(), endDate.getZone(), "schedule end date/time");
            }

            // The range check runs after the start and end checks, so their error dialogs may
            // already have been shown before this one, and an invalid range returns false whatever
            // they found.
            if (!recurringSchedule.isRangeValid()) {
                DialogUtils.showError(this.getShell(), "Invalid schedule", "The selected schedule start date/time occurs after the end date/time, thus the selected task(s) would never run. To continue, please set a different date.");
                return false;
            }

            return startValid && endValid;
        } else {
            return true;
        }
    }

    /**
     * Rejects a local date-time that lies before now in the given zone. A moment with no valid
     * offset falls into a daylight-saving gap and is rejected. A moment with more than one valid
     * offset falls in an overlap: for example, where clocks move back an hour, 01:30 that night
     * has two offsets. It stays valid, but a warning says the task will run that many times.
     */
    private boolean checkMoment(LocalDateTime localDateTime, ZoneId zoneId, String prependMsg) {
        // The local date-time is compared with the current local date-time in the given zone.
        if (localDateTime.isBefore(LocalDateTime.now(zoneId))) {
            DialogUtils.showError(this.getShell(), "Invalid schedule", "The selected option (" + prependMsg + ") occurs in the past, thus the selected task(s) would never run. To continue, please set a different date.");
            return false;
        } else {
            List zoneOffsets = zoneId.getRules().getValidOffsets(localDateTime);
            if (zoneOffsets.isEmpty()) {
                DialogUtils.showError(this.getShell(), "Invalid schedule", "The selected moment does not exist due to a gap in the zone's time-line, typically caused by daylight savings, thus the selected task(s) would never run.");
                return false;
            } else {
                if (zoneOffsets.size() > 1) {
                    DialogUtils.showWarning(this.getShell(), "Selected moment exists multiple times", "The selected moment exists " + zoneOffsets.size() + " times in the zone's time-line, typically caused by daylight savings, " +
                        "thus the selected task(s) will run multiple times.");
                }

                return true;
            }
        }
    }
}
