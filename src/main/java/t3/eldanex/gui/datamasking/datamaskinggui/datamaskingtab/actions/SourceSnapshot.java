/*
 * Bundles a source collection reference and a masking config in two package-visible fields, with
 * no behaviour.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;

class SourceSnapshot {
    CollectionRef source;
    MaskingConfig config;
}
