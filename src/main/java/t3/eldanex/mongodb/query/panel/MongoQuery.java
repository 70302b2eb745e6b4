package t3.eldanex.mongodb.query.panel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.completion.QueryMode;
import t3.utils.shell.completion.model.QuerySource;

/**
 * The completions of one query editor (filter, projection or sort): what can be typed there for the
 * fields of the queried collection.
 */
public class MongoQuery {

	private static final List<String> FILTER_OPERATORS = List.of(
			"$and", "$or", "$not", "$nor", "$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$in", "$nin",
			"$exists", "$type", "$regex", "$options", "$expr", "$elemMatch", "$size", "$all", "$mod",
			"$text", "$search", "$where", "$geoWithin", "$geoIntersects", "$near", "$nearSphere");
	private static final List<String> PROJECTION_OPERATORS = List.of("$slice", "$elemMatch", "$meta");

	private final QueryMode mode;
	private QuerySource source;

	private MongoQuery(QuerySource source, QueryMode mode) {
		this.source = source;
		this.mode = mode;
	}

	public static MongoQuery create(QuerySource source, QueryMode mode) {
		return new MongoQuery(source, mode);
	}

	/** Takes the field names from the source from now on (another database or collection). */
	public void setCompletionProvider(QuerySource source) {
		this.source = source;
	}

	public QueryMode getMode() {
		return mode;
	}

	/**
	 * The field names, then the operators of the editor's kind (a sort has none), that start with
	 * the prefix and are longer than it.
	 */
	public List<String> getProposals(String prefix) {
		List<String> candidates = new ArrayList<>(source == null ? Collections.emptyList() : source.getFieldNames());
		if (mode == QueryMode.Find) {
			candidates.addAll(FILTER_OPERATORS);
		} else if (mode == QueryMode.Projection) {
			candidates.addAll(PROJECTION_OPERATORS);
		}
		List<String> proposals = new ArrayList<>();
		for (String candidate : candidates) {
			if (candidate.startsWith(prefix) && !candidate.equals(prefix)) {
				proposals.add(candidate);
			}
		}
		return proposals;
	}

	/** Drops the source; the editor is gone and proposes nothing more. */
	public void dispose() {
		source = null;
	}
}
