package app.eldanex.gui;

import com.mongodb.client.model.Collation;

/**
 * Where {@link AppWindow#openFindResults} shows a find: the collection tab's Open query in...
 * Aggregation Editor takes it as an aggregation editor's stages.
 */
public interface FindResults {

    /**
     * Shows the find of the query, projection and sort texts, skip, limit and options.
     */
    void runFind(String queryText, String projectionText, String sortText, int skip, int limit,
            boolean allowDiskUse, Collation collation);
}
