/*
 * SQLite helper for local.db: onCreate builds the four tables once, and each search method runs a
 * case-insensitive substring match through rows, which turns every result row into a map from
 * column name to text. Values always come back as Strings from Cursor.getString, so numbers such
 * as the epg start and end must be parsed by the caller. The helper stays open until its caller
 * closes it, as SearchTask does after its queries.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The content that the sync part (not in these files) stores from the provider: live channels,
 * movies, series and the programme guide. Each row comes back as a HashMap keyed by column.
 */
public class LocalDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "local.db";
    public static final int DATABASE_VERSION = 1;

    public LocalDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The NOT NULL DEFAULT '' columns let a row be inserted with only stream_id and name, as
        // the tests do, and still read "" rather than null for the icon and the direct source.
        db.execSQL("CREATE TABLE live_streams (stream_id TEXT PRIMARY KEY, name TEXT NOT NULL,"
                + " stream_icon TEXT NOT NULL DEFAULT '', direct_source TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE movies (stream_id TEXT PRIMARY KEY, name TEXT NOT NULL,"
                + " stream_icon TEXT NOT NULL DEFAULT '', direct_source TEXT NOT NULL DEFAULT '',"
                + " container_extension TEXT)");
        // cast is quoted because it is an SQL keyword.
        db.execSQL("CREATE TABLE series (series_id TEXT PRIMARY KEY, name TEXT NOT NULL, cover TEXT,"
                + " plot TEXT, \"cast\" TEXT, director TEXT, genre TEXT, releaseDate TEXT, rating TEXT,"
                + " backdrop_path TEXT, episode_run_time TEXT)");
        // start and end are epoch milliseconds.
        db.execSQL("CREATE TABLE epg (channel TEXT NOT NULL, title TEXT NOT NULL, description TEXT,"
                + " start INTEGER NOT NULL, \"end\" INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Live channels whose name contains text, any case. */
    public ArrayList<HashMap<String, String>> searchLive(String text) {
        // instr over lower() on both sides finds the text anywhere in the name regardless of case,
        // and, unlike LIKE, gives % and _ no special meaning; "chan" matches "Channel A" at
        // position 1. An empty text matches every row. SQLite's built-in lower folds ASCII letters
        // only.
        return rows("SELECT * FROM live_streams WHERE instr(lower(name), lower(?)) > 0 ORDER BY name", text);
    }

    public ArrayList<HashMap<String, String>> searchMovies(String text) {
        return rows("SELECT * FROM movies WHERE instr(lower(name), lower(?)) > 0 ORDER BY name", text);
    }

    public ArrayList<HashMap<String, String>> searchSeries(String text) {
        return rows("SELECT * FROM series WHERE instr(lower(name), lower(?)) > 0 ORDER BY name", text);
    }

    /** Programmes whose title contains text, any case, each with its channel's name and stream_icon. */
    public ArrayList<HashMap<String, String>> searchEpg(String text) {
        // The inner join drops programmes whose channel has no live_streams row; ORDER BY start
        // lists the earliest first.
        return rows("SELECT epg.*, live_streams.name, live_streams.stream_icon FROM epg"
                + " JOIN live_streams ON live_streams.stream_id = epg.channel"
                + " WHERE instr(lower(epg.title), lower(?)) > 0 ORDER BY epg.start", text);
    }

    /**
     * arg is bound as the only ? parameter, so every query passed here must hold exactly one.
     */
    public ArrayList<HashMap<String, String>> rows(String sql, String arg) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{arg});
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString gives null for a NULL column, such as a series with no cover, so
                    // map values can be null.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // finally closes the cursor even when reading a row throws.
            cursor.close();
        }
        return rows;
    }
}
