/*
 * Runs the app's home screen. It fetches a remote configuration, builds an auto-scrolling slider
 * of template and ad pages from it, and routes each home button to a screen, a share or store
 * intent, or a photo source. Most buttons first go through AdHelper.showAdThen and then a
 * permission check, and onRequestPermissionsResult runs the same action again, keyed by request
 * code, once the grant arrives. Gallery and camera photos are decoded to a bitmap (gallery picks
 * are also rotated by their EXIF orientation) and passed to saveBitmapAndEdit, which writes
 * tmp.jpg and opens EditActivity under request code 141. Config values are stored in fields that
 * openStyleTemplates and the slider read later; type stays 0 until a config has arrived.
 */
package com.zaldavex.maker.ui.home;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.zaldavex.maker.model.CategoryList;
import com.zaldavex.maker.model.Template;
import com.zaldavex.maker.ui.StyleTemplateActivity;
import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.ui.quanoRex.QuanoRexActivity;
import com.zaldavex.maker.ui.savedTemplate.SavedActivity;
import com.google.android.material.snackbar.Snackbar;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import app.ads.mobile.manager.AdConfig;
import app.ads.mobile.manager.AdHelper;
import app.ads.mobile.manager.VideoAdManager;
import app.adapter.SectionsPagerAdapter;
import app.api.TemplateApi;
import app.base.BaseActivity;
import app.ads.AdsFragment;
import app.ads.MyAdsFragment;
import app.ads.SliderFragment;
import app.home.HomePageChangeListener;
import app.home.StoragePermissions;
import app.ratio.RatioFragment;
import app.config.AppConfig;
import app.main.core.util.FileUtils;
import app.main.core.util.ImagePicker;
import app.main.core.util.RateDialogListener;
import app.util.DisplayUtil;
import cover.maker.heart.crown.photo.editor.R;
import permissions.dispatcher.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity {

    /**
     * btnCreate, btnMySave, btnMyRate and btnApp get listeners without a null check, so the layout
     * must contain them; btnMade and btnMyEdit are optional.
     */
    public View btnCreate, btnMade , btnMyEdit, btnMySave , btnMyRate , btnApp;
    public ViewPager viewPager;
    public DotsIndicator dotsIndicator;
    public ImagePicker imagePicker;
    public LottieAnimationView loadingView;
    public AlertDialog loadingDialog;
    public RatioFragment ratioFragment;
    /**
     * type, gridCount, nativeAdsPos and nativeAppPos stay at their defaults until loadCategories
     * gets a successful response; sliderPosition is the next page the auto-scroll runnable will
     * show.
     */
    public int gridCount, type = 0, sliderPosition = 0, nativeAdsPos = 0, nativeAppPos = 0;
    public String link, policyLink;
    /**
     * Zero means no back press is pending; otherwise it holds the time in milliseconds of the
     * first press.
     */
    public long lastBackPressTime = 0;
    public View rootView;
    public AdsFragment nativeAdsFragment;
    public MyAdsFragment nativeAppFragment;
    /**
     * loadFailed is set only by a network failure and lets openStyleTemplates retry the fetch
     * once; autoScroll decides whether the slider runnable posts itself again.
     */
    public boolean loadFailed = false , autoScroll = true ;
    /**
     * exifOrientation is written in onActivityResult before the picker result is handled and read
     * by the picker callback to rotate the bitmap.
     */
    public int layoutId , exifOrientation ;
    public List<Fragment> fragments;
    public SectionsPagerAdapter pagerAdapter;
    /**
     * Number of templates in the last config; the pager holds sliderCount + 2 pages because two ad
     * fragments are inserted.
     */
    public int sliderCount ;
    // cycles through the slider pages; stops once the native ad page is reached
    public Runnable autoScrollRunnable = new Runnable() {
        // Trace with sliderCount 3 and nativeAdsPos 2: pages 0 and 1 each show for 2000 ms, page 2
        // is shown with a 10000 ms repost, autoScroll turns false 200 ms later, and the run 10 s
        // later shows page 2 again and posts nothing more.
        @Override
        public void run() {
            // The last valid index is sliderCount + 1, so this bound wraps back to the first page
            // after the final ad page.
            if (sliderPosition >= sliderCount + 2 )
                sliderPosition = 0;
            viewPager.setCurrentItem(sliderPosition);
            // The delay is chosen from the page just shown, before sliderPosition moves, so the ad
            // page stays up for 10 s instead of 2 s.
            if (autoScroll)
                viewPager.postDelayed(this, sliderPosition == nativeAdsPos ? 10000 : 2000);
            // sliderPosition is not advanced on the ad page, so any later run shows that same page
            // again.
            if (sliderPosition == nativeAdsPos) {
                viewPager.postDelayed(()->{
                    autoScroll = false;
                },200);
            } else
                sliderPosition++;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layoutId is set here, before loadCategories, so the config callback passes this layout
        // to both ad fragments.
        setContentView(R.layout.home2_activity);
        layoutId = R.layout.ads_fragment_home2;
        rootView = findViewById(R.id.rootActivity);
        btnCreate = findViewById(R.id.btnCreate);
        btnMade = findViewById(R.id.btnMade);
        btnMyEdit = findViewById(R.id.btnMyEdit);
        btnMySave = findViewById(R.id.btnMySave);
        btnMyRate = findViewById(R.id.btnMyRate);
        btnApp = findViewById(R.id.btnApp);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        dotsIndicator = (DotsIndicator) findViewById(R.id.dots_indicator);
        imagePicker = new ImagePicker(this);
        // The callback decodes the whole file and rotates it only for the three plain rotation
        // tags; normal, mirrored or unknown orientations keep the bitmap as decoded.
        imagePicker.callback = (String path) -> {
            try {
                Bitmap bitmap;
                bitmap = BitmapFactory.decodeFile(path);

                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = DisplayUtil.rotate(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = DisplayUtil.rotate(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = DisplayUtil.rotate(bitmap, 270);
                        break;
                }
                saveBitmapAndEdit(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }
        };


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HomeActivity.this);

        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_loading, null);
        dialogBuilder.setView(dialogView);
        loadingView = (LottieAnimationView) dialogView.findViewById(R.id.animation_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAnimation("loading.json");
        loadingView.playAnimation();

        // The dialog is built a second time after setCancelable(false), so the instance kept in
        // loadingDialog is the one the user cannot dismiss.
        loadingDialog = dialogBuilder.create();
        dialogBuilder.setCancelable(false);
        loadingDialog = dialogBuilder.create();

        btnCreate.setOnClickListener( v -> {
            AdHelper.showAdThen(this,()->{
                // Each action checks its own permission set inside the ad callback; a missing
                // grant triggers a request whose code (0 here) onRequestPermissionsResult uses to
                // rerun the same action.
                if (PermissionUtils.hasSelfPermissions(this, StoragePermissions.storagePermissions1))
                    showRatioFragment();
                else
                    ActivityCompat.requestPermissions(this, StoragePermissions.storagePermissions1, 0);
            });
        });

        if(btnMade !=null) {
            btnMade.setOnClickListener(v -> {
                AdHelper.showAdThen(this,()->{
                    if (PermissionUtils.hasSelfPermissions(this, StoragePermissions.storagePermissions4))
                        openStyleTemplates();
                    else
                        ActivityCompat.requestPermissions(this, StoragePermissions.storagePermissions4, 3);
                });
            });
        }

        if(btnMyEdit !=null) {
            btnMyEdit.setOnClickListener(v -> {
                AdHelper.showAdThen(this,()->{
                    if (PermissionUtils.hasSelfPermissions(this, StoragePermissions.storagePermissions2))
                        startActivity(new Intent(this, QuanoRexActivity.class));
                    else
                        ActivityCompat.requestPermissions(this, StoragePermissions.storagePermissions2, 1);
                });
            });
        }

        btnMySave.setOnClickListener( v -> {
            AdHelper.showAdThen(this, ()->{

                // Request code 4 maps back to opening SavedActivity once the grant comes in.
                if (PermissionUtils.hasSelfPermissions(this, StoragePermissions.storagePermissions5)) {
                    startActivity(new Intent(this, SavedActivity.class));
                }else
                    ActivityCompat.requestPermissions(this, StoragePermissions.storagePermissions5, 4);
            });
        });

        btnMyRate.setOnClickListener(v ->{
            // Nothing happens until a config response has set policyLink, so before the fetch
            // succeeds this button does nothing.
            if( !DisplayUtil.isEmpty(policyLink)) {
                String policyLink = this.policyLink;
                if (DisplayUtil.isNetworkAvailable(this)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.policy_view, null,false);

                    WebView webView = view.findViewById(R.id.webview);

                    // JavaScript is turned on for the page shown in the dialog; the only button,
                    // labelled Agree, just closes the dialog.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadUrl(policyLink);
                    builder.setView(view);
                    builder.setNegativeButton("Agree", null);
                    builder.show();

                } else
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }
        });

        btnApp.setOnClickListener( v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares plain text holding the app's store page address, built from the running
            // package name so it follows whatever package is installed.
            sendIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder()
                    .append("https://play.google.com/store/apps/details?id=")
                    .append(getPackageName()).toString() );
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        });


        View btnOpenCam = findViewById(R.id.btnOpenCamera);
        if( btnOpenCam != null)
            btnOpenCam.setOnClickListener( view -> {
                AdHelper.showAdThen(this,()-> {
                    // Camera permission denial leaves the pending action registered here; it is
                    // cleared in onRequestPermissionsResult under request code 6 whatever the
                    // outcome.
                    if (PermissionUtils.hasSelfPermissions(this, StoragePermissions.storagePermissions7))
                        openCamera(2620);
                    else {
                        // The pending action carries the request code 2620 so that a later grant
                        // can open the camera with the code onActivityResult handles.
                        StoragePermissions.pendingCamera = new StoragePermissions.WeakActivityIntAction(this, 2620);
                        ActivityCompat.requestPermissions(this, StoragePermissions.storagePermissions7, 6);
                    }
                });
            });

        View btnChoosePhoto = findViewById(R.id.btnChoosePhoto);
        if( btnChoosePhoto != null)
            btnChoosePhoto.setOnClickListener( view -> {
                AdHelper.showAdThen(this,()-> {
                    // The picker uses request code 3005, which onActivityResult matches;
                    // permission code 5 repeats this same intent after a grant.
                    if (PermissionUtils.hasSelfPermissions(this, StoragePermissions.storagePermissions6)) {
                        Intent chooseFile;
                        final int PICK_IMAGE = 3005;

                        chooseFile = new Intent();
                        chooseFile.setType("image/*");
                        chooseFile.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(chooseFile, PICK_IMAGE);
                    } else
                        ActivityCompat.requestPermissions(this, StoragePermissions.storagePermissions6, 5);
                });
            });


        View btnRate = findViewById(R.id.imv_home2_rate);
        if( btnRate != null)
            btnRate.setOnClickListener( view -> {
                DialogInterface.OnClickListener positiveClick = (dialog, which) -> {
                    // The market scheme opens a store app directly; if no activity handles it,
                    // ActivityNotFoundException falls through to the web address below.
                    Uri uri = Uri.parse(new StringBuilder().append("market://details?id=").append(getPackageName()).toString());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try
                    {
                        startActivity(goToMarket);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(new StringBuilder().append("http://play.google.com/store/apps/details?id=").append(getPackageName()).toString())));
                    }
                };
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle("Would you like to try more apps?")
                        .setMessage("This action will take you to the google play store")
                        .setCancelable(true)
                        .setPositiveButton("Ok", positiveClick)
                        .setNegativeButton(R.string.negative_dialog_button, new RateDialogListener());
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();

            });

        // The fetch runs asynchronously, so buttons can be pressed before any config fields are
        // filled.
        loadCategories();

        // This instance is only a default; showRatioFragment replaces it with any fragment already
        // registered under the tag.
        ratioFragment = new RatioFragment();
        Bundle args = new Bundle();
        ratioFragment.setArguments(args);
    }

    /**
     * Retrofit delivers both callbacks on the main thread, so the fields and views touched here
     * need no extra synchronisation.
     */
    public final void loadCategories() {
        DisplayUtil.getApiClient()
                .create(TemplateApi.class)
                .fetchConfig()
                .enqueue(new Callback<CategoryList>() {
                    @Override
                    public void onFailure(Call<CategoryList> call, Throwable t) {
                        // Only a transport failure sets this; a response with an error status
                        // leaves loadFailed false, so openStyleTemplates will not refetch in that
                        // case.
                        loadFailed = true;
                    }
                    @Override
                    public void onResponse(Call<CategoryList> call, Response<CategoryList> response) {
                        if(response.isSuccessful()) {
                            CategoryList body = response.body();
                            // A nonzero type is what openStyleTemplates treats as proof that the
                            // config has arrived.
                            type = body.getType();
                            link = body.getLink();
                            policyLink = body.getPolicyLink();
                            gridCount = body.getGridCount();
                            nativeAdsPos = body.getNativeAdsPos();
                            nativeAppPos = body.getNativeAppPos();
                            // These links and the video timeout are shared through static
                            // AppConfig fields, so other screens see the values from the latest
                            // response.
                            AppConfig.backgroundLink = body.getBackgroundLink();
                            AppConfig.stickerLink = body.getStickerLink();
                            AppConfig.watchVideoTimeout = body.getWatchVideoTimeout();
                            AppConfig.adsAppLink = body.getAdsAppLink();
                            String videoId = body.getAbmobVideo();
                            // The ad unit ids are stored on the singleton before the banner and
                            // video unit getters are called just below.
                            AdConfig adConfig = AdConfig.getInstance();
                            adConfig.bannerId = body.getAbmobBanner();
                            adConfig.interstitialId = body.getAbmobInstersital();
                            adConfig.videoId = videoId;
                            adConfig.nativeId = body.getAbmobNative();
                            // The video ad is prepared only when the config names a video id; an
                            // empty id skips loading.
                            if( !DisplayUtil.isEmpty(videoId) ) {
                                VideoAdManager.getInstance(getApplicationContext()).adUnitId = AdConfig.getInstance().getVideoUnit(HomeActivity.this);
                                VideoAdManager.getInstance(getApplicationContext()).load();
                            }
                            // Ads are initialised on every successful response, so a refetch after
                            // a failure reaches here only once it succeeds.
                            AdHelper.initAds(HomeActivity.this, AdConfig.getInstance().getBannerUnit(HomeActivity.this));
                            // The two branches differ only in whether a layout id is passed to the
                            // fragments; zero means the fragments get no layout argument.
                            if( layoutId == 0) {
                                int adPos = body.getNativeAdsPos();
                                AdsFragment nativeAdsFragment = new AdsFragment();
                                Bundle args = new Bundle();
                                args.putInt("index", adPos);
                                nativeAdsFragment.setArguments(args);
                                HomeActivity.this.nativeAdsFragment = nativeAdsFragment;
                                String adLink = AppConfig.adsAppLink;
                                MyAdsFragment nativeAppFragment = new MyAdsFragment();
                                Bundle args2 = new Bundle();
                                args2.putString("link", adLink );
                                nativeAppFragment.setArguments(args2);
                                HomeActivity.this.nativeAppFragment = nativeAppFragment;
                            } else {
                                int adPos = body.getNativeAdsPos();
                                AdsFragment nativeAdsFragment = new AdsFragment();
                                Bundle args = new Bundle();
                                args.putInt("index", adPos);
                                args.putInt("layout", layoutId);
                                nativeAdsFragment.setArguments(args);
                                HomeActivity.this.nativeAdsFragment = nativeAdsFragment;

                                int layout = layoutId;
                                String adLink = AppConfig.adsAppLink;
                                MyAdsFragment nativeAppFragment = new MyAdsFragment();
                                Bundle args2 = new Bundle();
                                args2.putString("link", adLink );
                                args2.putInt("layout", layout );
                                nativeAppFragment.setArguments(args2);
                                HomeActivity.this.nativeAppFragment = nativeAppFragment;
                            }
                            // sliderCount must be set before the slider is built because the
                            // auto-scroll runnable reads it to wrap its position.
                            sliderCount = body.getSliderList().size();
                            createSliderViews(body.getSliderList());
                        }
                    }

                });

    }



    /**
     * Builds one SliderFragment per template with its thumbnail and link, then splices in the two
     * ad fragments kept in fields by loadCategories.
     */
    private void createSliderViews(List<Template> templates) {
        fragments = new ArrayList<>();
        // create slider fragments
        for( int i = 0 ; i < templates.size() ; i++)
        {
            Fragment fragment = new SliderFragment();
            Bundle args = new Bundle();
            args.putString("path", templates.get(i).getThumbLink());
            args.putString("link", templates.get(i).getLink());
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        // The second insert counts indexes after the first one. With three templates, nativeAdsPos
        // 1 and nativeAppPos 4 the list becomes template, ad, template, template, app. List.add
        // throws if nativeAdsPos exceeds sliderCount or nativeAppPos exceeds sliderCount + 1.
        fragments.add( nativeAdsPos , nativeAdsFragment );
        fragments.add( nativeAppPos , nativeAppFragment);
        // slider pager and auto scroll
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager() , fragments);
        viewPager.setAdapter( pagerAdapter );
        dotsIndicator.setViewPager(viewPager);
        // Scrolling starts 2000 ms after the pager is set, beginning with whatever sliderPosition
        // currently holds.
        viewPager.postDelayed( autoScrollRunnable  , 2000);
        viewPager.setOnPageChangeListener( new HomePageChangeListener( HomeActivity.this ) );
    }

    /**
     * Looks the fragment up by tag so a retained instance is reused; a new one with empty
     * arguments is made only if none exists.
     */
    public void showRatioFragment(){
        ratioFragment =(RatioFragment) getSupportFragmentManager().findFragmentByTag("ratioFragment");
        if (ratioFragment == null) {
            ratioFragment = new RatioFragment();
            Bundle args = new Bundle();
            ratioFragment.setArguments(args);
        }

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, ratioFragment, "ratioFragment")
                .commit();
    }

    /**
     * The style screen needs the grid span, type and link from the config, so it opens only once
     * type is nonzero and the network is up.
     */
    public void openStyleTemplates(){
        if (DisplayUtil.isNetworkAvailable(this)) {
            showLoading();
            if (type != 0) {
                Intent i = new Intent(HomeActivity.this, StyleTemplateActivity.class);
                i.putExtra("type", type);
                i.putExtra("span", gridCount);
                i.putExtra("link", link);
                startActivity(i);
                hideLoading();
            } else {
                String message = getResources().getString(R.string.wait_for_data);
                Snackbar.make(rootView, message, 2000).show();
                hideLoading();
                // A failed fetch is retried once per press; the flag is cleared first so a second
                // press doesn't start a duplicate request while the first is running.
                if (loadFailed) {
                    loadFailed = false;
                    loadCategories();
                }
            }
        }else{
            String message = getResources().getString(R.string.error_no_network);
            Snackbar.make(rootView, message, 2000).show();
        }
    }

    /**
     * The thumbnail link is URL-encoded through DisplayUtil before being passed as the "link"
     * extra, next to the raw image path.
     */
    public void openEditor(String imgPath, String linkThumb){

        Intent intent2 = new Intent(this, EditActivity.class);
        intent2.putExtra("file", imgPath);
        intent2.putExtra("link", DisplayUtil.encodeUrl(linkThumb));
        startActivity(intent2);
    }


    @Override
    public void onActivityResult( int requestCode , int resultCode , Intent data)
    {
        super.onActivityResult( requestCode, resultCode , data );
        // A result code of 141 is checked before the request code, so any screen returning it
        // closes a visible ratio fragment.
        if(resultCode == 141){
            if (ratioFragment != null) {
                if (ratioFragment.isVisible()) {
                    ratioFragment.removeSelf();
                }
            }
        }else if (requestCode == 3005 && resultCode == RESULT_OK) {
            // The loading dialog stays up until saveBitmapAndEdit hides it after writing the file.
            showLoading();
            String imgPath = FileUtils.getPath(this, data.getData());

            FileInputStream in;
            try {
                in = new FileInputStream(imgPath);
                ExifInterface exif;
                // The stream-based ExifInterface constructor exists from API 24, so older versions
                // read the tags by path instead.
                if (Build.VERSION.SDK_INT > 23) {
                    exif = new ExifInterface(in);
                } else {
                    exif = new ExifInterface(imgPath);
                }
                // Orientation must be stored before handleResult because the picker callback
                // rotates using this field; any read error falls back to normal orientation.
                exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                exifOrientation = ExifInterface.ORIENTATION_NORMAL;
            }

            imagePicker.handleResult(data);
        }else if(requestCode == 2620&& resultCode == RESULT_OK){
            // Camera photos go straight to saveBitmapAndEdit without the EXIF rotation used for
            // gallery picks.
            try {
                showLoading();
                // The whole image is decoded into memory here. saveBitmapAndEdit then writes
                // tmp.jpg through openFileOutput.
                // Below API 24 openCamera has the photo written at the root of external storage.
                Bitmap bitmap = DisplayUtil.decodeBitmap(Build.VERSION.SDK_INT >= 24 ? "/data/data/cover.maker.heart.crown.photo.editor/files/tmp.jpg"
                        : new File(Environment.getExternalStorageDirectory(), "tmp.jpg").getPath());
                saveBitmapAndEdit(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }

    }



    /**
     * A visible ratio fragment takes the first back press; only without one does the double-press
     * exit check run.
     */
    @Override
    public void onBackPressed() {
        if (ratioFragment != null) {
            if (ratioFragment.isVisible()) {
                ratioFragment.removeSelf();
                return;
            }
        }

        // a second press within the interval leaves the screen
        long currentTime = System.currentTimeMillis();
        // Example: a press at t=0 stores 0's time and shows the hint; a press at 1200 ms exits; a
        // press at 2000 ms instead resets and recurses, which stores 2000 as the new first press.
        if (lastBackPressTime == 0) {
            lastBackPressTime = currentTime;
            Toast.makeText(HomeActivity.this, "Click again to back", Toast.LENGTH_SHORT).show();
        }else {
            long interval = 1500;
            // Exit goes through the dispatcher instead of calling this method again, which would
            // restart the check.
            if (currentTime - lastBackPressTime < interval){
                getOnBackPressedDispatcher().onBackPressed();
            }
            else {
                lastBackPressTime = 0;
                // After the reset, the recursive call takes the first-press branch, so a late
                // second press counts as a new first press.
                onBackPressed();
            }
        }
    }
    /**
     * The request code is passed through so onActivityResult can match it; the same path choice by
     * API level appears again when the result is read.
     */
    public void openCamera(int request)  {
        File tmpImg;
        try {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From API 24 the capture target is a file made through DisplayUtil with read
                // permission granted on the URI; older versions write to the external storage
                // root.
                if (Build.VERSION.SDK_INT >= 24) {
                    takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    tmpImg = DisplayUtil.createTempFile("tmp.jpg", this, "", "");
                }else {
                    tmpImg = new File(Environment.getExternalStorageDirectory(), "tmp.jpg");
                }
                Uri photoURI = DisplayUtil.getUriForFile(this,  tmpImg, false);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Only a missing camera app is caught; the user then sees a "No camera" toast and
                // no result arrives.
                startActivityForResult(takePictureIntent, request);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getApplicationContext(), "No camera", Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onRequestPermissionsResult( int requestCode , String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each code matches a request made by a button; a denial ends the case with no action and
        // no message.
        switch (requestCode) {
            case 0: {
                if ( PermissionUtils.verifyPermissions( grantResults ) ) {
                    showRatioFragment();
                }
                return;
            }
            case 1: {
                if ( PermissionUtils.verifyPermissions( grantResults ) ) {
                    startActivity(new Intent(this, QuanoRexActivity.class));
                }
                return;
            }
            case 3: {
                if ( PermissionUtils.verifyPermissions( grantResults ) ) {
                    openStyleTemplates();
                }
                return;
            }
            case 4: {
                if ( PermissionUtils.verifyPermissions( grantResults ) ) {
                    startActivity(new Intent(this, SavedActivity.class));
                }
                return;
            }
            case 5: {
                if ( PermissionUtils.verifyPermissions( grantResults ) ) {
                    Intent chooseFile;
                    final int PICK_IMAGE = 3005;

                    chooseFile = new Intent();
                    chooseFile.setType("image/*");
                    chooseFile.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(chooseFile, PICK_IMAGE);
                }
                return;
            }
            // Code 2 serves an action registered elsewhere through
            // StoragePermissions.pendingGrant; it runs on grant and is cleared in every case so it
            // cannot fire on a later request.
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (StoragePermissions.pendingGrant != null) {
                        StoragePermissions.pendingGrant.grant();
                    }
                }
                StoragePermissions.pendingGrant = null;
                return;
            // Clearing pendingCamera even on denial keeps a stale camera action from running after
            // an unrelated grant.
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (StoragePermissions.pendingCamera != null) {
                        StoragePermissions.pendingCamera.grant();
                    }
                }
                StoragePermissions.pendingCamera = null;
                return;
        }
    }
    /**
     * Writes the bitmap to tmp.jpg in the app's private files, then opens EditActivity with
     * request code 141. The editor gets no path, only the marker "custom" and the OpenSticker
     * flag.
     */
    public final void saveBitmapAndEdit( Bitmap bitmap){
        try {
            // MODE_PRIVATE truncates any earlier tmp.jpg, so each call replaces the previous
            // image.
            FileOutputStream fos = this.openFileOutput( "tmp.jpg" , Context.MODE_PRIVATE);
            // The data is PNG despite the file name, and the quality value of 100 has no effect on
            // this lossless format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100  , fos);
            fos.close();
            hideLoading();
            Intent intent2 = new Intent(this, EditActivity.class);
            intent2.putExtra("file", "custom");
            intent2.putExtra("OpenSticker", true);
            startActivityForResult(intent2,  141 );

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            hideLoading();
        } catch (IOException e) {
            e.printStackTrace();
            hideLoading();
        }
    }
    /**
     * Cancels rather than dismisses and pauses the animation so it doesn't keep running behind a
     * hidden dialog.
     */
    public void  hideLoading() {
        loadingDialog.cancel();
        loadingView.pauseAnimation();
    }
    public void showLoading(){
        loadingDialog.show();
        loadingView.playAnimation();
        // The background drawable is cleared after show, so only the animation view is drawn and
        // not the default dialog frame.
        loadingDialog.getWindow().setBackgroundDrawable(null);
    }
    /**
     * Clearing the flag stops the slider runnable from reposting itself at its next run while the
     * screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        autoScroll = false;
    }
    /**
     * Setting the flag only lets future runs repost; this method does not post the runnable
     * itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        autoScroll = true;
    }
}
