/*
 * Opens a template on the list activity. openTemplate fetches the entry at the given index,
 * encodes its link with DisplayUtil and passes the result to loadTemplate.
 */
package app.template;

import app.util.DisplayUtil;

import com.zaldavex.maker.ui.main.TemplateListActivity;

public class TemplateItemClickListener  {

    public final TemplateListActivity activity;
    public final int position;

    public TemplateItemClickListener(TemplateListActivity activity, int position){
        this.activity = activity;
        this.position = position;
    }

    public void openTemplate(int position){
        // An index outside the templates list makes get throw before loadTemplate runs.
        activity.loadTemplate(DisplayUtil.encodeUrl(activity.templates.get(position).getLink()));
    }
}
