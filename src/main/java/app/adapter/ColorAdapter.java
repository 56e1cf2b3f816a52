/*
 * Shows a row of colour swatches built from a list of colour strings; the special entry "none" is
 * drawn as a separate icon instead of a card. The card and the none icon both report the tapped
 * adapter position through OnColorClickListener. The owner moves the highlight by calling
 * setSelectedPosition, which rebinds only the old and new rows. onBindViewHolder compares each
 * position with selectedPosition to decide which row shows its selection view.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cover.maker.heart.crown.photo.editor.R;

import java.util.List;

//View Adapter for Colors
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {
    public Context context;
    public OnColorClickListener listener;
    /**
     * Each entry is either "none" or a string that Color.parseColor accepts, such as "#FF0000".
     * Any other value throws IllegalArgumentException during binding.
     */
    public List<String> colors;
    public int selectedPosition = -1;
    public int previousPosition = -1;

    //class to hold the view
    public class ColorHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public View selectView;
        public ImageView noneView;

        public ColorHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.colorItem);
            selectView = v.findViewById(R.id.viewSelect);
            noneView = v.findViewById(R.id.noneView);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorSelected(getAdapterPosition());

                }
            });
            // The none icon is tappable too, so the "none" row reports its position the same way a
            // colour row does.
            noneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorSelected(getAdapterPosition());
                }
            });
        }
    }

    public ColorAdapter(List<String> colors) {
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }


    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        String color = colors.get(position);
        // The match is exact and case-sensitive, so "None" would go to Color.parseColor and fail
        // there.
        if (color.equals("none")) {
            // Only one of the two views is visible per row. Both visibilities are set on every
            // bind so a recycled row does not keep the other state.
            holder.noneView.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.INVISIBLE);
        } else {
            holder.noneView.setVisibility(View.INVISIBLE);
            holder.cardView.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(Color.parseColor(color));
        }
        holder.selectView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);

    }


    /**
     * Saves the old selection before replacing it so both rows get rebound. For example, selecting
     * 5 while 2 is selected redraws row 5 with the selection view and row 2 without it. Selecting
     * the row that is already selected just redraws that row twice.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.color_item, parent, false);
        return new ColorHolder(view);
    }

    public interface OnColorClickListener {
        void onColorSelected(int position);
    }
}
