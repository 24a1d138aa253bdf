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
        ListView lv = (ListView) findViewById(R.id.lv_positionEditor);
        // Runs only on first creation; after recreation no adapter is set and no result is
        // prepared.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras.getString("ID") != null) {
                // The ID arrives as a string extra; a non-numeric value makes Long.valueOf throw.
                Long serieId = Long.valueOf(extras.getString("ID"));
                lv.setAdapter(new PositionAdaptor(this, serieId));
                // Echoes the serie ID back to the caller as the result.
                Intent intent = new Intent();
                intent.putExtra("ID", extras.getString("ID"));
                setResult(RESULT_OK, intent);
            }
        }
    }

}
