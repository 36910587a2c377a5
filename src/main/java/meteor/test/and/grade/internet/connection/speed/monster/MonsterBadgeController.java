/*
 * Singleton that overlays a draggable monster badge (image plus a small count bubble) on a parent
 * ViewGroup, along with a delete target and a bottom gradient that appear while dragging. attach
 * measures the parent once, derives every size and six snap slots from its width and height, then
 * buildViews creates and adds the views. onTouch separates a short tap, which hides the count and
 * fires completionCallback, from a drag. Releasing a drag over the delete icon disables the
 * monster in Preferences; any other release snaps the badge to the nearest slot and saves it.
 * Preferences holds the enabled flag and the slot, and the public methods return early until the
 * views exist.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.animation.ViewMoveAnimator;
import meteor.test.and.grade.internet.connection.speed.animation.ViewResizeAnimator;
import meteor.test.and.grade.internet.connection.speed.callbacks.ActionCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.CompletionCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.MonsterDismissedCallback;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ViewUtils;

public final class MonsterBadgeController implements View.OnTouchListener
{
   /**
    * Created lazily by the first getInstance call and then shared by every caller.
    */
   private static MonsterBadgeController instance;

   public static MonsterBadgeController getInstance()
   {
      if (instance == null)
         instance = new MonsterBadgeController();

      return instance;
   }

   private MonsterBadgeController()
   {

   }

   ViewGroup parentView;
   /**
    * Kept across attach calls: once nonzero, later attaches skip measuring and reuse these sizes,
    * even for a different parent.
    */
   int parentHeight = 0;
   private int parentWidth = 0;
   private int badgeSize = 0;
   private int countSize = 0;
   private int countTextSize = 0;
   private int deleteSize = 0;
   /**
    * Six snap slots: indices 0 to 2 run down the left edge and 3 to 5 down the right, so index >=
    * length / 2 means right side.
    */
   private PointF[] positions;
   private Vibrator vibrator;
   ViewGroup badgeLayout;
   ImageView monsterImage;
   TextView countView;
   private ViewMoveAnimator tipAnimator;
   ImageView deleteIcon;
   /**
    * Per-gesture flags reset on ACTION_DOWN. canEnterDelete stays false while the delete icon
    * shrinks back, so the hover zone cannot be re-entered mid-animation.
    */
   private boolean deleteHovered = false;
   private boolean badgeNotShrunk = true;
   private boolean canEnterDelete = true;
   private boolean outsideDeleteZone = true;
   View bottomGradient;
   /**
    * Fired when buildViews finishes, or at once from setListener if the views already exist; a new
    * parent clears it.
    */
   private DismissCallback dismissCallback;
   /**
    * Index into positions of the current slot, mirrored in Preferences.
    */
   private int position = 0;
   ViewResizeAnimator resizeAnimator;
   ViewMoveAnimator moveAnimator;
   Interpolator overshoot = new OvershootInterpolator(2);
   public CompletionCallback completionCallback;
   /**
    * While true, onTouch ignores events and showCount does nothing; attach and restoreBadge clear
    * it.
    */
   boolean locked = false;
   float badgeY = 0; // y of the icon and the count inside the badge while it sits on a dialog
   /**
    * Raw screen coordinates and time of the last press, used for the 100 px and 1000 ms tap/drag
    * thresholds.
    */
   private float downX = 0;
   private float downY = 0;
   private float rawX = 0;
   private float rawY = 0;
   private long downTime = 0;
   private long pressDuration = 0;
   private boolean dragging = false;
   public boolean ready = false;

   public final void attach(ViewGroup parentView)
   {
      if (parentView == null)
         return;

      Context context = Application.getAppContext();

      if (context == null)
         return;

      // Re-attaching to the same parent keeps the existing views and only tidies up. If a drag was
      // left in progress and no MonsterDialog is showing, the badge returns to its slot and the
      // delete icon and gradient drop back below the parent. The drawable is then refreshed in
      // case it has changed.
      if (this.parentView == parentView)
      {
         if (!Preferences.getInstance().isMonsterEnabled())
            return;

         if (dragging && !MonsterDialog.getInstance().isShowing())
         {
            restoreBadge();

            if (moveAnimator != null && deleteIcon != null && bottomGradient != null)
            {
               moveAnimator.animatePosition(bottomGradient, 0, parentHeight, 0, 130);
               // The delete icon first shrinks back to deleteSize, and only the callback slides it
               // off the bottom edge.
               resizeAnimator.animateSize(deleteIcon, deleteSize, 130, new ActionCallback()
               {
                  public void run ()
                  {
                     moveAnimator.animatePosition(deleteIcon, deleteIcon.getX(), parentHeight, 0, 130);
                  }
               });
            }
         }

         if (monsterImage != null)
            monsterImage.setImageResource(DimensionUtils.getMonsterDrawable());

         return;
      }

      // A new parent resets the gesture state and removes the old views from the previous parent
      // before anything is rebuilt.
      locked = false;
      dragging = false;

      if (this.parentView != null && badgeLayout != null && badgeLayout.getParent() != null)
      {
         this.parentView.removeView(badgeLayout);
         this.parentView.removeView(deleteIcon);
         this.parentView.removeView(bottomGradient);
      }

      this.parentView = null;
      badgeLayout = null;
      // Clearing the listener means a callback registered for the old parent is not fired;
      // setListener must be called again after this attach.
      dismissCallback = null;
      ready = false;
      this.parentView = parentView;

      vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

      resizeAnimator = new ViewResizeAnimator(context);
      moveAnimator = new ViewMoveAnimator(context);

      // Sizes are only known after layout, so the first attach waits for a global layout pass. If
      // a measurement came back 0 by 0, the next attach measures again.
      if (parentHeight == 0 && parentWidth == 0)
      {
         this.parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
         {
            @Override
            public void onGlobalLayout()
            {
               // Removing itself first makes the measurement and buildViews run once per listener.
               MonsterBadgeController.this.parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               parentWidth = MonsterBadgeController.this.parentView.getMeasuredWidth();
               parentHeight = MonsterBadgeController.this.parentView.getMeasuredHeight();

               // Badge is a fifth of the parent width, capped at 80 dp. Example: width 1080 at
               // density 3 gives 216 (cap 240), deleteSize (int)(216 / 1.75) = 123, countSize 54,
               // countTextSize 13.
               badgeSize = parentWidth / 5;

               int badgeMax = DimensionUtils.dpToPx(MonsterBadgeController.this.parentView.getContext(), 80);

               if (badgeSize > badgeMax)
                  badgeSize = badgeMax;

               deleteSize = (int) (badgeSize / 1.75);

               countSize = badgeSize / 4;
               countTextSize = countSize / 4;
               // three slots along the left edge, three along the right edge
               positions = new PointF[6];
               // Left slots sit at x = -badgeSize/4, so a quarter of the badge hangs off the edge;
               // right slots hang a quarter off the right edge. The y values use integer division:
               // height 1920 gives 480, 960 and 1440.
               positions[0] = new PointF(-badgeSize * 0.25f, parentHeight / 4);
               positions[1] = new PointF(-badgeSize * 0.25f, parentHeight / 4 * 2);
               positions[2] = new PointF(-badgeSize * 0.25f, parentHeight / 4 * 3);
               positions[3] = new PointF(parentWidth - badgeSize * 0.75f, parentHeight / 4);
               positions[4] = new PointF(parentWidth - badgeSize * 0.75f, parentHeight / 4 * 2);
               positions[5] = new PointF(parentWidth - badgeSize * 0.75f, parentHeight / 4 * 3);

               buildViews(context);
            }
         });
      }
      else
         buildViews(context);
   }

   private void buildViews(Context context)
   {
      // An out-of-range stored slot is reset to 0 and written back, so positions[position] below
      // cannot go out of bounds.
      position = Preferences.getInstance().getMonsterPosition();

      if (position < 0 || position > positions.length - 1)
      {
         position = 0;

         Preferences.getInstance().setMonsterPosition(position);
      }

      badgeLayout = new RelativeLayout(context);
      badgeLayout.setX(positions[position].x);
      badgeLayout.setY(positions[position].y);

      monsterImage = new ImageButton(context);
      monsterImage.setBackgroundColor(Color.TRANSPARENT);

      monsterImage.setImageResource(DimensionUtils.getMonsterDrawable());

      monsterImage.setScaleType(ImageView.ScaleType.FIT_XY);
      badgeLayout.addView(monsterImage);

      // addView has already given the child default layout params, which is why this runs after
      // addView and the params are non-null.
      ViewGroup.LayoutParams params = monsterImage.getLayoutParams();
      params.width = badgeSize;
      params.height = badgeSize;
      monsterImage.setLayoutParams(params);
      ViewUtils.setMargins(monsterImage, 0, 0, 0, 0);
      monsterImage.setX(0);
      monsterImage.setY(0);

      countView = new TextView(context);
      countView.setVisibility(View.INVISIBLE);
      countView.setText("1");
      countView.setGravity(Gravity.CENTER);

      countView.setBackgroundResource(R.drawable.circle_badge_monster);
      badgeLayout.addView(countView);

      params = countView.getLayoutParams();
      params.width = countSize;
      params.height = countSize;
      countView.setLayoutParams(params);
      countView.setTextSize(countTextSize);
      countView.setTextColor(Color.WHITE);
      ViewUtils.setMargins(countView, 0, 0, 0, 0);

      // On right-side slots the count bubble goes to the badge's left corner, otherwise to its
      // right corner, facing the screen interior. With badge 216 and count 54, that is x = 0 or x
      // = 162, and y = 162.
      if (position > positions.length / 2 - 1)
         countView.setX(0);
      else
         countView.setX(badgeSize - countSize);

      countView.setY(badgeSize - countSize);

      // The gradient covers the whole parent but is parked at y = parentHeight, just below view.
      // Adding it before the badge and the delete icon after keeps it drawn under both.
      bottomGradient = new View(context);
      bottomGradient.setBackgroundResource(R.drawable.beautiful_bottom_transparent_gradient_background);
      parentView.addView(bottomGradient);

      params = bottomGradient.getLayoutParams();
      params.width = parentWidth;
      params.height = parentHeight;
      bottomGradient.setLayoutParams(params);
      bottomGradient.setX(0);
      bottomGradient.setY(parentHeight);

      parentView.addView(badgeLayout);

      deleteIcon = new ImageView(context);
      deleteIcon.setImageResource(R.drawable.delete);
      parentView.addView(deleteIcon);

      params = deleteIcon.getLayoutParams();
      params.width = deleteSize;
      params.height = deleteSize;
      deleteIcon.setLayoutParams(params);
      // Centered horizontally: 1080 / 2 - 123 / 2 = 479, and parked below the bottom edge until a
      // drag starts.
      deleteIcon.setX(parentWidth / 2 - deleteSize / 2);
      deleteIcon.setY(parentHeight);

      setTouchEnabled(true);

      // When the monster is disabled, the views are still built but left GONE, so showBadge can
      // reveal them later.
      if (!Preferences.getInstance().isMonsterEnabled())
         badgeLayout.setVisibility(View.GONE);
      else
         badgeLayout.setVisibility(View.VISIBLE);

      ready = true;

      if (dismissCallback != null)
         dismissCallback.onDismiss();
   }

   private void setTouchEnabled(boolean value)
   {
      // Nothing happens before buildViews; when badgeLayout exists, monsterImage and countView
      // were created with it.
      if (badgeLayout == null)
         return;

      // The same listener goes on the badge and both children, so a press on any of them reaches
      // onTouch; false detaches it.
      badgeLayout.setClickable(value);
      badgeLayout.setOnTouchListener(value ? this : null);
      monsterImage.setOnTouchListener(value ? this : null);
      countView.setOnTouchListener(value ? this : null);
   }

   public final void setListener(DismissCallback callback)
   {
      dismissCallback = callback;

      // Lets a caller register after the views are built and still get the ready notification.
      if (ready && dismissCallback != null)
         dismissCallback.onDismiss();
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event)
   {
      // Returning false while locked leaves the event unconsumed by this listener.
      if (locked)
         return false;

      switch (event.getAction())
      {
         case MotionEvent.ACTION_DOWN:
         {
            deleteHovered = false;
            badgeNotShrunk = true;
            canEnterDelete = true;
            outsideDeleteZone = true;
            dragging = false;
            // DOWN falls through to return false, and the view's own handling takes the press;
            // badgeLayout is clickable, which keeps the later events of the gesture coming here.
            downTime = System.currentTimeMillis();
            pressDuration = 0;

            downX = event.getRawX();
            downY = event.getRawY();

            break;
         }
         case MotionEvent.ACTION_MOVE:
         {
            rawX = event.getRawX();
            rawY = event.getRawY();

            // A drag starts once the press lasts over 1000 ms or the finger moves 100 px or more
            // on either axis. Example: down at (500, 800), move to (560, 905) gives dy = 105, so a
            // drag begins.
            if (dragging || System.currentTimeMillis() - downTime > 1000 || Math.abs(rawX - downX) >= 100 || Math.abs(rawY - downY) >= 100)
            {
               // First drag frame: the badge shrinks to badgeSize / 1.2 (216 to 180) and the count
               // to a fifth of its size, with a 100 ms vibration. The delete icon restarts at the
               // bottom edge and slides up to parentHeight - 2 * deleteSize (1920 - 246 = 1674).
               if (!dragging)
               {
                  resizeAnimator.animateSize(badgeLayout, badgeSize / 1.2f, 100, null);
                  resizeAnimator.animateSize(countView, countSize / 5f, 100, null);

                  vibrator.vibrate(100);

                  dragging = true;
                  deleteIcon.setY(parentHeight);
                  moveAnimator.animatePosition(deleteIcon, parentWidth / 2 - deleteSize / 2, (parentHeight - deleteSize * 2), 0, 130);
                  bottomGradient.setY(parentHeight);
               }

               // The hit zone is the icon's width widened by half a badge on each side (479..602
               // becomes 371..710), at or below the icon's top, and only while re-entry is
               // allowed.
               if (rawX > deleteIcon.getX() - badgeSize / 2 && rawX < deleteIcon.getX() + deleteIcon.getWidth() + badgeSize / 2 && rawY > deleteIcon.getY() && canEnterDelete)
               {
                  outsideDeleteZone = false;

                  // First entry vibrates once and grows the icon to badge size. The callback then
                  // places the shrunk badge over the icon, offset by (216 - 180) / 2 = 18 px.
                  if (!deleteHovered)
                  {
                     vibrator.vibrate(50);

                     deleteHovered = true;
                     badgeNotShrunk = false;

                     resizeAnimator.animateSize(deleteIcon, badgeSize, 130, new ActionCallback()
                     {
                        @Override
                        public void run()
                        {
                           badgeLayout.setX(deleteIcon.getX() + (badgeSize - badgeSize / 1.2f) / 2);
                           badgeLayout.setY(deleteIcon.getY() + (badgeSize - badgeSize / 1.2f) / 2);
                           badgeNotShrunk = true;
                        }
                     });
                  }
               }
               else
               {
                  badgeNotShrunk = true;

                  // The badge follows the finger, centered by half the full badge size. The delete
                  // icon trails at half the finger's x: (540 - 123) / 2 = 208 plus rawX / 2. Its y
                  // drifts down by rawY / 25. The gradient rises as the finger goes lower, clamped
                  // to 0 past the bottom.
                  badgeLayout.setX(rawX - badgeSize / 2);
                  badgeLayout.setY(rawY - badgeSize / 2);
                  deleteIcon.setX((((parentWidth / 2 - deleteSize) / 2) + rawX / 2));
                  deleteIcon.setY(parentHeight - deleteSize * 2 + rawY / 25);
                  bottomGradient.setY(rawY > parentHeight ? 0 : (parentHeight - rawY));

                  deleteHovered = false;

                  // On leaving the zone, the icon shrinks back, and entering again is blocked
                  // until that animation's callback re-enables it.
                  if (!outsideDeleteZone)
                  {
                     outsideDeleteZone = true;

                     canEnterDelete = false;

                     resizeAnimator.animateSize(deleteIcon, deleteSize, 130, new ActionCallback()
                     {
                        @Override
                        public void run()
                        {
                           canEnterDelete = true;
                        }
                     });
                  }
               }

               // Drag moves are consumed here; moves below the threshold reach break and return
               // false.
               return true;
            }

            break;
         }
         case MotionEvent.ACTION_UP:
         {
            rawX = event.getRawX();
            rawY = event.getRawY();

            pressDuration = System.currentTimeMillis() - downTime;

            // A tap releases inside the badge's full-size square, has moved under 100 px on both
            // axes and lasted under 1000 ms. It hides the count, notifies completionCallback and
            // skips the snap logic.
            if (rawX >= badgeLayout.getX() && rawX <= badgeLayout.getX() + badgeSize
                    && rawY >= badgeLayout.getY() && rawY <= badgeLayout.getY() + badgeSize
                    && Math.abs(rawX - downX) < 100 && Math.abs(rawY - downY) < 100 && pressDuration < 1000)
            {
               hideCount();

               if (completionCallback != null)
                  completionCallback.onComplete();

               downTime = 0;
               pressDuration = 0;

               break;
            }

            // Every other release sends the delete icon and the gradient back below the parent.
            moveAnimator.animatePosition(deleteIcon, deleteIcon.getX(), parentHeight, 0, 130);
            moveAnimator.animatePosition(bottomGradient, 0, parentHeight, 0, 130);

            if (deleteHovered)
            {
               // Dropping on delete turns the monster off in Preferences before the badge falls
               // out of view. The parent's context is then told, if it implements
               // MonsterDismissedCallback.
               Preferences.getInstance().setMonsterEnabled(false);

               moveAnimator.animatePosition(badgeLayout, deleteIcon.getX(), parentHeight, 130, new ActionCallback()
               {
                  @Override
                  public void run()
                  {
                     if (parentView.getContext() instanceof MonsterDismissedCallback)
                        ((MonsterDismissedCallback) parentView.getContext()).onMonsterDismissed();
                  }
               });
            }
            else
            {
               // A normal release restores both sizes, then snaps the badge in the resize callback
               // so the distance uses its final position.
               resizeAnimator.animateSize(countView, countSize);
               resizeAnimator.animateSize(badgeLayout, (float) badgeSize, 100, new ActionCallback()
               {
                  @Override
                  public void run()
                  {
                     // snap the badge to the nearest slot
                     float minDist = parentHeight * parentWidth;
                     int pos = 0;

                     for(int i = 0; i < positions.length; i++)
                     {
                        float dist = (float) Math.sqrt(
                                ((positions[i].x - badgeLayout.getX()) * (positions[i].x - badgeLayout.getX()) +
                                        (positions[i].y - badgeLayout.getY()) * (positions[i].y - badgeLayout.getY()))
                        );

                        if (dist < minDist)
                        {
                           minDist = dist;
                           pos = i;
                        }
                     }

                     // The count bubble moves to the corner that faces inward, matching the rule
                     // buildViews applies on creation.
                     if (pos >= (positions.length / 2))
                     {
                        if (countView.getX() != 0)
                           moveAnimator.animatePosition(countView, 0, countView.getY(), 0, 300);
                     }
                     else
                     {
                        if (countView.getX() == 0)
                           moveAnimator.animatePosition(countView, badgeSize - countSize, countView.getY(), 0, 300);
                     }

                     position = pos;

                     // The saved slot is what buildViews and showBadge read back later.
                     Preferences.getInstance().setMonsterPosition(position);

                     moveAnimator.animatePosition(badgeLayout, positions[pos].x, positions[pos].y, 0, 300, null, overshoot);

                     // Dragging is cleared only after the snap animation has started, not when it
                     // ends.
                     dragging = false;
                  }
               });
            }

            downTime = 0;
            pressDuration = 0;

            break;
         }
      }

      return false;
   }

   public final void showCount()
   {
      if (badgeLayout == null)
         return;

      if (monsterImage == null)
         return;

      if (countView == null)
         return;

      if (locked)
         return;

      if (dragging)
         return;

      if (countView.getVisibility() != View.VISIBLE)
         countView.setVisibility(View.VISIBLE);

      // Touch is off during the hop so a tap cannot interrupt it; the second animation's callback
      // turns it back on.
      setTouchEnabled(false);

      countView.setText("1");

      if (tipAnimator != null)
      {
         // A hop still running is cancelled with its callback dropped. The badge resets to its
         // slot, so repeated calls do not stack the hop offsets.
         if (tipAnimator.animator != null && tipAnimator.animator.isRunning())
         {
            tipAnimator.animator.cancel();
            tipAnimator.callback = null;
         }

         if (badgeLayout != null)
         {
            badgeLayout.setX(positions[position].x);
            badgeLayout.setY(positions[position].y);
         }
      }

      tipAnimator = new ViewMoveAnimator(parentView.getContext());

      // The badge rises by a quarter of its laid-out height (216 gives 54 px), then the callback
      // drops it back by the same amount.
      tipAnimator.animatePosition(badgeLayout, badgeLayout.getX(), badgeLayout.getY() - badgeLayout.getHeight() / 4, 150, new ActionCallback()
      {
         @Override
         public void run()
         {
            // The null check stops the callback from running after the views are gone.
            if (badgeLayout == null)
               return;

            tipAnimator.animatePosition(badgeLayout, badgeLayout.getX(), badgeLayout.getY() + badgeLayout.getHeight() / 4, 0, 150, new ActionCallback()
            {
               @Override
               public void run()
               {
                  setTouchEnabled(true);
               }
            }, null);
         }
      });
   }

   public final boolean isCountVisible()
   {
      // Reports false before the views are built.
      if (countView == null)
         return false;

      return countView.getVisibility() == View.VISIBLE;
   }

   public final void hideCount()
   {
      if (monsterImage == null)
         return;

      if (countView == null)
         return;

      if (countView.getVisibility() == View.VISIBLE)
      {
         // INVISIBLE keeps the bubble's space in the layout, and showCount flips it back to
         // VISIBLE.
         countView.setVisibility(View.INVISIBLE);
      }
   }

   public final void restoreBadge()
   {
      // Only acts when locked or dragging. It unlocks, retracts the delete icon and gradient, and
      // regrows the badge before sending it back to its saved slot with overshoot.
      if (locked || dragging)
      {
         locked = false;
         moveAnimator.animatePosition(deleteIcon, deleteIcon.getX(), parentHeight, 0, 100);
         moveAnimator.animatePosition(bottomGradient, 0, parentHeight, 0, 100);

         dragging = false;

         resizeAnimator.animateSize(badgeLayout, (float) badgeSize, 100, new ActionCallback()
         {
            @Override
            public void run()
            {
               moveAnimator.animatePosition(badgeLayout, positions[position].x, positions[position].y, 0, 300, null, overshoot);
            }
         });

      }
   }

   public final void dismiss()
   {
      // The order matters: hideBadge returns early when the monster is disabled, so it must run
      // before the flag is cleared.
      hideBadge();

      Preferences.getInstance().setMonsterEnabled(false);
   }

   public final void hideBadge()
   {
      if (!Preferences.getInstance().isMonsterEnabled())
         return;

      if (badgeLayout == null)
         return;

      // The badge leaves toward its nearer side at twice the parent width (x > 540 goes to 2160,
      // otherwise to -2160) at its slot's y. The callback then makes it GONE.
      moveAnimator.animatePosition(badgeLayout, (badgeLayout.getX() > parentWidth / 2 ? parentWidth : -parentWidth) * 2, positions[position].y, 0, 0, new ActionCallback()
      {
         @Override
         public void run()
         {
            if (badgeLayout == null)
               return;

            badgeLayout.setVisibility(View.GONE);
         }
      }, null);
   }

   public final void showBadge()
   {
      if (!Preferences.getInstance().isMonsterEnabled())
         return;

      if (badgeLayout == null)
         return;

      badgeLayout.setVisibility(View.VISIBLE);

      // The slot is re-read and range-checked as in buildViews, since Preferences may have changed
      // while the badge was hidden.
      position = Preferences.getInstance().getMonsterPosition();

      if (position < 0 || position > positions.length - 1)
      {
         position = 0;

         Preferences.getInstance().setMonsterPosition(position);
      }

      // The badge regrows to full size first, and the callback then places it on the slot. The
      // delete icon also returns to deleteSize.
      resizeAnimator.animateSize(badgeLayout, badgeSize, 100, new ActionCallback()
      {
         public void run()
         {
            moveAnimator.animatePosition(badgeLayout, positions[position].x, positions[position].y, 0, 0, null, null);
         }
      });

      resizeAnimator.animateSize(deleteIcon, deleteSize);
   }
}
