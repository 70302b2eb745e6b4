package app.chart.view;


import t3.f.analysis.FieldNode;
import app.analysis.ui.ValueFilter;

/**
 * View callback.
 */
public interface ChoiceDelegate {

	/**
	 * Begin traversing an entity
	 * @param entity the entity
	 */
	void onBegin(FieldNode entity);

	/**
	 * Visit a model
	 * @param model the field
	 * @param filter the value filter
	 */
	void onItem(FieldNode model, ValueFilter filter);

	/**
	 * End traversing an entity
	 * @param entity the entity
	 */
	void onEnd(FieldNode entity);

	/**
	 * Requests activation of the view.
	 */
	void activate();

}
