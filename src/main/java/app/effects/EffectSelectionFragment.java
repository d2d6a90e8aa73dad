/*
 * Shows a bottom-anchored dialog with a horizontal list of loop effects and reports the user's
 * choices to the hosting context. The host must implement Listener, which is checked in onAttach;
 * it receives collapse, dismissal and selection callbacks and is dropped in onDetach. The current
 * index is read from the "prev_effect" argument in onCreate and used to mark an item when
 * onViewCreated loads the list. Each new selection writes that index back to the arguments.
 * onViewCreated loads the list before setupViews and setupRecycler run, because the adapter needs
 * both the list and the recycler view.
 */
package app.effects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.talvovel.android.R;
import co.talvovel.android.data.DataGenerator;
import co.talvovel.android.data.models.LoopEffectItem;
import co.talvovel.android.views.record.LoopEffectType;

import java.util.List;

import app.ui.adapters.LoopEffectAdapter;

import listeners.ItemClickHelper;


import ui.ViewUtils;

public final class EffectSelectionFragment extends DialogFragment implements ItemClickHelper.LoopEffectListener {

    /**
     * The companion only offers the factory; its marker-taking constructor simply delegates to the
     * private one.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Set in onAttach and cleared in onDetach; every callback site skips the call while it is
     * null.
     */
    private Listener listener;

    /**
     * Assigned in onCreateView; any read before that throws UninitializedPropertyAccessException.
     */
    private View inflatedView;

    /**
     * Loaded in onViewCreated; each item's selected flag is the highlight state the adapter shows.
     */
    private List<LoopEffectItem> effectList;

    private LoopEffectAdapter effectListAdapter;

    private RecyclerView effectsRecyclerView;

    /**
     * Stays 0 unless onCreate finds arguments, and Bundle.getInt also yields 0 when the key is
     * absent, so by default the first effect is highlighted.
     */
    private int selectedIndex;

    public interface Listener {
        void onCollapse();

        void onDismissed();

        void onEffectSelected(int index, LoopEffectType type, String name);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The index is stored under "prev_effect" for onCreate to read; for example,
         * newInstance(2) opens with item 2 highlighted if the list has at least three items.
         */
        public final EffectSelectionFragment newInstance(int selectedEffectIndex) {
            EffectSelectionFragment fragment = new EffectSelectionFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("prev_effect", selectedEffectIndex);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Must run after onCreateView, since every lookup goes through inflatedView; it also stores
     * the recycler view that setupRecycler needs.
     */
    private final void setupViews() {
        View inflatedViewFragEffectSel = this.inflatedView;
        if (inflatedViewFragEffectSel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inflatedView");
            throw null;
        }
        View recyclerView = inflatedViewFragEffectSel.findViewById(R.id.effects_recycler_view);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "inflatedView.findViewById(R.id.effects_recycler_view)");
        this.effectsRecyclerView = (RecyclerView) recyclerView;
        View inflatedViewFragEffectSel3 = this.inflatedView;
        if (inflatedViewFragEffectSel3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inflatedView");
            throw null;
        }
        ImageView ivCollapse = inflatedViewFragEffectSel3.findViewById(R.id.btn_collapse_effects_list);
        View inflatedViewFragEffectSel4 = this.inflatedView;
        if (inflatedViewFragEffectSel4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inflatedView");
            throw null;
        }
        View previewText = inflatedViewFragEffectSel4.findViewById(R.id.tv_effect_preview);
        Intrinsics.checkNotNullExpressionValue(previewText, "inflatedView.findViewById<TextView>(R.id.tv_effect_preview)");
        ViewUtils.applyStyle(previewText);
        // A tap on the collapse button goes through onCollapseClick to collapse, which tells the
        // listener.
        ivCollapse.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View it) {
                EffectSelectionFragment.onCollapseClick(EffectSelectionFragment.this, it);
            }
        });
    }

    /**
     * Requires effectsRecyclerView from setupViews and effectList from onViewCreated; the fragment
     * is passed to the adapter as the click listener, so taps come back to onItemClick.
     */
    private final void setupRecycler() {
        // Horizontal and not reversed, so effects scroll sideways.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = this.effectsRecyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mEffectsRecyclerView");
            throw null;
        }
        recyclerView.setLayoutManager(layoutManager);
        List<LoopEffectItem> list = this.effectList;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("effectList");
            throw null;
        }
        // selectEffect later changes the selected flags on effectList items and then calls
        // notifyDataSetChanged on this adapter.
        LoopEffectAdapter adapter = new LoopEffectAdapter(requireContext(), list, this);
        this.effectListAdapter = adapter;
        RecyclerView recyclerView2 = this.effectsRecyclerView;
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(adapter);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mEffectsRecyclerView");
            throw null;
        }
    }

    /**
     * Does nothing when no listener is attached.
     */
    private final void collapse() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onCollapse();
        }
    }

    /**
     * Returns early for an empty list, a negative or too-large index, or the index that is already
     * selected. For example, with five items, selectedIndex 1 and a tap on 3, the listener gets
     * index 3 with its type and name, item 1 is cleared, item 3 is marked, the arguments become 3
     * and the adapter refreshes. A second tap on 3 then returns at once.
     */
    private final void selectEffect(int effIndex) {
        List<LoopEffectItem> list = this.effectList;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("effectList");
            throw null;
        }
        if (list.isEmpty() || effIndex < 0) {
            return;
        }
        List<LoopEffectItem> list2 = this.effectList;
        if (list2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("effectList");
            throw null;
        }
        if (effIndex >= list2.size() || this.selectedIndex == effIndex) {
            return;
        }
        List<LoopEffectItem> list3 = this.effectList;
        if (list3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("effectList");
            throw null;
        }
        LoopEffectType effType = list3.get(effIndex).getEffectType();
        // The listener is told before the highlight moves; with no listener the local selection
        // still updates.
        Listener listener = this.listener;
        if (listener != null) {
            List<LoopEffectItem> list4 = this.effectList;
            if (list4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("effectList");
                throw null;
            }
            listener.onEffectSelected(effIndex, effType, list4.get(effIndex).getName());
        }
        List<LoopEffectItem> list5 = this.effectList;
        if (list5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("effectList");
            throw null;
        }
        // Clears the old highlight. An out-of-range previous index has none to clear.
        if (this.selectedIndex >= 0 && this.selectedIndex < list5.size()) {
            list5.get(this.selectedIndex).setSelected(false);
        }
        List<LoopEffectItem> list6 = this.effectList;
        if (list6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("effectList");
            throw null;
        }
        list6.get(effIndex).setSelected(true);
        this.selectedIndex = effIndex;
        // Kept in the arguments too, so a re-created dialog highlights the current effect.
        Bundle args = getArguments();
        if (args != null) {
            args.putInt("prev_effect", effIndex);
        }
        // A full refresh rebinds every item, so both the cleared and the newly marked rows are
        // redrawn.
        RecyclerView.Adapter<?> adapter = this.effectListAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mEffectListAdapter");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // An index saved by selectEffect survives re-creation this way, because it was written
            // into these same arguments.
            this.selectedIndex = args.getInt("prev_effect");
        }
        // Runs in onCreate because the dialog style has to be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        View inflate = inflater.inflate(R.layout.fragment_effect_selection, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.fragment_effect_selection, container, false)");
        this.inflatedView = inflate;
        if (inflate != null) {
            return inflate;
        }
        Intrinsics.throwUninitializedPropertyAccessException("inflatedView");
        throw null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onItemClick(View childView, int position) {
        Intrinsics.checkNotNullParameter(childView, "childView");
        selectEffect(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The dialog sits at the bottom of the screen
        Dialog dialog = getDialog();
        // Each window step below is skipped when there is no dialog or no window.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        Dialog dialog2 = getDialog();
        if (dialog2 != null) {
            // A tap outside dismisses the dialog, which leads to onDismiss and
            // listener.onDismissed.
            dialog2.setCanceledOnTouchOutside(true);
        }
        Dialog dialog3 = getDialog();
        Window window2 = dialog3 == null ? null : dialog3.getWindow();
        if (window2 != null) {
            // A full-width strip sized to its content.
            window2.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Dialog dialog4 = getDialog();
        Window window3 = dialog4 != null ? dialog4.getWindow() : null;
        WindowManager.LayoutParams layoutParams = window3 != null ? window3.getAttributes() : null;
        if (layoutParams != null) {
            // Enter and exit animations come from the DialogAnimation style.
            layoutParams.windowAnimations = R.style.DialogAnimation;
        }
        // The list is rebuilt on each view creation, so its highlight is restored only from
        // selectedIndex.
        this.effectList = DataGenerator.INSTANCE.getLoopEffectsList(getContext());
        int i = this.selectedIndex;
        // Only an in-range index is marked; for example, selectedIndex 7 with five items
        // highlights nothing, and selectEffect later has nothing to clear.
        if (i >= 0) {
            List<LoopEffectItem> list = this.effectList;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("effectList");
                throw null;
            }
            if (i < list.size()) {
                List<LoopEffectItem> list2 = this.effectList;
                if (list2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("effectList");
                    throw null;
                }
                list2.get(this.selectedIndex).setSelected(true);
            }
        }
        // This order matters: setupViews assigns effectsRecyclerView and setupRecycler then reads
        // it together with the list loaded above.
        setupViews();
        setupRecycler();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // The listener hears of the dismissal after the base class has handled it, whether the
        // cause was a tap outside or another dismissal.
        super.onDismiss(dialog);
        Listener listener = this.listener;
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // A host that does not implement Listener makes attaching fail with a RuntimeException.
        if (context instanceof Listener) {
            this.listener = (Listener) context;
            return;
        }
        throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onItemLongClick(View childView, int position) {
        Intrinsics.checkNotNullParameter(childView, "childView");
    }

    /**
     * A static bridge for the anonymous click listener; this$0 is the enclosing fragment.
     */
    private static final void onCollapseClick(EffectSelectionFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.collapse();
    }
}
