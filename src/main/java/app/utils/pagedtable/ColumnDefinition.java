/*
 * Describes one table column as a set of properties: header text, image, pixel width or weight,
 * alignment, cell formatter, editor factory, user data and adapters. attachTo hands the definition
 * to the viewer that shows it.
 */
package app.utils.pagedtable;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

public interface ColumnDefinition {
  String getName();

  int getWidth();

  void setWidth(int weight);

  int getWeight();

  void setWeight(int weight);

  String getText();

  void addDecorator(ActivationListener listener);

  void visitCells(Consumer consumer);

  void setText(String name);

  void setFormatter(CellFormatter provider);

  void setAlignment(int direction);

  void setEditorFactory(CellEditorFactory manager);

  CellFormatter getFormatter();

  int getAlignment();

  CellEditorFactory getEditorFactory();

  Object getUserData();

  Object getAdapter(Class type);

  void setUserData(Object value);

  Image getImage();

  void setImage(Image image);

  void attachTo(ViewerHandle viewer);
}
