/*
 * Draws and drives the panel of a multi-step feature tour: a header with the tour name and a close
 * icon, an icon column, the step's title and body, and a painted Back/Next/Learn more bar with
 * progress dots. currentStep runs from 0 (welcome) to stepCount (final). nextStep and previousStep
 * record the time spent on the step being left, move the index and call showStep, which relabels
 * Next, swaps the icon and dots, repaints the bar and hands the new index to the TourController's
 * runAction. Paint listeners store button positions in fields that the mouse-move handlers read
 * for hit tests. The height follows the content: body label resizes call resizeToContent, and a
 * shell resize listener restores that size. close runs once, logging per-step durations to
 * analytics before calling onClose.
 */
package t3.eldanex.gui.tour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.DpiScale;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.analytics.Analytics;
import app.utils.gui.FontKey;
import app.utils.gui.FontFactory;
import app.utils.gui.ColorUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.Platform;

/**
 * One panel of a feature tour, showing the current step's title, text
 * and navigation.
 */
public class TourStepDialog extends PopupDialog {
	/**
	 * Fill colour of the Next button drawn in the navigation bar.
	 */
	private static final Color accentColor = ColorUtils.getColor(new RGB(52, 88, 121));

	/**
	 * Progress dot images: grey for every dot except the current middle step's dot, which is
	 * green.
	 */
	private static final Image inactiveDotImage = ImageRegistry.get(IconName.ProgressDotGrey);
	private static final Image activeDotImage = ImageRegistry.get(IconName.ProgressDotGreen);
	
	/**
	 * Height of everything except the title and body labels; resizeToContent adds their measured
	 * heights to it.
	 */
	private static final int baseHeight = DpiScale.isHighDpi() ? DpiScale.scale(113) : 119;
	/**
	 * Height of the painted Back and Next boxes; navTextY is the text's vertical offset inside
	 * them.
	 */
	private static final int navHeight = DpiScale.scale(32);
	private static final int navTextY = DpiScale.scale(7);
	
	private static final Image closeImage = ImageRegistry.get(IconName.ClosePanel);
	/**
	 * Close icon size, used with closeX for the hand-cursor hit test in the header.
	 */
	static final int closeImageWidth = closeImage.getImageData().width;
	static final int closeImageHeight = closeImage.getImageData().height;
	/**
	 * Hit-test positions written by the header and navigation paint listeners and read by the
	 * mouse handlers; they stay 0 until the first paint and afterwards reflect the most recent
	 * one.
	 */
	int closeX = 0;
	int learnMoreX = 0;
	int learnMoreWidth = 0;
	int backWidth = 0;
	int nextX = 0;
	int nextWidth = 0;
	
	private final IconName stepIcon;
	
	final Runnable onClose;
	final Runnable onShow;
	
	private final TourController tour;
	/**
	 * Index of the step shown: 0 is the welcome, 1 to stepCount-1 are middle steps and stepCount
	 * is the final step; showStep treats anything higher as the end of the tour.
	 */
	private int currentStep = 0;
	private final int stepCount;
	/**
	 * Text of the Next button, chosen by showStep and measured by the navigation paint listener.
	 */
	private String nextLabel = "Get started";
	private final String headerText;
	private final String finalLabel;
	
	private Composite iconContainer;
	private Composite navComposite;
	private Label iconLabel;
	private Label titleLabel;
	private Label bodyLabel;
	private Composite progressComposite;
	
	/**
	 * One dot label per middle step, so stepCount-1 entries; index i stands for step i+1.
	 */
	private final List progressDots = new ArrayList();
	/**
	 * Both cursors belong to this dialog and are disposed in close.
	 */
	private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	private final Cursor arrowCursor = new Cursor(Display.getDefault(), SWT.CURSOR_ARROW);
	
	/**
	 * Start time of the current step; recordStepTime adds the elapsed time to that step's slot and
	 * then resets this value.
	 */
	private long stepStartTime = System.currentTimeMillis();
	/**
	 * Milliseconds spent on each step, indexed by step number, so it needs stepCount+1 slots (0 to
	 * stepCount).
	 */
	private final long[] stepDurations;
	
	/**
	 * Guards close so its teardown runs only once.
	 */
	private boolean closed = false;
	
	protected TourStepDialog(TourController tourController, Shell parent, int stepCount, String finalLabel, String headerText, IconName stepIcon, Runnable onClose, Runnable onShow) {
		// Width is fixed at a scaled 354; the height starts at baseHeight and is later grown by
		// resizeToContent.
		super(parent, DpiScale.scaleSize(354), baseHeight);
		
		// On macOS the panel is also application modal; on other platforms no modality flag is
		// added.
		setShellStyle(SWT.NO_TRIM | SWT.TOOL | (Platform.isMac() ? SWT.APPLICATION_MODAL : SWT.NONE));
	
		stepDurations = new long[stepCount + 1];
		
		this.stepIcon = stepIcon;
		this.tour = tourController;
		this.stepCount = stepCount;
		this.finalLabel = finalLabel;
		this.headerText = headerText;
		this.onClose = onClose;
		this.onShow = onShow;
	}
	
	@Override
	public synchronized boolean close() {
		if (closed)
			return false;
		
		closed = true;
		boolean result = super.close();
		
		recordStepTime();
		
		Analytics.INSTANCE.logFeatureTourUsage(tour.getTourTarget(), stepDurations);
		
		handCursor.dispose();
		arrowCursor.dispose();
		
		onClose.run();
		
		return result;
	}
	
	private void recordStepTime() {
		// Ignore steps past the last one.
		if (getStep() > stepCount)
			return;
		
		// Example: a step shown at t=1000 and left at t=4000 adds 3000 to its slot; returning to a
		// step later adds to its earlier total.
		stepDurations[getStep()] += System.currentTimeMillis() - stepStartTime;
		stepStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Places the panel beside a target rectangle in display coordinates. With NONE the rectangle's
	 * x and y are used as given. Otherwise up to four spots, each 12 pixels above or below the
	 * target, are tested against the app shell's bounds minus TourController.topInset. The
	 * requested anchor wins if its spot fits, then any fitting spot, and otherwise the panel goes
	 * below the target even if it does not fit.
	 */
	protected void showAt(Rectangle locationOnDisplay, Anchor anchor, Shell appShell) {
				
		if (anchor == Anchor.NONE) {
			setPosition(locationOnDisplay.x, locationOnDisplay.y);
		} else {
			if (DpiScale.isUnusable(appShell))
				return;
			
			// The usable area starts topInset below the shell's top edge.
			Rectangle availableArea = appShell.getBounds();
			availableArea.y += TourController.topInset;
			availableArea.height -= TourController.topInset;

			int vertical = 12;
			HashMap tries = new HashMap();
			
			// Example: target (100, 200, 300, 40) with a 354x150 panel gives bottom (100, 252),
			// and the fit test checks (454, 414), the panel's lower-right corner plus the gap.
			Point bottom = new Point(locationOnDisplay.x, locationOnDisplay.y + locationOnDisplay.height + vertical);

			Point checkBottom = new Point(bottom.x + width, bottom.y + height + vertical);
			if (availableArea.contains(checkBottom))
				tries.put(Anchor.BOTTOM, bottom);
			
			// Right-aligned spots put the panel's right edge on the target's right edge; the
			// bottom-right test checks that edge one gap below the panel's bottom.
			Point bottomRight = new Point(locationOnDisplay.x + locationOnDisplay.width - width, locationOnDisplay.y + locationOnDisplay.height + vertical);
			Point checkRight = new Point(locationOnDisplay.x + locationOnDisplay.width, bottomRight.y + height + vertical);
			
			if (availableArea.contains(checkRight)) {
				tries.put(Anchor.BOTTOM_RIGHT, bottomRight);
			} 
			
			// Both top spots are tested only at their top-left corner.
			Point top = new Point(locationOnDisplay.x, locationOnDisplay.y - height - vertical);
			if (availableArea.contains(top))
				tries.put(Anchor.TOP, top);
			
			Point topRight = new Point(locationOnDisplay.x + locationOnDisplay.width - width, locationOnDisplay.y - height - vertical);
			if (availableArea.contains(topRight)) {
				tries.put(Anchor.TOP_RIGHT, topRight);
			}

			if (!tries.isEmpty()) {
				Point chosen = null;
				if (tries.containsKey(anchor)) {
					chosen = (Point) tries.get(anchor);
					moveTo(chosen);
					return;
				}
				
				// Otherwise take any position that fits
				Iterator i = tries.values().iterator();
				// HashMap iteration order is unspecified, so the fitting spot taken here follows
				// no fixed preference.
				if (i.hasNext()) {
					chosen = (Point) i.next();
					moveTo(chosen);
					return;
				}
			}
			
			// Fall back to below the target even if it doesn't fit
			moveTo(bottom);
		}
	}
	
	int getStep() {
		return currentStep;
	}
	
	/**
	 * Past the final step, only onClose runs and nothing is redrawn. Otherwise the Next label
	 * depends on position; with stepCount 4, step 0 gets 'Get started', steps 1 and 2 'Next', step
	 * 3 'Finish' and step 4 the finalLabel. runAction is called last, after the panel shows the
	 * new step.
	 */
	private void showStep() {
		if (currentStep > stepCount) {
			onClose.run();
			return;
		}
		
		if (currentStep == 0)
			nextLabel = "Get started";
		else if (currentStep < stepCount - 1)
			nextLabel = "Next";
		else if (currentStep == stepCount - 1)
			nextLabel = "Finish";	
		else
			nextLabel = finalLabel;
			
		updateIcon();
		updateProgress();
		
		// The navigation bar is painted rather than laid out, so it must be redrawn to show the
		// new label and buttons.
		navComposite.redraw();

		tour.runAction(currentStep);
	}
	
	/**
	 * Time is recorded before the index changes so that it goes to the step being left.
	 */
	public void previousStep() {
		recordStepTime();
		--currentStep;
		showStep();
	}
	
	public void nextStep() {
		recordStepTime();
		++currentStep;
		showStep();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// The shell takes the current width and height fields; the listener below reads the same
		// fields, so the height set by resizeToContent is the one it restores.
		newShell.setBackground(backgroundColor);
		newShell.setSize(width, height);
		// on GTK the first configure of the popup being shown undoes a size set meanwhile (by
		// resizeToContent): the size fitting the step's text is set again
		newShell.addListener(SWT.Resize, e -> {
			if (!newShell.getSize().equals(new Point(width, height)))
				newShell.setSize(width, height);
		});
	}
			
	/**
	 * Builds a two-column grid: a header spanning both columns, then the icon column and a right
	 * side holding the title, the body and a row with the navigation bar and progress dots.
	 * showStep uses the fields set here, so this must run before any step change.
	 */
	public Composite createPanel(Composite parent) {
		// Dark themes use the alternate background colour, falling back to system grey; light
		// themes use a fixed light grey.
		Color navBackColor = ThemeSettings.current.isDark() 
				? Theme.getColor("alternate-background", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))
						: ColorUtils.getColor(new RGB(229, 230, 229));
		
		Composite content = new Composite(parent, SWT.NONE);
		content.setBackground(backgroundColor);
		content.setLayout(GridLayoutBuilder.create().numColumns(2).spacing(0, 0).build());
		content.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		
		TutorialComposite header = new TutorialComposite(content, SWT.NONE);
		header.setLayout(GridLayoutBuilder.create().build());
		header.setLayoutData(GridDataBuilder.create().size(SWT.DEFAULT, 35).fill(true, false).span(2, 1).build());
		header.setBackground(navBackColor);
		header.addPaintListener((e) -> {
			GC gc = e.gc;
			int spacing = DpiScale.scale(15);
			gc.setFont(FontFactory.getFont(FontKey.DIALOG_ERROR_MESSAGE_FONT, Display.getCurrent()));
			gc.setForeground(ColorUtils.rgb(153, 153, 153));
			gc.drawText(headerText, spacing, DpiScale.scale(11));
			
			// closeX is recomputed from the header's current width on every paint, keeping the
			// icon a scaled 15 pixels from the right edge.
			closeX = header.getBounds().width - spacing - closeImageWidth;
			gc.drawImage(closeImage, closeX, DpiScale.scale(10));
		});
		
		header.addMouseListener(new ButtonMouseUpListener(this));
		header.addMouseMoveListener((e) -> {
			// The hand cursor shows only inside the close icon's box, using the closeX from the
			// last paint.
			int closeY = DpiScale.scale(10);
			if (e.x >= closeX && e.x <= closeX + closeImageWidth && e.y >= closeY && e.y <= closeY + closeImageHeight)
				header.setCursor(handCursor);
			else
				header.setCursor(arrowCursor);
		});
		
		iconContainer = new Composite(content, SWT.NONE);
		iconContainer.setLayout(GridLayoutBuilder.create().margins(15, 0, 15, 0).build());		
		iconContainer.setLayoutData(GridDataBuilder.create().fill(false, true).align(SWT.BEGINNING, SWT.BEGINNING).build());	
		iconContainer.setBackground(backgroundColor);
		
		iconLabel = new Label(iconContainer, SWT.NONE);
		iconLabel.setImage(ImageRegistry.get(stepIcon));	
		iconLabel.setBackground(backgroundColor);
		
		Composite rightSide = new Composite(content, SWT.NONE);
		rightSide.setLayout(GridLayoutBuilder.create().spacing(0, 10).margins(15, 15, 15, 15).build());
		// A 1x1 size hint with fill stops the labels' unwrapped text from widening this column,
		// which takes the width the grid leaves it instead.
		rightSide.setLayoutData(GridDataBuilder.create().size(1, 1).fill(true, true).build());
		rightSide.setBackground(backgroundColor);
		
		Composite copy = new Composite(rightSide, SWT.NONE);
		copy.setLayout(GridLayoutBuilder.create().spacing(0, 5).build());
		copy.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		copy.setBackground(backgroundColor);
		
		titleLabel = new Label(copy, SWT.WRAP);
		titleLabel.setBackground(backgroundColor);
		titleLabel.setFont(FontFactory.getFont(FontKey.HIGHLIGHT_TITLE, Display.getCurrent()));
		titleLabel.setLayoutData(GridDataBuilder.createLabel().fill(true, false).build());
		
		titleLabel.addControlListener(new ControlResizeListener(this));
		
		bodyLabel = new Label(copy, SWT.WRAP);
		bodyLabel.setBackground(backgroundColor);
		bodyLabel.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getCurrent()));
		bodyLabel.setLayoutData(GridDataBuilder.createLabel().fill(true, false).build());
		
		// Each resize of the body label, for example when new text wraps onto more lines, re-fits
		// the dialog's height.
		bodyLabel.addControlListener(new TourResizeListener(this));
		
		Composite progressAndNav = new Composite(rightSide, SWT.NONE);
		progressAndNav.setLayout(GridLayoutBuilder.create().numColumns(2).build());
		progressAndNav.setLayoutData(GridDataBuilder.create().fill(true, false).size(-1, 35).build());
		progressAndNav.setBackground(backgroundColor);
		
		navComposite = new Composite(progressAndNav, SWT.NONE);
		navComposite.setLayout(GridLayoutBuilder.create().build());
		navComposite.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		navComposite.setBackground(backgroundColor);
		
		Image leftArrow = ImageRegistry.get(IconName.BackArrow);
		Image rightArrow = ImageRegistry.get(IconName.WhiteNextArrow);
		
		navComposite.addPaintListener((e) -> {
			GC gc = e.gc;
			// Reset on every paint so that Next starts at the left edge unless a Back box is drawn
			// first.
			nextX = 0;
			
			// Middle steps get an outlined Back box: a scaled 40 pixels of padding plus the text
			// width, with Next placed a scaled 10 pixels after it.
			if (isMiddleStep()) {
				String back = "Back";
				backWidth = (DpiScale.scaleSize(40) + gc.textExtent(back).x);
				
				gc.drawImage(leftArrow, DpiScale.scaleSize(8), DpiScale.scale(8));
				
				gc.setForeground(Theme.getColor("smooth-border", Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)));
				gc.drawRectangle(0, 0, backWidth, navHeight);

				nextX = backWidth + DpiScale.scaleSize(10);
				
				gc.setForeground(Theme.getColor("text-alternate", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
				gc.drawText(back, DpiScale.scaleSize(10 + leftArrow.getImageData().width), navTextY);
			}
			
			gc.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getCurrent()));
			// Next is a filled accent box sized the same way; the arrow follows the label text.
			nextWidth = (DpiScale.scaleSize(40) + gc.textExtent(nextLabel).x);
			
			gc.setBackground(accentColor);
			gc.fillRectangle(nextX, 0, nextWidth, navHeight);

			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			gc.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getCurrent()));
			gc.drawText(nextLabel, nextX + DpiScale.scaleSize(10), navTextY);
			
			gc.drawImage(rightArrow, nextX + gc.textExtent(nextLabel).x + DpiScale.scaleSize(14), DpiScale.scale(8));
			
			// Only the final step adds a Learn more link, a scaled 20 pixels after Next; its x and
			// width are kept for the cursor test.
			if (isLastStep()) {
				gc.setBackground(navComposite.getBackground());
				gc.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
				gc.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
				
				String learnMore = "Learn more";
				learnMoreX = nextX + nextWidth + DpiScale.scaleSize(20);
				learnMoreWidth = gc.textExtent(learnMore).x;
				gc.drawText(learnMore, learnMoreX, navTextY);
			}
		});
		
		navComposite.addMouseListener(new PanelMouseUpListener(this));
		navComposite.addMouseMoveListener((e) -> {
			// The hit regions mirror the painted layout: on middle steps Back spans 0 to backWidth
			// with Next after it; on other steps Next starts at 0, with Learn more also active on
			// the final step.
			if (isMiddleStep()) {
				if (e.x >= 0 && e.x <= backWidth)
					navComposite.setCursor(handCursor);
				else if (e.x >= nextX && e.x <= (nextX + nextWidth))
					navComposite.setCursor(handCursor);
				else
					navComposite.setCursor(arrowCursor);
			} else {
				if (e.x >= 0 && e.x <= nextWidth)
					navComposite.setCursor(handCursor);
				else if (isLastStep() && e.x > learnMoreX && e.x < learnMoreX + learnMoreWidth)
					navComposite.setCursor(handCursor);
				else
					navComposite.setCursor(arrowCursor);
			}
		});
		
		progressComposite = new Composite(progressAndNav, SWT.NONE);
		// One grid column per dot keeps the dots in a single row, which stays hidden until a
		// middle step.
		progressComposite.setLayout(GridLayoutBuilder.create().spacing(5, 0).numColumns(stepCount - 1).build());
		progressComposite.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).build());
		progressComposite.setBackground(backgroundColor);
		
		for (int i = 0; i < stepCount - 1; i++) {
			Label dot = new Label(progressComposite, SWT.NONE);
			dot.setImage(inactiveDotImage);
			dot.setBackground(backgroundColor);
			progressDots.add(dot);
		}
		
		progressComposite.setVisible(false);
		
		return content;
	}

	/**
	 * True for steps 1 to stepCount-1, the only steps with Back and progress dots.
	 */
	final boolean isMiddleStep() {
		return (currentStep > 0 && currentStep < stepCount);
	}
	
	/**
	 * The final step shows the tick icon and the Learn more link.
	 */
	final boolean isLastStep() {
		return (currentStep == stepCount);
	}
	
	public void setTitle(String title) {
		// Text changes are skipped once the label is unusable; requestLayout lets the new text
		// wrap.
		if (!DpiScale.isUnusable(titleLabel)) {
			titleLabel.setText(title);
			titleLabel.requestLayout();
		}
	}
	
	public void setBody(String body) {
		if (!DpiScale.isUnusable(bodyLabel)) {
			bodyLabel.setText(body);
			bodyLabel.requestLayout();
		}
	}
	
	public synchronized void resizeToContent() {
		// Lays out the whole tree first so the wrapped labels report their current heights.
		// Example: baseHeight 119 with a 20-pixel title and a 48-pixel body gives 187. Storing the
		// result in height lets configureShell's resize listener keep it.
		Shell theShell = getShell();
		if (DpiScale.isUnusable(theShell))
			return;
		
		theShell.layout(true, true);
		
		Rectangle titleArea = titleLabel.getBounds();
		Rectangle bodyArea = bodyLabel.getBounds();
		
		height = baseHeight + titleArea.height + bodyArea.height;
		theShell.setSize(width, height);
	}
	
	/**
	 * Step 0 shows the tour's own icon and the final step a green tick. On middle steps the column
	 * is both excluded from the grid and hidden, so the text can use its width.
	 */
	private void updateIcon() {
		if (currentStep == 0) {
			((GridData) iconContainer.getLayoutData()).exclude = false;
			iconContainer.setVisible(true);
			iconLabel.setImage(ImageRegistry.get(stepIcon));
		} else if (currentStep == stepCount) {
			((GridData) iconContainer.getLayoutData()).exclude = false;
			iconContainer.setVisible(true);
			iconLabel.setImage(ImageRegistry.get(IconName.LargeTickGreen));
		} else {
			((GridData) iconContainer.getLayoutData()).exclude = true;
			iconContainer.setVisible(false);
		}
		iconContainer.layout();
	}
	
	/**
	 * On middle steps, dot i is green when currentStep is i+1; with stepCount 4 and step 2, the
	 * second of three dots is green. Other steps hide the row, and the final step also excludes it
	 * from the layout.
	 */
	private void updateProgress() {
		if (isMiddleStep()) {
			progressComposite.setVisible(true);
			for (int i = 0; i < stepCount - 1; i++) {
				Label dot = (Label) progressDots.get(i);
				dot.setImage(currentStep == (i + 1) ? activeDotImage : inactiveDotImage);
			}
		} else {
			progressComposite.setVisible(false);
			if (isLastStep())
				((GridData) progressComposite.getLayoutData()).exclude = true;
		}
		
		progressComposite.layout();
	}

	public Control createContents(Composite parent) {
		return createPanel(parent);
	}

}
