/*
 * Connects recorded application events to Quickstart tasks and defines which tasks belong to each
 * task list. FEATURE_BY_EVENT answers which feature an event completes, while the four sets give
 * ordered lists of features, so a caller can look up an event's feature and then test or count it
 * against one of the sets. All members are static and are built once when the class is
 * initialised.
 */
package t3.eldanex.gui.welcome;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.tracking.TrackingEvent;
import t3.utils.usage.UsageEvent;

/**
 * Holds only static constants. FEATURE_BY_EVENT mixes UsageEvent and TrackingEvent keys, hence its
 * wildcard key type; Map.ofEntries makes it unmodifiable and rejects null or duplicate keys at
 * class initialisation, and get returns null for an event with no entry. Several events can share
 * a feature: six different events all mark MAKE_CONNECTION, and three aggregation events all mark
 * AGG_EXEC.
 */
public class QuickstartFeatureMap {

    // Map event type to feature for tracking Quickstart progress.
    public static final Map<?, QuickstartFeature> FEATURE_BY_EVENT = Map.ofEntries(
            Map.entry(UsageEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE, QuickstartFeature.MAKE_CONNECTION),
            Map.entry(UsageEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN, QuickstartFeature.MAKE_CONNECTION),
            Map.entry(UsageEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST, QuickstartFeature.MAKE_CONNECTION),
            Map.entry(UsageEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES, QuickstartFeature.MAKE_CONNECTION),
            Map.entry(UsageEvent.CONNECTED_VERSION, QuickstartFeature.MAKE_CONNECTION),
            Map.entry(UsageEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART, QuickstartFeature.MAKE_CONNECTION),
            Map.entry(UsageEvent.EXECUTED_VQB, QuickstartFeature.VQB_EXEC),
            Map.entry(UsageEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, QuickstartFeature.AGG_EXEC),
            Map.entry(UsageEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, QuickstartFeature.AGG_EXEC),
            Map.entry(UsageEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, QuickstartFeature.AGG_EXEC),
            Map.entry(UsageEvent.AI_HELPER_SETTINGS_OPEN, QuickstartFeature.AI_HELPER),
            Map.entry(UsageEvent.AI_HELPER_ASK_QUESTION, QuickstartFeature.AI_HELPER),
            Map.entry(UsageEvent.AI_HELPER_OPENED, QuickstartFeature.AI_HELPER),
            Map.entry(UsageEvent.EXECUTED_QUERY_IN_SQL_TAB, QuickstartFeature.SQL_EXEC),
            Map.entry(TrackingEvent.QUERY_CODE_GENERATED, QuickstartFeature.QUERY_CODE_EXEC),
            Map.entry(UsageEvent.EXECUTED_EXPORT, QuickstartFeature.EXPORT_DATA),
            Map.entry(UsageEvent.EXPLAIN_EXECUTED, QuickstartFeature.QUERY_EXPLAIN),
            Map.entry(TrackingEvent.BULK_UPDATE, QuickstartFeature.BULK_UPDATE),
            Map.entry(TrackingEvent.SEARCH_IN_EXECUTED, QuickstartFeature.SEARCH_IN),
            Map.entry(UsageEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS, QuickstartFeature.COPY_ITEM),
            Map.entry(UsageEvent.BOOKMARK_ADDED, QuickstartFeature.SAVE_QUERY),
            Map.entry(UsageEvent.INLINE_EDIT_STARTED, QuickstartFeature.INLINE_DOC_EDIT),
            Map.entry(UsageEvent.COLOR_CODE_CONNECTION, QuickstartFeature.COLOR_CONNECTION),
            Map.entry(UsageEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, QuickstartFeature.SCHEMA_EXPLORER)
    );

    /**
     * Collected into a LinkedHashSet so iteration follows the listed order of these 9 features;
     * for example, EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN maps to AGG_EXEC, which iterates
     * third here.
     */
    public static final Set<QuickstartFeature> BASIC_FEATURES = Stream.of(
            QuickstartFeature.MAKE_CONNECTION,
            QuickstartFeature.VQB_EXEC,
            QuickstartFeature.AGG_EXEC,
            QuickstartFeature.AI_HELPER,
            QuickstartFeature.SQL_EXEC,
            QuickstartFeature.QUERY_CODE_EXEC,
            QuickstartFeature.COPY_ITEM,
            QuickstartFeature.SEARCH_IN,
            QuickstartFeature.EXPORT_DATA
    ).collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Holds 12 features: it drops SQL_EXEC and QUERY_CODE_EXEC from the basic set and adds
     * SAVE_QUERY, QUERY_EXPLAIN, BULK_UPDATE, INLINE_DOC_EDIT and COLOR_CONNECTION after
     * EXPORT_DATA, keeping the shared features in the same relative order.
     */
    public static final Set<QuickstartFeature> WORKSPACE_FEATURES = Stream.of(
            QuickstartFeature.MAKE_CONNECTION,
            QuickstartFeature.VQB_EXEC,
            QuickstartFeature.AGG_EXEC,
            QuickstartFeature.AI_HELPER,
            QuickstartFeature.COPY_ITEM,
            QuickstartFeature.SEARCH_IN,
            QuickstartFeature.EXPORT_DATA,
            QuickstartFeature.SAVE_QUERY,
            QuickstartFeature.QUERY_EXPLAIN,
            QuickstartFeature.BULK_UPDATE,
            QuickstartFeature.INLINE_DOC_EDIT,
            QuickstartFeature.COLOR_CONNECTION
    ).collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Holds 15 features in order: every entry of the basic set, followed by the five workspace
     * additions and then SCHEMA_EXPLORER.
     */
    public static final Set<QuickstartFeature> ALL_FEATURES = Stream.of(
            QuickstartFeature.MAKE_CONNECTION,
            QuickstartFeature.VQB_EXEC,
            QuickstartFeature.AGG_EXEC,
            QuickstartFeature.AI_HELPER,
            QuickstartFeature.SQL_EXEC,
            QuickstartFeature.QUERY_CODE_EXEC,
            QuickstartFeature.COPY_ITEM,
            QuickstartFeature.SEARCH_IN,
            QuickstartFeature.EXPORT_DATA,
            QuickstartFeature.SAVE_QUERY,
            QuickstartFeature.QUERY_EXPLAIN,
            QuickstartFeature.BULK_UPDATE,
            QuickstartFeature.INLINE_DOC_EDIT,
            QuickstartFeature.COLOR_CONNECTION,
            QuickstartFeature.SCHEMA_EXPLORER
    ).collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Holds the same 15 features in the same order as ALL_FEATURES, so the two iterate
     * identically; a change to one set is not reflected in the other.
     */
    public static final Set<QuickstartFeature> FULL_FEATURE_LIST = Stream.of(
            QuickstartFeature.MAKE_CONNECTION,
            QuickstartFeature.VQB_EXEC,
            QuickstartFeature.AGG_EXEC,
            QuickstartFeature.AI_HELPER,
            QuickstartFeature.SQL_EXEC,
            QuickstartFeature.QUERY_CODE_EXEC,
            QuickstartFeature.COPY_ITEM,
            QuickstartFeature.SEARCH_IN,
            QuickstartFeature.EXPORT_DATA,
            QuickstartFeature.SAVE_QUERY,
            QuickstartFeature.QUERY_EXPLAIN,
            QuickstartFeature.BULK_UPDATE,
            QuickstartFeature.INLINE_DOC_EDIT,
            QuickstartFeature.COLOR_CONNECTION,
            QuickstartFeature.SCHEMA_EXPLORER
    ).collect(Collectors.toCollection(LinkedHashSet::new));
}
