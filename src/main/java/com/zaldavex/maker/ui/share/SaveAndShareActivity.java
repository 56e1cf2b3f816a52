/*
 * Shows the picture whose path arrives in the "path" extra and offers two actions. Share sends
 * that same file through a system chooser. Home finishes with result 141, which the calling screen
 * reads as a request to close too. A native ad is loaded into the tnaShare view and made visible
 * only when the loaded object is a UnifiedNativeAd.
 */
package com.zaldavex.maker.ui.share;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import cover.maker.heart.crown.photo.editor.R;

import app.ads.mobile.manager.AdConfig;
import app.ads.mobile.manager.AdHelper;
import app.ads.mobile.manager.AdLoadListener;
import app.util.DisplayUtil;

import share.listeners.ShareHierarchyListener;
import share.listeners.ShareVideoCallback;

import java.io.File;

/**
 * Shows a saved picture ("path") and shares it; home returns 141, which closes the screens behind.
 */
public class SaveAndShareActivity extends AppCompatActivity {
    public String path;
    public UnifiedNativeAdView nativeAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_share_activity);
        // The path is read once. The preview and the share button both use this same value.
        path = getIntent().getStringExtra("path");
        ((ImageView) findViewById(R.id.imvSaved)).setImageBitmap(BitmapFactory.decodeFile(path));

        findViewById(R.id.btnShare).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The file is passed as a Uri from DisplayUtil.getUriForFile. The read-grant flag on
            // the next line lets the app picked in the chooser open it.
            intent.putExtra(Intent.EXTRA_STREAM, DisplayUtil.getUriForFile(this, new File(path), false));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share"));
        });

        findViewById(R.id.btnHome).setOnClickListener(v -> {
            // The intent is empty. Only the code 141 matters, and SavedActivity finishes when it
            // gets 141 back for request 141.
            setResult(141, new Intent());
            finish();
        });

        nativeAdView = findViewById(R.id.tnaShare);
        // The listener gets the loaded object untyped. Anything other than a UnifiedNativeAd is
        // ignored, and the view keeps the visibility its layout gave it.
        AdHelper.loadAd(this, AdConfig.getInstance().getAdId(this), new AdLoadListener() {
            @Override
            public void onAdLoaded(Object ad) {
                if (ad instanceof UnifiedNativeAd) {
                    UnifiedNativeAd nativeAd = (UnifiedNativeAd) ad;
                    // The video callbacks and the hierarchy listener both receive this activity.
                    // They are attached before the ad is bound.
                    nativeAd.getVideoController().setVideoLifecycleCallbacks(new ShareVideoCallback(SaveAndShareActivity.this));
                    MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
                    mediaView.setOnHierarchyChangeListener(new ShareHierarchyListener(SaveAndShareActivity.this));
                    // The media and headline views are registered on the ad view before
                    // setNativeAd. This is the order the ads library needs in order to bind the
                    // ad's assets to them.
                    nativeAdView.setMediaView(mediaView);
                    nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                    ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                    nativeAdView.setNativeAd(nativeAd);
                    // The view becomes visible only after it is fully bound.
                    nativeAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
