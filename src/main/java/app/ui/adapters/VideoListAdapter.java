/*
 * Lists VideoItem entries, each with a thumbnail, a name and a text line, and sends taps on the
 * row, the share button and the delete button to a single OnVideoClickListener. The listener tells
 * the three apart by the view it receives, for example by comparing its id with video_share_btn or
 * video_delete_btn, and uses the position to find the item. Each bind sets the camera placeholder
 * and then starts a thumbnail load from the item's path.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import co.talvovel.android.R;
import co.talvovel.android.data.models.VideoItem;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    private Context context;
    private List<VideoItem> videos;
    private OnVideoClickListener listener;

    public VideoListAdapter(Context context, List<VideoItem> videos, VideoListAdapter.OnVideoClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public VideoListAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoListAdapter.VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoListAdapter.VideoViewHolder holder, int position) {
        VideoItem item = videos.get(position);
        if (item != null) {
            holder.thumbnail.setImageResource(R.drawable.ic_videocam);
            // Unlike the music adapters, this load runs unconditionally, using whatever path the
            // item holds.
            ImageLoader.loadVideoThumbnail(context, holder.thumbnail, item.getPath());
            holder.nameText.setText(item.getName());
            // The video_duration text view is filled from getDate.
            holder.durationText.setText(item.getDate());
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout itemLayout;
        ImageView thumbnail;
        TextView nameText;
        TextView durationText;
        ImageView shareButton;
        ImageView deleteButton;

        VideoViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.video_list_item);
            this.thumbnail = itemView.findViewById(R.id.video_thumb);
            this.nameText = itemView.findViewById(R.id.video_name);
            this.durationText = itemView.findViewById(R.id.video_duration);
            this.shareButton = itemView.findViewById(R.id.video_share_btn);
            this.deleteButton = itemView.findViewById(R.id.video_delete_btn);
            // All three views share this holder as their listener, so a single onClick handles the
            // row, share and delete taps.
            this.itemLayout.setOnClickListener(this);
            this.shareButton.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view argument is what separates the three actions, so the listener must check it
            // before acting on the position.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Callback shared by the row, share and delete taps. The caller branches on the view it
     * receives.
     */
    public interface OnVideoClickListener {
        void onItemClick(View view, int position);
    }
}
