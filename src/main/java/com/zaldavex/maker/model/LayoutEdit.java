package com.zaldavex.maker.model;

import com.zaldavex.maker.ui.edit.EditActivity;

import java.util.List;

import app.ui.callout.CalloutView;
import app.ui.callout.StickerView;

/**
 * The editor's state handed to SaveLayoutTask when an edit is saved.
 */
public class LayoutEdit {
    public String id;
    public String name;
    public List<CalloutView> listText;
    public List<StickerView> listImage;
    public EditActivity.PipImageView pipView;
}
