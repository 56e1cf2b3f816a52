package f.d.a.f.topic;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.TopicTemplateJson;

import app.adapter.TopicTemplateAdapter;

import l.b_2;
import l.d0;
import l.d_2;

/**
 * Fills the fragment's topic list when the topic request answers; the fragment's recycler view,
 * loading dialog and animation must already exist.
 */
public class TopicListCallback implements d_2<TopicTemplateJson> {
    public final TopicFragment fragment;
    public TopicListCallback(TopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(b_2<TopicTemplateJson> call, d0<TopicTemplateJson> response) {
        fragment.topicTemplates = response.b.topicTempates;
        fragment.topicAdapter = new TopicTemplateAdapter(fragment.topicTemplates);
        fragment.topicAdapter.listener = new TopicItemClickListener(fragment);
        fragment.topicRecyclerView.setLayoutManager(new LinearLayoutManager(fragment.k(), RecyclerView.VERTICAL, false));
        fragment.topicRecyclerView.setAdapter(fragment.topicAdapter);
        fragment.topicRecyclerView.setHasFixedSize(true);
        fragment.topicRecyclerView.setItemViewCacheSize(20);
        // The loading dialog and animation are closed only after the adapter is attached.
        fragment.loadingDialog.cancel();
        fragment.loadingAnimation.f();
    }

    @Override
    public void a(b_2<TopicTemplateJson> call, Throwable t) {

    }
}
