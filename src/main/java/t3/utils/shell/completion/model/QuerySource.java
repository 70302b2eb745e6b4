package t3.utils.shell.completion.model;

import java.util.List;

/**
 * Where the completions of a query editor come from: the field names of the queried collection.
 */
public interface QuerySource {

	/**
	 * The dotted paths of the fields found in the collection, sorted.
	 */
	List<String> getFieldNames();
}
