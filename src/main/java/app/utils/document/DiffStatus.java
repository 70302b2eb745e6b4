package app.utils.document;

import java.util.EnumSet;
import java.util.Set;

/**
 * How a document node compares with its counterpart in another document. The *_SOURCE_SIDE and
 * *_TARGET_SIDE statuses tell on which side of the comparison the node itself is.
 */
public enum DiffStatus {
	IDENTICAL,
	DIFFERING,
	DIFFERING_SOURCE_SIDE,
	DIFFERING_TARGET_SIDE,
	SOURCE_ONLY,
	SOURCE_ONLY_SOURCE_SIDE,
	SOURCE_ONLY_TARGET_SIDE,
	TARGET_ONLY,
	TARGET_ONLY_SOURCE_SIDE,
	TARGET_ONLY_TARGET_SIDE;

	/** The statuses of nodes that exist on one side of the comparison only. */
	public static final Set<DiffStatus> ONE_SIDE_ONLY = EnumSet.of(SOURCE_ONLY, SOURCE_ONLY_SOURCE_SIDE,
			SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE);
}
