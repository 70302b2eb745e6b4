package app.utils;

import com.thoughtworks.xstream.core.MapBackedDataHolder;

/**
 * The data that the converters of the program's stores share while one document is read
 * ({@link XStreamSerializer#getConverterContext()}).
 */
public class ConverterContext extends MapBackedDataHolder {
}
