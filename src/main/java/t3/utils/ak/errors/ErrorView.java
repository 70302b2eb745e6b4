/*
 * Query contract over a set of diagnostics: copies, filtering by class or payload, and emptiness
 * checks.
 */
package t3.utils.ak.errors;

import java.util.List;

public interface ErrorView {

    List copyAll();

    List ofType(Class clazz);

    List findByPayload(Object payload);

    boolean isEmpty();

    boolean hasErrors();

    boolean doesNotContain(Object payload);

    boolean contains(Object payload);

}
