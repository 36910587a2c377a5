/*
 * Inflates the five-star rating extension and keeps the chosen rating, which the store and not-now
 * click handlers read when they log events. Each star's listener sets the rating to its 1-based
 * position, tells the context if it implements RatingChangedCallback, and redraws the stars. It
 * also holds the shared MonsterDialog so those handlers can dismiss it.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.RatingChangedCallback;

public final class RatingView {
    /**
     * 0 until a star is tapped, then 1 to 5.
     */
    public int rating = 0;
    public Context context;
    public View rootView;
    public MonsterDialog dialog;
    public LinearLayout starsLayout;

    ImageButton stars[];
    TextView googlePlayView;

    public RatingView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.monster_extension_rate, null);

        starsLayout = (LinearLayout) rootView.findViewById(R.id.layoutStars);
        this.stars = new ImageButton[5];
        this.stars[0] =  (ImageButton) rootView.findViewById(R.id.ratingStar1);
        this.stars[1] = (ImageButton) rootView.findViewById(R.id.ratingStar2);
        this.stars[2] = (ImageButton) rootView.findViewById(R.id.ratingStar3);
        this.stars[3] = (ImageButton) rootView.findViewById(R.id.ratingStar4);
        this.stars[4] = (ImageButton) rootView.findViewById(R.id.ratingStar5);

        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(R.drawable.star_empty);
            // Captured by the listener below; the star at index 2 yields rating 3.
            final int ratingValue = i + 1;
            this.stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the star that is already selected does nothing, so the callback
                    // fires only on a real change.
                    if (rating != ratingValue) {
                        rating = ratingValue;
                        if (context instanceof RatingChangedCallback) {
                            ((RatingChangedCallback) context).onRatingChanged();
                        }
                        for (int i = 0; i < stars.length; i++) {
                            // Fills every star up to the chosen one: rating 3 fills indexes 0 to 2
                            // and leaves 3 and 4 empty.
                            stars[i].setImageResource(i < ratingValue ? R.drawable.star_fill : R.drawable.star_empty);
                        }
                    }
                }
            });
        }

        this.googlePlayView = (TextView) rootView.findViewById(R.id.tvGotoGooglePlay);

        this.dialog = MonsterDialog.getInstance();
    }
}
