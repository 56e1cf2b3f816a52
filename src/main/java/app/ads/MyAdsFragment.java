/*
 * Shows an ad record fetched from the template server through TemplateApi instead of the ad
 * network. onCreateView inflates the given or default layout and keeps the native ad view, host
 * activity and container in fields. If the "link" argument is non-empty, it requests the ad list,
 * and AdsResponseCallback later picks one entry and passes it to bindAdView. bindAdView fills the
 * views from that record. A tap on the ad then opens the store page for the record's package, or
 * its plain link when it has no package.
 */
package app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.TemplateApi;

import app.base.RemovableFragment;

import app.util.DisplayUtil;

import com.zaldavex.maker.model.Ads;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import cover.maker.heart.crown.photo.editor.R;

import com.bumptech.glide.Glide;

public class MyAdsFragment extends RemovableFragment {

    public UnifiedNativeAdView nativeAdView;
    public Activity hostActivity;
    public int layoutResId;
    public View adsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getArguments();
        if (params != null) {
            layoutResId = params.getInt("layout", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(this.layoutResId == 0 ? R.layout.ads_my_fragment : this.layoutResId, container, false);
        nativeAdView = v.findViewById(R.id.tnaRoot);
        // Kept because AdsResponseCallback reads the app's package name from it when the response
        // arrives.
        hostActivity = getActivity();
        adsContainer = v.findViewById(R.id.fmlNativeAds);
        Bundle args = this.getArguments();
        if (args != null) {
            String link = args.getString("link");
            AdsResponseCallback arc = new AdsResponseCallback(this);
            // With no link, no request is made and bindAdView is never called, so the container
            // keeps the visibility its layout gives it.
            if (!DisplayUtil.isEmpty(link)) {
                DisplayUtil.getApiClient().create(TemplateApi.class).fetchAds(link).enqueue(arc);
            }
        }
        return v;
    }

    /**
     * Needs onCreateView to have run, since it reads nativeAdView and adsContainer. It also needs
     * the fragment to be attached, for its resources and context.
     */
    public static void bindAdView(final MyAdsFragment fragment, Ads ads) {
        fragment.adsContainer.setVisibility(View.VISIBLE);
        RoundedImageView icon = fragment.nativeAdView.findViewById(R.id.ad_app_icon);
        TextView title = fragment.nativeAdView.findViewById(R.id.ad_headline);
        TextView description = fragment.nativeAdView.findViewById(R.id.ad_body);
        ImageView coverImage = fragment.nativeAdView.findViewById(R.id.imvCover);
        ImageView coverImageBlur = fragment.nativeAdView.findViewById(R.id.imvCoverBlur);
        Button button = fragment.nativeAdView.findViewById(R.id.ad_call_to_action);
        View advertiserName = fragment.nativeAdView.findViewById(R.id.advertiserView);

        // The cover image takes the place of the network media view, so the blurred cover and the
        // media view are hidden.
        coverImage.setVisibility(View.VISIBLE);
        coverImageBlur.setVisibility(View.GONE);
        fragment.nativeAdView.findViewById(R.id.ad_media).setVisibility(View.GONE);
        int marginLeft = 0;
        if (fragment.layoutResId != 0) {
            marginLeft = ((int) fragment.getResources().getDimension(R.dimen.home2_marginleft)) * 2;
        }
        // Example: on a 1080-pixel-wide screen, a custom layout with a 16-pixel margin gives
        // 9*(1080-32)/16 = 589.5, which is truncated to 589.
        int h = (int) (9 * ((fragment.getResources().getDisplayMetrics().widthPixels - marginLeft)) / 16F);
        coverImage.getLayoutParams().height = h;
        coverImage.requestLayout();
        // Glide loads both images in the background and sets them on the views when they arrive.
        Glide.with(fragment.getContext())
                .load(ads.getIconLink())
                .into(icon);
        Glide.with(fragment.getContext())
                .load(ads.getCoverLink())
                .into(coverImage);

        title.setText(ads.getAppName());
        description.setText(ads.getDescription());
        button.setText(ads.getActionText());
        advertiserName.setVisibility(View.GONE);
        // The record is captured by the listener, so each call replaces the earlier click target
        // with the latest record.
        fragment.nativeAdView.setOnClickListener(view -> {
            // With no package, the record's link is opened by whatever app handles it. A null or
            // empty link makes the tap do nothing.
            if (ads.getPackageName() == null || ads.getPackageName().isEmpty()) {
                String url = ads.getLink();
                if (url != null && !url.equals("")) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    fragment.startActivity(intent1);
                }
            } else {
                String appPackageName = ads.getPackageName();
                // The market URI opens the store app. If nothing handles it, startActivity throws
                // ActivityNotFoundException and the store's web page is opened instead.
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    fragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                    fragment.startActivity(intent1);
                }
            }
        });
    }


}
