/*
 * The stage group type SnapshotPainter expects from the controller; it adds nothing to StageGroup.
 */
package t3.utils.graphics;

import t3.utils.plan.ui.StageGroup;

public class TextBlock extends StageGroup {

}
