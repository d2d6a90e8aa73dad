/*
 * Lists FilterItem entries as tiles and forwards a tap on a tile to a SelectionListener along with
 * the tile's position. The tiles reuse the effect tile layout, so the view ids are the effect
 * ones. Each bind sets the image, the name, the "new" label and the outline from the item,
 * overwriting whatever a recycled holder showed before. Only plain taps are wired up; this adapter
 * has no long-press handling.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.talvovel.android.R;
import co.talvovel.android.data.models.FilterItem;

import java.util.List;

import listeners.SelectionListener;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {

    private Context context;
    private List<FilterItem> filters;
    private final SelectionListener listener;

    public FilterListAdapter(Context context, List<FilterItem> filters, SelectionListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener  = listener;
    }

    @Override
    public FilterListAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the same item_effect_display layout that EffectListAdapter and LoopEffectAdapter
        // inflate. Any change to that layout affects every one of those lists, and the four ids
        // looked up in FilterViewHolder must stay present in it.
        return new FilterListAdapter.FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect_display, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterListAdapter.FilterViewHolder holder, int position) {
        FilterItem item = filters.get(position);
        if (item != null) {
            holder.filterArt.setImageResource(item.getResId());
            // The label text comes from getFilterName, where the effect adapters use
            // getDisplayName.
            holder.nameText.setText(item.getFilterName());
            if (item.isNew()) {
                // The label is set visible or gone on every bind, so a recycled tile never keeps
                // the "new" marker from the filter it showed before.
                holder.typeLabel.setVisibility(View.VISIBLE);
            } else {
                holder.typeLabel.setVisibility(View.GONE);
            }
            if (item.isSelected()) {
                // The selected row gets the white outline. Otherwise the else branch sets a transparent
                // color so a recycled holder drops a stale outline.
                holder.container.setBackground(context.getDrawable(R.drawable.rounded_rect_outline_border_white));
            } else {
                holder.container.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView filterArt;
        TextView typeLabel;
        TextView nameText;
        RelativeLayout container;

        FilterViewHolder(View itemView) {
            super(itemView);
            this.filterArt = itemView.findViewById(R.id.effect_art);
            this.nameText = itemView.findViewById(R.id.effect_name);
            this.typeLabel = itemView.findViewById(R.id.effect_type_label);

            // Container
            this.container = itemView.findViewById(R.id.effect_item_container);

            // Click Listner
            this.container.setOnClickListener(this::dispatchClick);
        }

        /**
         * Dispatch received item click response to the listener.
         */
        private void dispatchClick(View view) {
            // The view passed on is the container, since that is the only view carrying this
            // handler.
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
