package com.zaldavex.maker.model;

import java.util.List;

/**
 * One category of a category list: its name and entries (filled by Gson).
 */
public class TemplateList {
    private String templateName;
    private List<Template> listTemplate;

    public String getTemplateName() {
        return templateName;
    }

    public List<Template> getListTemplate() {
        return listTemplate;
    }
}
