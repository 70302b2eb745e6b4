/*
 * A titled message result; line breaks in the title become spaces so it fits one line, while the
 * text stays untouched.
 */
package t3.utils.plan.ui;

public class ExplainMessage extends ExplainOutput {
   private String title;
   private String text;

   public ExplainMessage(String title, String text) {
      this.title = title.replace('\n', ' ');
      this.text = text;
   }

   public String getTitle() {
      return this.title;
   }

   public String getText() {
      return this.text;
   }
}
