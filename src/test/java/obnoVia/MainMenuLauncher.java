/*
 * Runs the menu launch as a standalone program. main takes an optional screenshot path as a system
 * property, runs the single launch method through JUnit, prints failure traces and exits with 0 on
 * success or 1 otherwise. launch starts the menu, prints the stored level and one line for each
 * view with an id, walking the tree depth first. When a path was given, it also draws the content
 * view on white and saves it as a PNG.
 */
package obnoVia;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

import java.io.FileOutputStream;

/**
 * The start command: opens the app's launcher activity in Robolectric, as Android's launcher
 * would, and prints what the main menu shows. A path argument also saves a PNG screenshot.
 */
public class MainMenuLauncher extends AppTestBase {

    public static void main(String[] args) {
        // The path travels as a system property because JUnit creates the test instance itself and
        // passes it no arguments.
        if (args.length > 0) System.setProperty("obnoVia.screenshot", args[0]);
        // Request.method runs only launch, though the inherited @Before reset still runs first.
        Result result = new JUnitCore().run(Request.method(MainMenuLauncher.class, "launch"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        FullscreenActivity menu = launchMenu();
        View root = menu.getWindow().getDecorView().findViewById(android.R.id.content);
        System.out.println("Main menu (level " + FullscreenActivity.level + "):");
        print(root, menu.getResources(), "  ");
        String path = System.getProperty("obnoVia.screenshot");
        if (path != null) {
            // The bitmap takes the size of the laid-out content view. Filling it white first makes
            // transparent areas come out white in the PNG.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            canvas.drawColor(0xFFFFFFFF);
            root.draw(canvas);
            try (FileOutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality value 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + path);
        }
    }

    private static void print(View view, Resources res, String indent) {
        // Views without an id, and the content frame itself, print nothing because they have no
        // entry name, but their children are still visited. The indent is passed on unchanged, so
        // the output is a flat list in tree order.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String state = view.getVisibility() == View.VISIBLE ? "visible"
                    : view.getVisibility() == View.GONE ? "gone" : "invisible";
            System.out.println(indent + res.getResourceEntryName(view.getId()) + " ("
                    + view.getClass().getSimpleName() + "): " + state + ", "
                    + (view.isEnabled() ? "enabled" : "disabled"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), res, indent);
            }
        }
    }
}
