/*
 * Shows the positions of one series for editing: the id arrives as the string extra "ID", is
 * parsed to a Long for a PositionAdaptor, and is handed back as the OK result. Setting the result
 * here means a plain back press still returns the id to the caller.
 */
package valreTo.Yoga;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

public class PositionEditorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_editor);

        //Get Serie ID
        ListView lv = findViewById(R.id.lv_positionEditor);
        // Runs on every creation, also after a turn, as the new activity has no adapter or result.
        Bundle extras = getIntent().getExtras();
        if (extras.getString("ID") != null) {
            Long serieId = Long.valueOf(extras.getString("ID"));
            lv.setAdapter(new PositionAdaptor(this, serieId));
            Intent intent = new Intent();
            intent.putExtra("ID", extras.getString("ID"));
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    protected void onDestroy() {
        ListView lv = findViewById(R.id.lv_positionEditor);
        // The adapter exists only when the ID extra was present, so this check keeps doClose from
        // being called on a missing adapter.
        if (lv.getAdapter() != null) {
            ((PositionAdaptor) lv.getAdapter()).doClose();
        }
        super.onDestroy();
    }
}
