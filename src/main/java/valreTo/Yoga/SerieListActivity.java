/*
 * Shows the stored series in a list and keeps it matched to the database. Adding (the button) and
 * deleting (a long tap) each write through a DataHelper, close it, then call fillList to rebuild
 * the adapter. A tap instead hands the serie's name to SerieEditorActivity. fillList also runs in
 * every onResume, so the list is read again whenever the screen comes back.
 */
package valreTo.Yoga;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lists every serie; a tap opens it in SerieEditorActivity, a long tap deletes it, and the button
 * adds a new one.
 */
public class SerieListActivity extends AppCompatActivity {
    /**
     * Replaced on every fillList. The listeners read it only at click time, so the position they
     * get indexes the list now on screen. It is null until the first onResume fills it.
     */
    private SerieAdaptor adaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_list);
        ListView lv = findViewById(R.id.lv_serielist);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent(getApplicationContext(), SerieEditorActivity.class);
                // The editor is told which serie to open by its name, not by its id.
                myIntent.putExtra("NAME", adaptor.getItem(position).name);
                startActivity(myIntent);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DataHelper dh = new DataHelper(getApplicationContext(), false);
                dh.DeleteSerie(adaptor.getItem(position).serieId);
                dh.doClose();
                // Re-read the series so the deleted row disappears.
                fillList();
                // Returning true consumes the long tap, so the plain tap listener does not also
                // fire.
                return true;
            }
        });
        findViewById(R.id.btn_serielist_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataHelper dh = new DataHelper(getApplicationContext(), false);
                // A new serie is not made active and gets sound 1, repetition 2 and 8 seconds per
                // step. That matches the fast default, and the row is added last in the list.
                dh.InsertSerie(getResources().getString(R.string.NEW_SERIE), false, 1, 2, 8);
                dh.doClose();
                fillList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after coming back from the editor, so renamed series show their new values.
        fillList();
    }

    private void fillList() {
        // Opened with true here because it only reads; the add and delete handlers pass false.
        DataHelper dh = new DataHelper(getApplicationContext(), true);
        adaptor = new SerieAdaptor(this, dh.getSeries());
        dh.doClose();
        ((ListView) findViewById(R.id.lv_serielist)).setAdapter(adaptor);
    }
}
