/*
 * Shows several notifications in one popup, one at a time, with a header switcher for moving
 * between them and a footer holding an action link and a Dismiss link. Notifications live in an
 * insertion-ordered map keyed by UUID, and the shared currentIndex picks the shown one by
 * position. showNotification is the one place that refills the labels, toggles the header, the
 * per-item Dismiss button and the survey rating bar, and resizes and repositions the shell. The
 * header, body and footer builders must run before any notification is shown, since
 * showNotification writes into the widgets they create. Adding, switching and dismissing all end
 * in showNotification, except dismissing the last notification, which closes the dialog.
 */
package t3.utils.gui.notification;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import app.utils.gui.FontKey;
import app.utils.gui.FontFactory;
import app.utils.gui.ColorUtils;
import app.utils.gui.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.Platform;

/**
 * Notification dialog window
 */
class NotificationDialog extends DialogWindow {

    /**
     * Size used while the header bar is shown (two or more notifications): 356 by 210, scaled by
     * the current horizontal and vertical pixel factors.
     */
    private Point defaultSize = new Point((int) Math.round(SwtUtils.getCurrentHorizontalePixel() * 356), (int) Math.round(SwtUtils.getCurrentVerticalePixel() * 210));
    /**
     * Size used while only one notification is held and the header bar is excluded; it is wider
     * but shorter than defaultSize.
     */
    private Point compactSize = new Point((int) Math.round(SwtUtils.getCurrentHorizontalePixel() * 368), (int) Math.round(SwtUtils.getCurrentVerticalePixel() * 182));
    /**
     * Keys are notification UUIDs and values are NotificationData; the insertion order kept by
     * LinkedHashMap gives each notification its position for currentIndex and the counter.
     */
    private final LinkedHashMap notifications = new LinkedHashMap();
    /**
     * Zero-based position of the shown notification in notifications, expected to stay within 0 to
     * size minus one.
     */
    private int currentIndex = 0;
    private DismissAllBar dismissAllBar;
    private Label counterLabel;
    private Label iconLabel;
    private Label titleLabel;
    private ToolItem dismissButton;
    private Label messageLabel;
    private Label actionLabel;
    private Label dismissLabel;
    private final Runnable onChange;
    private final Runnable onClose;
    private Composite ratingBar;
    /**
     * Score picked in the survey bar, null until a button is clicked; it is never cleared, so it
     * carries over between survey notifications.
     */
    private Integer selectedRating = null;
    /**
     * Frame of the highlighted rating button, kept so its background can be restored when another
     * score is picked.
     */
    private Composite selectedRatingButton;
    private Composite contentArea;
    private final Color defaultRatingBackground = Theme.getColor("primary-background", ColorUtils.get(247, 247, 247));
    private final Color selectedRatingBackground = Theme.getColor("primary-background", ColorUtils.get(229, 230, 229));

    /**
     * Starts with exactly one notification and the default size. When no onClose callback is
     * given, the dialog closes itself once the parent shell is disposed.
     */
    NotificationDialog(Shell shell, NotificationData data, UUID id, Runnable onChange, Runnable onClose) {
        super(shell);
        this.size = defaultSize;
        this.onChange = onChange;

        this.notifications.clear();
        this.notifications.put(id, data);
        this.onClose = onClose;
        if (null == onClose) {
            shell.addDisposeListener((e) -> close());
        }
    }

    /**
     * Builds the header with the previous/next switcher in the first column and a Dismiss all item
     * in the second; showNotification hides and excludes it whenever fewer than two notifications
     * are held.
     */
    @Override
    protected void addHeader(Composite contentComposite) {
        dismissAllBar = new DismissAllBar(contentComposite, SWT.NONE);
        dismissAllBar.setBackground(backgroundColor());
        dismissAllBar.setLayout(GridLayoutBuilder.standard().numColumns(2).margins(15, 7).build());
        dismissAllBar.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.CENTER).grab(true, false).build());
        // Clicks on non-interactive areas send focus back to the parent shell; the same listener
        // recurs on most widgets below.
        dismissAllBar.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        dismissAllBar.addPaintListener((event) -> {
            SwtUtils.drawBorders(event.gc, dismissAllBar, borderColor, false, true, false, false);
        });
        createSwitcher(dismissAllBar);
        addCloseItem(dismissAllBar, "Dismiss all").getParent().setBackground(dismissAllBar.getBackground());
    }

    /**
     * Header background: the theme's primary background lifted by 6 on each channel in dark
     * themes; e.g. the fallback 227,227,227 becomes 233,233,233 when dark.
     */
    private Color backgroundColor() {
        Color color =  Theme.getColor("primary-background", ColorUtils.get(227, 227, 227));
        int variation = ThemeSettings.INSTANCE.isDark()? 6 : 0;
        return ColorUtils.create(color.getRed() + variation, color.getGreen() + variation, color.getBlue() + variation);
    }

    /**
     * Lays out a two-column grid: the icon container spans both rows of the first column, while
     * the second column holds the title row above the message area.
     */
    @Override
    protected void addBody(Composite contentComposite) {
        BodyComposite contentBar = new BodyComposite(contentComposite, SWT.NONE);
        contentBar.setBackground(getBackgroundColor());
        contentBar.setLayout(GridLayoutBuilder.standard().margins(15, 11).spacing(0, 7).numColumns(2).build());
        contentBar.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, true).build());
        contentBar.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        Composite iconContainer = new Composite(contentBar, SWT.NONE);
        iconContainer.setBackground(contentBar.getBackground());
        iconContainer.setLayout(GridLayoutBuilder.standard().margins(0, 0).extendedMargins(0, 10, 3, 0).build());
        iconContainer.setLayoutData(GridDataBuilder.create().span(1, 2).align(GridData.FILL, GridData.FILL).grab(false, true).build());
        iconContainer.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        iconLabel = new Label(iconContainer, SWT.NONE);
        iconLabel.setBackground(iconContainer.getBackground());
        iconLabel.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        Composite titleContainer = new Composite(contentBar, SWT.NONE);
        titleContainer.setBackground(contentBar.getBackground());
        titleContainer.setLayout(GridLayoutBuilder.standard().numColumns(2).margins(0, 0).build());
        titleContainer.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, false).build());
        titleContainer.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        titleLabel = new Label(titleContainer, SWT.NONE);
        titleLabel.setBackground(titleContainer.getBackground());
        titleLabel.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.CENTER).grab(true, false).build());
        titleLabel.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
        titleLabel.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        // Per-notification Dismiss item beside the title; showNotification shows it only when a
        // single notification is held.
        dismissButton = addCloseItem(titleContainer, "Dismiss");
        dismissButton.getParent().setBackground(titleContainer.getBackground());
        createMessageArea(contentBar);
    }

    /**
     * One-column area under the title holding the wrapping message label; the survey rating bar is
     * later appended here, below the message.
     */
    private void createMessageArea(Composite contentBar) {
        contentArea = new Composite(contentBar, SWT.NONE);
         contentArea.setLayoutData(GridDataBuilder.create().align(GridData.FILL, SWT.TOP).grab(true, false).build());
         contentArea.setLayout(GridLayoutBuilder.standard().margins(0, 0).spacing(0, 8).numColumns(1).build());
         contentArea.setBackground(getBackgroundColor());

        messageLabel = new Label(contentArea, SWT.WRAP);
        messageLabel.setBackground(contentBar.getBackground());
        messageLabel.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, true).build());
        messageLabel.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
        messageLabel.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        // On Linux with a light theme, title and message text take the system list foreground
        // color.
        if (Platform.isLinux() && !ThemeSettings.INSTANCE.isDark()) {
            titleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
            messageLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        }
    }

    /**
     * Builds eleven buttons for scores 0 through 10 in one row; the negative horizontal spacing
     * makes neighbouring bordered frames overlap slightly. Runs only the first time a survey
     * notification is shown.
     */
    private void createRatingBar(Composite contentArea) {
        ratingBar = new Composite(contentArea, SWT.NONE);
        ratingBar.setLayout(GridLayoutBuilder.compact().numColumns(11).spacing(-3, 0).build());
        ratingBar.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        ratingBar.setBackground(getBackgroundColor());
        for (int i = 0; i <= 10; i++) {
            addRatingButton(i);
        }
    }

    /**
     * Each button is a bordered frame with a centered number; listeners on both frame and label
     * let a click anywhere on the button select score i.
     */
    private void addRatingButton(int i) {
        Composite frame = new Composite(ratingBar, 8);
        frame.setLayout(GridLayoutBuilder.compact().build());
        frame.setLayoutData(GridDataBuilder.create().align(GridData.CENTER, GridData.CENTER).hint(29, 28).grab(true, true).build());
        Color color = ColorUtils.get(188, 188, 188);
        frame.addPaintListener((event) -> {
            SwtUtils.drawBorders(event.gc, frame, color, true, true, true, true);
        });
        frame.setBackground(defaultRatingBackground);
        Label label = new Label(frame, 8);
        label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
        label.setText(String.valueOf(i));
        frame.addListener(SWT.MouseUp, (e) -> selectRating(i, frame));
        label.addListener(SWT.MouseUp, (e) -> selectRating(i, frame));
    }

    /**
     * Moves the highlight from the previous button to this one and records the score; the first
     * selection also re-enables the action link that showSurveyAction greyed out.
     */
    private void selectRating(int i, Composite frame) {
        getParentShell().forceFocus();
        if (selectedRatingButton != null ) {
            selectedRatingButton.setBackground(defaultRatingBackground);
        }
        selectedRatingButton = frame;
        frame.setBackground(selectedRatingBackground);
        selectedRating = i;
        if (!actionLabel.getEnabled()) {
            actionLabel.setForeground(Theme.getColor("links", ColorUtils.get(68, 128, 234)));
            actionLabel.setEnabled(true);
        }
    }

    /**
     * Footer with the action link in the grabbing left column and a Dismiss link on the right; the
     * action text and click handler are filled in per notification by updateActions.
     */
    @Override
    protected void addFooter(Composite contentComposite) {
        PanelComposite footerContainer = new PanelComposite(contentComposite, SWT.NONE);
        footerContainer.setBackground(getBackgroundColor());
        footerContainer.setLayout(GridLayoutBuilder.standard().numColumns(2).margins(0, 0).extendedMargins(15, 15, 11, 10).build());
        footerContainer.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.CENTER).grab(true, false).build());
        footerContainer.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());
        footerContainer.addPaintListener((event) -> {
            SwtUtils.drawBorders(event.gc, footerContainer, borderColor, true, false, false, false);
        });

        actionLabel = new Label(footerContainer, SWT.NONE);
        actionLabel.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));

        actionLabel.setBackground(footerContainer.getBackground());
        actionLabel.setForeground(Theme.getColor("links", ColorUtils.get(68, 128, 234)));
        actionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        actionLabel.addListener(SWT.MouseEnter, (e) -> actionLabel.setCursor(handCursor));

        dismissLabel = new Label(footerContainer, SWT.NONE);
        dismissLabel.setText("Dismiss");
        dismissLabel.addListener(SWT.MouseUp, (e) -> {
            getParentShell().forceFocus();
            dismissCurrent();
        });
        dismissLabel.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
        dismissLabel.setBackground(footerContainer.getBackground());
        dismissLabel.setForeground(Theme.getColor("links", ColorUtils.get(68, 128, 234)));
        dismissLabel.setLayoutData(GridDataBuilder.create().grab(false, false).build());
        dismissLabel.addListener(SWT.MouseEnter, (e) -> dismissLabel.setCursor(handCursor));
    }

    /**
     * Returns the key at position i by advancing the key iterator i + 1 times; e.g. i = 2 steps
     * past the first and second keys and returns the third. i must lie in 0 to size minus one,
     * since a larger i makes next() throw NoSuchElementException.
     */
    private UUID notificationIdAt(int i) {
        Iterator iterator = notifications.keySet().iterator();
        UUID notificationId = UUID.randomUUID();
        while(i >= 0) {
            notificationId = (UUID)iterator.next();
            i--;
        }
        return notificationId;
    }

    /**
     * With one notification left it is removed and the dialog closed; otherwise the shown one is
     * removed, the index is pulled back if it ran past the end, and the entry now at that position
     * is shown before onChange is notified.
     */
    private void dismissCurrent() {
        if (notifications.size() < 2) {
            notifications.remove(notificationIdAt(0));
            close();
        } else {
            notifications.remove(notificationIdAt(currentIndex));
            // Example: three held with index 2 shown; after removal size is 2, so index 2 exceeds
            // 1 and steps back to 1, the new last entry.
            if (currentIndex > notifications.size() - 1) {
                currentIndex--;
            }
            showNotification(currentIndex);
            onChange.run();
        }
    }

    /**
     * Three-column row: previous arrow, the counter text, next arrow, with each arrow in its own
     * toolbar.
     */
    private void createSwitcher(Composite dismissAllBar) {
        Composite switcherBar = new Composite(dismissAllBar, SWT.NONE);
        switcherBar.setBackground(dismissAllBar.getBackground());
        switcherBar.setLayout(GridLayoutBuilder.standard().numColumns(3).margins(0, 0).spacing(4, 0).build());
        switcherBar.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.CENTER).grab(true, true).build());
        switcherBar.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        ToolBar switcherToolBar = (ToolBar)WidgetFactory2.TOOLBAR.create(switcherBar);
        switcherToolBar.setBackground(dismissAllBar.getBackground());
        switcherToolBar.setLayoutData(GridDataBuilder.create().grab(false, true).build());
        switcherToolBar.addListener(SWT.MouseEnter, (e) -> switcherToolBar.setCursor(handCursor));
        ToolItem prevButton = new ToolItem(switcherToolBar, SWT.PUSH);
        prevButton.setImage(ImageLoader.getImage(ThemeSettings.INSTANCE.getImagePath() + "Arrow_left.png"));
        prevButton.setToolTipText("Previous");
        prevButton.addListener(SWT.Selection, (e) -> {
            getParentShell().forceFocus();
            showPrevious();
        });

        counterLabel = new Label(switcherBar, SWT.NONE);
        counterLabel.setBackground(dismissAllBar.getBackground());

        if (Platform.isLinux() && !ThemeSettings.INSTANCE.isDark()) {
            counterLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        }
        counterLabel.setLayoutData(GridDataBuilder.create().build());
        counterLabel.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_SWITCHER_FONT, Display.getDefault()));
        counterLabel.setText(counterText());
        counterLabel.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        ToolBar nextToolBar = (ToolBar)WidgetFactory2.TOOLBAR.create(switcherBar);
        nextToolBar.setBackground(dismissAllBar.getBackground());
        nextToolBar.setLayoutData(GridDataBuilder.create().grab(false, true).build());
        nextToolBar.addListener(SWT.MouseEnter, (e) -> nextToolBar.setCursor(handCursor));
        ToolItem nextButton = new ToolItem(nextToolBar, SWT.PUSH);
        nextButton.setImage(ImageLoader.getImage(ThemeSettings.INSTANCE.getImagePath() + "Arrow_right.png"));
        nextButton.setToolTipText("Next");
        nextButton.addListener(SWT.Selection, (e) -> {
            getParentShell().forceFocus();
            showNext();
        });
    }

    /**
     * Adds a notification to the dialog and shows it.
     *
     * @param data The notification data
     * @param id Its id
     */
    void addNotification(NotificationData data, UUID id) {
        // The new entry goes to the end of the insertion order, so size minus one is its position
        // and it becomes the shown one.
        this.notifications.put(id, data);
        showNotification(this.notifications.size()-1);
    }

    /**
     * Steps back one, wrapping from the first to the last; with three held, index 0 goes to 2.
     */
    private void showPrevious() {
        showNotification(currentIndex != 0 ? currentIndex - 1 : notifications.size() - 1);
    }

    /**
     * Steps forward one, wrapping from the last to the first; with three held, index 2 goes to 0.
     */
    private void showNext() {
        showNotification(currentIndex != notifications.size() - 1 ? currentIndex + 1 : 0);
    }

    /**
     * Records index as current and rewrites counter, icon, title and message. The header shows
     * only with two or more notifications and the title Dismiss item only with one, and each
     * exclude flag follows visibility so hidden parts take no layout space.
     */
    private void showNotification(int index) {
        UUID id = notificationIdAt(index);
        NotificationData data = (NotificationData) notifications.get(id);
        this.currentIndex = index;
        int numberOfNotifications = notifications.size();

        if (dismissAllBar != null) {
            if (counterLabel != null) {
                counterLabel.setText(counterText());
            }
            dismissAllBar.setVisible(numberOfNotifications > 1);
            ((GridData) dismissAllBar.getLayoutData()).exclude = !dismissAllBar.isVisible();
        }
        iconLabel.setImage(data.getType().getIcon());
        titleLabel.setText(data.getTitle());
        messageLabel.setText(data.getMessage());
        dismissButton.getParent().setVisible(numberOfNotifications < 2);
        ((GridData) dismissButton.getParent().getLayoutData()).exclude = !dismissButton.getParent().isVisible();
        titleLabel.getParent().layout();
        messageLabel.getParent().layout();

        // The rating bar is built once, on the first survey shown, and afterwards only shown or
        // hidden.
        if (data.getType() == NotificationType.SURVEY && ratingBar == null) {
            createRatingBar(contentArea);
        }
        updateActions(data);
        // Shell size follows header visibility, defaultSize with the switcher and compactSize
        // without; positionShell then places the resized shell.
        size = dismissAllBar.isVisible()? defaultSize : compactSize;
        getShell().setSize(size);
        getShell().layout(true, true);
        positionShell();

        // Non-survey notifications exclude the rating bar so the message area closes up again.
        if (ratingBar != null) {
            ((GridData) ratingBar.getLayoutData()).exclude = data.getType() != NotificationType.SURVEY;
            ratingBar.setVisible(data.getType() == NotificationType.SURVEY);
        }
        contentComposite.layout(true, true );
    }

    /**
     * Without a link the action label is simply hidden. The click handler captures data, so the
     * previous MouseUp listener is removed before the new one is added; this method attaches one
     * per call, so at most one stays.
     */
    private void updateActions(NotificationData data) {
        if (data.getLink() != null) {
            actionLabel.setText(data.getLink());
            if (actionLabel.getListeners(SWT.MouseUp).length > 0) {
                actionLabel.removeListener(SWT.MouseUp, actionLabel.getListeners(SWT.MouseUp)[0]);
            }
            // Surveys pass the chosen score to the progress listener and other types run their
            // action; dismissible notifications are then dismissed.
            actionLabel.addListener(SWT.MouseUp, (e) -> {
                getParentShell().forceFocus();
                if (data.getType() == NotificationType.SURVEY) {
                    data.getProgressListener().accept(selectedRating);
                } else {
                    data.getAction().run();
                }

                if (data.isDismissible()) {
                    dismissCurrent();
                }
            });
            actionLabel.setVisible(true);
            actionLabel.getParent().layout();

            // Surveys and app updates hide the footer Dismiss link; every other type shows it,
            // re-enables the action link and resets it to a left-aligned grabbing cell.
            if (data.getType() == NotificationType.SURVEY) {
                showSurveyAction();
            } else if (data.getType() == NotificationType.APP_UPDATE) {
                showAppUpdateAction();
            } else {
                ((GridData)dismissLabel.getLayoutData()).exclude = false;
                actionLabel.setForeground(Theme.getColor("links", ColorUtils.get(68, 128, 234)));
                actionLabel.setEnabled(true);
                dismissLabel.setVisible(true);
                actionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            }
        } else {
            actionLabel.setVisible(false);
        }
    }

    /**
     * Hides Dismiss, right-aligns the action link and, while no score exists, greys and disables
     * it; selectRating re-enables it.
     */
    private void showSurveyAction() {
        ((GridData) dismissLabel.getLayoutData()).exclude = true;
        dismissLabel.setVisible(false);
        actionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.RIGHT, GridData.CENTER).build());
        if (selectedRating == null) {
            actionLabel.setForeground(Theme.getColor("links", ColorUtils.get(189, 207, 238)));
            actionLabel.setEnabled(false);
        }
    }

    private void showAppUpdateAction() {
        ((GridData) dismissLabel.getLayoutData()).exclude = true;
        dismissLabel.setVisible(false);
        actionLabel.setForeground(Theme.getColor("links", ColorUtils.get(68, 128, 234)));
        actionLabel.setEnabled(true);
    }

    /**
     * currentIndex is zero-based, so index 1 of 3 reads "Notification 2 of 3".
     */
    private String counterText() {
        return "Notification " + (this.currentIndex + 1) + " of " + this.notifications.size();
    }

    @Override
    public int open() {
        // With no notifications the dialog is not opened and CANCEL is returned.
        int ret = CANCEL;
        if (this.notifications.size() > 0) {
           ret = super.open();
            // Once the window is open, the most recently added notification is shown first.
            if (ret == OK) {
                showNotification(this.notifications.size()-1);
            }
        }
        // Focus returns to the parent shell whether or not the dialog opened.
        getParentShell().forceFocus();
        return ret;
    }

    @Override
    public boolean close() {
        if (this.closeListener != null) {
            this.closeListener.run();
        }
        if (null != onClose) {
            onClose.run();
        }
        return super.close();
    }
}
