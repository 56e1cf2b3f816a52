package f.d.a.f.background;

import com.zaldavex.maker.model.CategoryList;
import com.zaldavex.maker.ui.background.BackgroundActivity;

import java.util.ArrayList;

import l.b_2;
import l.d0;
import l.d_2;

/**
 * Stores the fetched categories in the activity, collects their template names and selects the
 * first category.
 */
public class BackgroundCategoryCallback implements d_2<CategoryList> {

    public final BackgroundActivity activity;

    public BackgroundCategoryCallback(BackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(b_2<CategoryList> call, d0<CategoryList> response) {
        activity.categories = response.b.getData();
        activity.templateNames = new ArrayList<>();
        for (int i = 0; i < activity.categories.size(); i++) {
            activity.templateNames.add(activity.categories.get(i).getTemplateName());
        }
        activity.categoryItems = new ArrayList<>();
        // templateNames and categoryItems are set first so selectCategory(0) and the list setup
        // find them.
        activity.selectCategory(0);
        activity.initPinList();
        activity.initCoverList();
        activity.hideLoading();
    }

    @Override
    public void a(b_2<CategoryList> call, Throwable t) {
    }
}
