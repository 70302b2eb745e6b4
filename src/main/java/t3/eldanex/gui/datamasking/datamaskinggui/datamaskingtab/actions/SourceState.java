/*
 * Pairs a source collection reference with a masking config; ChangeSourceCommand keeps one before
 * and one after each source change.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;

class SourceState {
    CollectionRef source;
    MaskingConfig config;
}
