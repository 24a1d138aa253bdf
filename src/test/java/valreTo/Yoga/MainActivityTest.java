/*
 * Robolectric tests of MainActivity's start and its options menu. start() runs the activity
 * through create, start and resume, then drains the main looper so posted work such as the intro
 * dialog and toasts has happened before any assertion. Stored results are read back through a
 * fresh DataHelper opened with true. A first launch seeds three default series and shows the
 * intro, and a second launch in the same test toasts the active serie. The about, serie-submenu
 * and close items are clicked.
 */
package valreTo.Yoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what creating and resuming posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String dialogText() {
        // Both the intro and the about dialog put their text in textView1.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void firstStartStoresTheThreeDefaultsAndShowsTheIntro() {
        MainActivity activity = start();

        DataHelper dh = new DataHelper(activity, true);
        List<DataHelper.SerieItem> series = dh.getSeries();
        assertEquals(3, series.size());
        // Fast, slow and mantra come back in that order, and fast is the active one.
        int[][] expected = {{1, 2, 8}, {1, 5, 10}, {2, 5, 4}}; // begeleiding, herhaling, seconds
        String[] names = {text(R.string.DEF_FAST), text(R.string.DEF_SLOW), text(R.string.DEF_MANTRA)};
        for (int i = 0; i < 3; i++) {
            DataHelper.SerieItem si = series.get(i);
            assertEquals(names[i], si.name);
            assertEquals(expected[i][0], si.sound);
            assertEquals(expected[i][1], si.seriesCount);
            // Each default uses one time for all steps, so the shared step time is exactly that
            // number.
            assertEquals(String.valueOf(expected[i][2]), dh.getHoudingAlgTime((long) si.serieId));
        }
        assertEquals(text(R.string.DEF_FAST), dh.getActiveSerieName());
        dh.doClose();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the HTML string rendered, so it is compared with the parsed text.
        assertEquals(Html.fromHtml(text(R.string.introtekst)).toString(), dialogText());
        dialog.findViewById(R.id.btn_back).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterStartToastsTheActiveSerieAndItsTotalTime() {
        start();
        // The first start showed the intro; clearing toasts leaves only what the second start
        // shows.
        ShadowToast.reset();
        start();
        // Fast runs 3 rounds of 12 × 8 s = 288 s, formatted as 4:48.
        assertEquals(text(R.string.SERIE_SELECTED) + "\n" + text(R.string.DEF_FAST) + " (4:48 " + text(R.string.AFK_MINUTE) + ")",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutFromTheMenuShowsTheAboutText() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Html.fromHtml(text(R.string.abouttekst)).toString(), dialogText());
    }

    @Test
    public void pickingASerieInTheSubmenuMakesItActive() {
        MainActivity activity = start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // After preparing, the serie submenu lists the three stored series with the active one
        // checked.
        activity.onPrepareOptionsMenu(menu);
        Menu series = menu.findItem(R.id.Serie).getSubMenu();
        assertEquals(3, series.size());
        assertTrue(series.getItem(0).isChecked());
        MenuItem slow = series.getItem(1);
        assertEquals(text(R.string.DEF_SLOW), slow.getTitle());
        assertFalse(slow.isChecked());

        ((MenuItemImpl) slow).invoke();

        // Invoking the item stored the choice; a new helper reads it back.
        DataHelper dh = new DataHelper(activity, true);
        assertEquals(text(R.string.DEF_SLOW), dh.getActiveSerieName());
        dh.doClose();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text(R.string.DEF_SLOW)));
        // The checks only move after the menu is prepared again.
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.Serie).getSubMenu().getItem(1).isChecked());
        assertFalse(menu.findItem(R.id.Serie).getSubMenu().getItem(0).isChecked());
    }

    @Test
    public void closeFromTheMenuFinishes() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.mn_Close);
        assertTrue(activity.isFinishing());
    }
}
