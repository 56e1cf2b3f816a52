package com.zaldavex.maker.model;

import java.util.List;

/**
 * The style list JSON (filled by Gson).
 */
public class StyleTemplateJson {
    public List<StyleTemplate> styleTemplates;
}
