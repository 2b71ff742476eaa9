/*
 * Prints a text report and saves a PNG of the game five seconds after start. The report states
 * whether the engine view is attached, each shown dialog's title, message and visible positive or
 * negative button, and the latest toast. The picture draws the activity window and then the latest
 * dialog centred over it, into one bitmap.
 */
package com.lanmerix.wc4;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (mvn test -Dtest=StartGame): starts the game in Robolectric, runs it a few
 * seconds, prints what the player is shown and saves target/screenshot.png. It presses no button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
    @Test
    public void start() throws Exception {
        WC4Activity activity = GameTestSupport.startGame();
        // Five idle seconds let timed startup work and posted dialogs appear before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("Engine view shown: " + (WC4Activity.mGLView.getParent() != null));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            if (dialog instanceof AlertDialog) {
                System.out.println("  " + shadowOf((AlertDialog) dialog).getMessage());
                for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    // A button may be missing or hidden; only visible ones are printed, as the
                    // player would see them.
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        System.out.println("  [" + button.getText() + "]");
                    }
                }
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap fails if either size
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Only the topmost dialog is drawn; any dialogs beneath it are left out of the picture.
        Dialog top = ShadowDialog.getLatestDialog();
        if (top != null) {
            View decor = top.getWindow().getDecorView();
            // Centring offset: for a 480-pixel-wide screen and a 400-pixel-wide dialog, the dialog
            // starts at x 40.
            canvas.translate((screen.getWidth() - decor.getWidth()) / 2f, (screen.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
