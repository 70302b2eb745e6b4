package app.update.model;

import app.utils.document.RootNode;

/**
 * The two document trees of an edit made by comparing documents: the document before (source)
 * and after (target) the change.
 */
public class DocumentTrees
{
	private final RootNode sourceRoot;
	private final RootNode targetRoot;

	public DocumentTrees(RootNode sourceRoot, RootNode targetRoot)
	{
		this.sourceRoot = sourceRoot;
		this.targetRoot = targetRoot;
	}

	public RootNode getSourceRoot()
	{
		return sourceRoot;
	}

	public RootNode getTargetRoot()
	{
		return targetRoot;
	}
}
