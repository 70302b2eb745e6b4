package t3.utils.gui.chart.style;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.chart.style.fx.embed.ItemFrame;
import t3.utils.widgets.GridDataBuilder;

/**
 * A scrollable column of JavaFX nodes (a header, then sections) shown in an SWT composite.
 */
public class DetailPane {
    private final ItemFrame frame;
    private final VBox content = new VBox();

    /**
     * @param parent the composite to show the pane in (grid layout)
     * @param vScroll whether the pane scrolls vertically
     * @param hScroll whether the pane scrolls horizontally
     * @param width the width of the content
     */
    public DetailPane(Composite parent, boolean vScroll, boolean hScroll, double width) {
        frame = new ItemFrame(parent, 0);
        frame.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        content.setMinWidth(width);
        ScrollPane scroll = new ScrollPane(content);
        scroll.setVbarPolicy(vScroll ? ScrollPane.ScrollBarPolicy.AS_NEEDED : ScrollPane.ScrollBarPolicy.NEVER);
        scroll.setHbarPolicy(hScroll ? ScrollPane.ScrollBarPolicy.AS_NEEDED : ScrollPane.ScrollBarPolicy.NEVER);
        frame.attachScene(new Scene(scroll));
        content.heightProperty().addListener(new RedrawListener(this));
    }

    /** Removes every node. */
    public void clear() {
        content.getChildren().clear();
    }

    /** Puts the node on top, as the header. */
    public void show(Node header) {
        content.getChildren().add(0, header);
    }

    /** Adds the node below the others. */
    public void add(Node node) {
        content.getChildren().add(node);
    }

    /** Lays the SWT parent out again after the content changed size. */
    void refreshLayout() {
        if (!frame.isDisposed()) {
            frame.getParent().layout(true, true);
        }
    }
}
