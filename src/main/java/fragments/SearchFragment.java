/*
 * Provides a search screen for live channels, movies, series and programme-guide entries, and
 * opens the matching player or detail screen for a chosen result. onCreateView finds the views,
 * sizes the poster cards from the display, and hides guide search when the local guide file fails
 * its size check. The search buttons call showProgress and then startSearch, which hands the query
 * and mode flags to a SearchTask running on a new thread. The nested adapters read the fragment's
 * list fields directly, and clicks on their cards go to openMovie, openSeries or a live-channel
 * handler that build intents from the same lists. Card sizes and prefs are set in onCreateView, so
 * adapters must not bind before it has run.
 */
package fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.interumxcss.yourname.R;
import com.nathnetwork.btv.MovieInfoActivity;
import com.nathnetwork.btv.ORPlayerMainActivity;
import com.nathnetwork.btv.ORPlayerSpeedyLinearLayoutManager;
import com.nathnetwork.btv.PlayStreamEPGActivity;
import com.nathnetwork.btv.SeriesActivity;
import com.nathnetwork.btv.encryption.Encrypt;
import com.nathnetwork.btv.util.Config;
import com.nathnetwork.btv.util.Methods;
import com.nathnetwork.btv.util.ORPlayerLinearLayoutManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import db.LocalDatabase;
import settings.AppSettings;
import settings.SettingsStore;

public class SearchFragment extends Fragment {

    /**
     * Container for the search pop-up; the search button makes it visible and moves focus to the
     * text field.
     */
    public FrameLayout searchHolder;
    /**
     * Exactly one of these two is visible at a time: showResults shows searchLayout, and
     * showProgress shows progressLayout while a search runs.
     */
    public LinearLayout searchLayout, progressLayout;
    public RecyclerView mainRecycler;
    public LinearLayoutManager searchLayoutManager;
    /**
     * Each CategoryViewHolder replaces this field with its own horizontal manager, so it refers to
     * the most recently created row's manager.
     */
    public ORPlayerLinearLayoutManager vodLayoutManager;
    public Button tvVodSeriesButton, epgSearchButton, cancelButton;
    public ImageButton searchButton;
    public EditText searchEdit;

    public ListView resultList;

    //data
    public ArrayList<HashMap<String, String>> categories;
    /**
     * The live-channel click handler reads this list by card position, so the position stored on
     * each card must index into it.
     */
    public ArrayList<HashMap<String, String>> liveChannels = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> movies = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> series = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> epgResults = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> liveResults = new ArrayList<HashMap<String, String>>();

    //screen sizing
    public int screenHeight, screenWidth, cardHeight, cardWidth, screenDensity;

    //which movie or series selected in list
    public String selectedStreamId = "";
    /**
     * Private preferences under Config.BUNDLE_ID; the live-channel click handler reads the
     * "streamFormat" entry from here to choose the stream file extension.
     */
    public SharedPreferences prefs;

    /**
     * Builds the view tree, wires listeners and computes card sizes; everything the adapters rely
     * on (prefs, cardWidth, cardHeight) is set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        mainRecycler = (RecyclerView) v.findViewById(R.id.recyclerview_main_search);
        // A vertical manager that lays rows out top to bottom; with setStackFromEnd(false) the
        // first row sits at the top.
        searchLayoutManager = new ORPlayerSpeedyLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        searchLayoutManager.setStackFromEnd(false);

        mainRecycler.setLayoutManager(searchLayoutManager);
        // The outer list does not take focus itself, so D-pad focus goes straight to the focusable
        // cards inside it.
        mainRecycler.setFocusable(false);
        mainRecycler.setNestedScrollingEnabled(false);

        // Turning off clipping lets children draw outside the list's padding and their own bounds,
        // so card backgrounds are not cut off at the edges.
        mainRecycler.setClipToPadding(false);
        mainRecycler.setClipChildren(false);

        //popup list
        searchHolder = (FrameLayout) v.findViewById(R.id.layout_search_holder);
        tvVodSeriesButton = (Button)v.findViewById(R.id.btn_search_tv_vod_series);
        epgSearchButton = (Button)v.findViewById(R.id.btn_search_epg);
        cancelButton = (Button)v.findViewById(R.id.btn_cancel);
        searchEdit = (EditText)v.findViewById(R.id.ed_search);
        searchButton = (ImageButton)v.findViewById(R.id.btn_search_frm);
        resultList = (ListView) v.findViewById(R.id.listView);

        searchLayout = (LinearLayout)v.findViewById(R.id.layout_search_view);
        progressLayout = (LinearLayout)v.findViewById(R.id.layout_progress);
        final TextView txt_search_title = (TextView)v.findViewById(R.id.txt_search_title);
        final TextView txt_search_desc = (TextView)v.findViewById(R.id.txt_search_desc);

        // The same preference file is read later for the live stream format, so it must be loaded
        // before any card can be clicked.
        prefs = requireContext().getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        new LocalDatabase(requireContext());

        // When the local guide file fails the size check, the guide search button and its title
        // and description are hidden, leaving only the TV/VOD/series search.
        if (isEpgFileInvalid()){
            epgSearchButton.setVisibility(View.GONE);
            txt_search_title.setVisibility(View.GONE);
            txt_search_desc.setVisibility(View.GONE);
        }

        // The screen starts with the search form showing and the progress view hidden.
        showResults();

        //get screen width and height
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // On API level 30 and above the display comes from the activity, and getRealMetrics
        // reports the full physical size, including areas used by system bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {

            Display d = requireActivity().getDisplay();
            d.getRealMetrics(displayMetrics);

        } else {

            // On older versions getMetrics runs first, then getRealMetrics fills the same object
            // again, so the real physical size is what ends up in displayMetrics.
            Display d = requireActivity().getWindowManager().getDefaultDisplay();
            d.getMetrics(displayMetrics);
            requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        }

		// These pixel sizes feed the card size formulas below and are taken once, when the view is
		// created.
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;

		// densityDpi / DENSITY_DEFAULT (160) is integer division, so 320 dpi gives 2, 240 dpi gives 1
		// and anything under 160 gives 0, which removes the margin term below.
		screenDensity = displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        // On TV devices a card is one eighth of the screen width minus a density margin. For
        // example, width 1920 at 320 dpi gives density 2, so cardWidth = 240 - 20 = 220 and
        // cardHeight = (int)(220 * 1.5) = 330.
        if (Methods.isTvBox() || Methods.isTvDevice(requireContext())) {
            cardHeight = (int) (((screenWidth / 8) - (10 * screenDensity)) * 1.5);
            cardWidth = (screenWidth / 8) - (10 * screenDensity);
        } else {
            // Elsewhere the card is based on one third of the screen height. For example, height
            // 1080 at density 2 gives cardWidth = 360 - 20 = 340 and cardHeight = 510, a 2:3
            // poster shape.
            cardHeight = (int) (((screenHeight / 3) - (10 * screenDensity)) * 1.5);
            cardWidth = (screenHeight / 3) - (10 * screenDensity);
        }

        // Runs a search over channels, movies and series; the guide button below differs only in
        // its flags.
        tvVodSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validating, so an error marker on the field is not
                // covered by the keyboard.
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                // An empty query only marks the field with an error and starts nothing; any
                // non-empty text, including only spaces, is searched.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchEdit.setError(requireContext().getString(R.string.xc_search_empty));
                } else {
                    showProgress();
                    // Flags are tv=true, vodseries=true, epg=false, and the progress view is shown
                    // before the background work starts.
                    startSearch(searchEdit.getText().toString(), true, true, false);
                }
            }
        });
        epgSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchEdit.setError(requireContext().getString(R.string.xc_search_empty));
                } else {
                    showProgress();
                    // Flags are tv=true, vodseries=false, epg=true, so this button asks for a
                    // guide search.
                    startSearch(searchEdit.getText().toString(), true, false, true);
                }
            }
        });
        // Resets to the form view in case a progress view was left showing, then opens the pop-up
        // with the cursor in the text field.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResults();
                //show search view
                searchHolder.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
            }
        });
        // Swaps the button image to show focus, which is how a remote-control user sees where
        // focus is.
        searchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    searchButton.setBackgroundResource(R.drawable.search);
                } else {
                    searchButton.setBackgroundResource(R.drawable.search_n);
                }
            }
        });
        // Cancel closes the whole host activity, not just the pop-up.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().finish();
            }
        });

        return v;
    }

    /**
     * Hides the form and shows the progress view; both search buttons call this before
     * startSearch.
     */
    public final void showProgress() {
        searchLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Reverse of showProgress: shows the form and hides the progress view.
     */
    public final void showResults() {
        searchLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Passes this fragment, the query and the three mode flags to a SearchTask and returns at
     * once; the caller gets no result or callback from this method.
     */
    public final void startSearch(String search, boolean tv, boolean vodseries, boolean epg) {
        Log.d("XCIPTV_TAG", "-----------------------------calling getCat()");
        // Each call starts a new thread, so pressing a search button twice starts two tasks that
        // run independently.
        Thread thread = new Thread(new SearchTask(this, tv, search, vodseries, epg));
        thread.start();
    }

    //openintent
    public final void openSeries(int position) {
        // Reads the series entry at the given position; the position comes from a card tag, so it
        // must be a valid index into series or get throws.
        final String name = series.get(position).get("name");
        final String genre = series.get(position).get("genre");
        final String plot = series.get(position).get("plot");
        final String cast = series.get(position).get("cast");
        final String director = series.get(position).get("director");
        final String rating = series.get(position).get("rating");
        final String backdropPath = series.get(position).get("backdrop_path");
        final String cover = series.get(position).get("cover");
        final String releasedate = series.get(position).get("releaseDate");
        final String series_id = series.get(position).get("series_id");
        final String episode_run_time = series.get(position).get("episode_run_time");

        ((SettingsStore) AppSettings.getInstance()).putString("ORT_WHICH_CAT", "SERIES");

        // ORT_WHICH_CAT is set to SERIES just before this launch, so the opened screen can read
        // which section it came from.
        Intent intent = new Intent(requireContext(), SeriesActivity.class);

        intent.putExtra("name", name);
        intent.putExtra("cover", cover);
        intent.putExtra("series_id", series_id);
        intent.putExtra("episode_run_time", episode_run_time);
        // Joins rating, genre and release date into one line with localized labels, for example
        // "Rating: 7.5  Genre: Drama Date: 2019" when the labels are in English.
        intent.putExtra("program_desc",
                requireContext().getString(R.string.xc_rating) + ": " + rating+"  "+requireContext().getString(R.string.xc_genre) + ": " + genre + " "+requireContext().getString(R.string.xc_date) + ": " + releasedate);

        requireContext().startActivity(intent);

    }

    /**
     * Builds a playable URL for the chosen movie and opens the movie info screen with it, after
     * recording VOD as the current section.
     */
    public final void openMovie(int position) {
        selectedStreamId = movies.get(position).get("stream_id");
        // The stored username and password go through Encrypt.decrypt before use, and the same is
        // done for the server address below.
        String unameEnc = Encrypt.decrypt(((SettingsStore) AppSettings.getInstance()).getString("ORT_PROFILE_USERNAME", "")),
                passEnc = Encrypt.decrypt(((SettingsStore) AppSettings.getInstance()).getString("ORT_PROFILE_PASSWORD", ""));
        // URL-encoding keeps reserved characters in the credentials from breaking the path, for
        // example "a b@c" becomes "a+b%40c".
        try {
            unameEnc = URLEncoder.encode(unameEnc, "UTF-8");
            passEnc = URLEncoder.encode(passEnc, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        String streamurl;
        final String name = movies.get(position).get("name");
        final String stream_icon = movies.get(position).get("stream_icon");
        final String direct_source = movies.get(position).get("direct_source");
        final String container_extension = movies.get(position).get("container_extension");

        String srv = "";
        // The string "no" is the default when no separate VOD portal is stored; in that case the
        // profile server address is used instead.
        if (!((SettingsStore) AppSettings.getInstance()).getString("ORT_VOD_PORTAL", "no").equals("no")) {
            srv = ((SettingsStore) AppSettings.getInstance()).getString("ORT_VOD_PORTAL", "no");
        } else {
            srv = Encrypt.decrypt(((SettingsStore) AppSettings.getInstance()).getString("ORT_PROFILE_SERVER", ""));
        }

        // Gives a base of the form server/movie/user/pass/, to which the stream id and extension
        // are added below.
        String MOVIESURL = srv + "/movie/" + unameEnc + "/" + passEnc + "/";

        ((SettingsStore) AppSettings.getInstance()).putString("ORT_WHICH_CAT", "VOD");

        Intent intent = new Intent(requireContext(), MovieInfoActivity.class);

        intent.putExtra("name", name);
        intent.putExtra("stream_id", selectedStreamId);
        intent.putExtra("stream_icon", stream_icon);

        // With no direct source the URL is built from base, id and extension, so stream_id 123
        // with extension mkv gives base + "123.mkv". A non-empty direct_source is used as the URL
        // unchanged.
        if (direct_source.equals("")) {
            streamurl = MOVIESURL + selectedStreamId + "." + container_extension;
            intent.putExtra("streamurl", streamurl);
        } else {
            streamurl = direct_source;
            intent.putExtra("streamurl", streamurl);
        }

        // Only on the "ezserver" panel type is a poster extra added; an empty stream_icon leaves
        // the poster empty.
        if (((SettingsStore) AppSettings.getInstance()).getString("ORT_WHICH_PANEL", "xtreamcodes").equals("ezserver")) {
            String vod_icon = "";
            if (!stream_icon.equals("")) {
                vod_icon = stream_icon;
                vod_icon = vod_icon.replaceAll(" ", "%20").replaceAll("\\\\", "");
                vod_icon = vod_icon.replaceAll("http://:", Encrypt.decrypt(((SettingsStore) AppSettings.getInstance()).getString("ORT_PROFILE_SERVER", "")));
            }
            intent.putExtra("poster", vod_icon);
        }
        // The list position is sent as a string, not an int.
        intent.putExtra("position", String.valueOf(position));
        requireContext().startActivity(intent);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //series adapter
    public class SeriesAdapter extends RecyclerView.Adapter {
        /**
         * Overwritten on every bind, so it only refers to the row most recently bound, not to any
         * particular card.
         */
        public HashMap<String, String> currentItem = new HashMap<>();
        /**
         * The adapter keeps the list it was given, not a copy; the fragment's series field is
         * passed in, so openSeries and this adapter index the same data.
         */
        public ArrayList<HashMap<String, String>> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSeriesHolder((VodViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSeriesHolder(parent);
        }

        /**
         * Takes a raw ArrayList; callers pass a list of string maps, and bindSeriesHolder casts
         * each entry to that type.
         */
        public SeriesAdapter(ArrayList arraylist) {
            items = arraylist;
        }

        public VodViewHolder createSeriesHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_item, parent, false);
            return new VodViewHolder(view);
        }

        /**
         * Loads the cover image, resets the card to its unfocused look, sizes it from cardWidth
         * and cardHeight, and stores the position on the card for the click handler.
         */
        public void bindSeriesHolder(VodViewHolder holder, final int position) {
            currentItem = items.get(position);
            // In demo mode the cover is loaded at only 6 by 9 pixels and cropped, instead of the
            // normal load with the logo as placeholder.
            if (((SettingsStore) AppSettings.getInstance()).getBoolean("ORT_isDemo", false)) {
                Glide.with(requireContext()).load(currentItem.get("cover")).override(6, 9).centerCrop().into(holder.posterView);
            } else {
                Glide.with(requireContext()).load(currentItem.get("cover"))
                        .placeholder(R.drawable.logo).centerCrop().into(holder.posterView);
            }

            // The favourite icon is tagged with the series id but hidden on every bind.
            holder.favView.setTag(currentItem.get("series_id"));
            holder.favView.setVisibility(View.GONE);
            holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
            holder.cardView.setFocusable(true);
            // The position is stored as text on the card, and both listeners parse it back to an
            // int.
            holder.cardView.setTag(String.valueOf(position));
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText(currentItem.get("name"));

            // The cast requires the card's parent in orplayer_vod_item to be a FrameLayout; the
            // width and height come from the sizes computed in onCreateView.
            FrameLayout.LayoutParams layout_backdrop_holder_params = (FrameLayout.LayoutParams)
                    holder.cardView.getLayoutParams();
            layout_backdrop_holder_params.height = cardHeight;
            layout_backdrop_holder_params.width = cardWidth;
            holder.cardView.setLayoutParams(layout_backdrop_holder_params);

            //listeners
            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean b) {
                    // The title shows only while the card has focus; losing focus hides it and
                    // restores the unselected background.
                    if (!b) {
                        holder.titleView.setVisibility(View.GONE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
                    } else {
                        // In demo mode the real name is replaced on focus by "Movie " plus the
                        // position, for example "Movie 3".
                        int pos = Integer.parseInt(v.getTag().toString());
                        if (((SettingsStore) AppSettings.getInstance()).getBoolean("ORT_isDemo", false))
                            holder.titleView.setText("Movie " + pos);
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_selected);
                    }
                }
            });

            // Opens the series whose index is stored in the card tag, through openSeries.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    openSeries(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    //vod adapter
    public static class VodViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView posterView, favView;
        public CardView cardView;

        /**
         * Finds the title, poster, favourite icon and card views in orplayer_vod_item once per
         * holder, so binding does not look them up again.
         */
        public VodViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txt_movie_name);
            posterView = (ImageView) itemView.findViewById(R.id.img_poster);
            favView = (ImageView) itemView.findViewById(R.id.img_fav);
            cardView = (CardView) itemView.findViewById(R.id.cardview_vod);
        }
    }

    /**
     * Same structure as SeriesAdapter but for movies: it uses stream_icon and stream_id instead of
     * cover and series_id, and clicks go to openMovie.
     */
    public class VodAdapter extends RecyclerView.Adapter {
        public HashMap<String, String> currentItem = new HashMap<>();
        public ArrayList<HashMap<String, String>> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMovieHolder((VodViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMovieHolder(parent);
        }

        public VodAdapter(ArrayList arraylist) {
            items = arraylist;
        }

        public SearchFragment.VodViewHolder createMovieHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_item, parent, false);
            return new SearchFragment.VodViewHolder(view);
        }

        /**
         * Sets the poster, sizes the card and stores the position as text; the unfocused
         * background and hidden title reset any state a recycled holder kept.
         */
        public void bindMovieHolder(SearchFragment.VodViewHolder holder, final int position) {
            currentItem = items.get(position);

            // Demo mode loads a 6 by 9 pixel poster; otherwise a VOD placeholder drawable shows
            // until the icon loads.
            if (((SettingsStore) AppSettings.getInstance()).getBoolean("ORT_isDemo", false)) {
                Glide.with(requireContext()).load(currentItem.get("stream_icon")).override(6, 9).centerCrop().into(holder.posterView);
            } else {
                Glide.with(requireContext()).load(currentItem.get("stream_icon"))
                        .placeholder(R.drawable.xciptv_vod).centerCrop().into(holder.posterView);
            }
            holder.favView.setTag(currentItem.get("stream_id"));
            holder.favView.setVisibility(View.GONE);

            FrameLayout.LayoutParams layout_backdrop_holder_params = (FrameLayout.LayoutParams)
                    holder.cardView.getLayoutParams();
            layout_backdrop_holder_params.height = cardHeight;
            layout_backdrop_holder_params.width = cardWidth;
            holder.cardView.setLayoutParams(layout_backdrop_holder_params);
            holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
            holder.cardView.setFocusable(true);
            holder.cardView.setTag(String.valueOf(position));

            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText(currentItem.get("name"));

            //CardView listener
            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean b) {
                    if (!b) {
                        holder.titleView.setVisibility(View.GONE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
                    } else {
                        int pos = Integer.parseInt(v.getTag().toString());
                        if (((SettingsStore) AppSettings.getInstance()).getBoolean("ORT_isDemo", false))
                            holder.titleView.setText("Movie " + pos);
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_selected);
                    }
                }
            });
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parsed position indexes into the fragment's movies list in openMovie.
                    int pos = Integer.parseInt(v.getTag().toString());
                    openMovie(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    //live tv adapter
    public static class LiveViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView posterView, favView;
        public CardView cardView;

        /**
         * Looks up the same view ids as VodViewHolder, since live cards also inflate
         * orplayer_vod_item.
         */
        public LiveViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txt_movie_name);
            posterView = (ImageView) itemView.findViewById(R.id.img_poster);
            favView = (ImageView) itemView.findViewById(R.id.img_fav);
            cardView = (CardView) itemView.findViewById(R.id.cardview_vod);
        }
    }

    /**
     * Shows channel logos in square cards; its click handler builds the live stream URL and opens
     * the EPG player screen.
     */
    public class LiveTvAdapter extends RecyclerView.Adapter {
        public HashMap<String, String> currentItem = new HashMap<>();
        public String iconUrl = "";
        public DrawableCrossFadeFactory crossFadeFactory;
        public ArrayList<HashMap<String, String>> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLiveHolder((LiveViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLiveHolder(parent);
        }

        /**
         * One cross-fade factory with cross-fade turned on is built per adapter and reused for
         * every logo load, so new logos fade in over the old image.
         */
        public LiveTvAdapter(ArrayList arraylist) {
            DrawableCrossFadeFactory.Builder crossFadeBuilder = new DrawableCrossFadeFactory.Builder();
            crossFadeBuilder.setCrossFadeEnabled(true);
            crossFadeFactory = crossFadeBuilder.build();
            items = arraylist;
        }

        public SearchFragment.LiveViewHolder createLiveHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_item, parent, false);
            return new SearchFragment.LiveViewHolder(view);
        }

        /**
         * Chooses between the built-in logo and the channel's icon URL, then resets the card state
         * and size.
         */
        public void bindLiveHolder(LiveViewHolder holder, final int position) {
            currentItem = items.get(position);
            // An empty icon string shows the built-in logo; a missing key would return null here
            // and throw.
            if (currentItem.get("stream_icon").equals("")) {
                Glide.with(requireContext())
                        .load(R.drawable.logo)
                        .fitCenter()
                        .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory)).into(holder.posterView);
            } else {
                iconUrl = currentItem.get("stream_icon");
                iconUrl = iconUrl.replaceAll(" ", "%20").replaceAll("\\\\", "");
                iconUrl = iconUrl.replaceAll("http://:", Encrypt.decrypt(((SettingsStore) AppSettings.getInstance()).getString("ORT_PROFILE_SERVER", "")));
                // Outside demo mode the logo fades in with a placeholder, and any exception from
                // starting the load is caught and ignored; demo mode loads a 6 by 6 pixel crop.
                if (!((SettingsStore) AppSettings.getInstance()).getBoolean("ORT_isDemo", false)) {
                    try {
                        Glide.with(requireContext()).load(iconUrl)
                                .fitCenter().transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                                .placeholder(R.drawable.logo).into(holder.posterView);
                    } catch (Exception e) {
                    }
                } else {
                    Glide.with(requireContext()).load(iconUrl)
                            .override(6, 6).centerCrop().into(holder.posterView);
                }
            }

            holder.favView.setTag(currentItem.get("stream_id"));
            holder.favView.setVisibility(View.GONE);
            holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
            holder.cardView.setFocusable(true);
            // Here the position is stored as an Integer; the click handler's toString and parseInt
            // still get the same number back.
            holder.cardView.setTag(position);

            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText(currentItem.get("name"));

            FrameLayout.LayoutParams layout_backdrop_holder_params = (FrameLayout.LayoutParams)
                    holder.cardView.getLayoutParams();
            // Both height and width use cardWidth, so live cards are square, while movie and
            // series cards are 1.5 times taller than wide.
            layout_backdrop_holder_params.height = cardWidth;
            layout_backdrop_holder_params.width = cardWidth;
            holder.cardView.setLayoutParams(layout_backdrop_holder_params);

            //CardView listener
            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean b) {
                    if (!b) {
                        holder.titleView.setVisibility(View.GONE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
                    } else {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_selected);
                    }
                }
            });
            // Records TV as the current section and "RECENT SEARCH" as the category name, then
            // builds the stream URL for the clicked channel.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrypted and URL-encoded in the same way as in openMovie, so credentials
                    // with reserved characters stay as single path segments.
                    String unameEnc = Encrypt.decrypt(((SettingsStore) AppSettings.getInstance()).getString("ORT_PROFILE_USERNAME", "")),
                            passEnc = Encrypt.decrypt(((SettingsStore) AppSettings.getInstance()).getString("ORT_PROFILE_PASSWORD", ""));
                    try {
                        unameEnc = URLEncoder.encode(unameEnc, "UTF-8");
                        passEnc = URLEncoder.encode(passEnc, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    ((SettingsStore) AppSettings.getInstance()).putString("ORT_WHICH_CAT", "TV");
                    ((SettingsStore) AppSettings.getInstance()).putString("ORT_CAT_NAME", "RECENT SEARCH");
                    // The tag holds the adapter position, which is used as an index into
                    // liveChannels.
                    int pos = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent(requireContext(), PlayStreamEPGActivity.class);
                    String streamurl;

                    // An empty direct_source means the URL is built from the server; any other
                    // value is used as the stream URL unchanged.
                    if (liveChannels.get(pos).get("direct_source").equals("")) {

                        String LIVEURL = Encrypt.decrypt(((SettingsStore) AppSettings.getInstance()).getString("ORT_PROFILE_SERVER", ""));
                        String LIVEURLS = LIVEURL + "/live/" + unameEnc + "/" + passEnc + "/";
                        // Gives server/live/user/pass/id.format; for example stream_id 42 with a
                        // stored streamFormat of "ts" ends in "42.ts". With no stored format the
                        // text "null" is appended.
                        streamurl = LIVEURLS + liveChannels.get(pos).get("stream_id") + "." + prefs.getString("streamFormat", null);
                        intent.putExtra("streamurl", streamurl);
                    } else {
                        streamurl = liveChannels.get(pos).get("direct_source");
                        intent.putExtra("streamurl", streamurl);
                    }

                    // Name, stream id and position as text go to the player along with the URL.
                    intent.putExtra("name", liveChannels.get(pos).get("name"));
                    intent.putExtra("stream_id", liveChannels.get(pos).get("stream_id"));
                    intent.putExtra("position", String.valueOf(pos));
                    requireContext().startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    //category adapter
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RecyclerView vodRecycler;

        /**
         * Each row has its own horizontal list; the layout manager is created here once per holder
         * and kept across rebinds.
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.txt_cat_name_ch);
            vodRecycler = (RecyclerView) itemView.findViewById(R.id.recyler_vod);

            // Also stored in the fragment's vodLayoutManager field, which replaces whatever an
            // earlier holder put there.
            vodLayoutManager = new ORPlayerLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
            vodRecycler.setLayoutManager(vodLayoutManager);
        }
    }

    /**
     * Outer adapter with one row per category; each row shows a horizontal list of channels,
     * movies or series chosen by category id.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        public HashMap<String, String> currentItem = new HashMap<>();
        public ArrayList<HashMap<String, String>> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategoryHolder((CategoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryHolder(parent);
        }

        public CategoryAdapter(ArrayList arraylist) {
            items = arraylist;
        }

        public SearchFragment.CategoryViewHolder createCategoryHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_cat_item, parent, false);
            return new SearchFragment.CategoryViewHolder(view);
        }

        /**
         * Sets the row title and, for a known category id, a fresh inner adapter over the
         * fragment's matching list.
         */
        public void bindCategoryHolder(SearchFragment.CategoryViewHolder holder, final int position) {
            currentItem = items.get(position);

            // The category name is shown in upper case; a row without category_name would throw
            // here.
            holder.nameView.setText(currentItem.get("category_name").toUpperCase());
            Log.d("XCIPTV_TAG", currentItem.get("category_name").toUpperCase());
            // The category id picks which list this row shows: 0000001 shows live channels,
            // 0000004 movies and 0000005 series. Any other id sets no adapter. A row bound again
            // drops its earlier scroll listener first, so each row keeps only one.
            holder.vodRecycler.clearOnScrollListeners();
            if (currentItem.get("category_id").equals("0000001")) {
                LiveTvAdapter orPlayerLiveTVListAdapter = new LiveTvAdapter(liveChannels);
                holder.vodRecycler.setAdapter(orPlayerLiveTVListAdapter);
                // While this row scrolls, the static ORPlayerMainActivity.scrollIdle flag is
                // false; it turns true again when scrolling stops. The flag is shared by every row
                // and screen that writes it.
                holder.vodRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            ORPlayerMainActivity.scrollIdle = true;
                        } else {
                            ORPlayerMainActivity.scrollIdle = false;
                        }
                    }
                });
            } else if (currentItem.get("category_id").equals("0000004")) {
                VodAdapter orPlayerListAdapter = new VodAdapter(movies);
                holder.vodRecycler.setAdapter(orPlayerListAdapter);
                holder.vodRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            ORPlayerMainActivity.scrollIdle = true;
                        } else {
                            ORPlayerMainActivity.scrollIdle = false;
                        }
                    }
                });
            } else if (currentItem.get("category_id").equals("0000005")) {
                SeriesAdapter orPlayerSeriesListAdapter = new SeriesAdapter(series);
                holder.vodRecycler.setAdapter(orPlayerSeriesListAdapter);
                holder.vodRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            ORPlayerMainActivity.scrollIdle = true;
                        } else {
                            ORPlayerMainActivity.scrollIdle = false;
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    //results adapter
    public class EpgSearchAdapter extends BaseAdapter {
        /**
         * Backs a ListView of guide results; each row shows channel name, programme title, time,
         * description and channel logo.
         */
        public Context context;
        public HashMap<String, String> currentItem = new HashMap<String, String>();
        public ArrayList<HashMap<String, String>> items;
        public LayoutInflater inflater;
        public String iconUrl = "";

        public EpgSearchAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            this.items = arraylist;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Always returns null through getPlaceholder, so callers cannot fetch an entry through the
         * adapter and must use items.
         */
        @Override
        public Object getItem(int i) {
            return getPlaceholder();
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        public String getPlaceholder() {
            return null;
        }

        /**
         * Inflates a new row on every call and does not use convertView, then fills it from the
         * map at this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.fragment_search_program_list_item, parent, false);

            currentItem = items.get(position);

            TextView txt_channel_name = (TextView) itemView.findViewById(R.id.txt_channel_name);
            TextView txt_epg_title = (TextView) itemView.findViewById(R.id.txt_epg_title);
            TextView txt_epg_time = (TextView) itemView.findViewById(R.id.txt_epg_time);
            TextView txt_epg_desc = (TextView) itemView.findViewById(R.id.txt_epg_desc);
            ImageView img_channel_logo = (ImageView) itemView.findViewById(R.id.img_channel_logo);

            // Channel names are shown in upper case, and a missing "name" key throws here.
            txt_channel_name.setText(currentItem.get("name").toUpperCase());
            txt_epg_title.setText(currentItem.get("title"));
            txt_epg_time.setText(currentItem.get("pr_time"));
            txt_epg_desc.setText(currentItem.get("description"));

            // Same logo logic as LiveTvAdapter, but with no cross-fade: an empty icon shows the
            // built-in logo, otherwise the rewritten URL is loaded.
            if (currentItem.get("stream_icon").equals("")) {
                Glide.with(requireContext())
                        .load(R.drawable.logo)
                        .fitCenter().into(img_channel_logo);
            } else {
                iconUrl = currentItem.get("stream_icon");
                iconUrl = iconUrl.replaceAll(" ", "%20").replaceAll("\\\\", "");
                iconUrl = iconUrl.replaceAll("http://:", Encrypt.decrypt(((SettingsStore) AppSettings.getInstance()).getString("ORT_PROFILE_SERVER", "")));
                if (!((SettingsStore) AppSettings.getInstance()).getBoolean("ORT_isDemo", false)) {
                    try {
                        Glide.with(requireContext()).load(iconUrl)
                                .fitCenter().placeholder(R.drawable.logo).into(img_channel_logo);
                    } catch (Exception e) {
                    }
                } else {
                    Glide.with(requireContext()).load(iconUrl)
                            .override(6, 6).centerCrop().into(img_channel_logo);
                }
            }
            return itemView;
        }
    }

    /**
     * Returns true, which hides guide search, only when a local guide is in use and its file is
     * under 1 MB or over 19 MB.
     */
    public final boolean isEpgFileInvalid() {
        if (Methods.usesLocalEpg()){
            // The guide file is read from the app's private data folder under the name epg.xml.
            File xml_file = new File("/data/data/" + Config.BUNDLE_ID + "/epg.xml");
            // Integer division rounds down: a 500 KB file gives 0 (invalid), 19.9 MB gives 19
            // (valid), and 20 MB gives 20 (invalid). A missing file has length 0, so it counts as
            // invalid.
            long sizeInMb = xml_file.length() / (1024 * 1024); //get size in MB
            if (sizeInMb > 19)
                return true;
            else
                return sizeInMb == 0;
        }
        // Without a local guide the check always passes, so the guide search button stays visible.
        return false;
    }
}
