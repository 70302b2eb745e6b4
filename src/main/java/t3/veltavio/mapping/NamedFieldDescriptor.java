/*
 * Field descriptor that also gives a path, alongside the name and type it inherits.
 */
package t3.veltavio.mapping;

public interface NamedFieldDescriptor extends FieldDescriptor {
    String getPath();
}
