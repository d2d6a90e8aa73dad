/*
 * Shows a horizontal strip of genre playlists above a vertical track list, loads tracks through
 * the image download service and passes the chosen track to the host activity, which must
 * implement OnFragmentInteractionListener. onActivityCreated runs setup in order: preferences,
 * service, genres, view binding, search, an optional location consent dialog, the country genre,
 * the genre strip and the first playlist load. Playlist loads fill both allMusicItems and
 * displayedItems, searches replace only displayedItems, and clearing the query restores the
 * playlist. selectedIndex drives next and previous, while selectedPlaylistId and
 * showingSearchResults decide whether a genre tap reloads.
 */
package collection;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.GenreListAdapter;
import app.ui.adapters.MusicSelectAdapter;

import api.ImageDownloadService;
import api.ServiceLocator;

import co.talvovel.android.R;
import co.talvovel.android.data.DataGenerator;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.data.models.deezer.DeezerCountryPlaylist;
import co.talvovel.android.data.models.deezer.DeezerGenre;
import co.talvovel.android.data.models.deezer.DeezerPlayList;
import co.talvovel.android.data.models.deezer.DeezerTracks;
import co.talvovel.android.views.musicselect.MusicSource;

import dialogs.ConsentDialog;

import app.fonts.CustomTypefaceSpanLoader;

import listeners.OnFragmentInteractionListener;

import app.media.Logger;

import prefs.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.GeneralUtils;
import app.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A fragment which shows a collection of music to pick.
 */
public class MusicCollectionFragment extends Fragment implements MusicSelectAdapter.OnItemClickListener {

    /**
     * Views looked up in rootView by bindViews; they stay null until onActivityCreated runs it.
     */
    private RecyclerView musicRecycler;
    private RecyclerView genreRecycler;
    private SearchView searchView;
    private LinearLayout emptyContainer;
    private ProgressBar progressBar;

    private OnFragmentInteractionListener listener;
    private ImageDownloadService apiService;

    /**
     * Tracks of the last loaded playlist; search results never overwrite it, so clearing a search
     * can restore it without a request.
     */
    private List<MusicItem> allMusicItems;
    /**
     * The list the recycler shows and selectItem indexes into; it points either at allMusicItems
     * or at the latest search results.
     */
    private List<MusicItem> displayedItems;
    /**
     * Shared with GenreListAdapter; addCountryGenre inserts into it at position 0, after which the
     * adapter has to be notified.
     */
    private List<DeezerGenre> genres;

    private SharedPreferences preferences;

    private View rootView;

    /**
     * -1 means no row selected, so selectNext then picks index 0.
     */
    private int selectedIndex = -1;
    /**
     * Playlist loaded first unless addCountryGenre finds a matching country and replaces it.
     */
    private long selectedPlaylistId = 3155776842L;

    private GenreListAdapter genreAdapter;

    /**
     * True while displayedItems holds search results; lets a tap on the already selected genre
     * reload its playlist.
     */
    private boolean showingSearchResults = false;

    /**
     * Kept so onDestroy can dismiss a dialog that is still open.
     */
    private ConsentDialog dialog;

    public static MusicCollectionFragment newInstance() {
        return new MusicCollectionFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Selected tracks go to the host activity, so attaching to any other context fails at once
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collection_music, container, false);
        return rootView;
    }

    /**
     * At the last row the index runs past the list and selectItem ignores it; e.g. with 3 items
     * and selectedIndex 2, index 3 does nothing.
     */
    public void selectNext() {
        selectItem(this.selectedIndex + 1, false);
    }

    /**
     * From index 0 or -1 the target is negative and selectItem ignores it.
     */
    public void selectPrevious() {
        selectItem(this.selectedIndex - 1, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getContext() != null) {
            // Without a context the preferences stay null here.
            preferences = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        }

        apiService = ServiceLocator.getInstance().getService();

        genres = DataGenerator.getDeezerGenrePlaylist();

        // Needs rootView, which onCreateView sets when the layout is inflated.
        bindViews();

        setupSearch();

        // The consent dialog is skipped when the loc_perm flag is already set or location
        // permission is already granted.
        if (Preferences.from(preferences).getBoolean("loc_perm") ||
                PermissionUtils.hasLocationPermission(getContext())) {
            // Do nothing
        } else {
            showLocationDialog();
        }

        // Adding the country genre before setupGenreList lets the adapter start with it, and it
        // may replace selectedPlaylistId before the load below.
        if (PermissionUtils.hasLocationPermission(getContext())) {
            addCountryGenre();
        }

        setupGenreList();

        // load the selected playlist
        loadPlaylist(selectedPlaylistId);

    }

    @Override
    public void onItemClick(View view, int position) {
        // Only clicks on the row view itself count; force=true reopens a row even when it is
        // already selected.
        if (view.getId() == R.id.item_collection_music) {
            selectItem(position, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    /**
     * Adds the genre for the device's country.
     */
    private void addCountryGenre() {


        // The loop scans the whole list and keeps the last entry whose code matches the lowercased
        // locale country; e.g. a device country "DE" matches a code "de".
        List<DeezerCountryPlaylist> countryPlaylists = DataGenerator.getCountryPlaylistCollection();
        DeezerCountryPlaylist current = null;

        // Do we have a playlist for this country?
        String country = Locale.getDefault().getCountry().toLowerCase();
        Logger.log("Locale", country);
        if (countryPlaylists != null) {
            for (DeezerCountryPlaylist deezerCountryPlaylist : countryPlaylists) {
                if (deezerCountryPlaylist.getCode().toLowerCase().contentEquals(country)) {
                    current = deezerCountryPlaylist;
                }
            }
        }

        // Without a match, genres and selectedPlaylistId stay as they were.
        if (current != null) {

            // The country playlist becomes the default load and is shown first in the genre strip
            // under a name prefixed with "Top ".
            selectedPlaylistId = current.getId();
            DeezerGenre genre =
                    new DeezerGenre(current.getId(),
                            "Top " + current.getName(),
                            "https://e-cdns-images.dzcdn.net/images/misc/15df4502c1c58137dae5bdd1cc6f0251/250x250-000000-80-0-0.jpg");

            genres.add(0, genre);
        }
    }

    private void bindViews() {
        musicRecycler = rootView.findViewById(R.id.music_select_recycler_view);
        genreRecycler = rootView.findViewById(R.id.music_genre_recycler_view);
        searchView = rootView.findViewById(R.id.search_view);
        emptyContainer = rootView.findViewById(R.id.empty_list_container);
        progressBar = rootView.findViewById(R.id.collection_progress_bar);
    }

    /**
     * Opens a track with the given index.
     *
     * @param index The index of the song to open.
     * @param force Whether to force open no matter what.
     */
    private void selectItem(int index, boolean force) {
        // The index must fall inside an existing list, and unless force is set it must differ from
        // the current one; e.g. with 5 items, index 5 or -1 is dropped.
        if (displayedItems != null && index >= 0 && index < displayedItems.size() && (force || selectedIndex != index)) {
            selectedIndex = index;
            // selectedIndex is already updated even when the listener has been cleared by
            // onDetach.
            if (listener != null) {
                listener.onMusicItemSelected(displayedItems.get(index), MusicSource.COLLECTION);
            }
        }
    }

    /**
     * Handles a click on a Genre item.
     *
     * @param v     View.
     * @param index int.
     */
    private void onGenreClicked(View v, int index) {

        // Indexes beyond the genre list are ignored.
        if (genres.size() > index) {
            long playlistId = genres.get(index).getId();

            // Tapping the current genre reloads only while search results are showing, which
            // returns the view to its playlist.
            if (selectedPlaylistId != playlistId || showingSearchResults) {
                selectedPlaylistId = playlistId;
                loadPlaylist(playlistId);
            }
        }
    }

    private void loadPlaylist(long id) {

        // The progress bar stays until one of the callbacks hides it.
        setLoading(true);

        // Asks for up to 100 tracks; the callbacks run later, possibly after the fragment has been
        // detached.
        apiService.getPlaylist(id, 100).enqueue(new Callback<DeezerPlayList>() {
            @Override
            public void onResponse(Call<DeezerPlayList> call, Response<DeezerPlayList> response) {

                // Results that arrive while isDetached() is true or getContext() is null are dropped before any
                // view is touched.
                if (isDetached() || getContext() == null) {
                    return;
                }

                setLoading(false);

                // A failed response or empty body leaves both lists as they were and only shows a
                // toast.
                if (response.isSuccessful() && response.body() != null) {

                    // A body without tracks counts as an empty playlist and leads to the empty
                    // view.
                    if (response.body().getDeezerTracks() != null) {
                        allMusicItems = GeneralUtils.toMusicItems(response.body().getDeezerTracks().getMusicItems());
                    } else {
                        allMusicItems = new ArrayList<>();
                    }

                    // Both fields share one list, so a later search can repoint displayedItems
                    // without losing the playlist.
                    displayedItems = allMusicItems;
                    updateMusicList();
                    showingSearchResults = false;
                } else {
                    Toast.makeText(getContext(), R.string.error_unknown, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DeezerPlayList> call, Throwable t) {

                if (isDetached() || getContext() == null) {
                    return;
                }

                setLoading(false);
                Toast.makeText(getContext(), R.string.error_internet, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void searchTracks(String query) {

        setLoading(true);

        // The query is trimmed before sending, and results are capped at 100 tracks.
        apiService.searchTracks(query.trim(), 100).enqueue(new Callback<DeezerTracks>() {
            @Override
            public void onResponse(Call<DeezerTracks> call, Response<DeezerTracks> response) {

                if (isDetached() || getContext() == null) {
                    return;
                }

                setLoading(false);

                if (response.isSuccessful() && response.body() != null) {

                    if (response.body().getMusicItems() != null) {
                        // Only displayedItems changes; allMusicItems keeps the playlist for when
                        // the search is cleared.
                        displayedItems = GeneralUtils.toMusicItems(response.body().getMusicItems());
                    } else {
                        displayedItems = new ArrayList<>();
                    }

                    updateMusicList();
                    // Makes the next tap on any genre, including the current one, reload a
                    // playlist.
                    showingSearchResults = true;

                } else {
                    Toast.makeText(getContext(), R.string.error_unknown, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<DeezerTracks> call, Throwable t) {

                if (isDetached() || getContext() == null) {
                    return;
                }

                setLoading(false);
                Toast.makeText(getContext(), R.string.error_internet, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Updates the music list.
     */
    private void updateMusicList() {
        // A new list has no selected item yet, so next and previous start from its first row.
        selectedIndex = -1;

        // A missing or empty list swaps the recycler out for the empty container.
        if (displayedItems == null || displayedItems.size() <= 0) {
            musicRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {

            musicRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

            // A new layout manager and adapter are built on every update instead of changing the
            // old adapter's data.
            LinearLayoutManager layout = new LinearLayoutManager(getContext());
            MusicSelectAdapter musicAdapter = new MusicSelectAdapter(getContext(), displayedItems, this);
            musicRecycler.setLayoutManager(layout);
            musicRecycler.setAdapter(musicAdapter);
        }
    }

    private void setupGenreList() {
        genreRecycler.setVisibility(View.VISIBLE);
        // Horizontal strip; each tap is routed to onGenreClicked with the tapped index.
        LinearLayoutManager layout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        genreAdapter = new GenreListAdapter(getContext(), genres, this::onGenreClicked);
        genreRecycler.setLayoutManager(layout);
        genreRecycler.setAdapter(genreAdapter);
    }

    private void setupSearch() {

        // Workaround for using custom fonts in a search view
        CustomTypefaceSpanLoader mCustomTypefaceSpanLoader = new CustomTypefaceSpanLoader(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");

        mCustomTypefaceSpanLoader.apply(searchView);

        // Fixes default text size for search query
        int searchTextViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchTextView = searchView.findViewById(searchTextViewId);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.material_text_body1));

        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box restores the loaded playlist without a request; other typing
                // does nothing until the query is submitted.
                if (searchView.getQuery().length() == 0) {
                    displayedItems = allMusicItems;
                    updateMusicList();
                    showingSearchResults = false;
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // A non-empty query starts a remote search and an empty one shows the playlist
                // again; returning true marks the submit as handled.
                if (GeneralUtils.isNotEmpty(query)) {
                    searchTracks(query);
                } else {
                    displayedItems = allMusicItems;
                    updateMusicList();
                }

                return true;
            }
        };

        searchView.setOnQueryTextListener(queryListener);
    }

    //region Location Consent

    /**
     * Shows the location consent dialog.
     */
    private void showLocationDialog() {

        dialog = ConsentDialog.create(
                getString(R.string.label_personalize),
                getString(R.string.location_required_note),
                getString(R.string.label_yes),
                getString(R.string.label_no));

        dialog.setListener(new ConsentDialog.Listener() {
            @Override
            public void onPositive() {
                // The request is made only when permission is still missing; the answer arrives in
                // onRequestPermissionsResult.
                if (!PermissionUtils.hasLocationPermission(getContext())) {
                    // Request code 85 must match the check in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 85);
                }
            }

            @Override
            public void onNegative() {
                // Declining stores loc_perm, so onActivityCreated skips the dialog next time.
                Preferences.from(preferences).setBoolean("loc_perm", true);
            }
        });

        dialog.show(getChildFragmentManager(), "Confirm");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 85) {

            // Counts as granted only when exactly one result came back and it is
            // PERMISSION_GRANTED; both branches store loc_perm, so the dialog is not offered again
            // either way.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Preferences.from(preferences).setBoolean("loc_perm", true);
                // After a grant the country genre is inserted, the strip refreshed and the
                // selected playlist loaded, which is the country one if a code matched.
                addCountryGenre();

                if (genreAdapter != null) {
                    genreAdapter.notifyDataSetChanged();
                }

                loadPlaylist(selectedPlaylistId);

            } else {
                Preferences.from(preferences).setBoolean("loc_perm", true);
                Toast.makeText(getContext(), R.string.error_permission_denied_music_location, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Clearing the reference makes a second call do nothing.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows or hides the progressbar
     *
     * @param visible whether the progress bar is shown
     */
    private void setLoading(boolean visible) {

        // Called with true before each request and with false in every callback that reaches the
        // views.
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
    //endregion
}
