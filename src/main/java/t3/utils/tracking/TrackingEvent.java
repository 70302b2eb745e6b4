package t3.utils.tracking;

/**
 * Work results that usage tracking records: generated query code, bulk updates, searches.
 */
public enum TrackingEvent
{
	QUERY_CODE_GENERATED,
	BULK_UPDATE,
	SEARCH_IN_EXECUTED
}
