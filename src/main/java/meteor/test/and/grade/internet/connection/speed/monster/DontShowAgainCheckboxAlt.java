/*
 * Inflates the monster extension checkbox layout from the application context and keeps the
 * parentless root in view for a caller to place.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public final class DontShowAgainCheckboxAlt
{
   public View view;

   public DontShowAgainCheckboxAlt()
   {
      view = ((LayoutInflater) Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.monster_extension_dont_show_again_checkbox, null);
   }
}
