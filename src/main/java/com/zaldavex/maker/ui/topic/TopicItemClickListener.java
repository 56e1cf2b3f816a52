/*
 * An adapter listener that holds its topic fragment and adds no behaviour of its own.
 */
package com.zaldavex.maker.ui.topic;

import app.adapter.TopicTemplateAdapter;

public class TopicItemClickListener implements TopicTemplateAdapter.TopicTemplateListener {
    public final TopicFragment fragment;
    public TopicItemClickListener(TopicFragment fragment) {
        this.fragment = fragment;
    }
}
