/*
 * Decides when to ask the user for a rating, and offers either the Play in-app review flow or a
 * custom dialog. shouldShowRateDialog counts launches in the private "apprater" preferences. From
 * the fifth launch on, it returns true once a day has passed since the first recorded launch,
 * unless "dontshowagain" is set. showRateDialog builds a dialog whose buttons open the store page,
 * reset the launch count, or stop further prompts. The state lives in those preferences and in two
 * static strings.
 */
package obnoVia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.vladimir.obnoVia.R;

public class RateHelper {

    /**
     * Set by showRateDialog and read later by the OK button's click handler.
     */
    private static String packageId;
    private static String appName;

    // Launches the in-app review flow once the review info request succeeds
    public static void requestReview(Context context){
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()){
                ReviewInfo reviewInfo = task.getResult();
                // The context is cast to Activity here, so callers must pass an Activity. A failed
                // request is dropped, and the flow's completion listener does nothing.
                Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                flow.addOnCompleteListener(v ->{
                });
            }
        });
    }

    /**
     * Each call counts as one launch and is saved. Example: the first call stores count 1 and the
     * current time, and the fifth call made at least 86,400,000 ms (24 hours) later returns true.
     * Every later call keeps returning true until the Later button resets the count or the Cancel
     * button sets "dontshowagain".
     */
    public static boolean shouldShowRateDialog(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return false;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A value of 0 means no first launch has been recorded yet.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least a day before opening
        if (launch_count >= 5) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    86400000L) {
                // The editor is committed on both return paths, so the incremented count is saved
                // whether or not the dialog shows.
                editor.commit();
                return true;
            }
        }

        editor.commit();
        return false;
    }

    public static void showRateDialog(final Context context) {

        packageId = context.getResources().getString(R.string.app_package_id);
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // The editor is passed on so that the Later and Cancel buttons write to the same
        // "apprater" preferences.
        SharedPreferences.Editor editor = prefs.edit();
        buildRateDialog(context, editor);

    }

    public static void buildRateDialog(final Context context, final SharedPreferences.Editor editor){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(context.getResources().getString(R.string.rateWord)+" "+appName);
        dialog.setContentView(R.layout.ratedialog);

        Button okButton = dialog.findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + packageId)));
                dialog.dismiss();
            }
        });
        Button laterButton = dialog.findViewById(R.id.buttonLater);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the count to 0 keeps date_firstlaunch, and the day has already passed.
                // The prompt therefore returns on the fifth counted call after this one.
                if (editor != null) {
                    editor.putLong("launch_count", 0);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        Button cancelButton = dialog.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // Once set, shouldShowRateDialog returns false at once and stops counting
                    // launches.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
