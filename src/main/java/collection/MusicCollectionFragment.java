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

import fonts.CustomTypefaceSpanLoader;

import listeners.OnFragmentInteractionListener;

import app.media.Logger2;

import prefs.Preferences;

import retrofit2.p_2;

import app.util.GeneralUtils;
import app.util.PermissionUtils;

import zf.a_2;
import zf.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A fragment which shows a collection of music to pick.
 */
public class MusicCollectionFragment extends Fragment implements MusicSelectAdapter.OnItemClickListener {

    private RecyclerView musicRecycler;
    private RecyclerView genreRecycler;
    private SearchView searchView;
    private LinearLayout emptyContainer;
    private ProgressBar progressBar;

    private OnFragmentInteractionListener listener;
    private ImageDownloadService apiService;

    private List<MusicItem> allMusicItems;
    private List<MusicItem> displayedItems;
    private List<DeezerGenre> genres;

    private SharedPreferences preferences;

    private View rootView;

    /**
     * -1 means nothing is selected yet, so selectNext starts at index 0.
     */
    private int selectedIndex = -1;
    /**
     * Initial playlist, replaced by the country playlist when one matches the device locale.
     */
    private long selectedPlaylistId = 3155776842L;

    private GenreListAdapter genreAdapter;

    private boolean showingSearchResults = false;

    private ConsentDialog dialog;

    public static MusicCollectionFragment newInstance() {
        return new MusicCollectionFragment();
    }

    @Override
    public void z0(Context context) {
        super.z0(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // The host context must implement OnFragmentInteractionListener; any other host fails
            // here at attach time.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void C0(Bundle savedInstanceState) {
        super.C0(savedInstanceState);
    }

    @Override
    public View H0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collection_music, container, false);
        return rootView;
    }

    /**
     * selectItem ignores out-of-range indexes, so stepping past either end of the list does
     * nothing.
     */
    public void selectNext() {
        selectItem(this.selectedIndex + 1, false);
    }

    public void selectPrevious() {
        selectItem(this.selectedIndex - 1, false);
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        super.v0(savedInstanceState);

        if (y() != null) {
            preferences = y().getSharedPreferences("user_info", 0);
        }

        apiService = ServiceLocator.getInstance().getService();

        genres = DataGenerator.getDeezerGenrePlaylist();

        // Needs rootView, which H0 sets when the layout is inflated.
        bindViews();

        setupSearch();

        // The dialog is shown only when permission is missing and no earlier answer is stored;
        // "loc_perm" records a refusal as well as a grant.
        if (Preferences.from(preferences).getBoolean("loc_perm") ||
                PermissionUtils.hasLocationPermission(y())) {
            // Do nothing
        } else {
            showLocationDialog();
        }

        // Must run before setupGenreList so the adapter receives the country genre, and before
        // loadPlaylist so its id is the one loaded.
        if (PermissionUtils.hasLocationPermission(y())) {
            addCountryGenre();
        }

        setupGenreList();

        // load the selected playlist
        loadPlaylist(selectedPlaylistId);

    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.item_collection_music) {
            selectItem(position, true);
        }
    }

    @Override
    public void b1() {
        super.b1();
    }

    @Override
    public void L0() {
        super.L0();
        // selectItem checks for null, so selections made after this point are ignored.
        listener = null;
    }

    @Override
    public void I0() {
        super.I0();
        dismissDialog();
    }

    /**
     * Adds the genre for the device's country.
     */
    private void addCountryGenre() {


        List<DeezerCountryPlaylist> countryPlaylists = DataGenerator.getCountryPlaylistCollectionFromAsset();
        DeezerCountryPlaylist current = null;

        // Do we have a playlist for this country?
        String country = Locale.getDefault().getCountry().toLowerCase();
        Logger2.log("Locale", country);
        if (countryPlaylists != null) {
            // The loop does not stop at the first match, so when several entries share a code the
            // last one wins.
            for (DeezerCountryPlaylist deezerCountryPlaylist : countryPlaylists) {
                if (deezerCountryPlaylist.getCode().toLowerCase().contentEquals(country)) {
                    current = deezerCountryPlaylist;
                }
            }
        }

        if (current != null) {

            selectedPlaylistId = current.getId();
            DeezerGenre genre =
                    new DeezerGenre(current.getId(),
                            "Top " + current.getName(),
                            "https://e-cdns-images.dzcdn.net/images/misc/15df4502c1c58137dae5bdd1cc6f0251/250x250-000000-80-0-0.jpg");

            // Inserted at index 0 so it is the first genre shown; the genres list must therefore
            // accept additions.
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
        // force lets a click reopen the item that is already selected, while next and previous
        // skip it.
        if (index >= 0 && index < displayedItems.size() && (force || selectedIndex != index)) {
            selectedIndex = index;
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

        if (genres.size() > index) {
            long playlistId = genres.get(index).getId();

            // A tap on the current genre still reloads it while search results are shown, which
            // leaves the search.
            if (selectedPlaylistId != playlistId || showingSearchResults) {
                selectedPlaylistId = playlistId;
                loadPlaylist(playlistId);
            }
        }
    }

    private void loadPlaylist(long id) {

        setLoading(true);

        // At most 100 tracks are requested.
        a_2<DeezerPlayList> getPlaylist = apiService.getPlaylist(id, 100);
        getPlaylist.N(new b_2<DeezerPlayList>() {
            @Override
            public void a(a_2<DeezerPlayList> call, p_2<DeezerPlayList> response) {

                // Results that arrive while k0() is true or y() is null are dropped before any
                // view is touched.
                if (k0() || y() == null) {
                    return;
                }

                setLoading(false);

                if (response.d() && response.a() != null) {

                    if (response.a().getDeezerTracks() != null) {
                        allMusicItems = GeneralUtils.toMusicItems(response.a().getDeezerTracks().getMusicItems());
                    } else {
                        allMusicItems = new ArrayList<>();
                    }

                    // Both lists point at the playlist, so clearing a search can restore it
                    // without a new request.
                    displayedItems = allMusicItems;
                    updateMusicList();
                    showingSearchResults = false;
                } else {
                    Toast.makeText(y(), R.string.error_unknown, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void b(a_2<DeezerPlayList> call, Throwable t) {

                if (k0() || y() == null) {
                    return;
                }

                setLoading(false);
                Toast.makeText(y(), R.string.error_internet, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void searchTracks(String query) {

        setLoading(true);

        a_2<DeezerTracks> searchTracks = apiService.searchTracks(query.trim(), 100);
        searchTracks.N(new b_2<DeezerTracks>() {
            @Override
            public void a(a_2<DeezerTracks> call, p_2<DeezerTracks> response) {

                if (k0() || y() == null) {
                    return;
                }

                setLoading(false);

                if (response.d() && response.a() != null) {

                    if (response.a().getMusicItems() != null) {
                        // Only displayedItems changes; allMusicItems keeps the playlist for when
                        // the query is cleared.
                        displayedItems = GeneralUtils.toMusicItems(response.a().getMusicItems());
                    } else {
                        displayedItems = new ArrayList<>();
                    }

                    updateMusicList();
                    showingSearchResults = true;

                } else {
                    Toast.makeText(y(), R.string.error_unknown, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void b(a_2<DeezerTracks> call, Throwable t) {

                if (k0() || y() == null) {
                    return;
                }

                setLoading(false);
                Toast.makeText(y(), R.string.error_internet, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Updates the music list.
     */
    private void updateMusicList() {

        // A null or empty list shows the empty container in place of the list.
        if (displayedItems == null || displayedItems.size() <= 0) {
            musicRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {

            musicRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

            // A new adapter is built on every update, so click positions always index the current
            // displayedItems.
            LinearLayoutManager layout = new LinearLayoutManager(y());
            MusicSelectAdapter musicAdapter = new MusicSelectAdapter(y(), displayedItems, this);
            musicRecycler.setLayoutManager(layout);
            musicRecycler.setAdapter(musicAdapter);
        }
    }

    private void setupGenreList() {
        genreRecycler.setVisibility(View.VISIBLE);
        LinearLayoutManager layout = new LinearLayoutManager(y(), LinearLayoutManager.HORIZONTAL, false);
        genreAdapter = new GenreListAdapter(y(), genres, this::onGenreClicked);
        genreRecycler.setLayoutManager(layout);
        genreRecycler.setAdapter(genreAdapter);
    }

    private void setupSearch() {

        // Workaround for using custom fonts in a search view
        CustomTypefaceSpanLoader mCustomTypefaceSpanLoader = new CustomTypefaceSpanLoader(y().getAssets(), "fonts/OpenSans-Regular.ttf");

        mCustomTypefaceSpanLoader.apply(searchView);

        // Fixes default text size for search query
        int searchTextViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchTextView = searchView.findViewById(searchTextViewId);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, U().getDimensionPixelSize(R.dimen.material_text_body1));

        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // An emptied query restores the playlist without a request. Returning false leaves
                // SearchView's default handling in place.
                if (searchView.getQuery().length() == 0) {
                    displayedItems = allMusicItems;
                    updateMusicList();
                    showingSearchResults = false;
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                if (GeneralUtils.isNotEmpty(query)) {
                    searchTracks(query);
                } else {
                    displayedItems = allMusicItems;
                    updateMusicList();
                }

                // Returning true marks the submit as handled, so SearchView takes no default
                // action.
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
                b0(R.string.label_personalize),
                b0(R.string.location_required_note),
                b0(R.string.label_yes),
                b0(R.string.label_no));

        dialog.setListener(new ConsentDialog.Listener() {
            @Override
            public void onPositive() {
                if (!PermissionUtils.hasLocationPermission(y())) {
                    // Request code 85 must match the check in X0.
                    C1(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 85);
                }
            }

            @Override
            public void onNegative() {
                // Declining also sets "loc_perm", so the dialog is not offered again.
                Preferences.from(preferences).setBoolean("loc_perm", true);
            }
        });

        dialog.q2(x(), "Confirm");
    }

    @Override
    public void X0(int requestCode, String[] permissions, int[] grantResults) {
        super.X0(requestCode, permissions, grantResults);

        if (requestCode == 85) {

            // Only a single granted result counts; an empty array, as returned for a cancelled
            // request, goes to the denied branch. Both branches set "loc_perm".
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Preferences.from(preferences).setBoolean("loc_perm", true);
                // Adds the country genre and makes its playlist the selection before the list is
                // refreshed and reloaded.
                addCountryGenre();

                if (genreAdapter != null) {
                    genreAdapter.j();
                }

                loadPlaylist(selectedPlaylistId);

            } else {
                Preferences.from(preferences).setBoolean("loc_perm", true);
                Toast.makeText(y(), R.string.error_permission_denied_music_location, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.d2();
            // Cleared after dismissal so a later call does nothing.
            dialog = null;
        }
    }

    /**
     * Shows or hides the progressbar
     *
     * @param visible whether the progress bar is shown
     */
    private void setLoading(boolean visible) {

        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
    //endregion
}
