/*
 * Robolectric tests of the search form: what shows at launch, what hides when the local EPG is
 * chosen without an epg.xml, how the search icon brings the form back with focus and swaps its
 * background on focus, and how Cancel finishes the activity.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.interumxcss.yourname.R;
import com.nathnetwork.btv.ORPlayerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.AppSettings;

/** The screen opens on the form, the search icon reopens it, Cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Test
    public void opensOnTheFormWithProgressHidden() {
        ORPlayerMainActivity activity = Robolectric.setupActivity(ORPlayerMainActivity.class);
        // On a first start the form shows and the progress layout is hidden; the EPG button shows
        // because ORT_USE_LOCAL_EPG defaults to false.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search_holder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_search_epg).getVisibility());
    }

    @Test
    public void localEpgWithoutItsFileHidesEpgSearch() {
        // The flag is set before setupActivity so the fragment sees it when it builds its views,
        // and a fresh app data folder holds no epg.xml.
        AppSettings.getInstance().prefs.edit().putBoolean("ORT_USE_LOCAL_EPG", true).commit();
        ORPlayerMainActivity activity = Robolectric.setupActivity(ORPlayerMainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_search_epg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_search_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_search_desc).getVisibility());
        // Only EPG search is hidden; the TV/VOD/series button stays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_search_tv_vod_series).getVisibility());
    }

    @Test
    public void searchIconReopensThePanelWithFocusInTheTextField() {
        SearchFragment fragment = SearchScreens.open();
        // This puts the screen in the state, form hidden and progress showing, that the icon must
        // undo.
        fragment.searchHolder.setVisibility(View.GONE);
        fragment.showProgress();

        fragment.searchButton.performClick();
        assertEquals(View.VISIBLE, fragment.searchHolder.getVisibility());
        assertEquals(View.VISIBLE, fragment.searchLayout.getVisibility());
        assertEquals(View.GONE, fragment.progressLayout.getVisibility());
        assertTrue(fragment.searchEdit.hasFocus());

        // The button is made focusable in touch mode so that requestFocus takes effect under
        // Robolectric's touch mode.
        fragment.searchButton.setFocusableInTouchMode(true);
        fragment.searchButton.requestFocus();
        // The focused icon uses the search drawable and the unfocused one search_n.
        assertEquals(R.drawable.search, shadowOf(fragment.searchButton.getBackground()).getCreatedFromResId());
        fragment.searchEdit.requestFocus();
        assertEquals(R.drawable.search_n, shadowOf(fragment.searchButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void cancelClosesTheScreen() {
        ORPlayerMainActivity activity = Robolectric.setupActivity(ORPlayerMainActivity.class);
        // Cancel finishes the hosting activity, not only the fragment.
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
