/*
 * Robolectric tests that seed live, movie, series and programme rows, open the search screen
 * through the SearchScreens helpers, press one of its two search buttons and check the fragment's
 * lists, rows and rendered cards. putRows runs before each test, so every test starts from the
 * same data. The assertions read the fragment's fields and adapters directly.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.interumxcss.yourname.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The two search buttons fill the rows and the programme list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

    @Before
    public void putRows() throws Exception {
        // The server stored here is what relative icon addresses are rebuilt against, as the
        // poster URL asserted below shows.
        SearchScreens.putEncrypted("ORT_PROFILE_SERVER", "http://localhost:1");
        SearchScreens.insert("live_streams", "stream_id", "1", "name", "News One", "stream_icon", "http://:/icons/news one.png");
        SearchScreens.insert("live_streams", "stream_id", "2", "name", "World NEWS");
        SearchScreens.insert("live_streams", "stream_id", "3", "name", "Sport");
        SearchScreens.insert("movies", "stream_id", "10", "name", "The News Movie", "container_extension", "mkv");
        SearchScreens.insert("series", "series_id", "20", "name", "Newsroom");
        // Both programmes sit on channel 3, which is stream "Sport", and only this first title
        // contains the EPG query used below.
        SearchScreens.insert("epg", "channel", "3", "title", "Sport news", "description", "Results",
                "start", "1765828800000", "end", "1765830600000");
        SearchScreens.insert("epg", "channel", "3", "title", "Match", "start", "1765830600000", "end", "1765836000000");
    }

    @Test
    public void tvVodSeriesSearchShowsARowPerKindFound() throws Exception {
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "news", fragment.tvVodSeriesButton);

        assertEquals(View.GONE, fragment.searchHolder.getVisibility());
        assertEquals(View.VISIBLE, fragment.searchLayout.getVisibility());
        // One row each for the live, movie and series matches; this button does not search
        // programmes, which the empty epgResults below confirms.
        assertEquals(3, fragment.mainRecycler.getAdapter().getItemCount());
        assertEquals("0000001", fragment.categories.get(0).get("category_id"));
        assertEquals("0000004", fragment.categories.get(1).get("category_id"));
        assertEquals("0000005", fragment.categories.get(2).get("category_id"));
        assertEquals("LIVE TV", ((TextView) fragment.mainRecycler.getChildAt(0).findViewById(R.id.txt_cat_name_ch)).getText());
        // Contains, in any case: "Sport" and the programmes stay out.
        assertEquals(2, fragment.liveChannels.size());
        assertEquals("The News Movie", fragment.movies.get(0).get("name"));
        assertEquals("Newsroom", fragment.series.get(0).get("name"));
        assertTrue(fragment.epgResults.isEmpty());

        View card = SearchScreens.card(fragment, 0, 0);
        assertEquals("News One", ((TextView) card.findViewById(R.id.txt_movie_name)).getText());
        // The stored icon has no host or port, so the server from putRows fills them in, and the
        // space in the path becomes %20.
        assertEquals("http://localhost:1/icons/news%20one.png", SearchScreens.glideModel(card.findViewById(R.id.img_poster)));
        // An empty icon shows the logo.
        View noIcon = SearchScreens.card(fragment, 0, 1);
        assertEquals(String.valueOf(R.drawable.logo), SearchScreens.glideModel(noIcon.findViewById(R.id.img_poster)));
    }

    @Test
    public void epgSearchShowsTheChannelsAndTheProgrammes() throws Exception {
        // Fixing the zone keeps the formatted programme time the same on any machine; the seeded
        // end minus start is 1,800,000 ms, the thirty minutes of 20:00 - 20:30.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "SPORT", fragment.epgSearchButton);

        assertEquals(1, fragment.categories.size());
        assertEquals("3", fragment.liveChannels.get(0).get("stream_id"));
        assertTrue(fragment.movies.isEmpty());
        // Only "Sport news" contains the query, while "Match" on the same channel stays out, so
        // the list holds one entry.
        assertEquals(1, fragment.resultList.getAdapter().getCount());

        View item = fragment.resultList.getAdapter().getView(0, null, fragment.resultList);
        // The channel name is asserted as "SPORT" although the stored row is named "Sport".
        assertEquals("SPORT", ((TextView) item.findViewById(R.id.txt_channel_name)).getText().toString());
        assertEquals("Sport news", ((TextView) item.findViewById(R.id.txt_epg_title)).getText().toString());
        assertEquals("15/12 20:00 - 20:30", ((TextView) item.findViewById(R.id.txt_epg_time)).getText().toString());
        assertEquals("Results", ((TextView) item.findViewById(R.id.txt_epg_desc)).getText().toString());
        // Stream 3 was seeded without a stream_icon, so the channel image falls back to the logo
        // drawable.
        assertEquals(String.valueOf(R.drawable.logo), SearchScreens.glideModel(item.findViewById(R.id.img_channel_logo)));
    }

    @Test
    public void anEmptyQueryOnlySetsTheErrorAndNoMatchLeavesNoRows() throws Exception {
        SearchFragment fragment = SearchScreens.open();
        SearchScreens.search(fragment, "", fragment.tvVodSeriesButton);
        assertNotNull(fragment.searchEdit.getError());
        assertEquals(View.VISIBLE, fragment.searchHolder.getVisibility());
        // An empty query stops before any adapter is set, so the adapter is null rather than
        // empty.
        assertNull(fragment.mainRecycler.getAdapter());

        SearchScreens.search(fragment, "weather", fragment.tvVodSeriesButton);
        // A query that matches nothing still sets both adapters, each with zero entries.
        assertEquals(0, fragment.mainRecycler.getAdapter().getItemCount());
        assertEquals(0, fragment.resultList.getAdapter().getCount());
    }
}
