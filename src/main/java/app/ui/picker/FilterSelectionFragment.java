/*
 * A bottom-anchored dialog listing filters in one horizontal row. Tapping an entry reports it to
 * the attaching context through FilterSelectionListener. newInstance stores the earlier filter
 * position in the arguments, and onCreate reads it back. onCreateView loads the filters, marks
 * that position and builds the list. Every tap goes through selectFilter, which ignores a filter
 * whose type matches the current one.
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.talvovel.android.data.DataGenerator;
import co.talvovel.android.data.models.FilterItem;

import app.ui.adapters.FilterListAdapter;
import app.util.WindowUtils;

import app.effects.FilterType;

import java.util.List;

public class FilterSelectionFragment extends DialogFragment {

    private FilterSelectionListener listener;
    private RecyclerView            filtersRecycler;
    private FilterListAdapter filtersAdapter;
    private List<FilterItem>        filters;
    private FilterType              selectedFilterType;
    private int selectedFilterIndex = 0;
    private View rootView;

    // region lifecycle events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt yields 0 when the key is absent, so the first filter is the default.
            selectedFilterIndex = getArguments().getInt("prev_filter");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, co.talvovel.android.R.style.DialogSlideAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(co.talvovel.android.R.layout.fragment_filter_selection, container, false);
        filters = DataGenerator.getFilterList(getContext());
        // selectedFilterType has to be set before setupFilterList runs, because selectFilter
        // compares against it to skip repeated picks. An out-of-range index leaves it unset.
        if (selectedFilterIndex >= 0 && selectedFilterIndex < filters.size()) {
            selectedFilterType = filters.get(selectedFilterIndex).getFilterType();
            filters.get(selectedFilterIndex).setSelected(true);
        }
        bindViews();
        setupFilterList();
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
        // Same window setup as the effect picker: bottom gravity, full width, content height, and
        // dismissal on an outside tap.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().getAttributes().windowAnimations = co.talvovel.android.R.style.DialogAnimation;
        WindowUtils.applyWindowFlags(getDialog().getWindow());
    }

    private void bindViews() {
        // The layout reuses the effects recycler and collapse button ids.
        filtersRecycler = rootView.findViewById(co.talvovel.android.R.id.effects_recycler_view);
        ImageView collapseBtn = rootView.findViewById(co.talvovel.android.R.id.btn_collapse_effects_list);
        collapseBtn.setOnClickListener(v -> onCollapseClick(v));
    }

    // region onAttach

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement FilterSelectionListener throws.
        if (context instanceof FilterSelectionListener) {
            listener = (FilterSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    // endregion

    // region ui setup

    private void onFilterClick(View v, int pos) {
        selectFilter(pos);
    }

    // endregion

    public static FilterSelectionFragment newInstance (int filterIdx) {
        FilterSelectionFragment frag = new FilterSelectionFragment();
        Bundle b = new Bundle();
        b.putInt("prev_filter", filterIdx);
        frag.setArguments(b);
        return frag;
    }

    private void requestCollapse () {
        if (listener != null) listener.onCollapseRequested();
    }

    /**
     * For example, with position 1 selected, a tap on position 3 of another type reports (3, its
     * type, its name), clears item 1, flags item 3 and sets the index to 3.
     */
    private void selectFilter(int pos) {
        if (filters != null && pos >= 0 && pos < filters.size() ) {

            if (selectedFilterType == filters.get(pos).getFilterType()) return;
            selectedFilterType = filters.get(pos).getFilterType();

            if (listener != null)
                listener.onFilterSelected(pos, selectedFilterType, filters.get(pos).getFilterName());

            // The old entry is cleared before the new one is flagged, which keeps exactly one
            // filter marked. An out-of-range previous index has no entry to clear.
            if (selectedFilterIndex >= 0 && selectedFilterIndex < filters.size())
                filters.get(selectedFilterIndex).setSelected(false);
            filters.get(pos).setSelected(true);
            selectedFilterIndex = pos;

            if (filtersAdapter != null)
                filtersAdapter.notifyDataSetChanged();

        }
    }

    private void setupFilterList() {

        // Each tap in the adapter goes through onFilterClick to selectFilter.
        filtersAdapter = new FilterListAdapter(getContext(),
                filters, this::onFilterClick);

        filtersRecycler.setAdapter(filtersAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        filtersRecycler.setLayoutManager(layoutManager);

        // Positions 0 to 3 leave the list at its start; position 4 or later scrolls so the
        // restored selection is brought on screen.
        if (selectedFilterIndex >= 4) {
            filtersRecycler.scrollToPosition(selectedFilterIndex);
        }
    }

    private void onCollapseClick (View v) {
        requestCollapse();
    }

    // region listener interface

    public interface FilterSelectionListener {
        void onFilterSelected(int filterIndex, FilterType filterType, String filterName);
        /**
         * Sent when the collapse button is tapped; the fragment stays open.
         */
        void onCollapseRequested();
        /**
         * Fired from onDismiss, which includes a tap outside the dialog.
         */
        void onDismissed();
    }

    // endregion

}
