/*
 * Inflates the monster legend dialog layout from the application context and tints its two
 * circular legend labels with the theme's legend color before handing the root out through view.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;

public final class LegendDialog
{
   public View view;

   public LegendDialog()
   {
      view = ((LayoutInflater) Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.monster_extension_dialog_legend, null);


         ((CircularTextView) view.findViewById(R.id.awesomeLegend)).setTextColor(ThemeColors.INSTANCE.legendColor);
         ((CircularTextView) view.findViewById(R.id.awesomeLegendReduced)).setTextColor(ThemeColors.INSTANCE.legendColor);

   }
}
