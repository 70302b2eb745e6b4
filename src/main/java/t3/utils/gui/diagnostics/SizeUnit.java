/*
 * Size units MB and GB with their display text. fromString maps exact, case-sensitive text back to
 * a unit, so "GB" gives GB while "gb" or null gives an empty Optional.
 */
package t3.utils.gui.diagnostics;

import java.util.Optional;

public enum SizeUnit {
    MB("MB"),
    GB("GB");

    final String value;

    SizeUnit(String value) {
        this.value = value;
    }

    public static Optional<SizeUnit> fromString(String text) {
        for (SizeUnit unit : SizeUnit.values()) {
            if (unit.value.equals(text)) {
                return Optional.of(unit);
            }
        }
        return Optional.empty();
    }


    public String getValue() {
        return value;
    }
}
