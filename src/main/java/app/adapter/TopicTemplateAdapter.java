/*
 * Shows a vertical list of topics, each with a title, a more button and a horizontal strip of its
 * templates driven by a new TopicDetailsAdapter on every bind. All strips share one
 * RecycledViewPool created with this adapter, so thumbnail cells move between topic rows. A
 * template tap shows the hosting StyleTemplateActivity's loading dialog and starts EditActivity
 * for result with request code 99, passing the encoded link under "link" and "334" under "file".
 * The more button asks that activity to show the topic's full template list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.TopicTemplate;
import com.zaldavex.maker.ui.StyleTemplateActivity;
import com.zaldavex.maker.ui.edit.EditActivity;

import cover.maker.heart.crown.photo.editor.R;

import com.zaldavex.maker.ui.topic.TopicItemClickListener;
import app.util.DisplayUtil;

import java.util.List;

public class TopicTemplateAdapter extends RecyclerView.Adapter<TopicTemplateAdapter.TopicTemplateHolder> {

    public Context context;
    public List<TopicTemplate> topics;
    /**
     * Shared by every nested strip; all of them use TopicDetailsAdapter, which has a single view
     * type, so any pooled cell fits any strip.
     */
    public RecyclerView.RecycledViewPool SharedPool;

    /**
     * Only cast to TopicItemClickListener at tap time, so it must be that type by the time either
     * click happens.
     */
    public TopicTemplateListener listener;

    public TopicTemplateAdapter(List<TopicTemplate> topics) {
        this.topics = topics;
        SharedPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public TopicTemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.topic_template_item, parent, false);
        return new TopicTemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(TopicTemplateHolder holder, int position) {
        TopicTemplate topic = topics.get(position);
        holder.titleView.setText(topic.name);

        TopicDetailsAdapter adapter = new TopicDetailsAdapter(topic.templateList);
        adapter.listener = new TopicDetailsAdapter.TopicDetailsListener() {
            @Override
            public void onTemplateClick(String link) {
                // The listener must be a TopicItemClickListener, and its fragment.getActivity() must return
                // a StyleTemplateActivity, or the cast throws.
                StyleTemplateActivity activity = (StyleTemplateActivity) ((TopicItemClickListener) listener).fragment.getActivity();
                // The raw link is passed through DisplayUtil.encodeUrl before it goes into the
                // intent.
                String templateLink = DisplayUtil.encodeUrl(link);
                activity.loadingDialog.show();
                activity.loadingView.playAnimation();
                // The window background is cleared after show, so only the dialog's own content,
                // with its animation, is drawn.
                activity.loadingDialog.getWindow().setBackgroundDrawable(null);
                Intent intent = new Intent(activity, EditActivity.class);
                intent.putExtra("file", "334");
                intent.putExtra("link", templateLink);
                // EditActivity is started while the loading dialog is still showing, and
                // onTemplateOpened runs after the start request; the dialog is not dismissed here.
                activity.startActivityForResult(intent, 99);
                activity.onTemplateOpened();
            }
        };
        holder.detailsList.setRecycledViewPool(SharedPool);
        // Each bind makes a new horizontal layout manager, replacing the one from any earlier bind
        // of this holder.
        holder.detailsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        holder.detailsList.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public class TopicTemplateHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView detailsList;
        public ImageButton moreButton;
        public TopicTemplateHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            detailsList = itemView.findViewById(R.id.reDetails);
            moreButton = itemView.findViewById(R.id.btnMore);

            moreButton.setOnClickListener((v) -> {
                TopicItemClickListener clickListener = (TopicItemClickListener) listener;
                // The more button looks the topic up in fragment.topicTemplates, so that list must match
                // this adapter's topics order.
                int position = getAdapterPosition();
                ((StyleTemplateActivity) clickListener.fragment.getActivity()).showTemplates(clickListener.fragment.topicTemplates.get(position).templateList, clickListener.fragment.spanCount, false);
            });
        }
    }

    public interface TopicTemplateListener {
    }
}
