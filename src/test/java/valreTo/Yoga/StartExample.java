/*
 * Launches MainActivity twice on a fresh store, as the launcher would, and prints what each start
 * shows. That is the title, any open dialog with its text (closing it), the latest toast and the
 * active serie. It then taps the floating button and builds the practice screen from the intent
 * that tap recorded, printing its first caption and round counter. Between runs only the dialogs
 * are forgotten, so the second run's toast replaces the first as the latest.
 */
package valreTo.Yoga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: Robolectric stands in for the phone and launches MainActivity as the
 * launcher does, on a fresh install and once again, then taps the start button; it prints what the
 * screen shows. Not part of the test run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // The phone's part: it can play each sound, which lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The intent the phone sends when the app icon is tapped.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Kept after the loop, because the second run's screen is the one whose button is tapped.
        MainActivity activity = null;
        for (String run : new String[]{"Fresh install", "Next start"}) {
            activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            // Lets the dialog and toast posted during start appear.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + run + ": " + activity.getTitle());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle());
                System.out.println(((TextView) dialog.findViewById(R.id.textView1)).getText());
                dialog.findViewById(R.id.btn_back).performClick();
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Opened with true because it only reads.
            DataHelper dh = new DataHelper(activity, true);
            System.out.println("Active serie: " + dh.getActiveSerieName());
            dh.doClose();
            // Forgets the dialogs so the next run sees only its own.
            ShadowDialog.reset();
        }
        activity.findViewById(R.id.fab).performClick();
        // The floating button started ZonnegroetActivity, which is built here from that recorded
        // intent.
        ZonnegroetActivity practice = Robolectric.buildActivity(ZonnegroetActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        System.out.println("== Practice: " + ((TextView) practice.findViewById(R.id.text_step_name)).getText()
                + " (" + ((TextView) practice.findViewById(R.id.tv_serieCounter)).getText() + ")");
    }
}
