package t3.eldanex.gui.migration;

import java.util.function.Consumer;

import convert.veltavio.SqlFormat;

/**
 * Another SQL database was chosen in the SQL types dialog: its types are shown.
 */
class SqlFormatChoiceListener implements Consumer<SqlFormat>
{
   final SqlTypesDialog owner;

   SqlFormatChoiceListener(SqlTypesDialog owner)
   {
      this.owner = owner;
   }

   @Override
   public void accept(SqlFormat format)
   {
      owner.initializeValues();
      owner.updateButtons();
   }
}
