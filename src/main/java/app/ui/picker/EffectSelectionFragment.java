/*
 * A dialog shown at the bottom of the screen that lets the user pick an effect from a horizontal
 * list. Depending on the effect's type, it also shows a second horizontal strip of colors or
 * images to choose from. Every pick is reported to the attaching context through
 * EffectSelectionListener. newInstance packs three earlier positions into the arguments, and
 * onCreate reads them back. onCreateView then loads the effects, binds the views and builds the
 * color, image and effect lists in that order. selectEffect ties these together: switching to a
 * different effect type rebuilds both side strips and resets their positions to 0. Images with no
 * local path are fetched through downloadService, and the result is reported asynchronously.
 */
package app.ui.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.talvovel.android.data.DataGenerator;
import co.talvovel.android.data.models.ColorItem;
import co.talvovel.android.data.models.EffectItem;
import co.talvovel.android.data.models.ImageItem;

import app.ui.adapters.ColorListAdapter;
import app.ui.adapters.EffectListAdapter;
import app.ui.adapters.ImageListAdapter;
import app.media.Logger;
import app.util.FileUtils;
import app.util.GeneralUtils;
import app.util.WindowUtils;

import api.ImageDownloadService;
import api.ServiceLocator;

import listeners.EffectItemListener;

import app.effects.EffectType;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EffectSelectionFragment extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach, so every callback checks it for null first.
     */
    private EffectSelectionListener listener;

    private RecyclerView    effectsRecycler;
    private EffectListAdapter effectsAdapter;
    private LinearLayout    colorBarHolder;
    private RecyclerView    colorRecycler;
    private ColorListAdapter colorAdapter;
    private LinearLayout    imageBarHolder;
    private RecyclerView    imageRecycler;
    private ImageListAdapter imageAdapter;

    /**
     * These lists back the three adapters. The matching selected index is a position in each list,
     * and the selected flag on the item at that position is what the adapters render as chosen.
     */
    private List<EffectItem> effects;
    private List<ColorItem> colors;
    private List<ImageItem> images;
    /**
     * refreshColors shows the color strip only for COLORS or COLOR_POP, and refreshImages shows
     * the image strip only for EMOJI. Any other type hides both strips.
     */
    private EffectType      selectedEffectType;
    /**
     * These start at 0, and onCreate overwrites them from the arguments. Bundle.getInt also yields
     * 0 for a missing key.
     */
    private int selectedEffectIndex =   0;
    private int selectedColorIndex  =  0;
    private int selectedImageIndex  = 0;

    private View rootView;
    private ImageDownloadService downloadService;

    // region lifecycle events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedEffectIndex = getArguments().getInt("prev_effect");
            selectedColorIndex  = getArguments().getInt("prev_color");
            selectedImageIndex  = getArguments().getInt("prev_img");
        }
        // Fetched once per fragment and used only by downloadImage.
        downloadService = ServiceLocator.getInstance().getService();
        setStyle(DialogFragment.STYLE_NO_TITLE, co.talvovel.android.R.style.DialogSlideAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        
        rootView = inflater.inflate(co.talvovel.android.R.layout.fragment_effect_selection, container, false);

        // selectedEffectType is taken from this list before the setup calls run, because
        // refreshColors and refreshImages decide which strip to show from it.
        effects = DataGenerator.getEffectsList(getContext());
        selectedEffectType = effects.get(selectedEffectIndex).getEffectType();
        if (selectedEffectIndex >= 0 && selectedEffectIndex < effects.size()) {
            effects.get(selectedEffectIndex).setSelected(true);
        }

        // bindViews has to run first, since every setup method below writes to the recycler and
        // holder fields it fills in.
        bindViews();
        // setupColorList and setupImageList pass false to their refresh methods. This keeps the
        // restored color and image positions instead of resetting them to 0, and the listener is
        // told about them right away.
        setupColorList();
        setupImageList();
        setupEffectsList();

        return rootView;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onDismissed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pins the dialog to the bottom, full width, with height wrapping its content. A tap
        // outside cancels it, which ends in onDismiss and listener.onDismissed.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().getAttributes().windowAnimations = co.talvovel.android.R.style.DialogAnimation;
        WindowUtils.applyWindowFlags(getDialog().getWindow());
    }
    
    private void bindViews() {
        effectsRecycler = rootView.findViewById(co.talvovel.android.R.id.effects_recycler_view);
        colorBarHolder = rootView.findViewById(co.talvovel.android.R.id.color_selection_bar_holder);
        colorRecycler = rootView.findViewById(co.talvovel.android.R.id.color_selection_list);
        imageBarHolder = rootView.findViewById(co.talvovel.android.R.id.image_selection_bar_holder);
        imageRecycler = rootView.findViewById(co.talvovel.android.R.id.image_selection_list);
        ImageView collapseBtn = rootView.findViewById(co.talvovel.android.R.id.btn_collapse_effects_list);
        // The collapse button only asks the listener to collapse; the fragment does not dismiss
        // itself here.
        collapseBtn.setOnClickListener(v -> onCollapseClick(v));
    }

    // region onAttach

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement EffectSelectionListener throws, so the
        // listener can only be null after onDetach.
        if (context instanceof EffectSelectionListener) {
            listener = (EffectSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    // endregion

    // region ui setup
    
    private void setupColorList() {
        // refreshColors clears and refills this same list object rather than replacing it, then
        // notifies colorAdapter.
        colors = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        colorAdapter = new ColorListAdapter(getContext(), colors,
                (v, position) -> onColorClick(v, position) );
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(colorAdapter);
        refreshColors(false);
    }

    private void setupImageList() {
        images = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        imageAdapter = new ImageListAdapter(getContext(), images,
                (v, position) -> onImageClick(v, position));
        imageRecycler.setLayoutManager(layoutManager);
        imageRecycler.setAdapter(imageAdapter);
        refreshImages(false);
    }

    /**
     * Moves the color highlight and reports the new color. For example, with position 2 selected,
     * a tap on 5 clears item 2, flags item 5, sets the index to 5 and calls onColorSelected(5, its
     * color value). A null item changes nothing, but the adapter is still refreshed.
     */
    private void onColorClick(View v, int pos) {
        if (colors != null && colors.size() > pos) {

            if (colors.get(pos) != null) {

                colors.get(selectedColorIndex).setSelected(false);
                colors.get(pos).setSelected(true);
                selectedColorIndex = pos;

                if (listener != null)
                    listener.onColorSelected(pos, colors.get(pos).getColorVal());
            }

            colorAdapter.notifyDataSetChanged();

        }
    }

    /**
     * The highlight moves at tap time in both cases. A local path is reported at once. Otherwise
     * downloadImage starts a fetch, and its callback reports the image later.
     */
    private void onImageClick(View v, int pos) {
        if (images != null && images.size() > pos) {

            if (images.get(pos) != null) {

                images.get(selectedImageIndex).setSelected(false);
                images.get(pos).setSelected(true);
                selectedImageIndex = pos;

                // scenarios:
                // 1. we have the image on disk.
                // 2. we don't have the image.

                String imgPath = images.get(pos).getImagePath();
                if (GeneralUtils.isNotEmpty(imgPath)) {

                    if (listener != null)
                        listener.onImageSelected(selectedImageIndex, imgPath);

                } else
                    downloadImage(images.get(pos));
            }

            imageAdapter.notifyDataSetChanged();
        }
    }

    // endregion

    public static EffectSelectionFragment newInstance (int effectIdx, int colIdx, int imgIdx) {
        // The three indices are positions in the lists DataGenerator returns; onCreate reads them back
        // under the same keys.
        EffectSelectionFragment frag = new EffectSelectionFragment();
        Bundle b = new Bundle();
        b.putInt("prev_effect", effectIdx);
        b.putInt("prev_color", colIdx);
        b.putInt("prev_img", imgIdx);
        frag.setArguments(b);
        return frag;
    }
    
    private void requestCollapse () {
        if (listener != null) listener.onEffectsCollapseRequested();
    }

    /**
     * With isNewEffectChosen true, the position resets to 0. With false, the restored position is
     * kept. In both cases the chosen color is reported to the listener, even during the initial
     * setup.
     */
    private void refreshColors(boolean isNewEffectChosen) {
        if (selectedEffectType == EffectType.COLORS ||
                selectedEffectType == EffectType.COLOR_POP ) {

            colorBarHolder.setVisibility(View.VISIBLE);

            colors.clear();
            colors.addAll(DataGenerator.getColorItemListBasedOnEffectType(getContext(), selectedEffectType));
            if (colors != null && colors.size() > 0) {

                if (isNewEffectChosen)
                    selectedColorIndex = 0;
                colors.get(selectedColorIndex).setSelected(true);

                if (listener != null)
                    listener.onColorSelected(selectedColorIndex,
                            colors.get(selectedColorIndex).getColorVal());

                colorAdapter.notifyDataSetChanged();
                // The list scrolls only when the selection may be off screen. Position 9 scrolls
                // to 9, while position 3 leaves the list at its start.
                if (selectedColorIndex >= 7) {
                    colorRecycler.scrollToPosition(selectedColorIndex);
                }
            } else {
                colorRecycler.setVisibility(View.GONE); // hide the recycler
            }

        } else colorBarHolder.setVisibility(View.GONE);
    }

    private void refreshImages(boolean isNewEffectChosen) {
        if (selectedEffectType == EffectType.EMOJI) {

            imageBarHolder.setVisibility(View.VISIBLE);

            // fetch the bundled set, and show it.
            images.clear();
            // Refills the shared images list from bundled assets, the same way refreshColors
            // refills colors.
            images.addAll(DataGenerator.getEmojiCollectionFromAsset(getContext()));
            if (images != null && images.size() > 0) {

                if (isNewEffectChosen)
                    selectedImageIndex = 0;
                images.get(selectedImageIndex).setSelected(true);

                if (listener != null)
                    listener.onImageSelected(selectedImageIndex, images.get(selectedImageIndex).getImagePath());

                imageAdapter.notifyDataSetChanged();
                // Scrolls to two positions before the selection. For example, position 8 scrolls
                // to 6, and positions below 5 do not scroll.
                if (selectedImageIndex >= 5) {
                    imageRecycler.scrollToPosition(selectedImageIndex - 2);
                }
            } else {
                imageRecycler.setVisibility(View.GONE); // hide the recycler
            }

        } else imageBarHolder.setVisibility(View.GONE);
    }

    /**
     * Picking an entry whose type equals the current type returns at once. The highlight and the
     * side strips then stay as they are, and no listener call is made.
     */
    private void selectEffect(int pos, boolean isLongPress) {
        if (effects != null && pos >= 0 && pos < effects.size() ) {

            if (selectedEffectType == effects.get(pos).getEffectType()) return;
            selectedEffectType = effects.get(pos).getEffectType();
            
            // A long press (isLongPress true) commits through onEffectSelected; a tap only previews
            // through onEffectPreviewed.
            if (isLongPress) {
                if (listener != null)
                    listener.onEffectSelected(pos, selectedEffectType, effects.get(pos).getName());
            } else {
                if (listener != null)
                    listener.onEffectPreviewed(pos, selectedEffectType, effects.get(pos).getName());
            }

            // The old flag is cleared before the new one is set, so only one effect stays marked.
            effects.get(selectedEffectIndex).setSelected(false);
            effects.get(pos).setSelected(true);
            selectedEffectIndex = pos;

            if (effectsAdapter != null)
                effectsAdapter.notifyDataSetChanged();

            // then, switch the color and image list panel
            refreshColors(true);
            // Both refresh calls pass true. So after a change of effect, the listener receives the
            // effect event and then, for a color or emoji type, a second event for position 0 of
            // the new strip.
            refreshImages(true);
            
        }
    }
    
    private void setupEffectsList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        effectsRecycler.setLayoutManager(layoutManager);
        
        // A tap routes to selectEffect with false, which previews; a long press routes there with
        // true, which commits.
        effectsAdapter = new EffectListAdapter(getContext(),
                effects, new EffectItemListener() {
            
            @Override
            public void onItemClick(View v, int pos) {
                selectEffect(pos, false);
            }

            @Override
            public void onItemLongClick(View v, int pos) {
                selectEffect(pos, true);
            }
        });
        
        effectsRecycler.setAdapter(effectsAdapter);

        // Positions 0 to 3 leave the list at its start; position 4 or later scrolls to the
        // selection.
        if (selectedEffectIndex >= 4) {
            effectsRecycler.scrollToPosition(selectedEffectIndex);
        }
    }

    private void onCollapseClick (View v) {
        requestCollapse();
    }


    // region download image
    
    public void downloadImage (final ImageItem image) {

        // The item is marked as downloading before the request starts. Each of the three outcome
        // paths below clears the mark again.
        image.setDownloading(true);
        
        String imageUrl = image.getImageLink();
        if (listener != null)
            listener.onDownloadStarted();
        
        // enqueue runs the request asynchronously, so this method returns before any file exists.
        downloadService.fetchImage(imageUrl).enqueue(new Callback<ResponseBody>() {
            
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                
                // A body whose length is unknown (OkHttp reports -1) or 0 is handled as a failure,
                // just like a non-200 code.
                if (response.isSuccessful() && response.body() != null 
                        && response.body().contentLength() > 0 && response.code() == 200) {
                    
                    Logger.info("EffectSelFrag", "server contacted and has file");

                    // The target file path is built from the image's name and id.
                    String filename = FileUtils.getEmojiImagePath(getContext(),
                            image.getName(), image.getId());

                    boolean result = FileUtils.writeResponseToFile(response.body(),
                            filename);
                    Logger.info("EffectSelFrag", "file download was a success? " + result);

                    // Storing the path means the next tap on this image goes straight to
                    // onImageSelected without a new download. A failed write stores nothing.
                    if (result)
                        image.setImagePath(filename);

                    image.setDownloading(false);
                    
                    // Reported with this image's own index, which a later tap may have moved on from.
                    if (listener != null) {
                        if (result)
                            listener.onImageSelected(images.indexOf(image), filename);
                        else
                            listener.onDownloadFailed();
                    }

                } else {
                    // The server answered, but the response failed the checks above.
                    Logger.info("EffectSelFrag", "server contact failed");
                    image.setDownloading(false);
                    if (listener != null)
                        listener.onDownloadFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called when the request itself did not complete, for example because of a
                // network error.
                Logger.error("EffectSelFrag", "error");
                image.setDownloading(false);
                if (listener != null)
                    listener.onDownloadFailed();
            }
        });
    }
    
    // endregion
    // region listener interface

    public interface EffectSelectionListener {
        void onEffectPreviewed(int effectIndex, EffectType effectType, String effectName);
        void onEffectSelected(int effectIndex, EffectType effectType, String effectName);
        /**
         * colorVal is the value from ColorItem.getColorVal for the item at selectedColorIdx.
         */
        void onColorSelected(int selectedColorIdx, int colorVal);
        /**
         * selectedImageIdx is a position in the images list, and imagePath is the path stored on
         * that item.
         */
        void onImageSelected(int selectedImageIdx, String imagePath);
        void onDownloadStarted();
        /**
         * Fired for a bad response, a failed file write or a request failure.
         */
        void onDownloadFailed();
        void onEffectsCollapseRequested();
        /**
         * Fired from onDismiss whenever the dialog goes away.
         */
        void onDismissed();
    }

    // endregion

}
