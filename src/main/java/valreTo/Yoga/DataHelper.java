/*
 * Stores yoga series and the hold time of each of their twelve steps in a local SQLite database,
 * and answers the app's questions about them. Each serie row in serie_inst owns hold rows in
 * houding_inst keyed by serie_id and step 0 to 11; InsertSerie writes them together and
 * DeleteSerie removes them together. One serie is flagged as selected, and the active-serie
 * getters resolve it through getActiveSerieId, which flags or creates one when none is flagged.
 * Total times combine the step seconds with the repeat count and an extra mantra time, and
 * formatSeconds turns them into display text. Each instance keeps one connection open until
 * doClose.
 */
package valreTo.Yoga;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {
    private static final String DATABASE_NAME = "zonnegroet.db";
    /**
     * Passed to OpenHelper, which compares it with the version stored in the file each time the
     * database is opened.
     */
    private static final int DATABASE_VERSION = 2;
    //SERIE
    private static final String SERIE_TABLE_NAME = "serie_inst";
    //houding
    private static final String HOUDING_TABLE_NAME = "houding_inst";
    /**
     * Together with HOUDING_STEP this picks out one hold row; the schema has no unique constraint,
     * so one row per step holds only because InsertSerie creates exactly one for each.
     */
    private static final String HOUDING_SERIE_ID = "serie_id";
    private static final String HOUDING_STEP = "step";
    private static final String HOUDING_SECONDS = "seconds";
    //common
    private static final String DB_ID = "id";
    //serie specifics
    private static final String SERIE_NAAM = "NAME";
    private static final String SERIE_HERHALING = "HERHALING";
    private static final String SERIE_BEGELEIDING = "BEGELEIDING";
    /**
     * Holds 1 for the active serie and 0 otherwise; setSerieActive is the only method here that
     * writes 1, and it clears every row first.
     */
    private static final String SERIE_SELECTED = "SELECTED";
    /**
     * Added once per round to a serie's total when its BEGELEIDING is 2; see
     * getAbsoluutSerieTotalTime.
     */
    public static final Integer MANTRATIJD = 87; // heuristiek lengte mantra in seconden
    private Context context;
    /**
     * Opened in the constructor and shared by every method; after doClose the object can no longer
     * be used.
     */
    private SQLiteDatabase db;

    public DataHelper(Context context, boolean readOnly) {
        this.context = context;
        OpenHelper openHelper = new OpenHelper(this.context);
        // getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when
        // the stored version is older than DATABASE_VERSION.
        db = openHelper.getWritableDatabase();
    }

    /**
     * Builds one SerieItem per serie in query order, each with its formatted absolute total time;
     * an empty table gives an empty list. Every row costs three extra queries, for the sum, the
     * begeleiding and the herhaling.
     */
    public List getSeries() {
        final List entries = new ArrayList();

        // Column order matters: index 0 is id, 1 the name, 2 HERHALING and 3 BEGELEIDING, and the
        // reads below use these indexes.
        Cursor c = db.query(SERIE_TABLE_NAME, new String[]{DB_ID, SERIE_NAAM, SERIE_HERHALING, SERIE_BEGELEIDING}, null, null, null, null, null);

        if (c.getCount() > 0) {

            c.moveToFirst();
            do {
                String totalTime = formatSeconds(getAbsoluutSerieTotalTime(c.getLong(0)));
                SerieItem si = new SerieItem(c.getInt(0), c.getString(1), totalTime, c.getInt(2), c.getInt(3));
                entries.add(si);
            }
            while (c.moveToNext());

            c.close();
        } else {
            c.close();
        }

        return entries;
    }

    /**
     * Returns the flagged serie's id. When none is flagged, it inserts the single default serie if
     * the table is empty, or else flags the first row the query returns, then calls itself again.
     * The second call finds a flagged row because setSerieActive has just set one on an existing
     * id.
     */
    private long getActiveSerieId() {
        long id;
        Cursor c = db.query(SERIE_TABLE_NAME, new String[]{DB_ID}, SERIE_SELECTED + "=1", null, null, null, null);
        if (c.moveToFirst()) {
            try {
                id = c.getLong(0);
            } finally {
                c.close();
            }
        } else {
            c.close();
            //no active serie
            if (getSerieCount() == 0) {
                //no series at all create default serie
                setDefaultSeries(null);
                id = getActiveSerieId();
            } else {
                Cursor c_first = db.query(SERIE_TABLE_NAME, new String[]{DB_ID}, null, null, null, null, null);
                if (c_first.moveToFirst()) {
                    setSerieActive(c_first.getLong(0));
                    c_first.close();
                    id = getActiveSerieId();
                } else {
                    c_first.close();
                    // Reached only when the count was above zero but the query returned no row, so
                    // there was nothing to flag.
                    throw new SQLException("Create default serie error.");
                }
            }
        }
        return id;
    }

    /**
     * With no Resources it inserts one selected serie under a fixed name; with Resources it
     * inserts three localized series, only the first selected. The last three arguments are
     * begeleiding, herhaling and seconds per step.
     */
    public void setDefaultSeries(Resources res) {
        if (res == null) {
            InsertSerie("Surya namaskara", true, 1, 2, 8);
        } else {

            // This serie takes 12 × 8 = 96 seconds per round; with herhaling 2 there are three
            // rounds, so 288 seconds, shown as 4:48.
            InsertSerie(res.getString(R.string.DEF_FAST), true, 1, 2, 8);
            InsertSerie(res.getString(R.string.DEF_SLOW), false, 1, 5, 10);
            // Begeleiding 2 adds MANTRATIJD to each round: (12 × 4 + 87) × (5 + 1) = 810 seconds.
            InsertSerie(res.getString(R.string.DEF_MANTRA), false, 2, 5, 4);
        }
    }

    public Integer getSerieCount() {
        Integer ret;
        // COUNT(1) returns one row even for an empty table, so the else branch below is only a
        // fallback.
        Cursor c = db.rawQuery("SELECT COUNT(1) FROM " + SERIE_TABLE_NAME, null);
        if (c.moveToFirst()) {
            try {
                ret = c.getInt(0);
            } finally {
                c.close();
            }
        } else {
            c.close();
            ret = 0;
        }
        return ret;
    }

    /**
     * Adds a serie and twelve hold rows of initSec seconds each in one transaction and returns the
     * new row id. When selected is true, setSerieActive moves the flag to the new serie; its
     * transaction nests inside this one and commits only with it.
     */
    public long InsertSerie(String naam, Boolean selected, Integer begeleiding, Integer herhaling, Integer initSec) {
        long rowId;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(SERIE_NAAM, naam);
            values.put(SERIE_BEGELEIDING, begeleiding);
            values.put(SERIE_HERHALING, herhaling);
            // Stored unselected; the flag is then set through setSerieActive so the other rows are
            // cleared as well.
            values.put(SERIE_SELECTED, 0);
            rowId = db.insert(SERIE_TABLE_NAME, "", values);
            if (selected) {
                setSerieActive(rowId);
            }
            //create houdings
            for (int i = 0; i < 12; i++) {
                ContentValues valuesH = new ContentValues();
                valuesH.put(HOUDING_SERIE_ID, rowId);
                valuesH.put(HOUDING_STEP, i);
                valuesH.put(HOUDING_SECONDS, initSec);
                db.insert(HOUDING_TABLE_NAME, "", valuesH);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    /**
     * Deletes the serie and its houding rows, as ids are reused. Throws SQLException when no row
     * has this id. The transaction then ends without success, so nothing is committed.
     */
    public void DeleteSerie(long id) {
        db.beginTransaction();
        try {
            Integer cnt = db.delete(SERIE_TABLE_NAME, DB_ID + "=?", new String[]{String.valueOf(id)});
            db.delete(HOUDING_TABLE_NAME, HOUDING_SERIE_ID + "=?", new String[]{String.valueOf(id)});
            if (cnt == 0) {
                throw new SQLException("Failed to delete row.");
            } else {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each step is updated in its own transaction, so a failure part way through leaves the
     * earlier steps changed.
     */
    public void SetSerieTiming(Long serieId, Integer secs) {
        for (int i = 0; i < 12; i++) {
            SetHoudingTiming(serieId, i, secs);
        }
    }

    /**
     * Updates the row for one step of one serie; when no row matches, nothing changes and no error
     * is raised.
     */
    public void SetHoudingTiming(Long serieId, Integer step, Integer secs) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(HOUDING_SECONDS, secs);
            db.update(HOUDING_TABLE_NAME, values, HOUDING_SERIE_ID + "=? AND " + HOUDING_STEP + "=?", new String[]{String.valueOf(serieId), String.valueOf(step)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears the flag on every row and sets it on the given id in one transaction, so at most one
     * row stays flagged. An id with no row leaves none flagged, and getActiveSerieId then picks
     * the first serie.
     */
    public void setSerieActive(long id) {
        db.beginTransaction();
        try {
            db.execSQL("UPDATE " + SERIE_TABLE_NAME + " SET " + SERIE_SELECTED + "=0");
            ContentValues values = new ContentValues();
            values.put(SERIE_SELECTED, 1);
            db.update(SERIE_TABLE_NAME, values, DB_ID + "=?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns serie names in query order. When totalTime is true, each name is followed by a
     * newline and its formatted total in parentheses. An empty table yields the single entry Leeg
     * instead of an empty array.
     */
    public String[] getSeries(boolean totalTime) {
        String[] ss;

        Cursor c = db.query(SERIE_TABLE_NAME, new String[]{SERIE_NAAM, DB_ID}, null, null, null, null, null);

        if (c.getCount() > 0) {
            ss = new String[c.getCount()];
            int i = 0;
            c.moveToFirst();
            do {
                ss[i] = c.getString(0);
                if (totalTime) {
                    ss[i] += "\n(" + formatSeconds(getAbsoluutSerieTotalTime(c.getLong(1))) + ")";
                }
                i++;
            }
            while (c.moveToNext());

            c.close();
        } else {
            c.close();
            ss = new String[]{"Leeg"};
        }

        return ss;
    }

    /**
     * Can insert or flag a serie as a side effect, through getActiveSerieId.
     */
    public Integer getActiveSerieHoudingSecs(Integer step) {
        long serieId = getActiveSerieId();
        return getHoudingSecs(serieId, step);
    }

    /**
     * Returns 0 when the serie has no row for this step.
     */
    public Integer getHoudingSecs(Long serieId, Integer step) {
        Integer secs;
        Cursor c = db.query(HOUDING_TABLE_NAME, new String[]{HOUDING_SECONDS}, HOUDING_SERIE_ID + "=? AND " + HOUDING_STEP + "=?", new String[]{String.valueOf(serieId), String.valueOf(step)}, null, null, null);
        if (c.moveToFirst()) {
            try {
                secs = c.getInt(0);
            } finally {
                c.close();
            }
        } else {
            c.close();
            secs = 0;
        }
        return secs;
    }

    /**
     * Up to 60 seconds shows the seconds alone, up to 3600 shows minutes:seconds, and beyond that
     * hours:minutes:seconds, each followed by a localized unit. Parts are not zero-padded, so 4000
     * becomes 1:6:40.
     */
    public String formatSeconds(Integer sec) {
        String result;
        if (sec <= 60) {
            result = Integer.toString(sec) + " " + context.getResources().getString(R.string.AFK_SECOND);
        } else {
            if (sec <= 60 * 60) {
                result = Integer.toString(sec / 60) + ":";
                result += Integer.toString(sec % 60) + " " + context.getResources().getString(R.string.AFK_MINUTE);
            } else {
                result = Integer.toString(sec / 3600) + ":";
                sec %= 3600;
                result += Integer.toString(sec / 60) + ":";
                result += Integer.toString(sec % 60) + " " + context.getResources().getString(R.string.AFK_HOUR);
            }
        }
        return result;
    }

    /**
     * Plain sum of one serie's step seconds, without the repeats or the mantra time that
     * getAbsoluutSerieTotalTime adds.
     */
    public Integer getSerieTotalTime(Long serieId) {
        Integer ret;

        Cursor c = db.rawQuery("SELECT SUM(" + HOUDING_SECONDS + ") FROM " + HOUDING_TABLE_NAME + " WHERE " + HOUDING_SERIE_ID + "=?", new String[]{String.valueOf(serieId)});

        if (c.moveToFirst()) {
            ret = c.getInt(0);
            c.close();
        } else {
            c.close();
            ret = 0;
        }
        return ret;
    }

    public Integer getActiveAbsoluutSerieTotalTime() {
        return getAbsoluutSerieTotalTime(getActiveSerieId());
    }

    /**
     * Computes (sum of step seconds, plus MANTRATIJD when begeleiding is 2) × (herhaling + 1). For
     * 12 steps of 8 seconds and herhaling 2 this is 96 × 3 = 288. The begeleiding and herhaling
     * lookups each return 0 for an unknown id.
     */
    public Integer getAbsoluutSerieTotalTime(Long serieId) {
        Integer ret = 0;

        Cursor c = db.rawQuery("SELECT SUM(" + HOUDING_SECONDS + ") FROM " + HOUDING_TABLE_NAME + " WHERE " + HOUDING_SERIE_ID + "=?", new String[]{String.valueOf(serieId)});

        if (c.moveToFirst()) {
            ret = 0;
            if (getBegeleiding(serieId) == 2) {
                ret = c.getInt(0) + MANTRATIJD;
            } else {
                ret = c.getInt(0);
            }
            c.close();
            Integer herhaling = getHerhaling(serieId);
            ret *= (herhaling + 1); // 1 oefening + herhalingen
        } else {
            c.close();
        }
        return ret;
    }

    /**
     * One distinct seconds value across the serie's steps is returned as text, two or more give
     * the INDIVIDUEEL string, and no rows give the unknown string.
     */
    public String getHoudingAlgTime(Long serieId) {
        String ret;
        // The fifth argument is GROUP BY seconds, so each distinct value yields one row, and a
        // second row means the steps differ.
        Cursor c = db.query(HOUDING_TABLE_NAME, new String[]{HOUDING_SECONDS}, HOUDING_SERIE_ID + "=?", new String[]{String.valueOf(serieId)}, HOUDING_SECONDS, null, null);
        if (c.moveToFirst()) {
            ret = c.getString(0);
            if (c.moveToNext()) {
                try {
                    ret = context.getResources().getString(R.string.INDIVIDUEEL);
                } finally {
                    c.close();
                }
            } else {
                c.close();
            }
        } else {
            c.close();
            ret = context.getResources().getString(R.string.unknown);
        }
        return ret;
    }

    public Integer getActiveSerieBegeleiding() {
        return getBegeleiding(getActiveSerieId());
    }

    /**
     * Returns 0 when no serie has this id; getHerhaling below behaves the same way.
     */
    public Integer getBegeleiding(Long serieId) {
        Integer ret;
        Cursor c = db.query(SERIE_TABLE_NAME, new String[]{SERIE_BEGELEIDING}, DB_ID + "=?", new String[]{String.valueOf(serieId)}, null, null, null);
        if (c.moveToFirst()) {
            try {
                ret = c.getInt(0);
            } finally {
                c.close();
            }
        } else {
            c.close();
            ret = 0;
        }
        return ret;
    }

    public Integer getActieveHerhaling() {
        return getHerhaling(getActiveSerieId());
    }

    public Integer getHerhaling(Long serieId) {
        Integer ret;
        Cursor c = db.query(SERIE_TABLE_NAME, new String[]{SERIE_HERHALING}, DB_ID + "=?", new String[]{String.valueOf(serieId)}, null, null, null);
        if (c.moveToFirst()) {
            try {
                ret = c.getInt(0);
            } finally {
                c.close();
            }
        } else {
            c.close();
            ret = 0;
        }
        return ret;
    }

    /**
     * Finds a serie by name, returning the first match when names repeat and 0 when none match.
     */
    public long getSerieId(String name) {
        long id;
        Cursor c = db.query(SERIE_TABLE_NAME, new String[]{DB_ID}, SERIE_NAAM + "=?", new String[]{name}, null, null, null);
        if (c.moveToFirst()) {
            try {
                id = c.getInt(0);
            } finally {
                c.close();
            }
        } else {
            c.close();
            id = 0;
        }
        return id;
    }

    public String getActiveSerieName() {
        return getSerieName(getActiveSerieId());
    }

    /**
     * Falls back to the localized unknown string for an id with no row.
     */
    public String getSerieName(Long serieId) {
        String ret;
        Cursor c = db.query(SERIE_TABLE_NAME, new String[]{SERIE_NAAM}, DB_ID + "=?", new String[]{String.valueOf(serieId)}, null, null, null);
        if (c.moveToFirst()) {
            try {
                ret = c.getString(0);
            } finally {
                c.close();
            }
        } else {
            c.close();
            ret = context.getResources().getString(R.string.unknown);
        }
        return ret;
    }

    /**
     * Sets the name and begeleiding; when initSecs is 0 or more it also sets all twelve step
     * times. Everything runs in one transaction with the nested step updates, and -1 leaves the
     * timings unchanged. Herhaling is not touched here.
     */
    public void updateSerie(long id, String naam, Integer begeleiding, Integer initSecs) {
        ContentValues values = new ContentValues();
        values.put(SERIE_BEGELEIDING, begeleiding);
        values.put(SERIE_NAAM, naam);
        db.beginTransaction();

        try {
            db.update(SERIE_TABLE_NAME, values, DB_ID + "=?", new String[]{String.valueOf(id)});
            if (initSecs > -1) {
                for (int i = 0; i < 12; i++) {
                    SetHoudingTiming(id, i, initSecs);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Each single-column update below runs in its own transaction; an unknown id changes nothing.
     */
    public void updateName(Long serieId, String name) {
        ContentValues values = new ContentValues();
        values.put(SERIE_NAAM, name);
        db.beginTransaction();

        try {
            db.update(SERIE_TABLE_NAME, values, DB_ID + "=?", new String[]{String.valueOf(serieId)});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateBegeleiding(Long serieId, Integer begeleiding) {
        ContentValues values = new ContentValues();
        values.put(SERIE_BEGELEIDING, begeleiding);
        db.beginTransaction();

        try {
            db.update(SERIE_TABLE_NAME, values, DB_ID + "=?", new String[]{String.valueOf(serieId)});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    public void updateHerhaling(Long serieId, Integer herhaling) {
        ContentValues values = new ContentValues();
        values.put(SERIE_HERHALING, herhaling);
        db.beginTransaction();

        try {
            db.update(SERIE_TABLE_NAME, values, DB_ID + "=?", new String[]{String.valueOf(serieId)});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * If a transaction is still open, it is marked successful and ended before closing, so pending
     * changes are committed. A second call does nothing because isOpen is then false.
     */
    public void doClose() {
        if (db.isOpen()) {
            if (db.inTransaction()) {
                try {
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            db.close();
        }
    }

    /**
     * onCreate runs when the database is first created.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + SERIE_TABLE_NAME + "(id INTEGER PRIMARY KEY, NAME TEXT, HERHALING INTEGER,BEGELEIDING INTEGER, SELECTED INTEGER)");
            db.execSQL("CREATE TABLE " + HOUDING_TABLE_NAME + "(id INTEGER PRIMARY KEY, serie_id INTEGER, step INTEGER,seconds INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + SERIE_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + HOUDING_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * One serie as built by getSeries(): runtime is already formatted text, seriesCount holds
     * HERHALING and sound holds BEGELEIDING.
     */
    public class SerieItem {
        public final String name;
        public final String runtime;
        public final int seriesCount;
        public final int sound;
        public final int serieId;

        public SerieItem(int serieId, String name, String runTime, int seriesCount, int sound) {
            this.serieId = serieId;
            this.name = name;
            this.runtime = runTime;
            this.seriesCount = seriesCount;
            this.sound = sound;
        }
    }
}
