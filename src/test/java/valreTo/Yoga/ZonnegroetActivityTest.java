/*
 * Robolectric tests of ZonnegroetActivity, the timed practice screen. Each test stores one serie
 * made active by InsertSerie with true, choosing its accompaniment, repetition and step time, then
 * starts the screen with no extras. It moves the main looper's clock forward with wait and checks
 * step, round, caption, picture and sound by reading the activity's fields directly. Every source
 * given to ShadowMediaPlayer is recorded in played and lasts 500 ms, so sounds also end on the
 * simulated clock.
 */
package valreTo.Yoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZonnegroetActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every source the media player was given, in order; the gong test checks the last one and the
     * silent test expects none.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Kept so tests can pause, recreate or destroy the screen that start() built.
     */
    private ActivityController<ZonnegroetActivity> controller;

    @Before
    public void phoneKnowsTheSounds() {
        // The phone's part: every sound lasts half a second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    /**
     * Arguments are begeleiding, herhaling and seconds per step; herhaling n gives n + 1 rounds.
     */
    private long serie(int begeleiding, int herhaling, int secs) {
        DataHelper dh = new DataHelper(app, false);
        long id = dh.InsertSerie("test", true, begeleiding, herhaling, secs);
        dh.doClose();
        return id;
    }

    private ZonnegroetActivity start() {
        controller = Robolectric.buildActivity(ZonnegroetActivity.class).setup();
        return controller.get();
    }

    private void wait(int millis) {
        // Advances the simulated clock and runs every callback that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String caption(ZonnegroetActivity a) {
        return ((TextView) a.findViewById(R.id.text_step_name)).getText().toString();
    }

    private int picture(ZonnegroetActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.image_step)).getDrawable()).getCreatedFromResId();
    }

    private boolean pauseSignShown(ZonnegroetActivity a) {
        return a.findViewById(R.id.iv_zonnegroet_pauze).getVisibility() == View.VISIBLE;
    }

    /**
     * The large pictures mirror around the middle, running 1 to 8 and then 4 back down to 1.
     */
    private static final int[] PICTURES = {R.drawable.zon1, R.drawable.zon2, R.drawable.zon3, R.drawable.zon4,
            R.drawable.zon5, R.drawable.zon6, R.drawable.zon7, R.drawable.zon8, R.drawable.zon4, R.drawable.zon3,
            R.drawable.zon2, R.drawable.zon1};

    @Test
    public void gongPracticeRunsEveryStepOfEachRoundWithBowlBellsAndAClosingGong() {
        // Begeleiding 1 and herhaling 1 give two rounds of 1 s steps.
        serie(1, 1, 1);
        ZonnegroetActivity a = start();
        String[] captions = app.getResources().getStringArray(R.array.captions);
        for (int round = 0; round < 2; round++) {
            for (int step = 0; step < 12; step++) {
                // In the second round steps 3 and 8 show each other's captions, while the pictures
                // stay in order.
                int shown = round == 1 && step == 3 ? 8 : round == 1 && step == 8 ? 3 : step;
                assertEquals(captions[shown], caption(a));
                assertEquals(PICTURES[step], picture(a));
                // Step 0 plays bowl and every other step plays bell_meditation.
                assertEquals(step == 0 ? R.raw.bowl : R.raw.bell_meditation, a.zg_current_audio_id);
                assertTrue(a.mp.isPlaying());
                assertFalse(a.isFinishing());
                // Each 1 s step moves on after 1000 ms, even though its 500 ms sound ended
                // earlier.
                wait(1000);
            }
        }
        assertTrue(a.isFinishing());
        // After the last step, bellbowlmerge is the last source played.
        assertEquals(DataSource.toDataSource("android.resource://valreTo.Yoga/" + R.raw.bellbowlmerge),
                played.get(played.size() - 1));
    }

    @Test
    public void voicePracticeSpeaksEachMantraAfterTheStepTimeAndMovesOnWhenItEnds() {
        // Begeleiding 2 (voice), one round, 2 s steps.
        serie(2, 0, 2);
        ZonnegroetActivity a = start();
        String[] mantras = app.getResources().getStringArray(R.array.mantras);
        int[] voices = {R.raw.mitraya_mono, R.raw.ravaye_mono, R.raw.suryaya_mono, R.raw.bhanave_mono,
                R.raw.khagaya_mono, R.raw.pushne_mono, R.raw.hiranyagarbhaya_mono, R.raw.marichaye_mono,
                R.raw.adityaya_mono, R.raw.savitre_mono, R.raw.arkaya_mono, R.raw.bhaskaraya_mono};
        for (int step = 0; step < 12; step++) {
            assertEquals(mantras[step], caption(a));
            // The voice starts only once the 2 s step time is over, so it is silent at 1.9 s and
            // playing at 2 s.
            wait(1900);
            assertTrue(a.mp == null || !a.mp.isPlaying());
            wait(100);
            assertTrue(a.mp.isPlaying());
            assertEquals(voices[step], a.zg_current_audio_id);
            assertEquals(step, a.yogaActvityStep);
            // The end of the 500 ms clip moves on to the next step, so each step takes 2.5 s.
            wait(500);
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void silentPracticeMovesOnByTimeAndAZeroSecondStepWaitsForATap() {
        long id = serie(0, 0, 1);
        DataHelper dh = new DataHelper(app, false);
        // Step 2 is set to 0 s in an otherwise silent serie of 1 s steps.
        dh.SetHoudingTiming(id, 2, 0);
        dh.doClose();
        ZonnegroetActivity a = start();
        wait(2000);
        // Steps 0 and 1 pass in 2 s, and reaching the zero step shows DEF_0TIME_TOAST.
        assertEquals(2, a.yogaActvityStep);
        assertEquals(app.getString(R.string.DEF_0TIME_TOAST), ShadowToast.getTextOfLatestToast());
        wait(10000);
        // Ten seconds later it is still waiting on step 2.
        assertEquals(2, a.yogaActvityStep);
        a.findViewById(R.id.image_step).performClick();
        // A tap on the picture moves past the zero step.
        assertEquals(3, a.yogaActvityStep);
        wait(9000);
        // The nine remaining 1 s steps end the practice, and no sound was ever made.
        assertTrue(a.isFinishing());
        assertNull(a.mp);
        assertTrue(played.isEmpty());
    }

    @Test
    public void aSoundThatCannotBeOpenedShowsTheErrorAndCloses() {
        // No source has media info, so opening the sound fails.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
        serie(1, 0, 1);
        ZonnegroetActivity a = start();
        assertEquals(app.getString(R.string.ERROR_AUDIO), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pauseStopsTheClockUntilResumedFromTheMenuOrTheScreenAndLeavingPauses() {
        serie(1, 0, 2);
        ZonnegroetActivity a = start();
        assertFalse(pauseSignShown(a));
        shadowOf(a).clickMenuItem(R.id.mn_pauze);
        assertTrue(pauseSignShown(a));
        wait(10000);
        // While paused, no amount of time moves the step on.
        assertEquals(0, a.yogaActvityStep);
        shadowOf(a).clickMenuItem(R.id.mn_resume);
        assertFalse(pauseSignShown(a));
        wait(2000);
        // After resuming, one 2 s step passes in 2 s.
        assertEquals(1, a.yogaActvityStep);

        // A tap on the picture pauses, just as the menu item does.
        a.findViewById(R.id.image_step).performClick();
        assertTrue(pauseSignShown(a));
        wait(10000);
        assertEquals(1, a.yogaActvityStep);
        a.findViewById(R.id.image_step).performClick();
        assertFalse(pauseSignShown(a));
        wait(2000);
        assertEquals(2, a.yogaActvityStep);

        // Leaving the screen pauses it too.
        controller.pause();
        assertTrue(pauseSignShown(a));
        wait(10000);
        assertEquals(2, a.yogaActvityStep);
    }

    @Test
    public void theRoundCounterIsShownOrHiddenFromTheMenuAndRemembered() {
        serie(1, 2, 5);
        ZonnegroetActivity a = start();
        TextView counter = a.findViewById(R.id.tv_serieCounter);
        assertEquals(View.GONE, counter.getVisibility());
        // Herhaling 2 gives 3 rounds, so the counter already reads 1/3 while it is hidden.
        assertEquals(app.getString(R.string.SERIE) + ": 1/3", counter.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the action bar menu be built before its item is read.
        Toolbar bar = a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItemImpl item = (MenuItemImpl) bar.getMenu().findItem(R.id.mn_showCounter);
        assertFalse(item.isChecked());
        item.invoke();
        assertEquals(View.VISIBLE, counter.getVisibility());
        // Starting again after destroy shows that the choice is stored, not held only in the
        // activity.
        controller.pause().stop().destroy();

        a = start();
        counter = a.findViewById(R.id.tv_serieCounter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        bar = a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        item = (MenuItemImpl) bar.getMenu().findItem(R.id.mn_showCounter);
        assertTrue(item.isChecked());
        item.invoke();
        assertFalse(counter.getVisibility() == View.VISIBLE);
    }

    @Test
    public void turningThePhoneKeepsStepRoundAndTime() {
        serie(1, 1, 3);
        ZonnegroetActivity a = start();
        // One round is 12 × 3 s = 36 s, and 36 + 6 + 1 = 43 s lands in the second round
        // (currentSessieCount 1), 1 s into step 2.
        wait(12 * 3000 + 2 * 3000 + 1000);
        assertEquals(1, a.currentSessieCount);
        assertEquals(2, a.yogaActvityStep);

        controller.recreate();
        a = controller.get();
        assertEquals(1, a.currentSessieCount);
        assertEquals(2, a.yogaActvityStep);
        // Recreating, as on turning the phone, keeps the step, the round and the seconds already
        // run.
        assertEquals(1, a.zg_step_runtime);
        assertEquals(app.getResources().getStringArray(R.array.captions)[2], caption(a));
        wait(2000);
        // 2 s remain of the 3 s step; in the second round step 3 shows caption 8.
        assertEquals(3, a.yogaActvityStep);
        assertEquals(app.getResources().getStringArray(R.array.captions)[8], caption(a));
    }
}
