/*
 * Builds a size-picker screen. onCreateView inflates the layout, sets a vertical list of category
 * titles on a group adapter whose selection listener points back to this fragment, fills seventeen
 * preset groups, wires the back button and loads a sponsored block. Typed custom sizes are checked
 * in onCustomSizeConfirmed and, when valid, passed to openBackgroundEditor, which starts the
 * background screen for a result. hostActivity and the preset lists are only set in onCreateView,
 * so the other methods rely on it having run first.
 */
package app.ratio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RatioGroupAdapter;
import app.base.RemovableFragment;

import com.zaldavex.maker.model.RatioModel;
import com.zaldavex.maker.ui.background.BackgroundActivity;

import cover.maker.heart.crown.photo.editor.R;

import app.ads.mobile.manager.AdConfig;
import app.ads.mobile.manager.AdHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the removable base fragment, so closing happens through removeSelf rather than through
 * this class.
 */
public class RatioFragment extends RemovableFragment {

    /**
     * Row titles given to the group adapter in this order; there are seventeen, matching the
     * seventeen preset groups declared below.
     */
    public final String[] ratioCategoryNames = new String[]{
            "RATIO",
            "FACEBOOK",
            "INSTAGRAM",
            "YOUTUBE",
            "TWITTER",
            "PAPER",
            "DEVICE",
            "DESKTOP",
            "LOGO SIZE",
            "COVER",
            "TUMBLR",
            "PINTEREST 1",
            "PINTEREsT 2",
            "INPHOGRAPHIC",
            "LINKEDIN",
            "TWITCH",
            "LETTER"};
    public ImageButton backButton;
    /**
     * Inclusive upper limit for a custom side: 3000 passes, 3001 is rejected.
     */
    public int maxDimension = 3000;

    /**
     * Set in onCreateView and used as the context for the validation toasts; it stays null before
     * that.
     */
    public Activity hostActivity;

    public RecyclerView ratioRecycler;

    /**
     * Each entry in these groups pairs a colour string with two size numbers and a label.
     */
    public List<RatioModel>
            genericRatios, facebookRatios, instagramRatios,
            youtubeRatios, twitterRatios, linkedinRatios, twitchRatios, a4Ratios,
            letterRatios, wallpaperPortraitRatios, wallpaperRatios, logoRatios, tumblrRatios,
            graphicRatios, pinterestRatios, pinterestAltRatios, infographicRatios;

    /**
     * Built from the titles alone; the presets are reachable only through the fragment the
     * listener holds.
     */
    public RatioGroupAdapter ratioAdapter;



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ratio_fragment, container, false);
        hostActivity = getActivity();
        this.ratioRecycler = view.findViewById(R.id.reRatioGroup);
        backButton = view.findViewById(R.id.btnBack);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter content changes,
        // and the cache keeps up to 20 off-screen rows bound.
        ratioRecycler.setHasFixedSize(true);
        ratioRecycler.setItemViewCacheSize(20);

        ratioAdapter = new RatioGroupAdapter(ratioCategoryNames, getContext());
        // The listener holds this fragment so it can reach the fields set here.
        ratioAdapter.listener = new RatioSelectionListener(this);

        ratioRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ratioRecycler.setAdapter(ratioAdapter);


        // The groups are new lists on every onCreateView, so a re-created view starts empty
        // instead of adding each preset a second time.
        genericRatios = new ArrayList<>();
        facebookRatios = new ArrayList<>();
        youtubeRatios = new ArrayList<>();
        linkedinRatios = new ArrayList<>();
        twitchRatios = new ArrayList<>();
        twitterRatios = new ArrayList<>();
        instagramRatios = new ArrayList<>();
        a4Ratios = new ArrayList<>();
        letterRatios = new ArrayList<>();
        wallpaperPortraitRatios = new ArrayList<>();
        wallpaperRatios = new ArrayList<>();
        logoRatios = new ArrayList<>();
        tumblrRatios = new ArrayList<>();
        graphicRatios = new ArrayList<>();
        pinterestRatios = new ArrayList<>();
        pinterestAltRatios = new ArrayList<>();
        infographicRatios = new ArrayList<>();

        // generic ratios
        genericRatios.add(new RatioModel("#7a8b92", 1, 1, null));
        // Generic entries carry a null label and share one colour.
        genericRatios.add(new RatioModel("#7a8b92", 16, 9, null));
        genericRatios.add(new RatioModel("#7a8b92", 9, 16, null));
        genericRatios.add(new RatioModel("#7a8b92", 4, 3, null));
        genericRatios.add(new RatioModel("#7a8b92", 3, 4, null));
        genericRatios.add(new RatioModel("#7a8b92", 2, 3, null));
        genericRatios.add(new RatioModel("#7a8b92", 0, 0, null));

        // facebook ratios
        facebookRatios.add(new RatioModel("#174c9a", 851, 315, "Cover"));
        // The groups below follow the same shape, each using its own colour for every entry it
        // holds.
        facebookRatios.add(new RatioModel("#174c9a", 940, 788, "Post"));
        facebookRatios.add(new RatioModel("#174c9a", 810, 405, "App Image"));
        facebookRatios.add(new RatioModel("#174c9a", 1200, 627, "Ad Image"));
        facebookRatios.add(new RatioModel("#174c9a", 720, 720, "Profile"));
        facebookRatios.add(new RatioModel("#174c9a", 820, 428, "Group Cover"));

        // Instagram ratios
        RatioModel instagramPost50 = new RatioModel("#7d35b3", 1080, 1080, "Post");
        // Only these three entries get isInstagram set, and it is set after construction; no other
        // group sets it here.
        instagramPost50.isInstagram = true;

        RatioModel instagramPost40 = new RatioModel("#7d35b3", 1080, 1350, "Post");
        instagramPost40.isInstagram = true;

        RatioModel instagramPost19 = new RatioModel("#7d35b3", 1080, 566, "Post");
        instagramPost19.isInstagram = true;

        instagramRatios.add(instagramPost50);
        instagramRatios.add(instagramPost40);
        instagramRatios.add(instagramPost19);

        // Youtube ratios
        youtubeRatios.add(new RatioModel("#ff032a", 2560, 1440, "Cover"));
        youtubeRatios.add(new RatioModel("#ff032a", 1280, 720, "Thumbnail"));
        youtubeRatios.add(new RatioModel("#ff032a", 1855, 423, "Tablet Display"));

        // Twitter ratios
        twitterRatios.add(new RatioModel("#17a3f2", 1500, 500, "Cover"));
        twitterRatios.add(new RatioModel("#17a3f2", 1024, 512, "Post"));
        twitterRatios.add(new RatioModel("#17a3f2", 200, 200, "Profile"));

        // Linkedin ratios
        linkedinRatios.add(new RatioModel("#00b0b8", 1440, 425, "Cover"));
        linkedinRatios.add(new RatioModel("#00b0b8", 646, 220, "Post"));
        linkedinRatios.add(new RatioModel("#00b0b8", 400, 400, "Profile"));

        // Twitch ratios
        twitchRatios.add(new RatioModel("#7800ff", 1440, 425, "Cover"));
        twitchRatios.add(new RatioModel("#7800ff", 646, 220, "Cover"));
        twitchRatios.add(new RatioModel("#7800ff", 400, 400, "Cover"));

        // A4-size ratios
        a4Ratios.add(new RatioModel("#798c92", 595, 842, "A4-72dpi"));
        a4Ratios.add(new RatioModel("#798c92", 1654, 2339, "A4-200dpi"));
        a4Ratios.add(new RatioModel("#798c92", 2480, 3508, "A4-300dpi"));

        // Letter-size ratios
        letterRatios.add(new RatioModel("#798c92", 612, 792, "Letter-72dpi"));
        letterRatios.add(new RatioModel("#798c92", 1700, 2200, "Letter-200dpi"));
        letterRatios.add(new RatioModel("#798c92", 2550, 3300, "Letter-300dpi"));

        // Wallpaper ratios
        wallpaperPortraitRatios.add(new RatioModel("#c7a582", 595, 842, "Wallpaper Portrait"));
        wallpaperPortraitRatios.add(new RatioModel("#c7a582", 1654, 2339, "Wallpaper Landscape"));
        wallpaperRatios.add(new RatioModel("#7a8b92", 1920, 1080, "Wallpaper"));
        wallpaperRatios.add(new RatioModel("#7a8b92", 1366, 768, "Wallpaper"));
        wallpaperRatios.add(new RatioModel("#7a8b92", 1280, 800, "Wallpaper"));

        // Logo ratios
        logoRatios.add(new RatioModel("#7a8b92", 1080, 1080, "Logo"));
        logoRatios.add(new RatioModel("#ff032a", 250, 250, "Logo"));
        logoRatios.add(new RatioModel("#036dff", 200, 200, "Logo"));
        logoRatios.add(new RatioModel("#036dff", 400, 400, "Logo"));
        logoRatios.add(new RatioModel("#00b0b8", 300, 300, "Logo"));

        tumblrRatios.add(new RatioModel("#ff4965", 1080, 608, "Cover"));
        tumblrRatios.add(new RatioModel("#ff4965", 968, 545, "Cover Photo"));
        tumblrRatios.add(new RatioModel("#ff4965", 250, 250, "Profile Photo"));

        graphicRatios.add(new RatioModel("#293277", 540, 810, "Graphic"));
        graphicRatios.add(new RatioModel("#293277", 1280, 1920, "Graphic"));

        pinterestRatios.add(new RatioModel("#e20001", 735, 600, "Pin"));
        pinterestRatios.add(new RatioModel("#e20001", 222, 150, "Broad Display"));
        pinterestRatios.add(new RatioModel("#e20001", 400, 400, "Profile Image"));

        pinterestAltRatios.add(new RatioModel("#00d488", 1024, 768, "Pin"));
        pinterestAltRatios.add(new RatioModel("#00d488", 960, 540, "Broad Display"));
        pinterestAltRatios.add(new RatioModel("#00d488", 720, 540, "Profile Image"));

        infographicRatios.add(new RatioModel("#0049e3", 800, 2000, "Infographic"));
        infographicRatios.add(new RatioModel("#0049e3", 684, 870, "Average"));
        infographicRatios.add(new RatioModel("#0049e3", 663, 800, "Medium"));
        infographicRatios.add(new RatioModel("#0049e3", 598, 800, "Mode"));

        // Back calls removeSelf from the base class.
        backButton.setOnClickListener(view1 -> removeSelf());


        // Runs last, after the list is wired, and loads the sponsored block with settings read
        // from the shared ad configuration instance.
        AdHelper.loadAd(getContext(), view.findViewById(R.id.fml_ratio_sponsored), 1, AdConfig.getInstance().getSetting(getContext()));
        return view;
    }



    /**
     * Validates a typed width and height. Bad input shows one of two toasts, and a valid pair
     * opens the background editor.
     */
    public void onCustomSizeConfirmed(EditText edtWidth, EditText edtHeight, DialogInterface dialog, int which){

        int w;
        int h;
        try {
            // If either field is empty or not a number, both sides are reset to 0, so a half-valid
            // pair never reaches the checks.
            w = Integer.parseInt(edtWidth.getText().toString());
            h = Integer.parseInt(edtHeight.getText().toString());
        } catch (NumberFormatException e) {
            // empty or non-numeric input is reported like a zero size
            w = 0;
            h = 0;
        }

        // Rejects a zero or an oversized side. For example, 4000 by 500 fails on width, and 0 by
        // 500 fails on height.
        if (w == 0 || h == 0 || w > maxDimension || h > maxDimension) {
            String message = "Width or height must smaller " + maxDimension;
            // With both sides non-zero, a rejection can only mean a side above the limit, so the
            // limit message is shown; any zero, including unparseable input, gets the resource
            // message instead.
            if (w != 0 && h != 0) {
                Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
            } else {
                message = getResources().getString(R.string.error_ratio);
                Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
            }
        } else
            openBackgroundEditor(w, h);
    }

    /**
     * Starts the background screen through the host activity with request code 141, so the result
     * goes to the activity's onActivityResult, not to this fragment.
     */
    public final void openBackgroundEditor(int width, int height){
        Intent intent = new Intent(getContext(), BackgroundActivity.class);
        // The size travels as int extras keyed w and h, next to a fixed from value of 112.
        intent.putExtra("from", 112);
        intent.putExtra("w", width);
        intent.putExtra("h", height);
        getActivity().startActivityForResult(intent, 141);
    }

}
