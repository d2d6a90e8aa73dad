/*
 * Loads the saved videos into one list shared with a RecyclerView adapter, reloads that list on
 * each resume, and routes every click by the id of the view that was tapped. onCreateView must run
 * before onResume, because onResume uses the adapter and the empty-list text that onCreateView
 * sets up. The click path can share a video, delete it, or play it, and the empty-list text is
 * updated after every reload and every delete.
 */
package app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.VideoListAdapter;
import app.util.FileUtils;
import app.util.GeneralUtils;
import app.util.ShareUtils;

import co.talvovel.android.R;
import co.talvovel.android.data.models.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos the app saved (GeneralUtils.loadVideoItems), newest first: a row plays its video, its
 * buttons share or delete it.
 */
public class GalleryFragment extends Fragment implements VideoListAdapter.OnVideoClickListener {

    /**
     * The adapter is given this same list object and the fragment never replaces it, so changing
     * it and then calling a notify method is what updates the rows.
     */
    private final List<VideoItem> videos = new ArrayList<>();
    private VideoListAdapter adapter;
    private View emptyText;

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        emptyText = view.findViewById(R.id.gallery_empty_text);
        RecyclerView list = view.findViewById(R.id.gallery_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new VideoListAdapter(requireContext(), videos, this);
        list.setAdapter(adapter);
        return view;
    }

    /** Reloads on every return, so a video saved or deleted elsewhere meanwhile is seen. */
    @Override
    public void onResume() {
        super.onResume();
        videos.clear();
        videos.addAll(GeneralUtils.loadVideoItems(requireActivity()));
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // NO_POSITION (-1) means the tapped view no longer maps to an item, and videos.get(-1)
        // would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String path = videos.get(position).getPath();
        if (view.getId() == R.id.video_share_btn) {
            ShareUtils.shareVideo(requireContext(), path);
        } else if (view.getId() == R.id.video_delete_btn) {
            FileUtils.deleteVideoByPath(requireContext(), path);
            FileUtils.deleteFilePath(path);
            // The list removal and notifyItemRemoved use the same index, which keeps the adapter
            // in step. For example, deleting row 2 of 5 moves rows 3 and 4 down to 2 and 3.
            videos.remove(position);
            adapter.notifyItemRemoved(position);
            emptyText.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (FileUtils.isValidPath(path)) {
            Intent play = new Intent(Intent.ACTION_VIEW);
            // The file goes out as a FileProvider content URI, and the read-grant flag lets the
            // outside player open it.
            play.setDataAndType(FileProvider.getUriForFile(requireContext(), "co.talvovel.android.provider", new File(path)), "video/*");
            play.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(play);
        }
    }
}
