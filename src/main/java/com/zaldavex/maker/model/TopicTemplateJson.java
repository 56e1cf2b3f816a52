package com.zaldavex.maker.model;

import java.util.List;

/**
 * The topic list JSON (filled by Gson).
 */
public class TopicTemplateJson {
    public List<TopicTemplate> topicTempates;
}
