package t3.eldanex.gui.migration2;

import java.util.Set;

/**
 * What a field name editor checks a name against: the name it starts with, and the names the
 * object already has.
 */
class StyledMessageText {

  final String initialName;
  final Set<String> existingNames;

  StyledMessageText(String initialName, Set<String> existingNames) {
    this.initialName = initialName;
    this.existingNames = existingNames;
  }
}
