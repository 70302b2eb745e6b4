/*
 * Holds one queued walk step: a nested document or a list, plus the tree node that records its
 * values.
 */
package t3.analysis;

import java.util.List;

import t3.f.analysis.TypedFieldNode;

class AnalysisQueueItem {
    final public org.bson.Document document;

    /**
     * AnalysisTask sets either this or document, never both; its loop checks list first.
     */
    final public List list;
    final public TypedFieldNode node;
    final AnalysisTask outer;

    AnalysisQueueItem(AnalysisTask outer, org.bson.Document document, List list, TypedFieldNode node) {
        this.outer = outer;
        this.document = document;
        this.list = list;
        this.node = node;
    }

}
