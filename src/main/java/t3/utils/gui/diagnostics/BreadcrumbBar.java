/*
 * Shows up to three levels of a category path (root, parent, current) as bold labels separated by
 * separator images in one five-column row. update(node) climbs at most two parent links from the
 * given node, fills the labels, hides the unused trailing ones and records in rootNode and
 * parentNode which ancestors the clickable labels stand for. The root and parent labels get click
 * handlers that receive this bar. The hand cursor is created in the constructor and freed when the
 * container is disposed.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.Images;
import t3.utils.gui.license.profile.CategoryNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class BreadcrumbBar {
    /**
     * Owned by this bar and shared by the root and parent labels while they are clickable; it is
     * disposed by the container's dispose listener.
     */
    private final Cursor handCursor;
    private Label rootLabel;
    private Label parentLabel;
    private Label currentLabel;
    private Label firstSeparator;
    private Label secondSeparator;
    private Composite container;
    /**
     * Node behind the root label when that label is clickable; null when the shown node is itself
     * a root.
     */
    CategoryNode rootNode;
    /**
     * Node behind the parent label; set only when the shown node has both a parent and a
     * grandparent, otherwise null.
     */
    CategoryNode parentNode;
    final PreferencesDialog category;

    public BreadcrumbBar(PreferencesDialog category, Composite parent) {
        this.category = category;
        this.handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
        createLabels(parent);
    }

    private void createLabels(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        // Five columns match the five children created below in order: root, separator, parent,
        // separator, current.
        container.setLayout(GridLayoutBuilder
                .create()
                .numColumns(5)
                .equalWidth(false)
                .build()
        );
        container.setLayoutData(GridDataBuilder
                .create()
                .grab(true, false)
                .build()
        );

        rootLabel = new Label(container, SWT.NONE);
        rootLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        rootLabel.setLayoutData(GridDataBuilder.create().build());
        rootLabel.addMouseListener(new TitleClickHandler(this));

        firstSeparator = new Label(container, SWT.NONE);
        firstSeparator.setImage(Images.getImage(IconName.BreadcrumbSeparator));
        firstSeparator.setLayoutData(GridDataBuilder.create().build());

        parentLabel = new Label(container, SWT.NONE);
        parentLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        parentLabel.setLayoutData(GridDataBuilder.create().build());
        parentLabel.addMouseListener(new DescriptionClickHandler(this));

        secondSeparator = new Label(container, SWT.NONE);
        secondSeparator.setImage(Images.getImage(IconName.BreadcrumbSeparator));
        secondSeparator.setLayoutData(GridDataBuilder.create().build());

        currentLabel = new Label(container, SWT.NONE);
        currentLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        currentLabel.setLayoutData(GridDataBuilder.create().build());

        // Frees the cursor made in the constructor together with the widgets; the isDisposed check
        // keeps a second dispose from failing.
        container.addDisposeListener(x -> {
            if (!handCursor.isDisposed()) {
                handCursor.dispose();
            }
        });
    }

    /**
     * Picks one of three cases by depth. For C under B under A the bar reads A > B > C, with
     * rootNode A and parentNode B. For B directly under root A it reads A > B, with rootNode A and
     * parentNode null. For a root alone only its label shows and both fields are null. Ancestors
     * above the grandparent are never shown.
     */
    final void update(CategoryNode node) {
        if (node.hasParent()) {
            CategoryNode parent = node.getParent();
            if (parent.hasParent()) {
                CategoryNode root = parent.getParent();
                rootLabel.setText(root.getDisplayString());
                rootLabel.setCursor(handCursor);
                firstSeparator.setVisible(true);
                parentLabel.setVisible(true);

                parentLabel.setText(parent.getDisplayString());
                parentLabel.setCursor(handCursor);
                secondSeparator.setVisible(true);
                currentLabel.setVisible(true);
                currentLabel.setText(node.getDisplayString());

                rootNode = root;
                parentNode = parent;
            } else {
                rootLabel.setText(parent.getDisplayString());
                rootLabel.setCursor(handCursor);
                firstSeparator.setVisible(true);
                parentLabel.setVisible(true);

                parentLabel.setText(node.getDisplayString());
                // Here the parent label shows the current node, so it gets the arrow cursor; this
                // replaces any hand cursor left from an earlier three-level call.
                parentLabel.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
                secondSeparator.setVisible(false);
                currentLabel.setVisible(false);

                rootNode = parent;
                parentNode = null;
            }
        } else {
            rootLabel.setText(node.getDisplayString());
            // The root label now shows the current node itself, so it is reset to the arrow cursor
            // in the same way.
            rootLabel.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
            firstSeparator.setVisible(false);
            parentLabel.setVisible(false);
            secondSeparator.setVisible(false);
            currentLabel.setVisible(false);

            rootNode = null;
            parentNode = null;
        }
        // Re-lays out the row so that changed texts and visibility take effect.
        container.layout();
    }
}
