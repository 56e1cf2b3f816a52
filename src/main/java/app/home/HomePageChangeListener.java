/*
 * Records the pager's page index on the home activity as the pager scrolls; selection and
 * scroll-state changes are ignored.
 */
package app.home;

import androidx.viewpager.widget.ViewPager;

import com.zaldavex.maker.ui.home.HomeActivity;

public class HomePageChangeListener implements ViewPager.OnPageChangeListener {

    public final HomeActivity activity;

    public HomePageChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // onPageScrolled reports the first page currently shown, so while dragging toward the next
        // page this keeps the earlier index until the new page is fully on screen.
        activity.sliderPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
