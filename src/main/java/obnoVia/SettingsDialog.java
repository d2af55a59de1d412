/*
 * Shows a modal settings dialog whose switches and brush buttons start from FullscreenActivity's
 * static settings. The dialog's views live in static fields so the nested BrushClickListener can
 * reach them, and a brush click only changes the static brushColor and moves the highlight.
 * Pressing OK writes the four switch states and brushColor to FullscreenActivity.preferences, then
 * calls loadSettings so the activity picks them up; Cancel just closes. showSettings must find
 * every brush button before it creates the listener, because the listener's constructor touches
 * all six.
 */
package obnoVia;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.vladimir.obnoVia.R;

public class SettingsDialog {

    /**
     * Handles clicks on the six brush buttons by reading the static button fields that
     * showSettings fills for the current dialog, so it only works once those fields are set.
     */
    public static class BrushClickListener implements View.OnClickListener{
        /**
         * Static, so each new listener overwrites it and highlightBrush always uses the context of
         * the latest dialog.
         */
        static Context context;

        public BrushClickListener(Context c){
            context=c;
            // Clears every highlight; if a button field is still null this throws, which is why
            // showSettings creates the listener only after all six are found.
            resetBrushButtons();
        }

        /**
         * Puts all six buttons back to no foreground image and normal scale, so at most one can
         * look selected after a click.
         */
        private void resetBrushButtons(){
            blackBrushButton.setImageDrawable(null);
            blackBrushButton.setScaleX(1);
            blackBrushButton.setScaleY(1);
            redBrushButton.setImageDrawable(null);
            redBrushButton.setScaleX(1);
            redBrushButton.setScaleY(1);
            greenBrushButton.setImageDrawable(null);
            greenBrushButton.setScaleX(1);
            greenBrushButton.setScaleY(1);
            blueBrushButton.setImageDrawable(null);
            blueBrushButton.setScaleX(1);
            blueBrushButton.setScaleY(1);
            violetBrushButton.setImageDrawable(null);
            violetBrushButton.setScaleX(1);
            violetBrushButton.setScaleY(1);
            randomBrushButton.setImageDrawable(null);
            randomBrushButton.setScaleX(1);
            randomBrushButton.setScaleY(1);
        }

        /**
         * The same foreground image and 1.3x scale that showSettings uses for the initial
         * selection, so both highlights look alike.
         */
        private void highlightBrush(ImageButton brushButton){
            brushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.brushforeground));
            brushButton.setScaleX(1.3f);
            brushButton.setScaleY(1.3f);
        }

        @Override
        public void onClick(View view) {
            ImageButton brushButton;
            // Each case stores its colour's argb, clears all highlights, then picks the button to
            // highlight; a view with any other id returns early and changes nothing.
            switch (view.getId()){
                case R.id.sett_brush_black:
                    brushColor = FullscreenActivity.BrushColor.b_black.argb;
                    resetBrushButtons();
                    brushButton = blackBrushButton;
                    break;
                case R.id.sett_brush_red:
                    brushColor = FullscreenActivity.BrushColor.b_red.argb;
                    resetBrushButtons();
                    brushButton = redBrushButton;
                    break;
                case R.id.sett_brush_green:
                    brushColor = FullscreenActivity.BrushColor.b_green.argb;
                    resetBrushButtons();
                    brushButton = greenBrushButton;
                    break;
                case R.id.sett_brush_blue:
                    brushColor = FullscreenActivity.BrushColor.b_blue.argb;
                    resetBrushButtons();
                    brushButton = blueBrushButton;
                    break;
                case R.id.sett_brush_violet:
                    brushColor = FullscreenActivity.BrushColor.b_voilet.argb;
                    resetBrushButtons();
                    brushButton = violetBrushButton;
                    break;
                case R.id.sett_brush_random:
                    brushColor = FullscreenActivity.BrushColor.b_random.argb;
                    resetBrushButtons();
                    brushButton = randomBrushButton;
                    break;
                default:return;
            }
            highlightBrush(brushButton);
        }
    }

    /**
     * These refer to the views of the dialog most recently opened; each call to showSettings
     * reassigns them.
     */
    static SwitchCompat soundSwitch;
    static SwitchCompat randomSwitch;
    static SwitchCompat smallerSwitch;
    static SwitchCompat guidesSwitch;
    static ImageButton blackBrushButton;
    static ImageButton redBrushButton;
    static ImageButton greenBrushButton;
    static ImageButton blueBrushButton;
    static ImageButton violetBrushButton;
    static ImageButton randomBrushButton;
    static TextView brushColorText;
    static LinearLayout brushColorLayout;

    static View.OnClickListener brushClickListener;
    /**
     * The pending brush choice, written to preferences only when OK is pressed.
     */
    static int brushColor = FullscreenActivity.BrushColor.b_black.argb;

    public static void showSettings(Context context) {
        // start from the current brush so saving without picking one keeps it
        brushColor = FullscreenActivity.brushColor;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settings_dialog);
        soundSwitch = dialog.findViewById(R.id.sound_switch);
        randomSwitch = dialog.findViewById(R.id.random_switch);
        smallerSwitch = dialog.findViewById(R.id.smaller_switch);
        guidesSwitch = dialog.findViewById(R.id.guides_switch);
        soundSwitch.setChecked(FullscreenActivity.soundEnabled);
        randomSwitch.setChecked(FullscreenActivity.randomLetters);
        smallerSwitch.setChecked(FullscreenActivity.smallerSize);
        guidesSwitch.setChecked(FullscreenActivity.guidesEnabled);

        brushColorLayout=dialog.findViewById(R.id.brushColorLL);
        brushColorText=dialog.findViewById(R.id.sett_brush_col_tv);
        // Only the full version shows the brush row; when it is hidden no brush click can happen,
        // so OK writes back the unchanged colour.
        if (FullscreenActivity.fullVersion) {
            brushColorText.setVisibility(View.VISIBLE);
            brushColorLayout.setVisibility(View.VISIBLE);
        } else {
            brushColorText.setVisibility(View.GONE);
            brushColorLayout.setVisibility(View.GONE);
        }

        blackBrushButton=dialog.findViewById(R.id.sett_brush_black);
        redBrushButton=dialog.findViewById(R.id.sett_brush_red);
        greenBrushButton=dialog.findViewById(R.id.sett_brush_green);
        blueBrushButton=dialog.findViewById(R.id.sett_brush_blue);
        violetBrushButton=dialog.findViewById(R.id.sett_brush_violet);
        randomBrushButton=dialog.findViewById(R.id.sett_brush_random);

        // Created after the six buttons are found, because the constructor resets all of them; it
        // also runs before the highlight checks below, so its reset cannot undo the initial
        // highlight.
        brushClickListener = new BrushClickListener(context);

        blackBrushButton.setOnClickListener(brushClickListener);
        redBrushButton.setOnClickListener(brushClickListener);
        greenBrushButton.setOnClickListener(brushClickListener);
        blueBrushButton.setOnClickListener(brushClickListener);
        violetBrushButton.setOnClickListener(brushClickListener);
        randomBrushButton.setOnClickListener(brushClickListener);

        // Marks the button whose colour matches the current brush; if the stored colour matches
        // none of them, no button is highlighted.
        if(FullscreenActivity.brushColor==FullscreenActivity.BrushColor.b_black.argb){
            blackBrushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.brushforeground));
            blackBrushButton.setScaleX(1.3f);
            blackBrushButton.setScaleY(1.3f);
        }
        if(FullscreenActivity.brushColor==FullscreenActivity.BrushColor.b_red.argb){
            redBrushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.brushforeground));
            redBrushButton.setScaleX(1.3f);
            redBrushButton.setScaleY(1.3f);
        }
        if(FullscreenActivity.brushColor==FullscreenActivity.BrushColor.b_green.argb){
            greenBrushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.brushforeground));
            greenBrushButton.setScaleX(1.3f);
            greenBrushButton.setScaleY(1.3f);
        }
        if(FullscreenActivity.brushColor==FullscreenActivity.BrushColor.b_blue.argb){
            blueBrushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.brushforeground));
            blueBrushButton.setScaleX(1.3f);
            blueBrushButton.setScaleY(1.3f);
        }
        if(FullscreenActivity.brushColor==FullscreenActivity.BrushColor.b_voilet.argb){
            violetBrushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.brushforeground));
            violetBrushButton.setScaleX(1.3f);
            violetBrushButton.setScaleY(1.3f);
        }
        if(FullscreenActivity.brushColor==FullscreenActivity.BrushColor.b_random.argb){
            randomBrushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.brushforeground));
            randomBrushButton.setScaleX(1.3f);
            randomBrushButton.setScaleY(1.3f);
        }

        Button btnOk = dialog.findViewById(R.id.sett_buttonOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so loadSettings, called right after, reads the new
                // values rather than the old ones.
                SharedPreferences.Editor edit = FullscreenActivity.preferences.edit();
                edit.putBoolean("sett_sound",soundSwitch.isChecked());
                edit.putBoolean("sett_let_random", randomSwitch.isChecked());
                edit.putBoolean("sett_smaller", smallerSwitch.isChecked());
                edit.putBoolean("sett_guides", guidesSwitch.isChecked());
                edit.putInt("sett_brushcolor",brushColor);
                edit.commit();
                FullscreenActivity.loadSettings(FullscreenActivity.preferences);
                dialog.dismiss();
            }
        });
        Button btnCancel = dialog.findViewById(R.id.sett_buttonCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes to the switches and brush are dropped; the static brushColor is reset
                // from FullscreenActivity the next time showSettings runs.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
