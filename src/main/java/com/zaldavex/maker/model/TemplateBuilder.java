/*
 * Collects a template's name, background path, offline flag and its text and image layer lists
 * into one TemplateEdit, each setter writing a field and returning the builder so calls can be
 * chained.
 */
package com.zaldavex.maker.model;

import java.util.List;

public class TemplateBuilder {
    private final TemplateEdit template = new TemplateEdit();

    public TemplateBuilder setName(String name) {
        template.name = name;
        return this;
    }

    public TemplateBuilder setPath(String path) {
        template.path = path;
        return this;
    }

    public TemplateBuilder setOffline(boolean offline) {
        template.isOffline = offline;
        return this;
    }

    public TemplateBuilder setTextList(List<TextTemplate> list) {
        template.textTemplateList = list;
        return this;
    }

    public TemplateBuilder setImageTemplateList(List<ImageTemplate> list) {
        template.imageTemplateList = list;
        return this;
    }

    /**
     * Returns the same instance on every call rather than a copy, so a setter called after build
     * still changes the object already handed out.
     */
    public TemplateEdit build() {
        return template;
    }
}
