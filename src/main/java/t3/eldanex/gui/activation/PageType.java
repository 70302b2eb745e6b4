/*
 * Names the activation stages shown as bullets; their texts also serve as wizard page names.
 * fromString maps a page name back by exact, case-sensitive match and returns null for an unknown
 * or null name.
 */
package t3.eldanex.gui.activation;

import java.util.Arrays;
import java.util.Objects;

public enum PageType {
    Eula("EULA"),
    ProductActivation("Product activation"),
    LoginPage("Login / Registration"),
    Finish("Finish");

    private final String text;
    PageType(String text) { this.text = text; }
    public String getText() { return text; }

    public static PageType fromString(String pageText) {
        return Arrays.stream(PageType.values())
                .filter(p -> Objects.equals(p.text, pageText))
                .findFirst()
                .orElse(null);
    }
}
