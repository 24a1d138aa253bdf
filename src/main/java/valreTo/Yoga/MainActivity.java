/*
 * Launch screen: it opens the exercise screen from a floating button or the main image, inserts
 * the default series on first run, and lets the user pick the active serie from a menu. Every
 * database access opens a fresh DataHelper and closes it right after use. The serie submenu is
 * rebuilt from the database each time the menu is prepared. Choosing an entry flags that serie by
 * its name and confirms the choice with a toast.
 */
package valreTo.Yoga;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button and the main image below both open the same exercise activity.
                Intent myIntent = new Intent (getApplicationContext(), ZonnegroetActivity.class);
                startActivity(myIntent);
            }
        });


        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        ImageView vw = findViewById(R.id.iv_main);
        vw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent (getApplicationContext(), ZonnegroetActivity.class);
                startActivity(myIntent);
            }
        });

        DataHelper dh = new DataHelper(getApplicationContext(), false);
        Integer count = dh.getSerieCount();

        // An empty table marks a first run: three localized defaults are inserted with the first
        // one selected, and the intro text is shown instead of the toast.
        if (count ==0){
            //set defaults
            dh.setDefaultSeries(getResources());
            //toont wat popup over de app.
            showIntroDialog();
        }else {
            showActiveSerieToast();
        }

        dh.doClose();

    }

    /**
     * Shows the active serie's name and its formatted absolute total time; if no serie is flagged,
     * getActiveSerieName flags or creates one first.
     */
    private void showActiveSerieToast() {
        DataHelper dh = new DataHelper(getApplicationContext(), false);
        try {
            Toast t = Toast.makeText(getApplicationContext(),getResources().getString(R.string.SERIE_SELECTED) + "\n" + dh.getActiveSerieName()+" ("+dh.formatSeconds(dh.getActiveAbsoluutSerieTotalTime())+")", Toast.LENGTH_SHORT);
            t.show();
        } catch (InflateException e) {
            e.printStackTrace();
        }
        dh.doClose();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    /**
     * Runs before each display of the menu, so the submenu reflects changes made in the serie list
     * screen. getActiveSerieName runs first and makes sure a serie exists, so getSeries(false)
     * does not return the Leeg placeholder here.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        DataHelper dh = new DataHelper(
                getApplicationContext(), true);
        String selSerie = dh.getActiveSerieName();
        String[] series = dh.getSeries(false);
        dh.doClose();

        Integer serieGroupId = R.id.SerieGroup;
        // rebuild the dynamic series submenu
        SubMenu myMenu = menu.findItem(R.id.Serie).getSubMenu();
        // Removing the group first stops entries from piling up on repeated calls.
        myMenu.removeGroup(serieGroupId);

        for (String serieName:series) {
            // Entries all get id 0 and are told apart by group and title; the title is the bare
            // name, so setSerieDefault can look it up.
            MenuItem serieItem = myMenu.add(serieGroupId, 0, 0,serieName );
            serieItem.setCheckable(true);
            //get checked
            serieItem.setChecked(selSerie.equals(serieName));

        }

        // Makes the group exclusive, so checking one entry unchecks the others.
        menu.setGroupCheckable ( serieGroupId, true, true );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Break leads to the final return true.
            case R.id.about:
                showAboutDialog();
                break;
            case R.id.SerieEditor:
                Intent myIntent = new Intent(
                        getApplicationContext(), SerieListActivity.class);
                startActivity(myIntent);
                return true;
            case R.id.mn_Close:
                // Control continues into the default branch, where the item's group decides
                // whether it is handled as a serie choice or passed to super.
                onBackPressed();
                // falls through
            default:
                // When names repeat, getSerieId resolves the title to the first matching row.
                if (item.getGroupId() == R.id.SerieGroup) {
                    item.setChecked(true);
                    setSerieDefault((String)item.getTitle());
                    showActiveSerieToast();
                    return true;
                }
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A name with no row gives id 0, which clears every flag; the next active lookup then flags
     * the first serie.
     */
    private void setSerieDefault(String serieName) {
        DataHelper dh = new DataHelper(getApplicationContext(),false);
        dh.setSerieActive(dh.getSerieId(serieName));
        dh.doClose();
    }

    /**
     * Shows the about text from resources as HTML with clickable links; the back button cancels
     * the dialog.
     */
    private void showAboutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.aboutdialog);
        dialog.setTitle(getResources().getString(R.string.ABOUT_CAPTION));

        Button btnBck = dialog.findViewById(R.id.btn_back);
        btnBck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView text = dialog.findViewById(R.id.textView1);
        text.setMovementMethod(LinkMovementMethod.getInstance());

        String s = getResources().getString(R.string.abouttekst);
        text.setText(Html.fromHtml(s));
        ImageView im = dialog.findViewById(R.id.imageView1);
        im.setImageResource(R.drawable.ic_launcher);

        dialog.show();
    }

    /**
     * Same layout and title as the about dialog, filled with the intro text instead.
     */
    private void showIntroDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.aboutdialog);
        dialog.setTitle(getResources().getString(R.string.ABOUT_CAPTION));

        Button btnBck = dialog.findViewById(R.id.btn_back);
        btnBck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView text = dialog.findViewById(R.id.textView1);
        text.setMovementMethod(LinkMovementMethod.getInstance());

        String s = getResources().getString(R.string.introtekst);
        text.setText(Html.fromHtml(s));
        ImageView im = dialog.findViewById(R.id.imageView1);
        im.setImageResource(R.drawable.ic_launcher);

        dialog.show();
    }



}
