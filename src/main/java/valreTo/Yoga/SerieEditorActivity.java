/*
 * Edits one series: its id is looked up from the "NAME" extra on first start or read back from the
 * saved state, and updateScreen loads name, sound mode, step time and repeat count and wires a
 * listener to each control. Every listener writes its change at once through a short-lived
 * DataHelper that is closed right after, and most then call updateScreen again so totals and
 * selections follow the stored values. Timings per position are edited in PositionEditorActivity,
 * started for a result, and the screen is refreshed when it returns. DataHelper is opened with
 * true where values are only read and false where they are written.
 */
package valreTo.Yoga;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class SerieEditorActivity extends AppCompatActivity {
    /**
     * Id of the series being edited; every read and write in this class goes through it, and it is
     * kept across recreation under the "serieId" key.
     */
    private Long serieId;
    /**
     * Kept so that a later updateScreen can remove the previous watcher before it adds a new one.
     */
    private TextWatcher nameWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_editor);
        // On first start the id comes from the name extra; without that extra serieId stays unset
        // and the screen is not filled.
        if (savedInstanceState == null) {
            if ((getIntent() != null)) {
                Bundle extras = getIntent().getExtras();
                if ((extras != null) && (extras.getString("NAME") != null)) {
                    DataHelper dh = new DataHelper(getApplicationContext(), true);
                    serieId = dh.getSerieId(extras.getString("NAME"));
                    dh.doClose();
                    updateScreen();
                }
            }
        } else {
            // onRestoreInstanceState runs after onCreate, so restore the id here first
            serieId = savedInstanceState.getLong("serieId");
            updateScreen();
        }
    }

    //Build-up/Update screen
    private void updateScreen() {

        // Re-run after every change, so it reloads all values and sets all listeners again;
        // setting a click, key or selection listener replaces the old one, but text watchers pile
        // up, hence the explicit remove below.
        final EditText et = findViewById(R.id.editName);
        final RadioButton rb1 = findViewById(R.id.radioGeen);
        final RadioButton rb2 = findViewById(R.id.radioPing);
        final RadioButton rb3 = findViewById(R.id.radioMantra);
        final Button bInd = findViewById(R.id.buttonHoudingInd);

        //Get initializing info from the current serie
        DataHelper dh = new DataHelper(getApplicationContext(), true);
        // On a re-run this setText fires the previous watcher, which writes the loaded name back
        // unchanged.
        et.setText(dh.getSerieName(serieId));
        Integer begeleiding = dh.getBegeleiding(serieId);
        // Checking a button that is already checked fires no callback, so re-running this switch
        // does not trigger another write.
        switch (begeleiding) {
            case 0:
                rb1.setChecked(true);
                break;
            case 1:
                rb2.setChecked(true);
                break;
            case 2:
                rb3.setChecked(true);
                break;
        }
        // Read before the close because fillSpinnerHouding matches this text against the step
        // duration options.
        String totaleDuur = dh.getHoudingAlgTime(serieId);
        dh.doClose();

        // EditText: the watcher of an earlier updateScreen is replaced, not joined.
        et.removeTextChangedListener(nameWatcher);
        et.addTextChangedListener(nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes on every keystroke, so the stored name follows the field without any
                // separate save step.
                DataHelper dhEdit = new DataHelper(getApplicationContext(), false);
                dhEdit.updateName(serieId, s.toString());
                dhEdit.doClose();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only an Enter press is handled: it hides the keyboard and returns true to
                // consume the key, so no newline or other default action follows; other keys
                // return false and pass on.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                    return true;
                }

                return false;
            }
        });

        //RadioButtons
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A false callback, as when this button loses its check, writes nothing, so a
                // switch stores only the newly chosen mode.
                if (isChecked) {
                    DataHelper dhEdit = new DataHelper(getApplicationContext(), false);
                    dhEdit.updateBegeleiding(serieId, 0);
                    dhEdit.doClose();
                    updateScreen();
                }
            }
        });
        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DataHelper dhEdit = new DataHelper(getApplicationContext(), false);
                    dhEdit.updateBegeleiding(serieId, 1);
                    dhEdit.doClose();
                    updateScreen();
                }
            }
        });
        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DataHelper dhEdit = new DataHelper(getApplicationContext(), false);
                    dhEdit.updateBegeleiding(serieId, 2);
                    dhEdit.doClose();
                    updateScreen();
                    // The hint appears only when mantra mode is chosen, after the screen has been
                    // refreshed.
                    Toast t = Toast.makeText(getApplicationContext(),
                            SerieEditorActivity.this.getResources().getString(R.string.mantratijdopmekring), Toast.LENGTH_LONG);
                    t.show();
                }
            }
        });

        //Spinner houding
        fillSpinnerHouding(serieId, totaleDuur);

        //Button houding
        bInd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditHoudingSecs(serieId);
            }
        });

        //Spinner herhaling
        fillHerhalingSpinner();
    }

    /**
     * The id is sent as a string because PositionEditorActivity reads it with getString and parses
     * it with Long.valueOf; request code 5 is not checked on return.
     */
    private void EditHoudingSecs(Long serieId) {
        Intent myIntent = new Intent(this, PositionEditorActivity.class);
        myIntent.putExtra("ID", String.valueOf(serieId));
        startActivityForResult(myIntent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Refreshes for any request and result code, so timing changes made in the position editor
        // show up in the totals.
        updateScreen();
    }

    public String[] getHerhalingenTotaalTijd() {
        // Builds one suffix per repeat option in the form " (" + label + ": " + time + ")". Each
        // total is (series seconds + mantra time) times the option's number, so 120 seconds
        // without mantra and option "3" gives formatSeconds(360).
        String arrPrefix = " (" + getResources().getString(R.string.Totale_duur) + ": ";

        DataHelper dh = new DataHelper(getApplicationContext(), true);

        int SessieSeconden = dh.getSerieTotalTime(serieId);
        int mantraTijd = 0;
        // Mantra time counts only in mode 2 and is added once for each repeat.
        if (dh.getBegeleiding(serieId) == 2) mantraTijd = DataHelper.MANTRATIJD; //mantra only
        dh.doClose();

        String[] herhalingen = getResources().getStringArray(R.array.herhalingopties);
        String[] result = new String[herhalingen.length];
        int herhalingsTijd;
        result[0] = arrPrefix + Integer.toString(SessieSeconden) + ")";
        for (int i = 0; i <= herhalingen.length - 1; i++) {
            // Integer.decode parses each option, so an entry that is not a number throws
            // NumberFormatException.
            herhalingsTijd = (SessieSeconden + mantraTijd) * Integer.decode(herhalingen[i]);
            result[i] = arrPrefix + dh.formatSeconds(herhalingsTijd) + ")";
        }

        return result;
    }

    private void fillHerhalingSpinner() {
        Spinner spinnerSeries = findViewById(R.id.spinnerSeries);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.herhalingopties, android.R.layout.simple_spinner_item);
        String[] appendStr = getHerhalingenTotaalTijd();
        // Suffixes are joined to the labels index by index only when both lists have the same
        // length; otherwise the bare option labels are shown.
        if (adapter.getCount() == appendStr.length) {
            String[] newList = new String[appendStr.length];
            for (int i = 0; i <= appendStr.length - 1; i++) {
                newList[i] = adapter.getItem(i) + appendStr[i];
            }
            ArrayList<String> lst = new ArrayList<String>();
            lst.addAll(Arrays.asList(newList));
            ArrayAdapter<String> adapterStr = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lst);
            adapterStr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSeries.setAdapter(adapterStr);
        } else {
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSeries.setAdapter(adapter);
        }

        //Current herhaling
        DataHelper dh = new DataHelper(getApplicationContext(), true);
        // The stored value is one less than the shown count, so 1 is added before the option texts
        // are matched; a stored 2 selects the option reading "3".
        Integer tmpCnt = dh.getHerhaling(serieId) + 1;
        dh.doClose();

        Resources res = getResources();
        String[] tmp = res.getStringArray(R.array.herhalingopties);
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].equals(String.valueOf(tmpCnt))) {
                spinnerSeries.setSelection(i);
                // tmpCnt is reused to hold the matched index, which the listener then treats as
                // the unchanged position; with no match it keeps the count.
                tmpCnt = i;
                break;
            }
        }
        final Integer initPos = tmpCnt;

        //set selector
        spinnerSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Spinner reports its first selection through onItemSelected once laid out;
                // comparing with initPos skips that call, so no write and no refresh loop follow.
                // A picked option is stored as its number minus 1.
                if (initPos != pos) {
                    DataHelper dh = new DataHelper(getApplicationContext(), false);
                    dh.updateHerhaling(serieId, Integer.valueOf(getResources().getStringArray(R.array.herhalingopties)[pos]) - 1);
                    dh.doClose();
                    updateScreen();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void fillSpinnerHouding(Long serieId, String Secs) {
        Spinner spinnerAlgTiming = findViewById(R.id.spinnerAlgTiming);

        // The index of the option whose text equals the loaded step time; if none matches, 0 is
        // taken as the unchanged position and no selection is set.
        final Integer selectedSecs;

        Integer tmp = 0;
        Resources res = getResources();
        String[] stepDuurOpties = res.getStringArray(R.array.stepduuropties);
        for (int j = 0; j < stepDuurOpties.length; j++) {
            if (stepDuurOpties[j].equals(Secs)) {
                tmp = j;
                spinnerAlgTiming.setSelection(j);
                break;
            }
        }
        selectedSecs = tmp;
        //set selector
        spinnerAlgTiming.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The first callback is skipped the same way as in the repeat spinner; a new
                // choice is stored as its index pos, not as the option text.
                if (pos != selectedSecs) {
                    DataHelper dh = new DataHelper(getApplicationContext(), false);
                    dh.SetSerieTiming(serieId, pos);
                    dh.doClose();
                    updateScreen();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The same key is read back in onCreate and in onRestoreInstanceState.
        savedInstanceState.putLong("serieId", serieId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serieId = savedInstanceState.getLong("serieId");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first, so creating the menu again does not add the back item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The menu back item behaves just like the system back button.
            case R.id.mn_Back:
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }
}
