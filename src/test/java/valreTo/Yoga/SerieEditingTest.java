/*
 * Robolectric tests that walk the serie screens as a user would. The path runs from the main menu
 * to SerieListActivity, on to SerieEditorActivity, and from there to PositionEditorActivity for
 * per-step seconds. Each started screen is built from the intent its caller recorded, so the
 * extras and results are those the app produced. Every change is checked both on screen and in the
 * database through a fresh DataHelper. Lifecycle steps are driven by hand in phone order: the list
 * is paused before the editor opens and resumed after it closes, so the list's onResume refill
 * picks up the edits.
 */
package valreTo.Yoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SerieEditingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything waiting on the main thread, such as spinner selection callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int picture(View row, int id) {
        // Gives the resource id that the image's drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the activity that the given activity started last, as the phone would. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails right here if the caller started a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    private ActivityController<SerieEditorActivity> editor(String name) {
        // Opens the editor directly, with the NAME extra the list would send.
        ActivityController<SerieEditorActivity> controller = Robolectric.buildActivity(SerieEditorActivity.class,
                new Intent(app, SerieEditorActivity.class).putExtra("NAME", name)).setup();
        idle();
        return controller;
    }

    private DataHelper data() {
        // Opened with false, as the app's own writing code does.
        return new DataHelper(app, false);
    }

    @Test
    public void serieListShowsAddsDeletesAndOpensSeries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.SerieEditor);
        ActivityController<SerieListActivity> list = next(main, SerieListActivity.class);
        ListView lv = list.get().findViewById(R.id.lv_serielist);
        // The three defaults were stored by this first start of MainActivity.
        assertEquals(3, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(app.getString(R.string.SERIE_NAAM) + ": " + app.getString(R.string.DEF_FAST), text(row, R.id.tv_serielist_name));
        // Repetition 2 is shown as 3 rounds.
        assertEquals("3", text(row, R.id.tv_serielist_repeat));
        // 3 rounds × 12 × 8 s = 288 s.
        assertEquals("4:48 " + app.getString(R.string.AFK_MINUTE), text(row, R.id.tv_serielist_duration));
        assertEquals(R.drawable.ic_notifications_none_black_24dp, picture(row, R.id.iv_serielist));

        list.get().findViewById(R.id.btn_serielist_add).performClick();
        // The add button refills the list at once, without a resume.
        assertEquals(4, lv.getAdapter().getCount());
        row = lv.getAdapter().getView(3, null, lv);
        assertEquals(app.getString(R.string.SERIE_NAAM) + ": " + app.getString(R.string.NEW_SERIE), text(row, R.id.tv_serielist_name));

        // A long tap on the new fourth row deletes it.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 3, 0);
        assertEquals(3, lv.getAdapter().getCount());

        shadowOf(lv).performItemClick(2);
        // Pausing the list first mirrors the phone, so the later resume runs its refill.
        list.pause();
        ActivityController<SerieEditorActivity> editor = next(list.get(), SerieEditorActivity.class);
        assertEquals(app.getString(R.string.DEF_MANTRA), ((EditText) editor.get().findViewById(R.id.editName)).getText().toString());
        ((EditText) editor.get().findViewById(R.id.editName)).setText("Avond");
        ((RadioButton) editor.get().findViewById(R.id.radioGeen)).setChecked(true);
        // Closing the editor and resuming the list refreshes the row from the database.
        editor.pause().stop().destroy();
        list.resume();
        row = lv.getAdapter().getView(2, null, lv);
        assertEquals(app.getString(R.string.SERIE_NAAM) + ": Avond", text(row, R.id.tv_serielist_name));
        assertEquals(R.drawable.ic_notifications_off_black_24dp, picture(row, R.id.iv_serielist));
        // With no accompaniment the mantra time is no longer added: 6 rounds × 12 × 4 s = 288 s.
        assertEquals("4:48 " + app.getString(R.string.AFK_MINUTE), text(row, R.id.tv_serielist_duration));
    }

    @Test
    public void serieEditorStoresNameAccompanimentStepTimeAndRounds() {
        DataHelper dh = data();
        // The defaults are stored directly so the editor can find fast by its name.
        dh.setDefaultSeries(app.getResources());
        dh.doClose();
        ActivityController<SerieEditorActivity> controller = editor(app.getString(R.string.DEF_FAST));
        SerieEditorActivity a = controller.get();
        Spinner timing = a.findViewById(R.id.spinnerAlgTiming);
        Spinner rounds = a.findViewById(R.id.spinnerSeries);
        assertTrue(((RadioButton) a.findViewById(R.id.radioPing)).isChecked());
        // The step-time spinner's position equals the seconds (8 here); rounds position 2 is
        // repetition 2.
        assertEquals(8, timing.getSelectedItemPosition());
        assertEquals(2, rounds.getSelectedItemPosition());
        String[] options = app.getResources().getStringArray(R.array.herhalingopties);
        assertEquals(options.length, rounds.getCount());
        String prefix = " (" + app.getString(R.string.Totale_duur) + ": ";
        // Each rounds entry also shows the total for that count: 3 rounds of fast is 4:48.
        assertEquals("3" + prefix + "4:48 " + app.getString(R.string.AFK_MINUTE) + ")", rounds.getItemAtPosition(2));

        ((EditText) a.findViewById(R.id.editName)).setText("Ochtend");
        ((RadioButton) a.findViewById(R.id.radioMantra)).setChecked(true);
        // Choosing mantra shows the mantratijdopmekring toast at once.
        assertEquals(app.getString(R.string.mantratijdopmekring), ShadowToast.getTextOfLatestToast());
        timing.setSelection(5);
        idle();
        // Looked up again after the step time changed, because its totals depend on that time.
        rounds = a.findViewById(R.id.spinnerSeries);
        rounds.setSelection(0);
        idle();

        dh = data();
        long id = dh.getSerieId("Ochtend");
        // Each change was written as it was made: accompaniment 2, 5 s steps and repetition 0.
        assertEquals(2, (int) dh.getBegeleiding(id));
        assertEquals("5", dh.getHoudingAlgTime(id));
        assertEquals(0, (int) dh.getHerhaling(id));
        dh.doClose();
        // one round of twelve 5 s steps plus the mantra time
        assertEquals("1" + prefix + "2:27 " + app.getString(R.string.AFK_MINUTE) + ")", rounds.getItemAtPosition(0));

        // mn_Back closes the editor.
        shadowOf(a).clickMenuItem(R.id.mn_Back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void positionEditorStoresEachStepsSecondsAndTheEditorFollows() {
        DataHelper dh = data();
        // Every step starts at 6 seconds.
        long id = dh.InsertSerie("Stappen", true, 0, 0, 6);
        dh.doClose();
        SerieEditorActivity editor = editor("Stappen").get();
        editor.findViewById(R.id.buttonHoudingInd).performClick();
        // The editor starts the position screen for a result; its request intent is kept so the
        // result can be handed back later.
        Intent intent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        ActivityController<PositionEditorActivity> positions = next(editor, PositionEditorActivity.class);
        ListView lv = positions.get().findViewById(R.id.lv_positionEditor);
        assertEquals(12, lv.getAdapter().getCount());
        String[] captions = app.getResources().getStringArray(R.array.captions);
        // The steps mirror around the middle, so the small pictures run 1 to 8 and then 4 back
        // down to 1.
        int[] small = {R.drawable.zon1_small, R.drawable.zon2_small, R.drawable.zon3_small, R.drawable.zon4_small,
                R.drawable.zon5_small, R.drawable.zon6_small, R.drawable.zon7_small, R.drawable.zon8_small,
                R.drawable.zon4_small, R.drawable.zon3_small, R.drawable.zon2_small, R.drawable.zon1_small};
        for (int step = 0; step < 12; step++) {
            View row = lv.getAdapter().getView(step, null, lv);
            assertEquals(captions[step], text(row, R.id.tv_itempos_name));
            assertEquals(small[step], picture(row, R.id.iv_itempos_icon));
            // The seconds spinner's position equals the stored seconds.
            assertEquals(6, ((Spinner) row.findViewById(R.id.sp_itempos_sec)).getSelectedItemPosition());
        }
        Spinner seconds = lv.getChildAt(1).findViewById(R.id.sp_itempos_sec);
        // Changing the second step's spinner writes to the database right away.
        seconds.setSelection(12);
        idle();
        dh = data();
        // Only step 1 changed; step 0 keeps its 6 s.
        assertEquals(12, (int) dh.getHoudingSecs(id, 1));
        assertEquals(6, (int) dh.getHoudingSecs(id, 0));
        dh.doClose();

        // After a recreate the list is rebuilt and the result code is still RESULT_OK.
        positions.recreate();
        lv = positions.get().findViewById(R.id.lv_positionEditor);
        assertEquals(12, lv.getAdapter().getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(positions.get()).getResultCode());
        positions.get().finish();
        // Hands the result back as the phone would once the position screen finishes.
        shadowOf(editor).receiveResult(intent, shadowOf(positions.get()).getResultCode(), shadowOf(positions.get()).getResultIntent());
        idle();
        Spinner timing = editor.findViewById(R.id.spinnerAlgTiming);
        // The step-time spinner keeps position 6 after the result comes back.
        assertEquals(6, timing.getSelectedItemPosition());
        Spinner rounds = editor.findViewById(R.id.spinnerSeries);
        // One round is now 11 × 6 s + 12 s = 78 s, shown as 1:18.
        assertEquals("1 (" + app.getString(R.string.Totale_duur) + ": 1:18 " + app.getString(R.string.AFK_MINUTE) + ")",
                rounds.getItemAtPosition(0));
    }
}
