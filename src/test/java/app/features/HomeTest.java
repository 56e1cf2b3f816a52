/*
 * Robolectric tests that drive HomeActivity from launch through each of its buttons. The launch
 * helper builds the activity and waits until its pager adapter exists, which the tests take as the
 * sign that the config has been applied. Permission prompts are answered by catching the system
 * permission screen that the activity starts for a result and feeding a result back to it. The
 * click and press helpers flush the main looper so that posted work runs before the asserts. The
 * tests share the Robolectric application, so permission grants and the static AppConfig.API_BASE
 * are global state; the one test that changes API_BASE restores it.
 */
package app.features;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zaldavex.maker.model.AdsResponse;
import com.zaldavex.maker.ui.StyleTemplateActivity;
import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.ui.home.HomeActivity;
import com.zaldavex.maker.ui.quanoRex.QuanoRexActivity;
import com.zaldavex.maker.ui.savedTemplate.SavedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import retrofit2.Response;

import app.ads.AdsFragment;
import app.ads.AdsResponseCallback;
import app.ads.MyAdsFragment;
import app.ads.SliderFragment;
import app.config.AppConfig;
import app.home.StoragePermissions;
import app.testing.AppTestBase;
import cover.maker.heart.crown.photo.editor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen driven through HomeActivity. */
public class HomeTest extends AppTestBase {

    /**
     * Package name used to build the expected provider authority, the camera photo path and the
     * store links.
     */
    static final String PKG = "cover.maker.heart.crown.photo.editor";
    /**
     * Both storage permissions; grantStorage grants them together, so a test that calls it first
     * sees no permission prompt.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Results parallel to STORAGE, one entry per permission, sent back as the permission result's
     * values.
     */
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    /**
     * Absolute path where cameraOpensEditor writes the photo before returning the camera result;
     * the editor is then expected to have read it from here.
     */
    static final String PHOTO = "/data/data/" + PKG + "/files/tmp.jpg";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Granting on the shadow application makes later permission checks report granted for the rest
     * of the test.
     */
    static void grantStorage() {
        shadowOf(app()).grantPermissions(STORAGE);
    }

    /** HomeActivity as the launcher starts it, once its config has arrived. */
    static HomeActivity launch() {
        // setup() runs the activity through create, start, resume and visible, so the config
        // request has been made by the time waitFor starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the config", () -> home.pagerAdapter != null);
        return home;
    }

    /** Answers the storage request the activity made (request code), as the user would. */
    static void answer(Activity activity, int code, boolean allow) {
        // Asserting the request code confirms which button made this request; for example, My
        // edits uses 1 and My saves uses 4.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        // The permission screen is also recorded as a plain started activity, so it is drained
        // here; otherwise a later getNextStartedActivity would return it instead of what the
        // activity opens after the answer.
        shadowOf(activity).getNextStartedActivity();
        Intent system = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", system.getAction());
        // The grant must come before the result so that, if the activity checks again when the
        // answer arrives, it finds storage granted.
        if (allow) grantStorage();
        // receiveResult delivers to the permission screen's request; the names and results extras
        // mirror the shape of the framework's answer, with DENIED in both slots when allow is
        // false.
        shadowOf(activity).receiveResult(system, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", allow ? GRANTED : DENIED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a dialog's button (its handler runs on the main looper). */
    static void press(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Flushing the main looper after the click lets posted handlers, snackbars and fragment
     * transactions finish before the caller asserts.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True if a TextView under root shows exactly this text (a snackbar). */
    static boolean shows(View root, String text) {
        // Depth-first search that needs an exact, whole-text match; a TextView whose text only
        // contains the string does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static boolean snackbar(Activity activity, int text) {
        // A snackbar waits until the one still current (perhaps an earlier test's) has animated
        // out; half a second of the main looper's clock lets that happen.
        idle(500);
        // Searches the whole decor view, so any TextView on screen with this resource's text
        // counts, not only one inside a snackbar.
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    static void offline() {
        // With no active network, connectivity checks in the app see it as offline for the rest of
        // the test; nothing here sets it back.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void assertStarted(Class<?> activity, Intent intent) {
        // Only the target component is compared; extras are checked separately by each test.
        assertEquals(new ComponentName(app(), activity), intent.getComponent());
    }

    /** A JPEG of w x h: left half red, right half blue; with the given EXIF orientation unless 0. */
    static File picture(String path, int w, int h, int orientation) throws Exception {
        // For example, w = 60 and h = 30 gives red in x 0..29 and blue in x 30..59, after
        // eraseColor fills everything red and the rectangle repaints the right half.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(w / 2f, 0, w, h, blue);
        File file = new File(path);
        // The parent may not exist yet, as with the directory under PHOTO.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so the colour checks that read these files use thresholds rather than
            // exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Orientation 0 writes no EXIF tag, which leaves the picture unrotated.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file in place with the new tag.
            exif.saveAttributes();
        }
        return file;
    }

    // The config fills the slider (templates, native ad page, house ad page), dots, auto-scroll.
    @Test
    public void launchFillsSlider() {
        HomeActivity home = launch();
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Four pages: two template slides, one native ad page and one house ad page, in the order
        // checked below.
        assertEquals(4, pager.getAdapter().getCount());
        Class<?>[] pages = {SliderFragment.class, AdsFragment.class, SliderFragment.class, MyAdsFragment.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(pages[i], home.pagerAdapter.getItem(i).getClass());
        }
        // Page 0 carries its thumbnail path; sliderPageOpensTemplate shows that this page's click
        // opens the zip named after the same picture.
        assertEquals("heartcrown/thumb/love_crown.png", home.pagerAdapter.getItem(0).getArguments().getString("path"));
        assertEquals("data/heartcrown/template/royal_heart.zip", home.pagerAdapter.getItem(2).getArguments().getString("link"));
        // The indicator's first child holds one dot view per page, so its count follows the
        // adapter's count of 4.
        View dots = ((ViewGroup) home.findViewById(R.id.dots_indicator)).getChildAt(0);
        assertEquals(4, ((ViewGroup) dots).getChildCount());

        // auto-scroll: page 0 after 2 s, the native ad page after 4 s, and there it stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, pager.getCurrentItem());
        // A further 12 s without movement shows that the auto-scroll stops at page 1 instead of
        // cycling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
        assertEquals(1, pager.getCurrentItem());

        // the house ad page shows the ads list's entry that is not this app
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View ad = home.pagerAdapter.getItem(3).getView();
        waitFor("the house ad", () -> ad.findViewById(R.id.fmlNativeAds).getVisibility() == View.VISIBLE
                && "Poster Studio".equals(((TextView) ad.findViewById(R.id.ad_headline)).getText().toString()));
        assertEquals("Install", ((TextView) ad.findViewById(R.id.ad_call_to_action)).getText().toString());
        // its icon and cover load from the whole links the stand-in hands out
        waitFor("the house ad's pictures", () -> ((ImageView) ad.findViewById(R.id.ad_app_icon)).getDrawable() != null
                && ((ImageView) ad.findViewById(R.id.imvCover)).getDrawable() != null);

        // Of two entries whose first is link-only (no package name), the first shows.
        MyAdsFragment house = (MyAdsFragment) home.pagerAdapter.getItem(3);
        // Gson's fromJson(String) reads leniently, which accepts the unquoted keys and
        // single-quoted strings used here.
        AdsResponse two = new Gson().fromJson("{arrayAds: [{appName: 'Link only', link: 'http://127.0.0.1/'},"
                + " {appName: 'Other', packageName: 'com.example.other'}]}", AdsResponse.class);
        // Calling the callback directly with a null Call bypasses the network and feeds this body
        // to the fragment as a successful answer.
        new AdsResponseCallback(house).onResponse(null, Response.success(two));
        // The first entry shows even though it has no package name, so an entry is not skipped
        // just because its packageName is missing.
        assertEquals("Link only", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        // An answer that comes after the page has gone is dropped.
        home.getSupportFragmentManager().beginTransaction().remove(house).commitNow();
        // No assertion follows; the test passes as long as this late delivery does not throw.
        new AdsResponseCallback(house).onResponse(null, Response.success(two));
    }

    // A failed config: loadFailed is set; btnMade then says wait_for_data and asks again.
    @Test
    public void failedConfigIsAskedAgain() {
        // Granted up front so that btnMade reaches its data check instead of stopping at a
        // permission request.
        grantStorage();
        String base = AppConfig.API_BASE;
        HomeActivity home;
        // Port 1 on loopback refuses the connection, so the config request fails quickly.
        AppConfig.API_BASE = "http://127.0.0.1:1/";
        try {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor("the failure", () -> home.loadFailed);
        } finally {
            // Restoring in finally keeps later tests unaffected even if the wait fails; it also
            // lets the retry set off by btnMade go to the working base and succeed.
            AppConfig.API_BASE = base;
        }
        assertNull(home.pagerAdapter);
        click(home, R.id.btnMade);
        assertTrue(snackbar(home, R.string.wait_for_data));
        assertNull(shadowOf(home).getNextStartedActivity());
        waitFor("the config asked again", () -> home.pagerAdapter != null);
        // The retried config sets type to 1, the same value templatesButton reads from the intent.
        assertEquals(1, home.type);
    }

    // A slider page opens its template in the editor, after the storage grant (request 2).
    @Test
    public void sliderPageOpensTemplate() {
        HomeActivity home = launch();
        // The click goes to the fragment's own view, found through the adapter's page 0 instance.
        home.pagerAdapter.getItem(0).getView().findViewById(R.id.imvSlider).performClick();
        // Storage is not granted in this test, so the click first asks with request code 2 and
        // opens the editor only after the grant.
        answer(home, 2, true);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertStarted(EditActivity.class, editor);
        assertEquals("334", editor.getStringExtra("file"));
        // The link is the content.server system property followed by the template path.
        assertEquals(System.getProperty("content.server") + "/dataphoto/covmker/master/data/heartcrown/template/love_crown.zip",
                editor.getStringExtra("link"));
        // Checked after the grant is handled, pendingGrant is back to null.
        assertNull(StoragePermissions.pendingGrant);
    }

    // btnMade opens the templates with the config's type, span and link; offline it says so.
    @Test
    public void templatesButton() {
        grantStorage();
        HomeActivity home = launch();
        click(home, R.id.btnMade);
        Intent styles = shadowOf(home).getNextStartedActivity();
        assertStarted(StyleTemplateActivity.class, styles);
        // The defaults of 0 make a missing extra fail the check instead of passing by accident.
        assertEquals(1, styles.getIntExtra("type", 0));
        assertEquals(2, styles.getIntExtra("span", 0));
        assertEquals("data/heartcrown/topic.json", styles.getStringExtra("link"));

        // The config was already loaded while online, so this second click fails only on the
        // network check and not on missing data.
        offline();
        click(home, R.id.btnMade);
        assertTrue(snackbar(home, R.string.error_no_network));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // A picked photo is turned by its EXIF orientation, saved as tmp.jpg, opened in the editor.
    @Test
    public void choosePhotoOpensEditor() throws Exception {
        grantStorage();
        HomeActivity home = launch();
        click(home, R.id.btnChoosePhoto);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The picker is started for a result with code 3005, which routes the chosen photo back to
        // the activity.
        assertEquals(3005, pick.requestCode);

        // ROTATE_90 asks for a quarter turn clockwise, so the 60 x 30 picture should come out 30 x
        // 60.
        File photo = picture(home.getCacheDir() + "/picked.jpg", 60, 30, ExifInterface.ORIENTATION_ROTATE_90);
        // The result carries a file Uri; the activity reads the picture from that Uri.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertStarted(EditActivity.class, editor.intent);
        // The editor is started for a result (code 141), unlike sliderPageOpensTemplate, which
        // only starts it.
        assertEquals(141, editor.requestCode);
        assertEquals("custom", editor.intent.getStringExtra("file"));
        assertTrue(editor.intent.getBooleanExtra("OpenSticker", false));
        Bitmap saved = BitmapFactory.decodeFile(new File(home.getFilesDir(), "tmp.jpg").getPath());
        assertEquals(30, saved.getWidth());
        // Width and height are swapped, which confirms the EXIF rotation was applied before
        // saving.
        assertEquals(60, saved.getHeight());
        // turned clockwise: the picture's left (red) half is now on top
        assertTrue(Color.red(saved.getPixel(15, 10)) > 200 && Color.blue(saved.getPixel(15, 10)) < 60);
        assertTrue(Color.blue(saved.getPixel(15, 50)) > 200 && Color.red(saved.getPixel(15, 50)) < 60);
    }

    // The camera writes to a FileProvider Uri (request 2620); its photo opens in the editor.
    @Test
    public void cameraOpensEditor() throws Exception {
        grantStorage();
        HomeActivity home = launch();
        click(home, R.id.btnOpenCamera);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2620, camera.requestCode);
        // The output Uri uses PKG plus ".provider" as authority and files/tmp.jpg as path, the
        // same file as PHOTO.
        assertEquals(Uri.parse("content://" + PKG + ".provider/files/tmp.jpg"), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Orientation 0 adds no EXIF tag, so the saved copy keeps 40 x 24.
        picture(PHOTO, 40, 24, 0); // the camera app writes the photo where the device shows it
        // The result has no intent data at all, so the activity must read the photo from where it
        // asked the camera to write it.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertStarted(EditActivity.class, editor.intent);
        assertEquals("custom", editor.intent.getStringExtra("file"));
        Bitmap saved = BitmapFactory.decodeFile(new File(home.getFilesDir(), "tmp.jpg").getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(24, saved.getHeight());

        // With activity checking on, an intent that nothing resolves fails to start; no camera is
        // registered, so the click ends in the toast.
        shadowOf(app()).checkActivities(true); // no camera app
        click(home, R.id.btnOpenCamera);
        assertEquals("No camera", ShadowToast.getTextOfLatestToast());
    }

    // My edits and My saves open their screens; with storage refused nothing opens.
    @Test
    public void myEditsAndSaves() {
        HomeActivity home = launch();
        // Storage is not granted in this test, so each button asks first: My edits with code 1, My
        // saves with code 4.
        click(home, R.id.btnMyEdit);
        answer(home, 1, false);
        click(home, R.id.btnMySave);
        answer(home, 4, false);
        // Both refusals leave nothing started; answer already drained the permission screens
        // themselves.
        assertNull(shadowOf(home).getNextStartedActivity());

        click(home, R.id.btnMyEdit);
        answer(home, 1, true);
        assertStarted(QuanoRexActivity.class, shadowOf(home).getNextStartedActivity());
        // No answer is needed here because the earlier grant persists; a new request would have
        // put the permission screen first in the queue and failed this check.
        click(home, R.id.btnMySave);
        assertStarted(SavedActivity.class, shadowOf(home).getNextStartedActivity());
    }

    // The policy page online (connection_error offline), share link, rate, back twice to leave.
    @Test
    public void policyShareRateAndBack() {
        HomeActivity home = launch();
        click(home, R.id.btnMyRate);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        WebView page = policy.findViewById(R.id.webview);
        // The policy page's URL, like the template link, is built from the content.server
        // property.
        assertEquals(System.getProperty("content.server") + "/dataphoto/covmker/master/data/heartcrown/policy.html",
                shadowOf(page).getLastLoadedUrl());
        // Dismissed so that the next click is checked without the earlier dialog still showing.
        policy.dismiss();
        offline();
        click(home, R.id.btnMyRate);
        assertEquals(home.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

        click(home, R.id.btnApp);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the store page link built from PKG.
        assertEquals("https://play.google.com/store/apps/details?id=" + PKG, share.getStringExtra(Intent.EXTRA_TEXT));

        click(home, R.id.imv_home2_rate);
        // The rate icon shows a dialog whose positive button starts the store intent with the
        // market scheme.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=" + PKG), shadowOf(home).getNextStartedActivity().getData());
        // with no store app, the web page
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PKG));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The resolve info is registered for exactly this intent, so only an http Uri equal to
        // web's resolves.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        click(home, R.id.imv_home2_rate);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());

        // The first back press only shows the toast and keeps the activity; the second one
        // finishes it.
        home.onBackPressed();
        assertEquals("Click again to back", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
