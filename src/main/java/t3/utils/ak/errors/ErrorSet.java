/*
 * Holds the ERROR-severity diagnostics of a list and answers queries over them; warnings are
 * dropped at construction and no lookup sees them. Payload lookups compare each diagnostic's
 * payload with the argument using equals.
 */
package t3.utils.ak.errors;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ErrorSet implements ErrorView {

    private final List errors;

    // Only diagnostics of ERROR severity are kept.
    ErrorSet(List errors) {
        this.errors = (List) errors.stream().filter(p -> ((Diagnostic) p).getSeverity() == Severity.ERROR).collect(Collectors.toList());
    }

    @Override
    public List copyAll() {
        // Returns a new list so callers cannot change the held errors through it.
        return new ArrayList(errors);
    }

    @Override
    public List ofType(Class clazz) {
        return (List) errors.stream().filter(p -> clazz.isInstance(p)).collect(Collectors.toList());
    }

    @Override
    public List findByPayload(Object payload) {
        // The comparison calls equals on the stored payload, so a null argument matches nothing.
        return (List) errors.stream().filter(p -> ((Diagnostic) p).getPayload().equals(payload)).collect(Collectors.toList());
    }

    @Override
    public boolean isEmpty() {
        return errors.isEmpty();
    }

    @Override
    public boolean hasErrors() {
        return !isEmpty();
    }

    @Override
    public boolean doesNotContain(Object payload) {
        return !errors.stream().map(p -> ((Diagnostic) p).getPayload()).anyMatch(p -> p.equals(payload));
    }

    @Override
    public boolean contains(Object payload) {
        return !doesNotContain(payload);
    }
}
