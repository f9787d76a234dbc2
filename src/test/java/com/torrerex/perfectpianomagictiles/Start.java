/*
 * Runs the app's launcher activity under Robolectric with native graphics, prints the text of
 * every visible text view on its screen and on any dialog shown at launch, then draws the screen
 * to a PNG. The other test classes also call setUpMediaPlayer, so the app's sounds can load in
 * every run.
 */
package com.torrerex.perfectpianomagictiles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

// The app's start under Robolectric, its Android host here: launches the launcher activity,
// prints the texts on its screen and saves that screen as target/main_menu.png. Not a test.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    // the host's part: its media player knows every sound of the app (blank placeholders)
    public static void setUpMediaPlayer() {
        // Every data source gets the same media info: a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void start() throws Exception {
        setUpMediaPlayer();
        // The launcher activity is looked up from the package's launch intent instead of being
        // named, so whichever activity the manifest marks as launcher is the one shown.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        printTexts(screen);
        // The launch may open a dialog, such as the rating prompt, so its texts are printed too.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap matches the laid-out decor view's size. Native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/main_menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main_menu.png");
    }

    private static void printTexts(View view) {
        // Buttons are text views, so their labels print too. A hidden text view is skipped, but
        // the children of a hidden group are still visited and printed if they are visible
        // themselves.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
