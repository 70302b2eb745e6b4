/*
 * Keeps the commands whose description, or any category label on their root-to-leaf path, contains
 * the filter text, ignoring case.
 */
package t3.utils.fields;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ShortcutFilter {
    public static List<CommandId> filter(List<CommandId> list, String filter) {
        return list.stream().filter(binding -> matchesFilter(binding, filter)).collect(Collectors.toList());
    }

    private static boolean matchesFilter(CommandId binding, String filter) {
        List<String> entries = new ArrayList<>();
        entries.add(binding.getDescription());
        entries.addAll(binding.getCategory().getPath().stream().map(ShortcutCategory::getDisplayString).collect(Collectors.toList()));
        // Because the path labels are included, "file" keeps every command under File or Load. An
        // empty filter keeps every command, while a null filter keeps none.
        return entries.stream().anyMatch(s -> StringUtils.containsIgnoreCase(s, filter));
    }
}
