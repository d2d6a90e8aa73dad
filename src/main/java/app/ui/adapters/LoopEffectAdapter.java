/*
 * Shows LoopEffectItem tiles using the shared effect tile layout and reports taps on a tile's
 * container to an optional LoopEffectListener. Selection changes the whole look of a tile: a
 * selected tile gets the rounded_rect_solid_orange background and white text and art tint, and an
 * unselected tile gets a transparent background with accent-colored text and tint. Every bind sets
 * the background, text color and tint in both branches, so a recycled holder keeps nothing from
 * its previous item. The holder's views are final and are reached through getters.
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
import co.talvovel.android.data.models.LoopEffectItem;

import java.util.List;

import listeners.ItemClickHelper;

import androidx.core.content.ContextCompat;

public final class LoopEffectAdapter extends RecyclerView.Adapter<LoopEffectAdapter.LoopEffectViewHolder> {
   private final Context context;
   private final List<LoopEffectItem> effects;
   private final ItemClickHelper.LoopEffectListener listener;

   public LoopEffectAdapter(Context context, List<LoopEffectItem> effects, ItemClickHelper.LoopEffectListener listener) {
      super();
      this.context = context;
      this.effects = effects;
      this.listener = listener;
   }

   @Override
   public LoopEffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(this.context).inflate(R.layout.item_effect_display, parent, false);
      return new LoopEffectViewHolder(v);
   }

   @Override
   public void onBindViewHolder(LoopEffectViewHolder holder, int position) {
      LoopEffectItem item = this.effects.get(position);
      // Entries must not be null, because the item is used here without a check.
      holder.getEffectArt().setImageResource(item.getResId());
      holder.getNameText().setText(item.getDisplayName());
      if (item.isNew()) 
         holder.getTypeLabel().setVisibility(View.VISIBLE);
      else 
         holder.getTypeLabel().setVisibility(View.GONE);

      // Clears any background left over from a previous bind before one of the branches below sets
      // the new one.
      holder.getContainer().setBackground(null);
      if (item.isSelected()) {
         // ContextCompat resolves the drawable and colors through the support library rather than
         // calling Context.getDrawable directly.
         holder.getContainer().setBackground(ContextCompat.getDrawable(this.context, R.drawable.rounded_rect_solid_orange));
         holder.getNameText().setTextColor(ContextCompat.getColor(this.context, R.color.white));
         // ImageView.setColorFilter(int) tints with SRC_ATOP, so the art draws entirely in the
         // single given color.
         holder.getEffectArt().setColorFilter(ContextCompat.getColor(this.context, R.color.white));
      } else {
         // A transparent color, so unselected tiles show no background.
         holder.getContainer().setBackgroundColor(Color.TRANSPARENT);
         // The accent color restores the text and art tint that the selected branch turns white on
         // a holder that gets recycled.
         holder.getNameText().setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
         holder.getEffectArt().setColorFilter(ContextCompat.getColor(this.context, R.color.colorAccent));
      }

   }

   @Override
   public int getItemCount() {
      return this.effects.size();
   }

   public final class LoopEffectViewHolder extends RecyclerView.ViewHolder {
      private final ImageView effectArt;
      private final TextView typeLabel;
      private final TextView nameText;
      private final RelativeLayout container;

      public final ImageView getEffectArt() {
         return this.effectArt;
      }

      public final TextView getNameText() {
         return this.nameText;
      }

      public final TextView getTypeLabel() {
         return this.typeLabel;
      }

      public final RelativeLayout getContainer() {
         return this.container;
      }

      public LoopEffectViewHolder(View itemView) {
         super(itemView);
         this.effectArt = itemView.findViewById(R.id.effect_art);
         this.typeLabel = itemView.findViewById(R.id.effect_type_label);
         this.nameText = itemView.findViewById(R.id.effect_name);
         this.container = itemView.findViewById(R.id.effect_item_container);
         // Only the container listens for taps, so taps elsewhere in the row are not reported.
         this.container.setOnClickListener(view -> onContainerClick());
      }

      // Reports the container view and position to the listener, if one is set
      private void onContainerClick() {
         // The listener may be null, and in that case taps are ignored.
         ItemClickHelper.LoopEffectListener clickListener = LoopEffectAdapter.this.listener;
         if (clickListener != null) {
            // Always passes the container, whatever view was actually touched.
            // getBindingAdapterPosition gives the position within this adapter even when it is
            // nested inside a ConcatAdapter, and it can be NO_POSITION while the holder is
            // unbound.
            clickListener.onItemClick(this.container, getBindingAdapterPosition());
         }

      }
   }
}
