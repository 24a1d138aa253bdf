/*
 * Robolectric tests of DataHelper against the SQLite store of the test application. One helper is
 * opened with false per test and closed after it. The tests pin down the round and total times,
 * time formatting, the shared step time, which serie is active after deletes and inserts, and what
 * deleting does.
 */
package valreTo.Yoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.SQLException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so every test starts from an empty
     * database.
     */
    private final DataHelper dh = new DataHelper(app, false);

    @After
    public void close() {
        dh.doClose();
    }

    @Test
    public void totalTimeAddsTheMantraTimeForVoiceAndCountsEveryRound() {
        dh.setDefaultSeries(app.getResources());
        long fast = dh.getSerieId(app.getString(R.string.DEF_FAST));
        long mantra = dh.getSerieId(app.getString(R.string.DEF_MANTRA));
        // Fast is 12 steps of 8 s, 96 s a round; repetition 2 means 3 rounds, 288 s. Fast is also
        // the active serie once the defaults are stored.
        assertEquals(96, (int) dh.getSerieTotalTime(fast));
        assertEquals(288, (int) dh.getAbsoluutSerieTotalTime(fast));
        assertEquals(288, (int) dh.getActiveAbsoluutSerieTotalTime());
        assertEquals(48, (int) dh.getSerieTotalTime(mantra));
        // Mantra is 12 steps of 4 s (48 s) with repetition 5, so 6 rounds; the mantra time is
        // added once per round.
        assertEquals((48 + DataHelper.MANTRATIJD) * 6, (int) dh.getAbsoluutSerieTotalTime(mantra));
    }

    @Test
    public void formatSecondsUsesSecondsMinutesAndHours() {
        String sec = " " + app.getString(R.string.AFK_SECOND);
        String min = " " + app.getString(R.string.AFK_MINUTE);
        String hour = " " + app.getString(R.string.AFK_HOUR);
        // Up to 60 the value stays in seconds. Above that it is minutes:seconds, and above 3600
        // hours:minutes:seconds, with no zero padding: 3725 is 1 h 2 min 5 s.
        assertEquals("60" + sec, dh.formatSeconds(60));
        assertEquals("1:1" + min, dh.formatSeconds(61));
        assertEquals("60:0" + min, dh.formatSeconds(3600));
        assertEquals("1:0:1" + hour, dh.formatSeconds(3601));
        assertEquals("1:2:5" + hour, dh.formatSeconds(3725));
    }

    @Test
    public void commonStepTimeIsTheNumberOnlyWhenAllStepsAgree() {
        long id = dh.InsertSerie("x", true, 0, 0, 7);
        assertEquals("7", dh.getHoudingAlgTime(id));
        // Step 11 gets 3 s while the others keep 7, so there is no common time.
        dh.SetHoudingTiming(id, 11, 3);
        assertEquals(app.getString(R.string.INDIVIDUEEL), dh.getHoudingAlgTime(id));
        // Setting the whole serie to 4 s makes all steps agree again.
        dh.SetSerieTiming(id, 4);
        assertEquals("4", dh.getHoudingAlgTime(id));
        // An id with no serie gives the unknown string.
        assertEquals(app.getString(R.string.unknown), dh.getHoudingAlgTime(id + 1));
    }

    @Test
    public void theActiveSerieIsRepairedWhenNoneIsSelected() {
        // Asking an empty store for the active serie leaves exactly one serie behind.
        assertEquals("Surya namaskara", dh.getActiveSerieName());
        assertEquals(1, (int) dh.getSerieCount());

        dh.InsertSerie("b", false, 0, 0, 1);
        // Deleting the active serie makes the remaining one active; inserting with true then makes
        // the new one active.
        dh.DeleteSerie(dh.getSerieId("Surya namaskara"));
        assertEquals("b", dh.getActiveSerieName());
        dh.InsertSerie("c", true, 0, 0, 1);
        assertEquals("c", dh.getActiveSerieName());
    }

    @Test
    public void deletingASerieThatDoesNotExistFailsAndKeepsTheOthers() {
        long id = dh.InsertSerie("x", true, 0, 0, 7);
        try {
            // id + 1 names no serie, so the delete throws and leaves the existing serie in place.
            dh.DeleteSerie(id + 1);
            fail();
        } catch (SQLException expected) {
            assertEquals(1, (int) dh.getSerieCount());
        }
    }

    @Test
    public void aSerieAddedAfterADeleteGetsOnlyItsOwnSteps() {
        long id = dh.InsertSerie("x", true, 0, 0, 7);
        dh.DeleteSerie(id);
        // The freed id is handed out again, and 60 = 12 × 5 shows that none of the deleted serie's
        // 7 s steps remain.
        assertEquals(id, dh.InsertSerie("y", true, 0, 0, 5));
        assertEquals(60, (int) dh.getSerieTotalTime(id));
    }
}
