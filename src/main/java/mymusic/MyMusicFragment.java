/*
 * Loads the device's audio into allMusicItems once the read-audio permission is held, either when
 * the view is created or after the request this tab makes on becoming visible. Searching swaps
 * displayedItems for a filtered list or the full one, rebuilds the adapter and sets selectedIndex
 * back to -1. Row taps, selectNext and selectPrevious all go through selectItem, which hands the
 * chosen track to the attached MusicListener host.
 */
package mymusic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.MyMusicAdapter;
import app.util.GeneralUtils;

import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.musicselect.MusicSource;

import listeners.MusicListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The "My music" tab: the device's audio files, narrowed by its search field. A tap previews a
 * track through the host; next and previous step through the rows shown.
 */
public class MyMusicFragment extends Fragment implements MyMusicAdapter.OnMyMusicClickListener {

    /**
     * Matched in onRequestPermissionsResult to pick out this tab's own permission answer.
     */
    private static final int REQUEST_AUDIO = 86;

    /**
     * Set only when the attaching context implements MusicListener; otherwise selections and
     * resets are reported nowhere.
     */
    private MusicListener listener;
    private RecyclerView musicRecycler;
    private List<MusicItem> allMusicItems = new ArrayList<>();
    private List<MusicItem> displayedItems = new ArrayList<>();
    /**
     * Index into displayedItems, -1 when nothing is selected, so selectNext from there picks row
     * 0.
     */
    private int selectedIndex = -1;

    public static MyMusicFragment newInstance() {
        return new MyMusicFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MusicListener) {
            listener = (MusicListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no callback reaches an activity the fragment has left.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_music, container, false);
        musicRecycler = rootView.findViewById(R.id.my_music_recycler_view);
        musicRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        SearchView searchView = rootView.findViewById(R.id.my_music_search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                return true;
            }
        });
        // Without the permission the list stays empty until onRequestPermissionsResult loads it.
        if (hasAudioPermission()) {
            loadMusic();
        }
        return rootView;
    }

    /** The device's audio is asked for when the tab is first shown. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded is checked because requestPermissions needs an attached fragment, and the hint
        // can arrive before attachment.
        if (isVisibleToUser && isAdded() && !hasAudioPermission()) {
            requestPermissions(new String[]{audioPermission()}, REQUEST_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // musicRecycler is null before onCreateView, and loadMusic reaches it through showItems.
        if (requestCode == REQUEST_AUDIO && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && musicRecycler != null) {
            loadMusic();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        selectItem(position, true);
    }

    public void selectNext() {
        // With 3 rows and selectedIndex 2, index 3 fails the bounds test in selectItem and nothing
        // changes.
        selectItem(selectedIndex + 1, false);
    }

    public void selectPrevious() {
        selectItem(selectedIndex - 1, false);
    }

    /**
     * force lets a tap on the row already selected report that row again.
     */
    private void selectItem(int index, boolean force) {
        if (index >= 0 && index < displayedItems.size() && (force || selectedIndex != index)) {
            selectedIndex = index;
            if (listener != null) {
                listener.onMusicSelected(displayedItems.get(index), MusicSource.MY_MUSIC);
            }
        }
    }

    private void loadMusic() {
        // requireContext throws if the fragment is no longer attached.
        allMusicItems = GeneralUtils.loadMusicItems(requireContext());
        showItems(allMusicItems);
    }

    /** An empty query shows every track again. The rows change, so the preview is reset. */
    private void filter(String query) {
        // The search always runs over allMusicItems rather than the rows now shown, so both
        // narrowing and widening a query work.
        showItems(GeneralUtils.isNotEmpty(query) ? GeneralUtils.searchMusic(query, allMusicItems) : allMusicItems);
        if (listener != null) {
            listener.onPreviewReset();
        }
    }

    private void showItems(List<MusicItem> items) {
        displayedItems = items;
        // An old index would point at a different track in the new list, so the selection is
        // cleared.
        selectedIndex = -1;
        musicRecycler.setAdapter(new MyMusicAdapter(getContext(), items, this));
    }

    private boolean hasAudioPermission() {
        return getContext() != null && ContextCompat.checkSelfPermission(getContext(), audioPermission())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String audioPermission() {
        // From API 33 audio reading has its own permission; below that the storage read permission
        // covers it.
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
