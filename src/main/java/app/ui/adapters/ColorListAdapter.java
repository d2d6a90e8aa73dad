/*
 * Shows a list of ColorItem values as round swatches in a RecyclerView and reports taps back by
 * position. onCreateViewHolder inflates one row per holder, and onBindViewHolder paints each
 * swatch with a new GradientDrawable built from the item's color and selected flag. Each holder
 * forwards clicks on its whole row to the shared SelectionListener. The adapter tracks no
 * selection itself: the caller flips isSelected on the items and notifies the adapter, and the
 * border width is redrawn on the next bind.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.talvovel.android.R;
import co.talvovel.android.data.models.ColorItem;

import java.util.List;

import listeners.SelectionListener;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference, so edits the caller makes to it show up here once
     * the adapter is notified.
     */
    private List<ColorItem> colors;
    private final SelectionListener listener;

    public ColorListAdapter(Context context, List<ColorItem> colors, SelectionListener listener) {
        this.context = context;
        this.colors = colors;
        this.listener  = listener;
    }

    /**
     * Circle drawable with border depending on selection state
     */
    private Drawable createCircleDrawable(int colorVal, boolean isSelected) {
        // A new drawable is built on every bind, so holders share no drawable state and a recycled
        // holder's old swatch is replaced.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorVal);
        if (isSelected) {
            // Thicker border for the selected color
            gradientDrawable.setStroke(6, Color.WHITE);
        } else {
            gradientDrawable.setStroke(2, Color.WHITE);
        }
        // The radius is in pixels and applies to every corner; once it reaches half the view's
        // side, the rectangle draws as a circle.
        gradientDrawable.setCornerRadius(100);
        return gradientDrawable;
    }

    @Override
    public ColorListAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorListAdapter.ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorListAdapter.ColorViewHolder holder, int position) {
        ColorItem item = colors.get(position);
        if (item != null) {
            holder.colorImage.setImageDrawable(createCircleDrawable(item.getColorVal(), item.isSelected()));
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        ImageView colorImage;

        ColorViewHolder(View itemView) {
            super(itemView);
            this.colorImage = itemView.findViewById(R.id.color_display_image);

            // Click Listner
            itemView.setOnClickListener(this::dispatchClick);
        }

        /**
         * Dispatch received item click response to the listener.
         */
        private void dispatchClick(View view) {
            // The position is read when the tap happens rather than captured at bind time, so it
            // follows later moves in the list. It can be RecyclerView.NO_POSITION while a layout
            // change is pending.
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
