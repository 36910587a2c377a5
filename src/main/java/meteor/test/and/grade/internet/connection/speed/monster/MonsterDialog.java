/*
 * Shows one shared speech-bubble dialog on the badge host's parent view, either centred over a
 * flat tint, anchored to a view with a pointer triangle and a spotlight overlay, or with extra
 * views under the message. Every show path sets title and message and then calls layoutAndShow,
 * which re-adds overlay, dialog and badge layout, waits for one layout pass to position them, and
 * animates the host's badge onto the dialog's monster image. dismiss reverses this: it clears the
 * text, hides the buttons, detaches everything and hands the badge back to the host. The state
 * field stops a second dismiss from running again.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.animation.ViewMoveAnimator;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ViewUtils;

public final class MonsterDialog  {

    /**
     * Lazily created; getInstance replaces it when it was built before the host could supply
     * views.
     */
    private static MonsterDialog instance;

    public String title = "";
    public String message = "";


    /**
     * Starts dismissed, so a dismiss before any show returns early.
     */
    private int state = STATE_DISMISSED;

    private static final int STATE_SHOWN = 0;
    private static final int STATE_DISMISSED = 4;

    private ViewMoveAnimator bubbleAnimator;

    private RelativeLayout overlay;

    public RelativeLayout dialogView;

    public TextView titleView;
    public TextView messageView;
    /**
     * Text that MessageFadeInListener copies into messageView when its fade-out ends.
     */
    public String pendingMessage;
    public Button primaryButton;
    private Button secondaryButton;
    private ImageView monsterImage;

    /**
     * Set by showAnchored and cleared by dismiss; while it is set, layoutAndShow uses the anchored
     * layout.
     */
    public View anchorView;

    public View bottomTriangle;

    /**
     * Looked up only in showWithExtension, so clearExtensions does nothing until an extension has
     * been shown.
     */
    public LinearLayout extensionLayout;
    public ArrayList<View> extensionViews = new ArrayList<>();

    public MonsterBadgeController host;

    /**
     * Tint for the centred dialog, and the outer edge color of the anchored spotlight gradient.
     */
    static final int overlayColor = Color.parseColor("#BF56688A");

    /**
     * Transparent view laid over the anchor so a tap there reaches the anchor and closes the
     * dialog.
     */
    private View anchorOverlay;

    private MonsterDialog() {
        host = MonsterBadgeController.getInstance();
        // Without a ready host and a parent view no views are built; dialogView stays null and
        // getInstance builds a new dialog on its next call.
        if (!host.ready) return;
        if (host.parentView == null) return;

        dialogView = (RelativeLayout) LayoutInflater.from(Application.getAppContext())
                .inflate(R.layout.monster_dialog_simple, null);

        this.monsterImage = (ImageView) dialogView.findViewById(R.id.ivMonster);

        this.titleView = (TextView) dialogView.findViewById(R.id.tvTitle);
        this.messageView = (TextView) dialogView.findViewById(R.id.tvMessage);

        this.bottomTriangle = dialogView.findViewById(R.id.bottomTriangle);
        // The pointer triangle is shown only for anchored dialogs.
        this.bottomTriangle.setVisibility(View.GONE);

        this.primaryButton = (Button) dialogView.findViewById(R.id.btPrimary);

        this.secondaryButton = (Button) dialogView.findViewById(R.id.btSecondary);

        // Both buttons stay hidden until bindButton gets non-empty text for them.
        this.primaryButton.setVisibility(View.GONE);
        this.secondaryButton.setVisibility(View.GONE);

        int padding = DimensionUtils.dpToPx(Application.getAppContext(), 8);
        // Horizontal padding only; getMonsterPosition and the triangle placement add it back when
        // computing positions.
        ViewUtils.setPadding(
                dialogView,
                padding,
                0,
                padding,
                0
        );

        this.overlay = new RelativeLayout(Application.getAppContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(layoutParams);
        overlay.setClickable(true);

        overlay.setBackgroundColor(ContextCompat.getColor(Application.getAppContext(), R.color.monster_obfuscate_view_color));

        overlay.setClickable(true);
        // An empty listener on this clickable full-screen overlay consumes taps, so views beneath
        // do not react while the dialog is up.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.bubbleAnimator = new ViewMoveAnimator(Application.getAppContext());
    }

    public static MonsterDialog getInstance() {
        if (instance == null || instance.dialogView == null) { // made before the badge was ready: no views yet
            instance = new MonsterDialog();
        }
        return instance;
    }

    public final void show(String title, String message) {
        if (!host.ready) return;
        if (!Preferences.getInstance().isMonsterEnabled()) return;
        // Removes earlier extension views so a plain show never carries them over.
        clearExtensions();
        this.title = title;
        this.message = message;

        layoutAndShow();
    }

    public final void showWithExtension(String title, String message, View extensionView) {
        // Wrapped in an array so the loop below adds the single view only when it is not null.
        View[] extensionViews = {extensionView};
        if (!host.ready) return;
        if (!Preferences.getInstance().isMonsterEnabled()) return;
        this.title = title;
        this.message = message;

        clearExtensions();
        // Remembered so later clearExtensions calls can remove these views from the same layout.
        this.extensionLayout = (LinearLayout) dialogView.findViewById(R.id.layoutExtension);

        for(int i = 0; i <= 0; i++) {
            if (extensionViews[i] != null) {
                this.extensionViews.add(extensionViews[i]);
                this.extensionLayout.addView(extensionViews[i]);
            }
        }

        layoutAndShow();
    }

    public final void clearExtensions() {
        // Returns at once when no extension was ever shown or none is attached.
        if (this.extensionViews == null || this.extensionLayout == null || this.extensionViews.isEmpty()) return;
        for(View view: this.extensionViews) {
            this.extensionLayout.removeView(view);
        }
        this.extensionViews.clear();
    }

    public final void showAnchored(final View anchorView) {
        if (!host.ready) return;
        if (anchorView == null) return;
        if (!Preferences.getInstance().isMonsterEnabled()) return;
        if (this.bottomTriangle == null) return;
        clearExtensions();

        Object o = anchorView.getTag();
        // The anchor must carry a DialogTag; without one nothing is shown and the triangle stays
        // hidden.
        if (o == null || !(o instanceof DialogTag)) return;

        bottomTriangle.setVisibility(View.VISIBLE);
        this.anchorView = anchorView;

        DialogTag tag = (DialogTag) o;
        this.title = tag.title;
        this.message = tag.message;

        layoutAndShow();
    }

    public final void layoutAndShow() {
        if (!host.ready) return;
        if (!Preferences.getInstance().isMonsterEnabled()) return;
        if (host.parentView == null) return;
        if (host.parentView.getContext() == null) return;
        // A title is required; the message may be empty only when extension views provide the
        // body, and then messageView is hidden.
        if (this.title == null || this.title.isEmpty()) return;
        if (this.message == null || (this.message.isEmpty() && this.extensionViews.isEmpty())) return;

        if (this.message.isEmpty()) {
            this.messageView.setVisibility(View.GONE);
        } else {
            this.messageView.setVisibility(View.VISIBLE);
        }

        this.state = STATE_SHOWN;

        // Detaching first lets a repeated show re-add views that already have a parent, which
        // addView would otherwise reject with an exception.
        detachAll();

        this.titleView.setText(this.title);
        this.messageView.setText(this.message);

        // Added in this order so the overlay lies under the dialog and the badge layout is drawn
        // on top of both.
        this.host.parentView.addView(overlay);
        this.host.parentView.addView(dialogView);
        this.host.parentView.addView(host.badgeLayout);

        // Positions need measured sizes, so they are set in the first global layout after the
        // views are added.
        this.host.parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removed at once so the positioning runs for this one layout pass only.
                host.parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                host.parentView.getMeasuredWidth();
                int h = host.parentView.getMeasuredHeight();

                if (anchorView != null) {

                    PaintDrawable paint = new PaintDrawable();
                    paint.setShape(new RectShape());
                    // The radial shader leaves a clear spot around the anchor and dims the rest of
                    // the screen.
                    paint.setShaderFactory(new OverlayShaderFactory(MonsterDialog.this));
                    MonsterDialog.this.overlay.setBackground(paint);

                    MonsterDialog.this.anchorOverlay = new View(Application.getAppContext());
                    // anchorOverlay copies the anchor's size and screen position, using the screen
                    // coordinates directly as positions in parentView.
                    LinearLayout.LayoutParams anchorOverlayLayoutParams = new LinearLayout.LayoutParams(MonsterDialog.this.anchorView.getWidth(), MonsterDialog.this.anchorView.getHeight());
                    anchorOverlay.setLayoutParams(anchorOverlayLayoutParams);
                    anchorOverlay.setBackgroundColor(Color.TRANSPARENT);
                    final int[] anchorLocation = DimensionUtils.getLocationOnScreen(MonsterDialog.this.anchorView);
                    anchorOverlay.setX(anchorLocation[0]);
                    anchorOverlay.setY(anchorLocation[1]);
                    anchorOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MonsterDialog.this.anchorView != null) {
                                MonsterDialog.this.anchorView.performClick();
                            }
                            // A tap on the spotlight both fires the anchor's own click and closes
                            // the dialog.
                            dismiss();
                        }
                    });
                    host.parentView.addView(anchorOverlay);

                    float anchorY = anchorLocation[1];
                    // Puts the bubble above the anchor, overlapping a quarter of the triangle
                    // height: anchor y 500, dialog height 300 and triangle height 40 give 500 -
                    // 300 - 10 = 190; a negative result is clamped to the top.
                    float dialogY = anchorY - dialogView.getHeight() - bottomTriangle.getHeight() / 4;
                    if (dialogY < 0) {
                        dialogY = 0;
                    }
                    dialogView.setY(dialogY);
                    // Starts the triangle at the bubble's right edge, inside the right padding and
                    // a further 10 dp in.
                    bottomTriangle.setX(dialogView.getWidth() + dialogView.getX() - dialogView.getPaddingRight() - bottomTriangle.getWidth() - DimensionUtils.dpToPx(host.parentView.getContext(), 10));

                    ViewMoveAnimator viewMoveAnimator = MonsterDialog.this.bubbleAnimator;
                    View view = MonsterDialog.this.bottomTriangle;
                    // Target x centres the triangle on the anchor: anchor at x 100, 80 wide, with
                    // a 20-px triangle gives 100 + 40 - 10 = 130.
                    int x = anchorLocation[0] + anchorView.getWidth() / 2 - bottomTriangle.getWidth() / 2;
                    float y = bottomTriangle.getY();
                    viewMoveAnimator.animatePosition(view, x, y, 0, 200);
                } else {
                    // Centred vertically with integer halves: parent height 1000 and dialog height
                    // 300 give 500 - 150 = 350.
                    dialogView.setY(h / 2 - dialogView.getHeight() / 2);
                    overlay.setBackgroundColor(overlayColor);
                }

                float monsterWidth = getMonsterWidth();
                PointF monsterPosition = getMonsterPosition();
                // Null only when the dialog was built without views, and then the badge stays
                // where it is.
                if (monsterPosition != null) {
                    // Move the badge views onto the monster image of the dialog
                    host.locked = true;
                    // The host is locked before these animations; BadgeMoveAction receives the
                    // target point next to the resize, which shrinks the badge layout to the
                    // monster image's width.
                    host.moveAnimator.animatePosition(host.countView, host.countView.getX(), host.badgeY, 0, 100);
                    host.moveAnimator.animatePosition(host.monsterImage, 0.0F, host.badgeY, 0, 100);
                    host.resizeAnimator.animateSize(host.badgeLayout, monsterWidth, 100, new BadgeMoveAction(host, monsterPosition));
                }

            }
        });
    }

    /**
     * Removes a view from whichever parent holds it; null or already detached views are ignored.
     */
    private static void detachView(View view) {
        if (view != null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * Any of these may already be detached, and anchorOverlay is null before the first anchored
     * show; detachView accepts both cases.
     */
    private void detachAll() {
        detachView(this.overlay);
        detachView(this.dialogView);
        detachView(host.badgeLayout);
        detachView(anchorOverlay);
    }

    public final void dismiss() {
        if (!host.ready) return;
        // A second dismiss returns here, so the badge layout is not added to the parent twice.
        if (this.state == STATE_DISMISSED) return;
        this.state = STATE_DISMISSED;

        this.title = "";
        this.message = "";

        hideButton(primaryButton);
        hideButton(secondaryButton);

        detachAll();
        // Clearing the anchor makes the next show use the centred layout unless showAnchored sets
        // it again.
        if (this.anchorView != null) {
            anchorView = null;
            bottomTriangle.setVisibility(View.GONE);
        }

        // The badge layout was detached along with the dialog, so it is put back on the parent
        // before the host restores it.
        this.host.parentView.addView(host.badgeLayout);

        host.restoreBadge();
    }

    public final void setPrimaryButton(String text, View.OnClickListener clickListener) {
        if (!host.ready) return;
        resetPrimaryButton();
        bindButton(primaryButton, text, clickListener);
        bindButton(secondaryButton, "", null);
    }

    /**
     * Restores the primary button's default background and enabled state.
     */
    public final void resetPrimaryButton() {
        if (this.primaryButton != null) {
            this.primaryButton.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
            this.primaryButton.setEnabled(true);
        }
    }

    public final void setSecondaryButton(String text, View.OnClickListener clickListener) {
        if (!host.ready) return;
        bindButton(secondaryButton, text, clickListener);
    }

    private void bindButton(Button button, String text, View.OnClickListener clickListener) {
        // Null or empty text leaves the button unchanged, hidden if it was hidden.
        if (text == null || text.isEmpty()) return;
        if (button == null) return;

        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(clickListener);

        // Without a listener the button just dismisses the dialog.
        if (clickListener == null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    private static void hideButton(Button button) {
        button.setVisibility(View.GONE);
        button.setOnClickListener(null);
    }

    /**
     * True from a show that passed layoutAndShow's checks until the next dismiss.
     */
    public final boolean isShowing() {
        return this.state == STATE_SHOWN;
    }

    /**
     * Returns 0 when the dialog was built without views; the width is also 0 before the first
     * layout.
     */
    private float getMonsterWidth() {
        if (monsterImage == null) {
            return 0.0F;
        }
        return monsterImage.getWidth();
    }

    // Position of the monster image inside the container, or null when the dialog has no views
    private PointF getMonsterPosition() {
        if (monsterImage != null && dialogView != null) {
            // Adds the dialog's offset and left padding to the image's own position, e.g. image x
            // 16, dialog x 0 and padding 24 give 40; y needs no padding because top padding is 0.
            return new PointF(monsterImage.getX() + dialogView.getX() + dialogView.getPaddingLeft(), monsterImage.getY() + dialogView.getY());
        }
        return null;
    }
}
