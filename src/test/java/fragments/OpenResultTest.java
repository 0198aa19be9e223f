/*
 * Robolectric tests of what a result card does. Each test seeds local.db with
 * SearchScreens.insert, opens the launcher, searches through the TV/VOD/series button and then
 * clicks, focuses or scrolls cards. Clicks are checked through the intent they start: the screen,
 * its extras, the built stream URL, and the ORT_WHICH_CAT and ORT_CAT_NAME settings the click
 * writes. Other tests check card sizes under given screen qualifiers and the row scroll listener
 * that sets ORPlayerMainActivity.scrollIdle.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.interumxcss.yourname.R;
import com.nathnetwork.btv.MovieInfoActivity;
import com.nathnetwork.btv.ORPlayerMainActivity;
import com.nathnetwork.btv.PlayStreamEPGActivity;
import com.nathnetwork.btv.SeriesActivity;
import com.nathnetwork.btv.encryption.Encrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import settings.AppSettings;
import settings.SettingsStore;

/** Cards open their screens, follow focus, take their size and report scrolling. */
@RunWith(RobolectricTestRunner.class)
public class OpenResultTest {

    public SettingsStore settings;

    @Before
    public void putSettings() throws Exception {
        // Robolectric gives each test a fresh application, so AppSettings.onCreate has already
        // built a new store and nothing carries over from the last test.
        settings = AppSettings.getInstance();
        // Credentials are stored encrypted as decrypt expects; the space in the username and the @
        // in the password exercise the URL encoding.
        SearchScreens.putEncrypted("ORT_PROFILE_SERVER", "http://localhost:1");
        SearchScreens.putEncrypted("ORT_PROFILE_USERNAME", "jo doe");
        SearchScreens.putEncrypted("ORT_PROFILE_PASSWORD", "p@ss");
        // streamFormat lives in the preferences file named by Config.BUNDLE_ID, not in the
        // settings store, and gives live URLs their .ts ending; commit writes it before the screen
        // opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(com.nathnetwork.btv.util.Config.BUNDLE_ID, Context.MODE_PRIVATE)
                .edit().putString("streamFormat", "ts").commit();
    }

    /**
     * Clicks a card in the first result row and returns the intent it started, or null when it
     * started none.
     */
    public Intent click(SearchFragment fragment, int index) {
        SearchScreens.card(fragment, 0, index).performClick();
        // getNextStartedActivity takes the intent off the queue, so each click's intent is read
        // exactly once.
        return shadowOf(fragment.requireActivity()).getNextStartedActivity();
    }

    @Test
    public void liveCardPlaysTheChannel() throws Exception {
        SearchScreens.insert("live_streams", "stream_id", "1", "name", "Channel A");
        SearchScreens.insert("live_streams", "stream_id", "2", "name", "Channel B", "direct_source", "http://direct/b.m3u8");
        SearchFragment fragment = SearchScreens.open();
        // The lowercase "channel" finds both names, so the match ignores case.
        SearchScreens.search(fragment, "channel", fragment.tvVodSeriesButton);

        Intent intent = click(fragment, 0);
        assertEquals(PlayStreamEPGActivity.class.getName(), intent.getComponent().getClassName());
        // The URL is server/live/username/password/stream_id.streamFormat with form encoding: "jo
        // doe" becomes jo+doe and "p@ss" becomes p%40ss.
        assertEquals("http://localhost:1/live/jo+doe/p%40ss/1.ts", intent.getStringExtra("streamurl"));
        assertEquals("Channel A", intent.getStringExtra("name"));
        assertEquals("1", intent.getStringExtra("stream_id"));
        assertEquals("0", intent.getStringExtra("position"));
        assertEquals("TV", settings.getString("ORT_WHICH_CAT", ""));
        assertEquals("RECENT SEARCH", settings.getString("ORT_CAT_NAME", ""));
        // A non-empty direct_source is used as the URL in place of the built one.
        assertEquals("http://direct/b.m3u8", click(fragment, 1).getStringExtra("streamurl"));
    }

    @Test
    public void movieCardOpensItsInfo() throws Exception {
        // The odd icon value is passed on unchanged in stream_icon; only the ezserver poster
        // rewrites it, as movieUrlRules shows.
        SearchScreens.insert("movies", "stream_id", "7", "name", "Film", "stream_icon", "http://:/p 1.jpg", "container_extension", "mkv");
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "film", fragment.tvVodSeriesButton);

        Intent intent = click(fragment, 0);
        assertEquals(MovieInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Movies use the movie path and the row's container_extension instead of streamFormat.
        assertEquals("http://localhost:1/movie/jo+doe/p%40ss/7.mkv", intent.getStringExtra("streamurl"));
        assertEquals("Film", intent.getStringExtra("name"));
        assertEquals("7", intent.getStringExtra("stream_id"));
        assertEquals("http://:/p 1.jpg", intent.getStringExtra("stream_icon"));
        assertEquals("0", intent.getStringExtra("position"));
        // Without the ezserver panel no poster extra is added at all.
        assertFalse(intent.hasExtra("poster"));
        assertEquals("VOD", settings.getString("ORT_WHICH_CAT", ""));
    }

    @Test
    public void movieUrlRules() throws Exception {
        SearchScreens.insert("movies", "stream_id", "7", "name", "Film", "container_extension", "mp4");
        SearchScreens.insert("movies", "stream_id", "8", "name", "Film direct", "direct_source", "http://direct/8.mp4");
        // ORT_VOD_PORTAL and ORT_WHICH_PANEL are plain settings and are not encrypted.
        settings.putString("ORT_VOD_PORTAL", "http://portal");
        settings.putString("ORT_WHICH_PANEL", "ezserver");
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "film", fragment.tvVodSeriesButton);

        // The VOD portal replaces the server; the ezserver panel gets a poster, empty without an icon.
        Intent portal = click(fragment, 0);
        assertEquals("http://portal/movie/jo+doe/p%40ss/7.mp4", portal.getStringExtra("streamurl"));
        assertEquals("", portal.getStringExtra("poster"));
        // direct_source still wins when a portal is set.
        assertEquals("http://direct/8.mp4", click(fragment, 1).getStringExtra("streamurl"));

        // The row map is edited in place, and the test expects the next click to use the edited
        // icon.
        fragment.movies.get(0).put("stream_icon", "http://:/a b\\.jpg");
        assertEquals("http://localhost:1/a%20b.jpg", click(fragment, 0).getStringExtra("poster"));

        // Stored credentials that do not decrypt count as empty.
        settings.putString("ORT_VOD_PORTAL", "no");
        // A plain, unencrypted value fails to decrypt, so the server counts as "".
        settings.putString("ORT_PROFILE_SERVER", "http://plain");
        settings.putString("ORT_PROFILE_USERNAME", "");
        assertEquals("", Encrypt.decrypt("http://plain"));
        // The test expects a portal of "no" to fall back to the server; with the server and
        // username both empty the URL begins at /movie, and the empty username leaves a double
        // slash.
        assertEquals("/movie//p%40ss/7.mp4", click(fragment, 0).getStringExtra("streamurl"));
    }

    @Test
    public void seriesCardOpensTheSeries() throws Exception {
        SearchScreens.insert("series", "series_id", "20", "name", "Show", "cover", "http://c/1.jpg", "rating", "8",
                "genre", "Drama", "releaseDate", "2020-01-02", "episode_run_time", "45");
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "show", fragment.tvVodSeriesButton);

        Intent intent = click(fragment, 0);
        assertEquals(SeriesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Show", intent.getStringExtra("name"));
        assertEquals("http://c/1.jpg", intent.getStringExtra("cover"));
        assertEquals("20", intent.getStringExtra("series_id"));
        assertEquals("45", intent.getStringExtra("episode_run_time"));
        // program_desc joins rating, genre and releaseDate, with two spaces before Genre and one
        // before Date.
        assertEquals("Rating: 8  Genre: Drama Date: 2020-01-02", intent.getStringExtra("program_desc"));
        assertEquals("SERIES", settings.getString("ORT_WHICH_CAT", ""));
    }

    @Test
    public void focusShowsTheTitleAndDemoModeNamesIt() throws Exception {
        SearchScreens.insert("movies", "stream_id", "7", "name", "Film");
        SearchScreens.insert("movies", "stream_id", "8", "name", "Film 2");
        // ORT_isDemo is committed before the screen opens, so it is already set when the cards are
        // bound.
        AppSettings.getInstance().prefs.edit().putBoolean("ORT_isDemo", true).commit();
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "film", fragment.tvVodSeriesButton);

        // Index 1 is "Film 2" in name order, and the test expects its title to read "Movie 1" in
        // demo mode.
        View card = SearchScreens.card(fragment, 0, 1);
        TextView title = card.findViewById(R.id.txt_movie_name);
        // The title stays hidden until the card has focus.
        assertEquals(View.GONE, title.getVisibility());
        // requestFocusFromTouch leaves touch mode before asking for focus, so the card takes it
        // under Robolectric.
        card.requestFocusFromTouch();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Movie 1", title.getText().toString());
        // The card's background follows focus, switching between the selected and the not-selected
        // drawable.
        assertEquals(R.drawable.orplayer_card_selected, shadowOf(card.getBackground()).getCreatedFromResId());
        // Moving focus to card 0 must hide card 1's title and give it back the not-selected
        // background.
        SearchScreens.card(fragment, 0, 0).requestFocusFromTouch();
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(R.drawable.orplayer_card_not_selected, shadowOf(card.getBackground()).getCreatedFromResId());
    }

    /**
     * The television qualifier puts the UI in TV mode, and xhdpi means density 2, so 960 dp
     * becomes 1920 px wide.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void onTvCardsTakeAWidthRule() throws Exception {
        SearchScreens.insert("movies", "stream_id", "7", "name", "Film");
        SearchScreens.insert("live_streams", "stream_id", "1", "name", "Film channel");
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "film", fragment.tvVodSeriesButton);

        // 1920 px wide at density 2: 1920 / 8 - 20.
        assertEquals(220, SearchScreens.card(fragment, 0, 0).getLayoutParams().width);
        assertEquals(220, SearchScreens.card(fragment, 0, 0).getLayoutParams().height);
        assertEquals(220, SearchScreens.card(fragment, 1, 0).getLayoutParams().width);
        assertEquals(330, SearchScreens.card(fragment, 1, 0).getLayoutParams().height);
    }

    /**
     * A 360x640 dp portrait screen at xxhdpi (density 3) is 1920 px high and has no television
     * mode.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void elsewhereCardsTakeAHeightRule() throws Exception {
        SearchScreens.insert("movies", "stream_id", "7", "name", "Film");
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "film", fragment.tvVodSeriesButton);

        // 1920 px high at density 3: 1920 / 3 - 30.
        assertEquals(610, SearchScreens.card(fragment, 0, 0).getLayoutParams().width);
        assertEquals(915, SearchScreens.card(fragment, 0, 0).getLayoutParams().height);
    }

    @Test
    public void scrollingARowClearsScrollIdleUntilItRests() throws Exception {
        // Six cards give the row content to scroll through.
        for (int i = 1; i <= 6; i++) {
            SearchScreens.insert("live_streams", "stream_id", String.valueOf(i), "name", "Channel " + i);
        }
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "channel", fragment.tvVodSeriesButton);

        RecyclerView row = fragment.mainRecycler.getChildAt(0).findViewById(R.id.recyler_vod);
        // smoothScrollBy puts the row into its settling state at once, so scrollIdle is already
        // false before the looper runs.
        row.smoothScrollBy(300, 0);
        // scrollIdle is static, so its value is shared by everything in the process.
        assertFalse(ORPlayerMainActivity.scrollIdle);
        // Two seconds of looper time let the smooth scroll finish and report idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ORPlayerMainActivity.scrollIdle);
    }

    @Test
    public void aRowBoundAgainKeepsOneScrollListener() throws Exception {
        SearchScreens.insert("live_streams", "stream_id", "1", "name", "Channel 1");
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "channel", fragment.tvVodSeriesButton);

        // notifyDataSetChanged rebinds the row; the test expects one scroll listener afterwards,
        // not one added per bind.
        fragment.mainRecycler.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView row = fragment.mainRecycler.getChildAt(0).findViewById(R.id.recyler_vod);
        // mScrollListeners is RecyclerView's private list and has no public getter, so it is read
        // by reflection.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(row, "mScrollListeners")).size());
    }
}
