package app.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * The XStream of the program's stores: state saved by another version of the program may hold
 * elements this version doesn't know, and those are skipped instead of failing the whole load.
 */
class CustomXStream extends XStream {

  /**
   * @param reflectionProvider null for XStream's default
   * @param mapper null for XStream's default
   */
  CustomXStream(ReflectionProvider reflectionProvider, Mapper mapper, HierarchicalStreamDriver driver) {
    super(reflectionProvider, mapper, driver);
    ignoreUnknownElements();
  }
}
