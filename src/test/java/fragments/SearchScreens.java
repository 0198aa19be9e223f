/*
 * Test helpers shared by the fragment tests: open starts the launcher and returns its
 * SearchFragment, insert writes rows into local.db, putEncrypted stores settings in the form
 * Encrypt.decrypt reads, and search, card and glideModel drive and inspect the result screen. Rows
 * and settings must be in place before open or search for them to be seen.
 */
package fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.interumxcss.yourname.R;
import com.nathnetwork.btv.ORPlayerMainActivity;
import com.nathnetwork.btv.encryption.Encrypt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import db.LocalDatabase;
import settings.AppSettings;

/** Opens the launcher and searches through its buttons, on rows and settings the tests put in. */
public class SearchScreens {

    public static SearchFragment open() {
        ORPlayerMainActivity activity = Robolectric.setupActivity(ORPlayerMainActivity.class);
        // The launcher adds exactly one fragment, so index 0 is the SearchFragment.
        return (SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Types text, presses the button and waits for the search thread's results on the UI thread. */
    public static void search(SearchFragment fragment, String text, View button) throws InterruptedException {
        fragment.searchEdit.setText(text);
        button.performClick();
        // The search runs on a real thread, so the loop sleeps and drains the main looper until
        // the progress layout hides, at most 500 times 10 ms, about five seconds.
        for (int i = 0; i < 500 && fragment.progressLayout.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 100 ms of looper time runs any work that was posted after the results
        // appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The card at index in the row-th result row. */
    public static View card(SearchFragment fragment, int row, int index) {
        RecyclerView cards = fragment.mainRecycler.getChildAt(row).findViewById(R.id.recyler_vod);
        // getChildAt returns null for a row or card that is not laid out, so only cards on screen
        // can be reached.
        return cards.getChildAt(index).findViewById(R.id.cardview_vod);
    }

    /** The model of the Glide request that loads into view. */
    public static String glideModel(View view) {
        String request = String.valueOf(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        // Parses the request's text form: the model is what lies between "[model=", 7 characters
        // long, and ", transcodeClass".
        return request.substring(request.indexOf("[model=") + 7, request.indexOf(", transcodeClass"));
    }

    /** Adds a row: column and value pairs. */
    public static void insert(String table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException.
            values.put(pairs[i], pairs[i + 1]);
        }
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        // insertOrThrow fails on a duplicate primary key, so each id can go in only once per test.
        db.getWritableDatabase().insertOrThrow(table, null, values);
        db.close();
    }

    /** Stores a setting encrypted as the login part would. */
    public static void putEncrypted(String key, String plain) throws Exception {
        // A random IV for each value, written ahead of the cipher text, gives the layout that
        // decrypt splits on.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(Encrypt.TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Encrypt.KEY, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, data, 0, 16);
        System.arraycopy(sealed, 0, data, 16, sealed.length);
        AppSettings.getInstance().putString(key, Base64.getEncoder().encodeToString(data));
    }
}
