/*
 * Shows one titled section per ratio group name, each holding a nested three-column grid of ratios
 * driven by its own RatioAdapter. On every bind a new RatioAdapter is built from a list picked on
 * the fragment reached through the listener, and the same listener is passed down so taps in the
 * inner grid reach it. Until listener is set, a bind only sets the title and nests nothing.
 */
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

public class RatioGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * When set, this must be a RatioSelectionListener, because onBindViewHolder casts it to reach
     * the fragment's ratio lists and category names.
     */
    public RatioSelectListener listener;
    public String[] groups;

    public RatioGroupAdapter(String[] groups, Context context) {
        this.groups =  groups;
        new SparseArray<>();
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, not the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.ratio_group_item, parent, false);
        return new RatioGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RatioGroupHolder rholder = (RatioGroupHolder)holder;
        // The title is shown in upper case, but the lookup below compares the original string, so
        // a group name must equal a category name exactly as given.
        rholder.titleView.setText(groups[position].toUpperCase());
        if (listener != null) {
            // The title is matched with equals against ratioCategoryNames entries 0 to 16 in order, and
            // the first equal entry picks the list. A title that matches none passes null to
            // RatioAdapter. If the chain reaches an index past the end of ratioCategoryNames, it throws
            // ArrayIndexOutOfBoundsException.
            String group = groups[position];
            RatioSelectionListener selection = (RatioSelectionListener) listener;
            // pick the ratio list of the group with this title
            RatioAdapter adapter = new RatioAdapter(group.equals(selection.fragment.ratioCategoryNames[0]) ? selection.fragment.genericRatios
                    : group.equals(selection.fragment.ratioCategoryNames[1]) ? selection.fragment.facebookRatios
                    : group.equals(selection.fragment.ratioCategoryNames[2]) ? selection.fragment.instagramRatios
                    : group.equals(selection.fragment.ratioCategoryNames[3]) ? selection.fragment.youtubeRatios
                    : group.equals(selection.fragment.ratioCategoryNames[4]) ? selection.fragment.twitterRatios
                    : group.equals(selection.fragment.ratioCategoryNames[5]) ? selection.fragment.a4Ratios
                    : group.equals(selection.fragment.ratioCategoryNames[6]) ? selection.fragment.wallpaperPortraitRatios
                    : group.equals(selection.fragment.ratioCategoryNames[7]) ? selection.fragment.wallpaperRatios
                    : group.equals(selection.fragment.ratioCategoryNames[8]) ? selection.fragment.logoRatios
                    : group.equals(selection.fragment.ratioCategoryNames[9]) ? selection.fragment.graphicRatios
                    : group.equals(selection.fragment.ratioCategoryNames[10]) ? selection.fragment.tumblrRatios
                    : group.equals(selection.fragment.ratioCategoryNames[11]) ? selection.fragment.pinterestRatios
                    : group.equals(selection.fragment.ratioCategoryNames[12]) ? selection.fragment.pinterestAltRatios
                    : group.equals(selection.fragment.ratioCategoryNames[13]) ? selection.fragment.infographicRatios
                    : group.equals(selection.fragment.ratioCategoryNames[14]) ? selection.fragment.linkedinRatios
                    : group.equals(selection.fragment.ratioCategoryNames[15]) ? selection.fragment.twitchRatios
                    : group.equals(selection.fragment.ratioCategoryNames[16]) ? selection.fragment.letterRatios : null, context);
            // The inner adapter gets the outer listener, so a pick in any group reaches the same
            // receiver.
            adapter.listener = listener;
            // Each bind gives the inner grid a new pool of its own, so recycled cells are not
            // passed between groups.
            rholder.detailsView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            rholder.detailsView.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        // groups must be non-null; an empty array shows no sections.
        return groups.length;
    }

    public class RatioGroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView detailsView;

        public RatioGroupHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            detailsView = itemView.findViewById(R.id.reDetails);
            // The grid layout manager is set once per holder here, so a rebind only swaps the
            // adapter; it uses the constructor's context.
            detailsView.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false));
            // The holder is not bound yet when constructed, so this logs NO_POSITION (-1).
            Log.i("test", "ViewHolder: " + getAdapterPosition());
        }
    }

    public interface RatioSelectListener {
    }

}
