/*
 * Shows a five-star rating dialog and sends the user on according to the score they pick. onCreate
 * logs a page-show event, stores the five star check boxes and the two buttons in fields, then
 * makes this activity the listener for all of them. onCheckedChanged keeps the stars filled up to
 * the tapped one and updates the shared rating field and the rate button's text. onClick reads
 * that rating. Below 5 it opens feedback. At 5 it opens the store link and calls setReviewNever
 * with true. The close button only logs an event, and either button then finishes the activity.
 */
package daily.remind.drinkwater.core.more;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.utils.ActivityLauncher;
import daily.remind.drinkwater.utils.ShareUtils;
import daily.remind.drinkwater.utils.UnitConverter;
import app.analytics.AnalyticsEvents;

public class ReviewDialogActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private CheckBox starBox1;
    private CheckBox starBox2;
    private CheckBox starBox3;
    private CheckBox starBox4;
    private CheckBox starBox5;
    private TextView rateButton;
    private TextView closeButton;
    /**
     * Starts at 5, so pressing the rate button without touching any star takes the store branch in
     * onClick.
     */
    private int rating = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature can't be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review_dialog);

        // Sent on every onCreate, so an activity recreated by the system logs the page show again.
        AnalyticsEvents.sendEvent(getContext(), "v1_review_pageshow");

        //Initialize layout controls
        RelativeLayout ratingContainer = findViewById(R.id.ratingContainer);
        ImageView ratingImage = findViewById(R.id.ratingImage);
        TextView ratingTitle = findViewById(R.id.ratingTitle);
        TextView ratingDescription = findViewById(R.id.ratingDescription);
        LinearLayout starsLayout = findViewById(R.id.starsLayout);
        starBox1 = findViewById(R.id.star1);
        starBox2 = findViewById(R.id.star2);
        starBox3 = findViewById(R.id.star3);
        starBox4 = findViewById(R.id.star4);
        starBox5 = findViewById(R.id.star5);
        closeButton = findViewById(R.id.closeButton);
        rateButton = findViewById(R.id.rateButton);
        // Must run after the fields above are assigned, since setListeners dereferences each of
        // them.
        setListeners();
    }

    /**
     * Listeners are attached after the layout has set the boxes' initial checked states, so those
     * initial states never reach onCheckedChanged.
     */
    private void setListeners() {
        starBox1.setOnCheckedChangeListener(this);
        starBox2.setOnCheckedChangeListener(this);
        starBox3.setOnCheckedChangeListener(this);
        starBox4.setOnCheckedChangeListener(this);
        starBox5.setOnCheckedChangeListener(this);
        rateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Keeps the stars filled up to the chosen one. Checking star N checks every lower star, and
     * unchecking star N unchecks every higher star and sets rating to N-1. The setChecked calls
     * fire this listener again for the other boxes; an already matching box fires nothing, so the
     * cascade ends. The rating is set after the nested calls, so the tapped star decides it.
     * Example: unchecking star 3 from five stars gives rating 2.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.star1:
                if (isChecked) {
                    rating = 1;
                    // Star 1 has no lower stars to fill, so checking it only sets the rating.
                    rateButton.setText(getContext().getResources().getString(R.string.review_dialog_rate_button_text));
                } else {
                    starBox2.setChecked(false);
                    starBox3.setChecked(false);
                    starBox4.setChecked(false);
                    starBox5.setChecked(false);
                    // Rating 0 means no star is checked; onClick treats it like any score under 5
                    // and sends feedback.
                    rating = 0;
                    rateButton.setText(getContext().getResources().getString(R.string.review_dialog_rate_button_text));
                }
                break;
            case R.id.star2:
                if (isChecked) {
                    // This nested call runs star 1's case, which sets rating to 1. The assignment
                    // on the next line then overwrites it with 2.
                    starBox1.setChecked(true);
                    rating = 2;
                    rateButton.setText(getContext().getResources().getString(R.string.review_dialog_rate_button_text));
                } else {
                    starBox3.setChecked(false);
                    starBox4.setChecked(false);
                    starBox5.setChecked(false);
                    rating = 1;
                    rateButton.setText(getContext().getResources().getString(R.string.review_dialog_rate_button_text));
                }
                break;
            case R.id.star3:
                if (isChecked) {
                    starBox1.setChecked(true);
                    starBox2.setChecked(true);
                    rating = 3;
                    rateButton.setText(getContext().getResources().getString(R.string.review_dialog_rate_button_text));
                } else {
                    starBox4.setChecked(false);
                    starBox5.setChecked(false);
                    rating = 2;
                    rateButton.setText(getContext().getResources().getString(R.string.review_dialog_rate_button_text));
                }
                break;
            case R.id.star4:
                if (isChecked) {
                    starBox1.setChecked(true);
                    starBox2.setChecked(true);
                    starBox3.setChecked(true);
                    rating = 4;
                    rateButton.setText(getContext().getResources().getString(R.string.review_dialog_rate_button_text));
                } else {
                    starBox5.setChecked(false);
                    rating = 3;
                    rateButton.setText(getContext().getResources().getString(R.string.review_dialog_rate_button_text));
                }
                break;
            case R.id.star5:
                if (isChecked) {
                    starBox1.setChecked(true);
                    starBox2.setChecked(true);
                    starBox3.setChecked(true);
                    starBox4.setChecked(true);
                    rating = 5;
                } else
                    rating = 4;
                // Set for both checking and unchecking star 5. It runs after the nested setChecked
                // calls, so checking star 5 replaces the rate text that star 4's cascade just set.
                // Example: unchecking star 5 leaves rating 4 with this text shown.
                rateButton.setText(getContext().getResources().getString(R.string.review_dialog_later_button_text));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Context localContext;

        // Only the two known buttons reach finish; any other view hits the default branch and
        // returns with the dialog still open.
        switch (v.getId()) {
            case R.id.closeButton:
                localContext = getContext();
                AnalyticsEvents.sendEvent(localContext, "v1_review_close");
                break;
            case R.id.rateButton:
                // Example: rating 4 or 0 goes to sendFeedback, and only exactly 5 goes to the
                // store.
                if (rating < 5) {
                    ShareUtils.sendFeedback(getContext());
                    localContext = getContext();
                    AnalyticsEvents.sendEvent(localContext, "v1_review_feedback");
                } else {
                    // The store link is opened first, and then the two UnitConverter calls record
                    // the rated state before the 5-star event is logged.
                    ActivityLauncher.openUrlFromResource(getContext(), R.string.app_store_link);
                    UnitConverter.prepareRatedFiles(getContext());
                    UnitConverter.setReviewNever(getContext(), true);
                    localContext = getContext();
                    AnalyticsEvents.sendEvent(localContext, "v1_review_5rate");
                }
                break;
            default:
                return;
        }
        // Reached by both the close and rate branches, so either button dismisses the dialog after
        // its event is sent.
        finish();
    }
}
