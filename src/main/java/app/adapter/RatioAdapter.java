/*
 * Shows canvas ratio choices as cards shaped by each ratio, drawing Instagram entries on a
 * gradient and other entries on their own colour. The Context comes through the constructor, so
 * binding does not depend on onCreateViewHolder. Each bind also installs the row's click handler.
 * A known ratio goes straight to the fragment's background editor, while the custom entry, stored
 * as 0 by 0, opens a dialog whose result the fragment handles.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ratio.RatioFragment;
import app.ratio.RatioSelectionListener;
import app.util.DisplayUtil;

import com.zaldavex.maker.model.RatioModel;

import cover.maker.heart.crown.photo.editor.R;

import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {

    public List<RatioModel> ratios;
    public Context context;
    /**
     * The field is typed as RatioGroupAdapter.RatioSelectListener, but every tap casts it to
     * RatioSelectionListener. The object stored here must be that type, or a tap throws
     * ClassCastException.
     */
    public RatioGroupAdapter.RatioSelectListener listener;

    public class RatioHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root, cardCover;
        public CardView card;
        public TextView ratioText, titleText;

        public RatioHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            card = view.findViewById(R.id.item);
            ratioText = view.findViewById(R.id.textRatio);
            titleText = view.findViewById(R.id.textTitle);
            cardCover = view.findViewById(R.id.cardviewCover);
        }
    }

    public RatioAdapter(List<RatioModel> ratios, Context context) {
        this.ratios = ratios;
        this.context = context;
    }

    @Override
    public RatioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ratio_details_item, parent, false);
        return new RatioHolder(view);
    }

    @Override
    public void onBindViewHolder(RatioHolder holder, int position) {
        RatioModel ratio = ratios.get(position);
        // The layout's card size, 80 dp, which a reused row may no longer have.
        int layoutSize = Math.round(DisplayUtil.dpToPx(context, 80));
        // Instagram entries take the layout's card height and derive the width from it. Height
        // 300 at 4:5 gives 300 * 4 / 5 = 240. Multiplying before dividing limits integer
        // truncation, and a y of 0 throws ArithmeticException.
        if (ratio.isInstagram) {
            holder.card.setCardBackgroundColor(Color.TRANSPARENT);
            holder.cardCover.setBackground(context.getResources().getDrawable(R.drawable.gradiend_instagram));

            holder.card.getLayoutParams().height = layoutSize;
            holder.cardCover.getLayoutParams().height = layoutSize;
            holder.card.getLayoutParams().width = holder.card.getLayoutParams().height * ratio.x / ratio.y;
            holder.cardCover.getLayoutParams().width = holder.cardCover.getLayoutParams().height * ratio.x / ratio.y;

        } else {
            // ratio.color must be a string that Color.parseColor accepts, or binding throws
            // IllegalArgumentException.
            holder.card.setCardBackgroundColor(Color.parseColor(ratio.color));
            // A row that showed an Instagram entry loses its gradient.
            holder.cardCover.setBackground(null);
            // Portrait ratios fix the height at a quarter of the screen width and derive the width
            // from it. On a 1080-pixel-wide screen, 9:16 gives height 270 and width 270 * 9 / 16 =
            // 151 after integer truncation.
            if (ratio.x < ratio.y) {
                holder.card.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels / 4;
                holder.cardCover.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels / 4;

                holder.card.getLayoutParams().width = holder.card.getLayoutParams().height * ratio.x / ratio.y;
                holder.cardCover.getLayoutParams().width = holder.cardCover.getLayoutParams().height * ratio.x / ratio.y;
            } else if (ratio.x > ratio.y) {
                // Landscape ratios fix the width instead and scale the height by y / x in float.
                // On the same screen, 16:9 gives width 270 and height (int) (270 * 0.5625) = 151.
                holder.card.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels / 4;
                holder.cardCover.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels / 4;

                holder.card.getLayoutParams().height = (int) (holder.card.getLayoutParams().width * ((float) ratio.y / (float) ratio.x));
                holder.cardCover.getLayoutParams().height = (int) (holder.cardCover.getLayoutParams().width * ((float) ratio.y / (float) ratio.x));
            } else {
                // Square entries and the custom entry (0 by 0) are layout-sized squares.
                holder.card.getLayoutParams().width = holder.card.getLayoutParams().height = layoutSize;
                holder.cardCover.getLayoutParams().width = holder.cardCover.getLayoutParams().height = layoutSize;
            }
        }
        // Known ratios show as "x x y"; the custom label string is shown when either side is 0.
        holder.ratioText.setText((ratio.x != 0 && ratio.y != 0) ? ratio.x + " x " + ratio.y : context.getResources().getString(R.string.custom_lable));
        // A null title still gets text, a run of spaces, so a recycled row does not keep the
        // previous row's title.
        if (ratio.title != null)
            holder.titleText.setText(ratio.title);
        else
            holder.titleText.setText("     ");
        // The listener is replaced on every bind and captures this row's ratio, so a recycled row
        // always reports the entry it currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatioSelectionListener selectionListener = (RatioSelectionListener) listener;
                // Known ratios apply at once. The custom entry opens a dialog prefilled with 1 and
                // 2 that can only be closed with its buttons. Cancel just dismisses it, and Ok
                // hands the fields to onCustomSizeConfirmed.
                if (ratio.x != 0 && ratio.y != 0) {
                    selectionListener.fragment.openBackgroundEditor(ratio.x, ratio.y);
                } else {
                    // Ask the user for a custom ratio
                    RatioFragment fragment = selectionListener.fragment;
                    // The view is inflated without a parent because the dialog attaches it through
                    // setView.
                    View dialogView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.dialog_resize, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                    builder.setTitle("Custom ratio");
                    builder.setCancelable(false);
                    EditText widthText = (EditText) dialogView.findViewById(R.id.edtWidth);
                    EditText heightText = (EditText) dialogView.findViewById(R.id.edtHeight);
                    widthText.setText(String.valueOf(1));
                    heightText.setText(String.valueOf(2));
                    builder.setView(dialogView);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The EditText objects themselves are passed on, so the fragment reads
                            // whatever text they hold when Ok is pressed.
                            fragment.onCustomSizeConfirmed(widthText, heightText, dialog, which);
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        if (ratios == null)
            return 0;
        else
            return ratios.size();
    }


}
