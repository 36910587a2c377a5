/*
 * Deferred action that, when run, animates the controller's badge layout to the stored point. It
 * uses the controller's overshoot interpolator, so the badge swings past the point and settles
 * back onto it.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.graphics.PointF;

import meteor.test.and.grade.internet.connection.speed.callbacks.ActionCallback;

final class BadgeMoveAction implements ActionCallback
{
   final MonsterBadgeController controller;
   final PointF point;


   BadgeMoveAction(MonsterBadgeController controller, PointF point)
   {
      this.controller = controller;
      this.point = point;
   }

   @Override
   public void run()
   {
      controller.moveAnimator.animatePosition(controller.badgeLayout, point.x, point.y, 0, 300, null, controller.overshoot);
   }
}
