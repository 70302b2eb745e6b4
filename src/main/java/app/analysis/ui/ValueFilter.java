package app.analysis.ui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

public class ValueFilter {
   private double minValue;
   private double maxValue;
   private Object checkValue;

   private ValueFilter() {
      // By default the range spans all finite doubles.
      this.minValue = -Double.MAX_VALUE;
      this.maxValue = Double.MAX_VALUE;
   }

   public static ValueFilter between(double minValue, double maxValue) {
      ValueFilter f = new ValueFilter();
      f.minValue = minValue;
      f.maxValue = maxValue;
      return f;
   }

   public static ValueFilter equalTo(Object value) {
      // fails early if the value cannot be encoded as JSON
      Document d = new Document("checkValue", value);
      d.toJson();
      ValueFilter f = new ValueFilter();
      f.checkValue = value;
      return f;
   }

   public Document toDocument(String fieldName) {
      // A null value counts as unset, so equalTo(null) produces the range form with the default
      // bounds.
      if (this.checkValue != null) {
         return new Document(fieldName, this.checkValue);
      } else {
         List clauses = new ArrayList();
         // For example, between(1, 5) on "age" gives {$and: [{age: {$gte: 1}}, {age: {$lt: 5}}]},
         // which excludes 5 itself.
         clauses.add(new Document(fieldName, new Document("$gte", this.minValue)));
         clauses.add(new Document(fieldName, new Document("$lt", this.maxValue)));
         return new Document("$and", clauses);
      }
   }
}
