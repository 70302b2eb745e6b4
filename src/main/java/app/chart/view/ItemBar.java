/*
 * Shows a ChoiceModel's items as a row of arrow-shaped JavaFX buttons embedded in an SWT
 * composite. A ModelRefresher makes item changes call rebuild, which recreates every button and
 * replaces the HBox children in one step. Clicking or focusing a button selects its item; the
 * selected item's button is colored differently and focused after the rebuild.
 */
package app.chart.view;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import org.apache.commons.math3.exception.NullArgumentException;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.chart.style.ShareChartBuilder;
import t3.utils.gui.chart.style.TooltipHelper;
import t3.utils.gui.chart.style.fx.embed.ItemFrame;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A model-backed horizontal "pick" button bar.
 */
public class ItemBar extends Composite{

	private ChoiceModel model;
	private HBox itemBox = new HBox();
	private ItemFrame frame;
	private int visibleCount;

	public ItemBar(Composite parent, int style, ChoiceModel model){
		super(parent, style);
		setLayout(GridLayoutBuilder.create().build());
		if( model == null ){
			throw new NullArgumentException();
		}
		this.model = model;
		// Rounds the model's count down to an even number, at least 2: a count of 7 gives 6, and 1
		// gives 0, raised to 2.
		visibleCount = Math.max(2, model.getVisibleCount() / 2 * 2);
		model.addListener(new ModelRefresher(this));

		// Matches the JavaFX background to the shell's SWT color, scaling 0-255 channels to 0-1.
		org.eclipse.swt.graphics.Color c = ItemBar.this.getShell().getBackground();

		itemBox.setBackground(new Background(new BackgroundFill(new Color(c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue()
				/ 255.0, 1), CornerRadii.EMPTY, Insets.EMPTY)));

		frame = new ItemFrame(this, style);
		Scene scene = new Scene(itemBox);
		frame.attachScene(scene);

		frame.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		layout();
	}

	final void rebuild(){

		// update widget, focusing the current selection
		Runnable r = null;

		List items = Lists.newArrayList(model.getItems());

		// create new child widgets
		List children = new ArrayList();

		// if large set of items needed to be rendered, introduce an extra button for separation
		boolean anyGap = false;
		int hCnt = this.visibleCount / 2;

		// Drops items from the middle until the list fits; with visibleCount 6 and 9 items, hCnt
		// is 3 and the items at original indexes 3, 4 and 5 go, keeping the first three and last
		// three.
		while( items.size() > this.visibleCount ){
			anyGap = true;
			items.remove(hCnt );
		}

		// The null entry marks the disabled "..." separator, so the bar then holds one button more
		// than visibleCount.
		if( anyGap ) items.add(hCnt, null);

		for(int ix = 0; ix < items.size(); ix++){

			String textColor = "#ffffff";

			final ChoiceItem item = (ChoiceItem) items.get(ix);

			// special separator button for large sets of items
			ChoiceButton b;
			if( item == null ){
				b = new ChoiceButton("...");
				b.setDisable(true);

			} else{
				// The first button shows no text, and its "first" style class makes ChoiceButton
				// rebuild its shape with a rounded left end.
				b = ix == 0 ? new ChoiceButton("") :
					new ChoiceButton((String) item.getName().orElse(""));
				if( ix == 0) b.getStyleClass().add("first");
				if( ix > 0) textColor = "CCCCCC"; 
				// Compares by reference, so only the same ChoiceItem instance counts as selected.
				if( model.getSelected().isPresent() && item == model.getSelected().get() ){
					textColor = ShareChartBuilder.colors.get(0) + "CC";
					// focus the selected button once all children are in place
					r = () -> {
						b.requestFocus();
					};
				}
				
				item.getImage().ifPresent( //
						$ -> {
							ImageView view = new ImageView((Image) $);
							view.setFitWidth(SwtUtils.scaleX(16));
							view.setFitHeight(SwtUtils.scaleY(16));
							b.setGraphic(view);
						});

				item.getTooltip().ifPresent( //
						x -> b.addEventHandler(MouseEvent.MOUSE_ENTERED, evt -> {
							Bounds bounds = b.getLayoutBounds();
							Point2D stageCoord = b.localToScreen(new Point2D(bounds.getMinX() + bounds.getWidth() / 2, bounds.getMaxY() + 5));
							TooltipHelper.getInstance().show(b, (String) x, stageCoord.getX(), stageCoord.getY());
						}));
				b.setStyle("-fx-base: " + textColor + ";");
				b.setOnAction(evt -> {
					model.select(item);
				});

				// Gaining focus also selects the item, so keyboard navigation changes the model
				// selection.
				b.focusedProperty().addListener(x -> {
					if( b.isFocused() ) model.select(item);
				});
			}

			children.add(b);
			// Resizes the SWT frame to the button's height and relayouts the parent whenever the
			// bar's height differs.
			b.heightProperty().addListener((InvalidationListener)x -> {
				int newHeight = (int)b.getHeight();
				if( getSize().y != newHeight ){
					frame.setSize(-1, newHeight);
					getParent().layout(true, true);
				}
			});

		}
		itemBox.getChildren().setAll(children);

		if( r != null ){
			r.run();
		}

	}

}
