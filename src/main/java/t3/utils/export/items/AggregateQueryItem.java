package t3.utils.export.items;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mongodb.AggregationOptions;

/**
 * The documents an aggregation pipeline on a collection returns. The pipeline can still be edited
 * in the export, so the source is pending.
 */
public class AggregateQueryItem implements ExportItem {
	private final UUID id;
	private final String databaseName;
	private final String collectionName;
	private final List pipeline;
	private final AggregationOptions options;

	public AggregateQueryItem(UUID connectionId, String databaseName, String collectionName, List pipeline,
			AggregationOptions options) {
		this.id = connectionId;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.pipeline = pipeline;
		this.options = options;
	}

	public UUID getId() {
		return id;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public List getPipeline() {
		return pipeline;
	}

	public AggregationOptions getOptions() {
		return options;
	}

	/** "database.collection" with the number of stages, as in db.collection.aggregate([2 stages]). */
	@Override
	public String getDisplayName() {
		return databaseName + "." + collectionName + ".aggregate([" + pipeline.size() + " stages])";
	}

	@Override
	public boolean isPendingSource() {
		return true;
	}

	@Override
	public boolean isAppendEnabled() {
		return true;
	}

	@Override
	public boolean isReplaceEnabled() {
		return true;
	}

	/** A pipeline with its driver options is not stored in saved jobs. */
	@Override
	public Map toMap() {
		throw new UnsupportedOperationException("An aggregation source can't be stored");
	}
}
