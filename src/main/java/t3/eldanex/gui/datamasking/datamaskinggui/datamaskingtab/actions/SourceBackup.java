/*
 * Holds a source collection reference together with a masking config, as two package-visible
 * fields.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;

class SourceBackup {
    CollectionRef source;
    MaskingConfig config;
}
