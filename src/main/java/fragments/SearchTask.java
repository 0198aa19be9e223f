/*
 * Background search job for SearchFragment. run queries LocalDatabase off the UI thread for each
 * enabled kind, turns programme times into a pr_time text, then posts to the main looper. There
 * showResults swaps the fragment's lists, builds one category per kind that found something, sets
 * both adapters and hides the form. The constructor must be called while the fragment is attached,
 * because it calls requireContext.
 */
package fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.interumxcss.yourname.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import db.LocalDatabase;

/**
 * Runs one search on its own thread: live channels with tv, movies and series with vodseries, and
 * programmes with epg, each whose name (a programme's title) contains the text, in any case. The
 * results then replace the fragment's lists and rows on the UI thread.
 */
public class SearchTask implements Runnable {

    public SearchFragment fragment;
    public Context context;
    public boolean tv, vodseries, epg;
    public String search;

    public SearchTask(SearchFragment fragment, boolean tv, String search, boolean vodseries, boolean epg) {
        this.fragment = fragment;
        // The application context is kept so the worker thread holds no activity, and getString
        // still works after the screen has closed.
        this.context = fragment.requireContext().getApplicationContext();
        this.tv = tv;
        this.search = search;
        this.vodseries = vodseries;
        this.epg = epg;
    }

    @Override
    public void run() {
        LocalDatabase db = new LocalDatabase(context);
        // A kind that is switched off gets an empty list, never null, so showResults can treat all
        // four lists alike.
        final ArrayList<HashMap<String, String>> live = tv ? db.searchLive(search) : new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> movies = vodseries ? db.searchMovies(search) : new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> series = vodseries ? db.searchSeries(search) : new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> programmes = epg ? db.searchEpg(search) : new ArrayList<HashMap<String, String>>();
        // The database is closed before the post; the maps already hold their own strings.
        db.close();

        // No locale or time zone is given, so the device defaults apply; in UTC, a start of 0 and
        // an end of 3600000 give "01/01 00:00 - 01:00".
        SimpleDateFormat startFormat = new SimpleDateFormat("dd/MM HH:mm");
        SimpleDateFormat endFormat = new SimpleDateFormat("HH:mm");
        for (HashMap<String, String> programme : programmes) {
            // Long.parseLong throws on a null or non-numeric value, and both columns are declared
            // NOT NULL INTEGER.
            programme.put("pr_time", startFormat.format(new Date(Long.parseLong(programme.get("start"))))
                    + " - " + endFormat.format(new Date(Long.parseLong(programme.get("end")))));
        }

        // Fragment views may only be touched on the UI thread, so the results travel there through
        // a Handler on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showResults(live, movies, series, programmes);
            }
        });
    }

    public void showResults(ArrayList<HashMap<String, String>> live, ArrayList<HashMap<String, String>> movies,
                            ArrayList<HashMap<String, String>> series, ArrayList<HashMap<String, String>> programmes) {
        // The screen may have closed while the search ran.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.liveChannels = live;
        fragment.movies = movies;
        fragment.series = series;
        fragment.epgResults = programmes;

        // A fresh list filled in the order live, movies, series, so the position of a category
        // matches its row in mainRecycler; the tests find live in row 0 and movies in row 1.
        fragment.categories = new ArrayList<HashMap<String, String>>();
        // The id strings tag each category with its kind, and the label comes from the string
        // resources.
        addCategory(live, "0000001", R.string.xc_live_tv);
        addCategory(movies, "0000004", R.string.xc_movies);
        addCategory(series, "0000005", R.string.xc_series);

        // The adapters are inner classes of SearchFragment, so they are built through the fragment
        // instance with fragment.new.
        fragment.mainRecycler.setAdapter(fragment.new CategoryAdapter(fragment.categories));
        fragment.resultList.setAdapter(fragment.new EpgSearchAdapter(fragment.requireContext(), fragment.epgResults));
        // The form is hidden first, and then the fragment switches its own views over to the
        // results.
        fragment.searchHolder.setVisibility(View.GONE);
        fragment.showResults();
    }

    public void addCategory(ArrayList<HashMap<String, String>> found, String categoryId, int label) {
        // An empty result adds no category and so no row; with tv off, for example, no live row
        // ever appears.
        if (!found.isEmpty()) {
            HashMap<String, String> category = new HashMap<String, String>();
            category.put("category_id", categoryId);
            category.put("category_name", context.getString(label));
            fragment.categories.add(category);
        }
    }
}
