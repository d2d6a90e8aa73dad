/*
 * Lists MusicItem tracks, each with album art, a name, an artist and an explicit marker, and
 * reports taps to the OnItemClickListener declared at the bottom. Each bind resets the art to the
 * note icon and loads the album art URL through ImageLoader only when the URL is not empty. The
 * explicit marker is shown or removed on every bind. Taps are heard on the item_collection_music
 * container, with the holder acting as the click listener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FileUtils;
import app.util.ImageLoader;

import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;

import java.util.List;

public class MusicSelectAdapter extends RecyclerView.Adapter<MusicSelectAdapter.MusicSelectViewHolder> {

    private Context context;
    private List<MusicItem> items;
    private OnItemClickListener listener;

    public MusicSelectAdapter(Context context, List<MusicItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public MusicSelectAdapter.MusicSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSelectAdapter.MusicSelectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection_music_select, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicSelectAdapter.MusicSelectViewHolder holder, int position) {
        MusicItem item = items.get(position);
        if (item != null) {
            holder.albumArt.setImageResource(R.drawable.ic_music_note);
            // Without a URL the row keeps the note icon set just above. With a URL, the loader
            // replaces the icon once the image arrives.
            if (FileUtils.isNotEmpty(item.getAlbumArtURL())) ImageLoader.loadMusicArt(context, holder.albumArt, item.getAlbumArtURL());
            // Both branches run on every bind, so a recycled row never keeps the marker from an
            // explicit track. GONE also removes the marker's space from the layout.
            if (item.isExplicit()) holder.explicitIndicator.setVisibility(View.VISIBLE);
            else holder.explicitIndicator.setVisibility(View.GONE);
            holder.nameText.setText(item.getName());
            holder.artistText.setText(item.getArtistName());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MusicSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemContainer;
        ImageView albumArt;
        TextView nameText;
        TextView artistText;
        TextView explicitIndicator;

        MusicSelectViewHolder(View itemView) {
            super(itemView);
            this.itemContainer = itemView.findViewById(R.id.item_collection_music);
            this.albumArt = itemView.findViewById(R.id.album_art);
            this.nameText = itemView.findViewById(R.id.music_name);
            this.artistText = itemView.findViewById(R.id.artist_name);
            this.explicitIndicator = itemView.findViewById(R.id.explicit_indicator);
            this.itemContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view passed on is the item_collection_music container. The position is read at
            // tap time, and can be NO_POSITION during a pending layout change.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Callback for track taps. The position indexes the list that was passed to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
