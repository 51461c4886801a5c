/*
 * Shows a star-rating dialog configured through Builder, and counts app launches in its own
 * preferences file. showRateDialogImmediately inflates rate_dialog, builds the title with title,
 * tints the rating bar and wires the two buttons. The rate button dismisses the dialog, then
 * branches on the chosen stars to openStorePage or showFeedbackDialog. build copies the Builder's
 * values into final fields, so a helper's settings never change after it is made.
 */
package obtevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * The "rate this app" star dialog. Four or five stars open the app's store page; fewer open a
 * dialog that mails feedback to the developer.
 */
public class RateDialogHelper {

    /**
     * Preferences file that holds the launch counter.
     */
    private static final String PREFS_NAME = "obtevia_rate_dialog";
    private static final String LAUNCHES = "launches";

    private final int ratingColorActive;
    private final int ratingColorInactive;
    private final int titleAppNameColor;
    private final int cancelColor;
    private final int rateColor;
    private final int defaultStars;
    private final String appName;
    private final String feedbackEmail;

    /**
     * Reached only through Builder.build.
     */
    private RateDialogHelper(Builder builder) {
        ratingColorActive = builder.ratingColorActive;
        ratingColorInactive = builder.ratingColorInactive;
        titleAppNameColor = builder.titleAppNameColor;
        cancelColor = builder.cancelColor;
        rateColor = builder.rateColor;
        defaultStars = builder.defaultStars;
        appName = builder.appName;
        feedbackEmail = builder.feedbackEmail;
    }

    /** Counts the app's launches; called once per start. */
    public static void onNewSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads the count (0 when absent) and stores it plus one, so the first launch stores 1;
        // apply writes to disk in the background.
        prefs.edit().putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1).apply();
    }

    public void showRateDialogImmediately(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.rate_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title(activity));

        final RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        // Starts the bar at defaultStars; the user can change it before pressing rate.
        ratingBar.setRating(defaultStars);
        // The progress tint colours the filled stars; the secondary and background tints both use
        // the inactive colour, so unfilled stars look alike.
        ratingBar.setProgressTintList(ColorStateList.valueOf(ratingColorActive));
        ratingBar.setSecondaryProgressTintList(ColorStateList.valueOf(ratingColorInactive));
        ratingBar.setProgressBackgroundTintList(ColorStateList.valueOf(ratingColorInactive));

        TextView btnRate = view.findViewById(R.id.btnRate);
        btnRate.setText(R.string.rate);
        btnRate.setTextColor(rateColor);
        btnRate.setOnClickListener(v -> {
            // Dismissing first keeps the rating dialog from staying open behind the store page or
            // the feedback dialog.
            dialog.dismiss();
            // The threshold is inclusive: 4.0 opens the store page, while 3.5 opens the feedback
            // dialog.
            if (ratingBar.getRating() >= 4) {
                openStorePage(activity);
            } else {
                showFeedbackDialog(activity);
            }
        });

        TextView btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setTextColor(cancelColor);
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // title_rating_pref, then the app name in its colour, then title_rating_suf (a suffix that
    // starts with a letter or digit gets a space before it, punctuation does not).
    private CharSequence title(Context context) {
        // Both parts are trimmed, so any spacing around them in the resources is replaced by the
        // spaces added here.
        String prefix = context.getString(R.string.title_rating_pref).trim();
        String suffix = context.getString(R.string.title_rating_suf).trim();

        SpannableStringBuilder title = new SpannableStringBuilder(prefix).append(' ');
        int start = title.length();
        title.append(appName);
        // The span covers only the app name, from start to the current end.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the suffix appended after it from taking the colour.
        title.setSpan(new ForegroundColorSpan(titleAppNameColor), start, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Example with prefix P and app name N: suffix "!" gives "P N!" and "now" gives "P N now".
        if (!suffix.isEmpty() && Character.isLetterOrDigit(suffix.charAt(0))) {
            title.append(' ');
        }
        return title.append(suffix);
    }

    private void openStorePage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    private void showFeedbackDialog(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.developer_dlg, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();

        view.findViewById(R.id.btnSend).setOnClickListener(v -> {
            dialog.dismiss();
            // ACTION_SENDTO with a mailto: URI offers only mail apps; the address comes from
            // setFeedbackEmail.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_feedback_title));
            // The chooser, titled send_via, appears every time instead of a remembered default
            // app.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_via)));
        });

        dialog.show();
    }

    public static class Builder {
        /**
         * A setter that is not called leaves 0 or null: colour 0 is fully transparent, and 0
         * default stars starts the bar empty.
         */
        private int ratingColorActive;
        private int ratingColorInactive;
        private int titleAppNameColor;
        private int cancelColor;
        private int rateColor;
        private int defaultStars;
        private String appName;
        private String feedbackEmail;

        public Builder setRatingColorActive(int ratingColorActive) {
            this.ratingColorActive = ratingColorActive;
            return this;
        }

        public Builder setRatingColorInactive(int ratingColorInactive) {
            this.ratingColorInactive = ratingColorInactive;
            return this;
        }

        public Builder setTitleAppNameColor(int titleAppNameColor) {
            this.titleAppNameColor = titleAppNameColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setDefaultStars(int defaultStars) {
            this.defaultStars = defaultStars;
            return this;
        }

        public Builder setRateColor(int rateColor) {
            this.rateColor = rateColor;
            return this;
        }

        public Builder setFeedbackEmail(String feedbackEmail) {
            this.feedbackEmail = feedbackEmail;
            return this;
        }

        /**
         * Each call makes a new helper from the current values; later setter calls do not affect
         * it.
         */
        public RateDialogHelper build() {
            return new RateDialogHelper(this);
        }
    }
}
