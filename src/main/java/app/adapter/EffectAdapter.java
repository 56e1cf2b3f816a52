package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.OnItemSelectListener;
import app.util.GeometryUtil;

import com.makeramen.roundedimageview.RoundedImageView;

import cover.maker.heart.crown.photo.editor.R;

import f.c.a.c_2;
import f.c.a.i_2;
import f.c.a.j_2;

import java.util.List;

//View Adapter for displaying list of images
public class EffectAdapter extends RecyclerView.e_2<EffectAdapter.EffectHolder> {
    public List<String> effects;
    public OnItemSelectListener listener;
    public int selectedPosition = -1;
    public Context context;
    public int unusedCount;

    public class EffectHolder extends RecyclerView.b0 {
        public RoundedImageView image;
        public LinearLayout selectView;

        public EffectHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv);
            selectView = itemView.findViewById(R.id.llSelect);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(d());
                }
            });
        }
    }


    public EffectAdapter(List<String> effects) {
        this.effects = effects;
    }

    @Override
    public int a() {
        return effects.size();
    }


    @Override
    public void a(EffectHolder holder, final int position) {

        // context comes from a(ViewGroup, int), so a holder must have been created before this
        // runs.
        j_2 request = c_2.d(context);
        // Position 0 is the "none" entry. Unlike the other rows it gets no 200 by 200 option.
        if (position == 0) {
            request.a(R.drawable.none).a(holder.image);
        } else {
            i_2 builder = request.b();
            builder.G = Uri.parse(GeometryUtil.stringBuilder("file:///android_asset/effect/").append(effects.get(position)).toString());
            builder.J = true;
            builder.a(new f.c.a.r.e_2().a(200, 200)).a(holder.image);
        }
        // This is set on every bind so reused holders show only the current selection.
        holder.selectView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public EffectHolder a(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Unlike the other adapters this inflates without a parent, so layout_ attributes on the
        // item's root element are not applied.
        View view = layoutInflater.inflate(R.layout.effect_item, null, false);
        return new EffectHolder(view);
    }
}
