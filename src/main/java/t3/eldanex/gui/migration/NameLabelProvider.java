/*
 * Name column text for export units. The job's alternate-names setting chooses between the
 * alternate and the primary name, and a null name shows as empty text. The color comes from the
 * base class, which dims unchecked units.
 */
package t3.eldanex.gui.migration;

import app.utils.sqlexport.ExportUnit;

class NameLabelProvider extends ColoredLabelProvider
{
   final MigrationToSqlTab2 session;

   NameLabelProvider(ExportTab dataPanel, MigrationToSqlTab2 session)
   {
      super(dataPanel);
      this.session = session;
   }

   @Override
   public String getText(Object element)
   {
      ExportUnit item = (ExportUnit)element;

      if (owner.state.job.usesAlternateNames())
         return com.google.common.base.Strings.nullToEmpty(item.getAlternateName());
      else
         return com.google.common.base.Strings.nullToEmpty(item.getPrimaryName());
   }
}
