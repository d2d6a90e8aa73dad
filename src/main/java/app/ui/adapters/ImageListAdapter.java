/*
 * Shows ImageItem thumbnails and reports taps to a SelectionListener along with their position.
 * Each bind chooses the image source: the local file path when one is set, otherwise the item's
 * link, and both are loaded through FileUtils. Selection is a flag on the item that the caller
 * updates; the adapter only draws an outline background to match it.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FileUtils;

import co.talvovel.android.R;
import co.talvovel.android.data.models.ImageItem;

import java.util.List;

import listeners.SelectionListener;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    private Context context;
    private List<ImageItem> images;
    private final SelectionListener listener;

    public ImageListAdapter(Context context, List<ImageItem> images, SelectionListener listener) {
        this.context = context;
        this.images = images;
        this.listener  = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        ImageItem item = images.get(position);
        if (item != null) {
            // This is a negated check. When FileUtils.isNotEmpty rejects the path, the image is
            // loaded from the link. When a path is present, the file is loaded and the link is
            // ignored.
            if (!FileUtils.isNotEmpty(item.getImagePath())) {
                FileUtils.loadImage(context, holder.imageView, item.getImageLink());
            } else {
                FileUtils.loadImageFile(context, holder.imageView, item.getImagePath());
            }
            if (item.isSelected()) {
                // The outline is applied as the image view's own background. The else branch resets it to
                // transparent for unselected rows, so recycled holders lose a stale highlight.
                holder.imageView.setBackground(context.getDrawable(R.drawable.rounded_rect_outline_border_white_less_corner));
            } else {
                holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image_display);

            // Click Listner
            itemView.setOnClickListener(this::dispatchClick);
        }

        /**
         * Dispatch received item click response to the listener.
         */
        private void dispatchClick(View view) {
            // The position is read at tap time, so it matches the list even after items have moved
            // since this holder was bound.
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
