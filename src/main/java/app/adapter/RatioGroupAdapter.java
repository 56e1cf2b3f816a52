package app.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cover.maker.heart.crown.photo.editor.R;

import app.ratio.RatioSelectionListener;

/**
 * Outer list of ratio groups. Each row shows the group title in upper case above an inner
 * three-column grid of that group's ratios.
 */
public class RatioGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public RatioSelectListener listener;
    public String[] groups;

    public RatioGroupAdapter(String[] groups, Context context) {
        this.groups =  groups;
        new SparseArray<>();
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ratio_group_item, parent, false);
        return new RatioGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RatioGroupHolder rholder = (RatioGroupHolder)holder;
        rholder.titleView.setText(groups[position].toUpperCase());
        // Without a listener, the title is still set but the inner grid gets no adapter.
        if (listener != null) {
            // The title is matched with equals against ratioGroups entries 0 to 16 in order, and
            // the first equal entry picks the list. A title that matches none passes null to
            // RatioAdapter. If the chain reaches an index past the end of ratioGroups, it throws
            // ArrayIndexOutOfBoundsException.
            String group = groups[position];
            // This cast needs the listener to be a RatioSelectionListener. Any other
            // RatioSelectListener throws ClassCastException here.
            RatioSelectionListener selection = (RatioSelectionListener) listener;
            // pick the ratio list of the group with this title
            RatioAdapter adapter = new RatioAdapter(group.equals(selection.fragment.ratioGroups[0]) ? selection.fragment.group0Ratios
                    : group.equals(selection.fragment.ratioGroups[1]) ? selection.fragment.group1Ratios
                    : group.equals(selection.fragment.ratioGroups[2]) ? selection.fragment.group2Ratios
                    : group.equals(selection.fragment.ratioGroups[3]) ? selection.fragment.group3Ratios
                    : group.equals(selection.fragment.ratioGroups[4]) ? selection.fragment.group4Ratios
                    : group.equals(selection.fragment.ratioGroups[5]) ? selection.fragment.group5Ratios
                    : group.equals(selection.fragment.ratioGroups[6]) ? selection.fragment.group6Ratios
                    : group.equals(selection.fragment.ratioGroups[7]) ? selection.fragment.group7Ratios
                    : group.equals(selection.fragment.ratioGroups[8]) ? selection.fragment.group8Ratios
                    : group.equals(selection.fragment.ratioGroups[9]) ? selection.fragment.group9Ratios
                    : group.equals(selection.fragment.ratioGroups[10]) ? selection.fragment.group10Ratios
                    : group.equals(selection.fragment.ratioGroups[11]) ? selection.fragment.group11Ratios
                    : group.equals(selection.fragment.ratioGroups[12]) ? selection.fragment.group12Ratios
                    : group.equals(selection.fragment.ratioGroups[13]) ? selection.fragment.group13Ratios
                    : group.equals(selection.fragment.ratioGroups[14]) ? selection.fragment.group14Ratios
                    : group.equals(selection.fragment.ratioGroups[15]) ? selection.fragment.group15Ratios
                    : group.equals(selection.fragment.ratioGroups[16]) ? selection.fragment.group16Ratios : null, context);
            adapter.listener = listener;
            // Each bind gives the inner grid a new pool of its own, so inner cells are not shared
            // between groups.
            rholder.detailsView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            rholder.detailsView.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        return groups.length;
    }

    public class RatioGroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView detailsView;

        public RatioGroupHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            detailsView = itemView.findViewById(R.id.reDetails);
            // The layout manager is set once per holder: three columns, vertical, not reversed.
            detailsView.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false));
            Log.i("test", "ViewHolder: " + d());
        }
    }

    public interface RatioSelectListener {
    }

}
