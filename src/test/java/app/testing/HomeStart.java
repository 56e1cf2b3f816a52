package app.testing;

import android.view.View;
import android.widget.TextView;

import com.zaldavex.maker.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import cover.maker.heart.crown.photo.editor.R;

/**
 * The app's start, run on demand (README): HomeActivity launched under Robolectric with the
 * content stand-in serving, printing what the home screen then shows.
 */
public class HomeStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("Content stand-in: " + System.getProperty("content.server"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // waitFor idles the main looper, where network callbacks post, until pagerAdapter is set,
        // since the loop below reads it.
        waitFor("the config", () -> home.pagerAdapter != null);
        System.out.println("Home screen, slider of " + home.pagerAdapter.getCount() + " pages:");
        for (int i = 0; i < home.pagerAdapter.getCount(); i++) {
            // Pages without arguments print only their class; a missing path prints as empty.
            System.out.println("  page " + i + ": " + home.pagerAdapter.getItem(i).getClass().getSimpleName()
                    + (home.pagerAdapter.getItem(i).getArguments() == null ? ""
                    : " " + home.pagerAdapter.getItem(i).getArguments().getString("path", "")));
        }
        System.out.println("Buttons:");
        int[] buttons = {R.id.btnCreate, R.id.btnMade, R.id.btnChoosePhoto, R.id.btnOpenCamera,
                R.id.btnMyEdit, R.id.btnMySave, R.id.btnMyRate, R.id.btnApp, R.id.imv_home2_rate};
        for (int id : buttons) {
            View button = home.findViewById(id);
            System.out.println("  " + home.getResources().getResourceEntryName(id)
                    + (button instanceof TextView ? ": " + ((TextView) button).getText() : "")
                    + (button.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
    }
}
