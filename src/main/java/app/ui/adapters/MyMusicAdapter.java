/*
 * Lists MusicItem tracks whose art is looked up by album id rather than by URL, showing each
 * track's name and artist, and forwards row taps to the OnMyMusicClickListener declared at the
 * bottom. Each bind resets the art to the note icon first, so a recycled row does not keep another
 * track's art and a track with no album id keeps the icon.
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

public class MyMusicAdapter extends RecyclerView.Adapter<MyMusicAdapter.MyMusicViewHolder> {

    private Context context;
    private List<MusicItem> items;
    private OnMyMusicClickListener listener;

    public MyMusicAdapter(Context context, List<MusicItem> items, OnMyMusicClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public MyMusicAdapter.MyMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyMusicAdapter.MyMusicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_music_select, parent, false));
    }

    @Override
    public void onBindViewHolder(MyMusicAdapter.MyMusicViewHolder holder, int position) {
        MusicItem item = items.get(position);
        if (item != null) {
            holder.albumArt.setImageResource(R.drawable.ic_music_note);
            // ImageLoader.loadAlbumArt takes the album id itself. The call is skipped when
            // FileUtils.isNotEmpty rejects the id.
            if (FileUtils.isNotEmpty(item.getAlbumId())) ImageLoader.loadAlbumArt(context, holder.albumArt, item.getAlbumId());
            holder.nameText.setText(item.getName());
            holder.artistText.setText(item.getArtistName());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView albumArt;
        TextView nameText;
        TextView artistText;

        /**
         * The whole row takes the click.
         */
        MyMusicViewHolder(View itemView) {
            super(itemView);
            this.albumArt = itemView.findViewById(R.id.album_art);
            this.nameText = itemView.findViewById(R.id.music_name);
            this.artistText = itemView.findViewById(R.id.artist_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view passed on is the whole row view, because that is where this holder was
            // registered as the click listener.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Callback for row taps. The position is the adapter position at the moment of the tap.
     */
    public interface OnMyMusicClickListener {
        void onItemClick(View view, int position);
    }
}
