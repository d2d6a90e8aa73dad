/*
 * Renders EffectItem tiles, each with artwork, a name, a "new" label and a selection outline, and
 * passes taps and long presses on a tile to an EffectItemListener along with its position. Holders
 * are inflated from item_effect_display. onBindViewHolder sets every changeable view on each bind,
 * so a recycled holder carries nothing over from its previous item. Taps are heard on the tile's
 * container rather than the whole row. The adapter keeps no selection state: the caller flips
 * isSelected on the items and notifies the adapter.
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
import co.talvovel.android.data.models.EffectItem;

import java.util.List;

import listeners.EffectItemListener;

public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectViewHolder> {

    private Context context;
    private List<EffectItem> effects;
    private final EffectItemListener listener;

    public EffectListAdapter(Context context, List<EffectItem> effects, EffectItemListener listener) {
        this.context = context;
        this.effects = effects;
        this.listener  = listener;
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect_display, parent, false));
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        EffectItem item = effects.get(position);
        if (item != null) {
            // getResId is used as a drawable resource id and is set synchronously, with no image
            // loader involved.
            holder.effectArt.setImageResource(item.getResId());
            holder.nameText.setText(item.getDisplayName());
            // Both branches are needed. GONE hides the label and frees its space, and without the
            // reset a recycled holder would still show the label from its last item.
            if (item.isNew()) {
                holder.typeLabel.setVisibility(View.VISIBLE);
            } else {
                holder.typeLabel.setVisibility(View.GONE);
            }
            if (item.isSelected()) {
                // Context.getDrawable with a resource id needs API 21 or later. In the else
                // branch, setting a plain color replaces this outline drawable.
                holder.container.setBackground(context.getDrawable(R.drawable.rounded_rect_outline_border_white));
            } else {
                holder.container.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        ImageView effectArt;
        TextView typeLabel;
        TextView nameText;
        RelativeLayout container;

        EffectViewHolder(View itemView) {
            super(itemView);
            this.effectArt = itemView.findViewById(R.id.effect_art);
            this.nameText = itemView.findViewById(R.id.effect_name);
            this.typeLabel = itemView.findViewById(R.id.effect_type_label);

            // Container
            this.container = itemView.findViewById(R.id.effect_item_container);

            // Click Listner
            this.container.setOnClickListener(this::dispatchClick);

            // Long click listner
            this.container.setOnLongClickListener(this::dispatchLongClick);
        }

        /**
         * Dispatch received item click response to the listener.
         */
        private void dispatchClick(View view) {
            // The listener receives the container view, because only the container was given this
            // click handler.
            listener.onItemClick(view, getAdapterPosition());
        }

        /**
         * Dispatch received long item click response to the listener.
         */
        private boolean dispatchLongClick(View view) {
            listener.onItemLongClick(view, getAdapterPosition());
            // Returning true marks the long press as consumed, so releasing the finger does not
            // also fire the ordinary click.
            return true;
        }
    }
}
