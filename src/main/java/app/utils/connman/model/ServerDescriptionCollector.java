/*
 * Stream collector that turns host strings into server descriptions and drops every string that
 * fails to parse.
 */
package app.utils.connman.model;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

public final class ServerDescriptionCollector implements Collector<String, List<ServerDescription>, List<ServerDescription>> {

  ServerDescriptionCollector() {
  }

  @Override
  public Supplier<List<ServerDescription>> supplier() {
    return ArrayList::new;
  }

  @Override
  public BiConsumer<List<ServerDescription>, String> accumulator() {
    // Each string goes through the parsing constructor, so a string with no port gets 27017; a
    // string that throws, such as an empty one, is logged at debug level and left out.
    return (acc, item) -> {
      try {
        acc.add(new ServerDescription(item));
      } catch (Exception e) {
        Logger.debug(e);
      }
    };
  }

  @Override
  public BinaryOperator<List<ServerDescription>> combiner() {
    // Partial lists from a parallel stream are merged into a new list, left entries first.
    return (left, right) -> Stream.concat(left.stream(), right.stream()).collect(Collectors.toList());
  }

  @Override
  public Function<List<ServerDescription>, List<ServerDescription>> finisher() {
    return acc -> acc;
  }

  @Override
  public Set<Characteristics> characteristics() {
    // No characteristics are declared, so streams treat this collector as ordered and not
    // concurrent, and they still call the identity finisher.
    return EnumSet.noneOf(Characteristics.class);
  }
}
// vim:ts=2:sw=2:et
