/*
 * Contract for a comparison run between a source and a target MongoClient under a
 * ComparisonConfig, with listener registration, cancellation and a running check.
 */
package app.compare;

import com.mongodb.client.MongoClient;

import java.util.List;

import app.comparison.ComparisonConfig;
import app.comparison.ComparisonResult;

public interface ComparisonJob
{
    ComparisonResult startComparison(final ComparisonConfig source, final MongoClient sourceClient, final MongoClient targetClient);

    List getListeners();

    void addListener(ProgressListener l);

    void removeListener(ProgressListener l);

    void clearListeners();

    void cancel();

    boolean isRunning();
}
