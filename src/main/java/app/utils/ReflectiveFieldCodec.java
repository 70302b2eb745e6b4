package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public interface ReflectiveFieldCodec {

  /**
   * Write a field from the target object to the stream.
   *
   * @param object the object to read the field from.
   * @param writer the recipient for the output.
   * @param context the marshalling context.
   */
  void writeField(Object object, HierarchicalStreamWriter writer, MarshallingContext context);

  /**
   * Read the field with the given name, if any, from the reader into the target object.
   *
   * @param object the object receiving the field.
   * @param aFieldName the name of the field to locate.
   * @param reader the source of the field's content.
   * @param context the unmarshalling context.
   *
   * @return true if the fieldName matched one found in this codec.
   */

  boolean readField(Object object, String aFieldName, HierarchicalStreamReader reader, UnmarshallingContext context);
}
