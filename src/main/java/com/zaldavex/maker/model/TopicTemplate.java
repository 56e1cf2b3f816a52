package com.zaldavex.maker.model;

import java.util.List;

/**
 * A topic: its name and its templates (filled by Gson).
 */
public class TopicTemplate {
    public String name;
    public List<Template> templateList;
}
