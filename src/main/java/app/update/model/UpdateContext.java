package app.update.model;

import java.time.LocalDateTime;
import java.util.Optional;

import org.bson.Document;


/**
 * What the update converters record one update action from: the action's id and time, and,
 * depending on the kind of update, the update document, the compared trees, the array position or
 * whether the update is a pipeline. A converter throws when a part it needs is absent.
 */
public class UpdateContext
{
	private final ActionId actionId;
	private final LocalDateTime time;
	private final Document updateDocument;
	private final DocumentTrees updateParams;
	private final ArrayUpdateParams arrayUpdateParams;
	private final Boolean pipelineFlag;

	public UpdateContext(ActionId actionId, LocalDateTime time, Document updateDocument, DocumentTrees updateParams,
			ArrayUpdateParams arrayUpdateParams, Boolean pipelineFlag)
	{
		this.actionId = actionId;
		this.time = time;
		this.updateDocument = updateDocument;
		this.updateParams = updateParams;
		this.arrayUpdateParams = arrayUpdateParams;
		this.pipelineFlag = pipelineFlag;
	}

	public ActionId getActionId()
	{
		return actionId;
	}

	public LocalDateTime getTime()
	{
		return time;
	}

	public Optional<Document> getUpdateDocument()
	{
		return Optional.ofNullable(updateDocument);
	}

	/** The source and target trees of an edit made by comparing documents. */
	public Optional<DocumentTrees> getUpdateParams()
	{
		return Optional.ofNullable(updateParams);
	}

	public Optional<ArrayUpdateParams> getArrayUpdateParams()
	{
		return Optional.ofNullable(arrayUpdateParams);
	}

	/** True when the update is an aggregation pipeline rather than an update document. */
	public Optional<Boolean> getPipelineFlag()
	{
		return Optional.ofNullable(pipelineFlag);
	}
}
