/*
 * Shows DeezerGenre rows, each with a name and artwork loaded from the genre's art link, and sends
 * row taps to the OnGenreClickListener declared at the bottom. Each bind first sets the
 * placeholder note icon, then starts ImageLoader only when the link passes FileUtils.isNotEmpty.
 * Taps are heard on the item_genre container, with the holder itself acting as the click listener.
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
import co.talvovel.android.data.models.deezer.DeezerGenre;

import java.util.List;

public class GenreListAdapter extends RecyclerView.Adapter<GenreListAdapter.GenreViewHolder> {

    private Context context;
    private List<DeezerGenre> genres;
    private OnGenreClickListener listener;

    public GenreListAdapter(Context context, List<DeezerGenre> genres, OnGenreClickListener listener) {
        this.context = context;
        this.genres = genres;
        this.listener = listener;
    }

    @Override
    public GenreListAdapter.GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GenreListAdapter.GenreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_genre, parent, false));
    }

    @Override
    public void onBindViewHolder(GenreListAdapter.GenreViewHolder holder, int position) {
        DeezerGenre item = genres.get(position);
        if (item != null) {
            // The placeholder goes in before any load starts. A recycled holder therefore drops
            // the previous genre's art, and a row with no link keeps the icon.
            holder.genreArt.setImageResource(R.drawable.ic_music_note);
            if (FileUtils.isNotEmpty(item.getArtLink())) ImageLoader.loadMusicArt(context, holder.genreArt, item.getArtLink());
            holder.genreName.setText(item.getName());
        }
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemContainer;
        ImageView genreArt;
        TextView genreName;

        GenreViewHolder(View itemView) {
            super(itemView);
            this.itemContainer = itemView.findViewById(R.id.item_genre);
            this.genreArt = itemView.findViewById(R.id.genre_art);
            this.genreName = itemView.findViewById(R.id.genre_name);
            this.itemContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view passed on is the item_genre container, and the position is read at the
            // moment of the tap.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Callback for genre row taps. The position is the adapter position, which the caller uses to
     * index its own genre list.
     */
    public interface OnGenreClickListener {
        void onItemClick(View view, int position);
    }
}
