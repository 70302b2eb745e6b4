/*
 * Holds choice items and the selection, notifies listeners, and shows six items by default.
 */
package app.chart.view;

import java.util.List;
import java.util.Optional;

public interface ChoiceModel {

	List getItems();

	Optional getSelected();

	void select(ChoiceItem item);

	void addListener(ModelListener listener);

	default int getVisibleCount(){
		return 6;
	}
}
