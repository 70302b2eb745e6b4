/*
 * Sink that routes each incoming batch through an ordered list of reschema transforms and writes
 * the results to one collection sink per target collection. open must run before write so that the
 * sinks and the log file are ready. close closes the sinks and the log, and finish is forwarded to
 * every sink.
 */
package t3.eldanex.gui.reschema;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.reschema.transform.ReschemaTransform;
import app.utils.document.RootNode;
import t3.utils.transfer.docs.sink.CollectionSink;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;

public class ReschemaSink implements DocumentBase {
    private Map<CollectionRef, CollectionSink> sinksByCollection;
    private List<ReschemaTransform> transforms;
    private File logFile;
    /**
     * Stays null if the log file cannot be opened, and in that case transform log lines are
     * dropped.
     */
    private PrintWriter logWriter;

    public ReschemaSink(
            Map<CollectionRef, CollectionSink> sinksByCollection,
            List<ReschemaTransform> transforms, File logFile
    ) {
        this.sinksByCollection = sinksByCollection;
        this.transforms = transforms;
        this.logFile = logFile;
    }

    @Override
    public void open() {
        for (Map.Entry<CollectionRef, CollectionSink> e : sinksByCollection.entrySet()) {
            e.getValue().open();
        }

        try {
            logWriter = new PrintWriter(new BufferedWriter(new FileWriter(this.logFile)));
        } catch (IOException ignored) {
            Logger.error("Failed to write to export log");
        }
    }

    @Override
    public void write(RootNode documents, ProgressListener listener) {
        // Each target collection starts with one empty root node, the seed for transforms that
        // read from it.
        Map<CollectionRef, List<RootNode>> allocs = new HashMap<>();

        for (Map.Entry<CollectionRef, CollectionSink> e : sinksByCollection.entrySet()) {
            List<RootNode> l = new ArrayList<>();
            l.add(new RootNode());
            allocs.put(e.getKey(), l);
        }

        // Transforms run in list order. Each takes the nodes currently queued for its input
        // collection and replaces that queue with an empty one, so if transform A writes into
        // collection Y and a later transform B reads Y, B sees A's output. Outputs a transform
        // sends back to its own input land in the new queue.
        for (ReschemaTransform tr : transforms) {
            CollectionRef s = tr.getInputCollection();
            List<RootNode> sInput = allocs.get(s);
            allocs.put(s, new ArrayList<>());

            for (RootNode i : sInput) {
                for (Map.Entry<CollectionRef, List<RootNode>> en : tr.apply(i, documents, str -> {
                    if (logWriter != null) logWriter.println(str);
                }).getOutputs().entrySet()) {
                    List<RootNode> stacked = allocs.get(en.getKey());

                    // Outputs for collections without a sink are dropped.
                    if (stacked != null) {
                        stacked.addAll(en.getValue());
                    }
                }
            }
        }

        for (Map.Entry<CollectionRef, List<RootNode>> en : allocs.entrySet()) {
            CollectionSink sink = sinksByCollection.get(en.getKey());

            for (RootNode i : en.getValue()) {
                sink.write(i, listener);
            }
        }
    }

    @Override
    public void close() {
        for (Map.Entry<CollectionRef, CollectionSink> e : sinksByCollection.entrySet()) {
            e.getValue().close();
        }

        if (logWriter != null) {
            logWriter.println("Reschema finished.");
            logWriter.close();
        }
    }

    @Override
    public void finish(ProgressListener listener) {
        for (Map.Entry<CollectionRef, CollectionSink> e : sinksByCollection.entrySet()) {
            e.getValue().finish(listener);
        }
    }
}
