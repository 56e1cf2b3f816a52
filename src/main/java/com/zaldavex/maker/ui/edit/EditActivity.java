/*
 * Runs a photo editor screen. A base bitmap is read from a temporary file, filled with a solid
 * color, loaded from a saved JSON layout or built from a downloaded template, and the inner
 * PipImageView draws it under an optional effect bitmap. Text callouts and image stickers are
 * stacked above it in stickerContainer. initEditor runs once the base bitmap exists and wires the
 * tabs, seek bars and list adapters to act on whichever layer selectedTextView or
 * selectedImageView holds. stickerViews mirrors the container's layer children in stacking order;
 * collectLayers rebuilds it together with the layer list, and swapLayers and refreshStickerViews
 * re-add the container's children from it. Saving either flattens everything into one PNG for
 * sharing or writes a JSON layout with per-layer files, in both cases on an AsyncTask worker while
 * the loading dialog is shown.
 */
package com.zaldavex.maker.ui.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.zaldavex.maker.model.ImageTemplate;
import com.zaldavex.maker.model.LayerItem;
import com.zaldavex.maker.model.LayoutEdit;
import com.zaldavex.maker.model.LayoutSave;
import com.zaldavex.maker.model.Position;
import com.zaldavex.maker.model.TemplateBuilder;
import com.zaldavex.maker.model.TemplateEdit;
import com.zaldavex.maker.model.TextTemplate;
import com.zaldavex.maker.ui.background.BackgroundActivity;
import com.zaldavex.maker.ui.share.SaveAndShareActivity;
import com.zaldavex.maker.widget.ButtonLongPress;
import com.google.android.gms.ads.AdSize;

import cover.maker.heart.crown.photo.editor.R;

import app.ads.mobile.manager.AdConfig;
import app.ads.mobile.manager.AdHelper;
import app.ads.mobile.manager.AdListener;
import app.adapter.BackgroundAdapter;
import app.adapter.ColorAdapter;
import app.adapter.EffectAdapter;
import app.adapter.FontAdapter;
import app.adapter.LayerAdapter;
import app.api.TemplateApi;
import app.base.BaseActivity;
import app.base.ZoomableView;
import app.ui.listener.SelectionCallback;
import app.net.download.TemplateLoader;
import app.net.download.ZipDownloadCallback;
import com.zaldavex.maker.ui.edit.listeners.AlphaBackgroundListener;
import com.zaldavex.maker.ui.edit.listeners.AlphaPaintListener;
import com.zaldavex.maker.ui.edit.listeners.BitmapAlphaListener;
import com.zaldavex.maker.ui.edit.listeners.BlurShadowListener;
import com.zaldavex.maker.ui.edit.listeners.BorderOpacityListener;
import com.zaldavex.maker.ui.edit.listeners.EditorCallbacks;
import com.zaldavex.maker.ui.edit.listeners.HueListener;
import com.zaldavex.maker.ui.edit.listeners.ImageMoveDownListener;
import com.zaldavex.maker.ui.edit.listeners.ImageMoveLeftListener;
import com.zaldavex.maker.ui.edit.listeners.ImageMoveRightListener;
import com.zaldavex.maker.ui.edit.listeners.ImageMoveUpListener;
import com.zaldavex.maker.ui.edit.listeners.ImageSelectionCallback;
import com.zaldavex.maker.ui.edit.listeners.LineSeekListener;
import com.zaldavex.maker.ui.edit.listeners.OpacityListener;
import com.zaldavex.maker.ui.edit.listeners.ScrollVisibilityListener;
import com.zaldavex.maker.ui.edit.listeners.ShadowOpacityListener;
import com.zaldavex.maker.ui.edit.listeners.SpacingSeekListener;
import com.zaldavex.maker.ui.edit.listeners.StrokeSizeListener;
import com.zaldavex.maker.ui.edit.listeners.TemplateLoadCallback;
import com.zaldavex.maker.ui.edit.listeners.TemplateSnapshotTask;
import com.zaldavex.maker.ui.edit.listeners.TextMoveDownListener;
import com.zaldavex.maker.ui.edit.listeners.TextMoveLeftListener;
import com.zaldavex.maker.ui.edit.listeners.TextMoveRightListener;
import com.zaldavex.maker.ui.edit.listeners.TextMoveUpListener;
import com.zaldavex.maker.ui.edit.listeners.TextSelectionCallback;
import sticker.ui.StickerFragment;
import app.ui.callout.CalloutView;
import app.ui.callout.StickerView;
import app.ui.callout.StyledTextView;
import app.config.AppConfig;
import app.main.core.util.FileUtils;

import app.util.DisplayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. The
     * gallery and camera results are both routed by pendingAction, and the background result
     * replaces baseBitmap.
     */
    private static final int REQUEST_CODE_GALLERY = 232;
    private static final int REQUEST_CODE_BACKGROUND = 87;
    /**
     * Values stored in pendingAction, and ADD also in stickerFragment.targetMode. ADD turns a
     * picked photo into a new sticker layer, and REPLACE swaps the bitmap of the selected sticker.
     */
    public static final int ACTION_FRAGMENT_ADD = 124;
    public static final int ACTION_FRAGMENT_REPLACE = 125;
    private static final int REQUEST_CODE_CAMERA = 323;

    /**
     * View fields bound by id in onCreate. They are public, and the listener objects built in
     * initEditor are each handed this activity.
     */
    public TextView controlsTab;
    public TextView fontsTab;
    public TextView colorTab;
    public TextView opacityTab;
    public TextView shadowTab;
    public TextView borderTab;
    public TextView backgroundTab;
    public ImageButton alignLeftButton;
    public ImageButton alignCenterButton;
    public ImageButton alignRightButton;
    public ImageButton lowerCaseButton;
    public ImageButton boldButton;
    public ImageButton underlineButton;
    public ImageButton italicButton;
    public ButtonLongPress upButton;
    public ButtonLongPress downButton;
    public ButtonLongPress leftButton;
    public ButtonLongPress rightButton;
    public ImageButton moveUpFontButton;
    public ImageButton moveDownFontButton;
    public ImageButton layerButton;
    public ButtonLongPress upImageButton;
    public ButtonLongPress downImageButton;
    public ButtonLongPress rightImageButton;
    public ButtonLongPress leftImageButton;
    public RelativeLayout bodyLayout;
    public RelativeLayout stickerContainer;
    public RelativeLayout layerPanel;
    public RelativeLayout footerTextLayout;
    public ConstraintLayout footerImageLayout;
    public ConstraintLayout controlsPanel;
    public RelativeLayout fontsPanel;
    public LinearLayout colorPanel;
    public ConstraintLayout opacityPanel;
    public LinearLayout backgroundPanel;
    public LinearLayout shadowPanel;
    public LinearLayout borderPanel;
    public LinearLayout moveUpLayer;
    public LinearLayout moveDownLayer;
    public LinearLayout lockLayer;
    public LinearLayout resetLayer;
    public ConstraintLayout lockAllLayer;
    public ImageButton backButton;
    public ConstraintLayout resetAllLayer;
    public ImageButton saveButton;
    public ImageView lockAllIcon;
    public ConstraintLayout textButton;
    public TextView lockAllText;
    public ConstraintLayout stickerButton;
    public RecyclerView layerRecycler;
    public ConstraintLayout imageButton;
    public LayerAdapter layerAdapter;
    public ConstraintLayout effectButton;
    /**
     * Rows of the layer panel, one per text or image layer, in the same order as stickerViews. The
     * list is replaced, not edited, whenever collectLayers runs, so the adapter's layers field
     * must be pointed at the new list each time.
     */
    public List<LayerItem> layerItems;
    public ConstraintLayout editButton;
    /**
     * Callout and sticker children of stickerContainer in child order, which is also drawing
     * order. collectLayers clears and refills this list along with otherViews, and swapLayers
     * reorders it before the container is rebuilt from it.
     */
    public List<View> stickerViews;
    public ConstraintLayout copyButton;
    /**
     * Every other container child, such as the StyledTextView each callout adds next to itself.
     * refreshStickerViews re-adds these after all the layers.
     */
    public List<View> otherViews;
    public ConstraintLayout backgroundButton;
    public ConstraintLayout replaceButton;
    public LinearLayout optionLayer;
    public ImageView lockIcon;
    public TextView lockText;
    public ImageButton moreOptionButton;
    public RecyclerView fontRecycler;
    public FontAdapter fontAdapter;
    public List<String> fontNames;
    public RecyclerView colorRecycler;
    public ColorAdapter colorAdapter;
    public List<String> colorNames;
    public LinearLayoutManager colorLayoutManager;
    public ImageButton pickerButton;
    public SeekBar spaceSeek;
    public SeekBar lineSeek;
    public SeekBar opacitySeek;
    public SeekBar imageOpacitySeek;
    public SeekBar hueSeek;
    public SeekBar blurSeek;
    public SeekBar shadowOpacitySeek;
    public SeekBar borderSizeSeek;
    public SeekBar borderOpacitySeek;
    public RecyclerView shadowRecycler;
    public ColorAdapter shadowAdapter;
    public LinearLayoutManager shadowLayoutManager;
    public ImageButton shadowPickerButton;
    public RecyclerView borderRecycler;
    public ColorAdapter borderAdapter;
    public LinearLayoutManager borderLayoutManager;
    public ImageButton borderPickerButton;
    public RecyclerView backgroundColorRecycler;
    public RecyclerView backgroundImageRecycler;
    public List<String> backgroundPaths;
    public BackgroundAdapter backgroundAdapter;
    public ColorAdapter backgroundColorAdapter;
    public LinearLayoutManager backgroundLayoutManager;
    public ImageButton backgroundPickerButton;
    public SeekBar backgroundOpacitySeek;
    public RelativeLayout effectPanel;
    public RecyclerView effectRecycler;
    public EffectAdapter effectAdapter;
    public List<String> effectNames;
    public SeekBar effectOpacitySeek;
    public ImageView scrollRightIcon;
    public ImageView scrollLeftIcon;
    public ImageButton footerToggle;
    public HorizontalScrollView menuScroll;
    /**
     * Template content for the current edit. LoadLayoutTask builds it from a saved layout, and
     * initEditor reads its image and text lists when the source is neither custom, color nor
     * json_save.
     */
    public TemplateEdit templateEdit;
    /**
     * Background view created in initEditor. Its canvas matrix is the reference transform for
     * placing, nudging and copying layers.
     */
    public PipImageView pipView;
    /**
     * Background bitmap in its own pixel size. The flattened output, effect bitmaps and background
     * replacements are all created at this size.
     */
    public Bitmap baseBitmap;
    /**
     * Base bitmap as it stood when initEditor ran, used by the reset-all button to restore the
     * background.
     */
    public Bitmap originalBitmap;
    public int screenWidth;
    public int screenHeight;
    public ImageView stickerIcon;
    public ImageView effectIcon;
    /**
     * Selected text layer, or null. Nearly every text control checks this before acting. It is
     * cleared when an image layer is selected through selectView.
     */
    public CalloutView selectedTextView;
    /**
     * Selected image layer, or null. The image footer, lock and replace actions work on it.
     */
    public StickerView selectedImageView;
    public CalloutView.CalloutListener textSelectionCallback;
    public StickerView.EditModeListener imageEditListener;
    public SelectionCallback selectionCallback;
    public View rootEditView;
    public LayerAdapter.LayerListener layerListener;
    /**
     * Nudge distance for the move buttons. onCreate sets it to 4 dp in pixels, and initEditor
     * divides it by the canvas scale.
     */
    public int sizeStep;
    public LinearLayoutManager fontLayoutManager;
    public List<TextTemplate> textTemplates;
    /**
     * Templates captured while initEditor places the first layers. Reset-all copies these back
     * into textTemplates and imageTemplates, then rebuilds every layer from them.
     */
    public List<TextTemplate> textTemplateBackup;
    /**
     * Set before the image chooser opens, and read when the gallery or camera result arrives, to
     * choose between adding a sticker and replacing the selected one.
     */
    public int pendingAction;
    public List<ImageTemplate> imageTemplates;
    public List<ImageTemplate> imageTemplateBackup;
    /**
     * Overlay drawn over the base bitmap at alphaPaint opacity by PipImageView.onDraw and by
     * saveCanvasToFile. A blank bitmap of base size stands for no effect, while null skips the
     * overlay entirely.
     */
    public Bitmap effectBitmap;
    public String backgroundPath;
    public LayoutSave layoutSave;
    /**
     * The "file" extra from the launching intent. It decides how onCreate builds the base bitmap,
     * how initEditor places layers, and how spacing and line height are read back in
     * createTextView and the copy action.
     */
    public String fileSource;
    public TextView stickerLabel;
    public TextView effectLabel;
    /**
     * Set when the text button opens the input dialog. The first tap on the input field clears it
     * and resets the dialog title.
     */
    public boolean awaitingNewText;
    public LottieAnimationView loadingAnimation;
    public Dialog loadingDialog;
    public Handler handler;
    /**
     * True while confirmRemove's dialog is open. Both of its buttons reset it.
     */
    public boolean removeDialogShown;
    /**
     * Name of the preview file written by saveCanvasToFile. onBackPressed sets it to the new
     * layout id before SaveLayoutTask starts.
     */
    public String editId;
    /**
     * Pixel height reserved for the banner. It is subtracted from the area the background is
     * fitted into, and applied to the ad view once an ad loads.
     */
    public int adHeight;
    public StickerFragment stickerFragment;
    /**
     * Index into stickerViews of the selected layer, or -1 after a touch on the background. The
     * move, lock and replace actions use it as a list index.
     */
    public int selectedIndex = -1;
    /**
     * Toggled by the lock-all button and applied to every layer at once.
     */
    public boolean allLocked = false;
    /**
     * Scale factors used by the copy action to turn the live line height and spacing back into
     * template strings. createTextView divides template values by the same numbers: 4 for line
     * height and 1100 for spacing.
     */
    public float lineFactor = 4.0F;
    public float spaceFactor = 1100.0F;
    /**
     * Panel states that are saved to preferences when toggled and restored at the end of
     * initEditor.
     */
    public boolean footerLowered = false;
    public boolean optionLayerOut = false;
    /**
     * Grows the ad container to adHeight only after an ad has loaded, so no space is taken while
     * nothing is shown.
     */
    public AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            ViewGroup.LayoutParams layoutParams = findViewById(R.id.imvAds).getLayoutParams();
            layoutParams.height = adHeight;
            findViewById(R.id.imvAds).requestLayout();
        }
    };
    /**
     * Largest width or height, in pixels, that scaleBitmap lets a picked photo keep.
     */
    public int maxBitmapSize = 1000;
    /**
     * History lists that saveCanvasToFile empties each time it flattens the canvas.
     */
    public List<Object> undoObjects = new ArrayList<>();
    public List<Object> redoObjects = new ArrayList<>();

    /**
     * Flattens the background, effect and all layers into one bitmap and writes it either
     * as the edit preview (returns "") or into the public gallery folder (returns its path).
     */
    public static String saveCanvasToFile(EditActivity activity, boolean isPreview) {
        // The output bitmap copies the base bitmap's size and config, so every layer is drawn in
        // base-bitmap pixels rather than screen pixels.
        Bitmap finalBitmap = Bitmap.createBitmap(activity.baseBitmap.getWidth(), activity.baseBitmap.getHeight(), activity.baseBitmap.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        String resultPath = null;
        canvas.drawBitmap(activity.baseBitmap, 0, 0, null);

        // pipView's paint has its alpha set to alphaPaint in each onDraw, so the effect is
        // composited at the opacity that was last drawn on screen.
        if (activity.effectBitmap != null) {
            canvas.drawBitmap(activity.effectBitmap, 0, 0, activity.pipView.getPaintAlpha());
        }

        activity.redoObjects.clear();
        activity.undoObjects.clear();

        // Layers are drawn in stickerViews order, so index 0 ends up at the bottom. Children kept
        // in otherViews are not drawn here.
        for (int index = 0; index < activity.stickerViews.size(); index++) {
            View view = activity.stickerViews.get(index);
            if (view instanceof CalloutView) {
                CalloutView calloutView = (CalloutView) view;
                // Both selection flags are cleared before drawing, so the layer is drawn in its
                // unselected state.
                calloutView.setSelected(false);
                calloutView.setViewSelected(false);
                // Applies the inverse of the view's scale about its pivot, then the inverse
                // translation, before drawing. The pair of post-operations after the draw undoes
                // these two in reverse order, which puts canvasMatrix back exactly as it was.
                calloutView.canvasMatrix.postScale(1.0f / calloutView.scaleX, 1.0f / calloutView.scaleY, calloutView.pivot[0], calloutView.pivot[1]);
                calloutView.canvasMatrix.postTranslate(-calloutView.translateX, -calloutView.translateY);
                // Each layer is drawn onto its own full-size transparent bitmap and then
                // composited, so one extra base-size bitmap is allocated per layer.
                Bitmap bmOverlay = Bitmap.createBitmap(activity.baseBitmap.getWidth(), activity.baseBitmap.getHeight(), activity.baseBitmap.getConfig());
                Canvas tempCanvas = new Canvas(bmOverlay);
                calloutView.draw(tempCanvas);
                canvas.drawBitmap(bmOverlay, 0, 0, null);
                calloutView.canvasMatrix.postTranslate(calloutView.translateX, calloutView.translateY);
                calloutView.canvasMatrix.postScale(calloutView.scaleX, calloutView.scaleY, calloutView.pivot[0], calloutView.pivot[1]);
            } else if (view instanceof StickerView) {
                StickerView stickerView = (StickerView) view;
                stickerView.setSelected(false);
                stickerView.setViewSelected(false);
                // Same sequence as for callouts, using the sticker's matrixScale and
                // matrixTranslate fields.
                stickerView.canvasMatrix.postScale(1.0f / stickerView.matrixScaleX, 1.0f / stickerView.matrixScaleY, stickerView.pivot[0], stickerView.pivot[1]);
                stickerView.canvasMatrix.postTranslate(-stickerView.matrixTranslateX, -stickerView.matrixTranslateY);

                Bitmap bmOverlay = Bitmap.createBitmap(activity.baseBitmap.getWidth(), activity.baseBitmap.getHeight(), activity.baseBitmap.getConfig());
                Canvas tempCanvas = new Canvas(bmOverlay);
                stickerView.draw(tempCanvas);
                canvas.drawBitmap(bmOverlay, 0, 0, null);

                stickerView.canvasMatrix.postTranslate(stickerView.matrixTranslateX, stickerView.matrixTranslateY);
                stickerView.canvasMatrix.postScale(stickerView.matrixScaleX, stickerView.matrixScaleY, stickerView.pivot[0], stickerView.pivot[1]);
            }
        }

        // The preview branch returns "" whether or not the write succeeds. The gallery branch
        // returns the absolute path only after a successful write, and null if writing threw.
        if (isPreview) {
            resultPath = "";
            if (finalBitmap != null) {
                // The preview is written to a fixed folder inside app data under the editId name,
                // with no extension, and replaces any earlier file with that name.
                File previewFolder = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/preview/");
                if (!previewFolder.exists()) {
                    previewFolder.mkdirs();
                }

                String fileName = "" + activity.editId + "";
                File outputFile = new File(previewFolder, fileName);
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                try {
                    FileOutputStream out = new FileOutputStream(outputFile);
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (finalBitmap != null) {
                // Saved images go under the external storage root in the folders named by
                // AppConfig, with a file name built from the current time, so repeated saves never
                // overwrite each other.
                String baseDir = Environment.getExternalStorageDirectory().toString();
                File saveDir = new File(baseDir + File.separator + AppConfig.APP_FOLDER + File.separator + AppConfig.IMAGE_FOLDER);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                String fileName = "cm" + System.currentTimeMillis() + ".png";
                File outputFile = new File(saveDir, fileName);
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                try {
                    FileOutputStream out = new FileOutputStream(outputFile);
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    resultPath = outputFile.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // SaveImageTask treats null as a failed save and skips scanning and sharing.
        return resultPath;
    }

    /**
     * Clears the edit state of every layer except the selected one and returns the
     * selected layer's index.
     */
    public static int deselectOthers(EditActivity activity) {
        // Starts at 0, so if no view matches the current selection the method returns 0, not -1.
        int selected = 0;
        for (int index = 0; index < activity.stickerViews.size(); index++) {
            View view = activity.stickerViews.get(index);
            if (view instanceof CalloutView) {
                if (view != activity.selectedTextView) {
                    ((CalloutView) view).selected = false;
                    // The invalidate is posted to the UI thread, so this method may be called from
                    // a worker thread. CalloutView runs the text selection callback on a new
                    // thread.
                    activity.runOnUiThread(() -> ((CalloutView) view).invalidate());
                    continue;
                }
            } else {
                if (!(view instanceof StickerView)) {
                    continue;
                }
                if (view != activity.selectedImageView) {
                    ((StickerView) view).selected = false;
                    activity.runOnUiThread(() -> view.invalidate());
                    continue;
                }
            }
            // Only the view equal to the selected text or image view gets here. Its own selected
            // flag is left as it was, for selectView to set afterwards.
            selected = index;
        }
        return selected;
    }

    /**
     * Reuses the fragment found under the "stickerFragment" tag or creates a new one, switches it
     * to add mode, and adds it into containerFragment. The effect panel is closed and the sticker
     * tab is highlighted while the fragment is shown.
     */
    public final void showStickerFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if ((stickerFragment = (StickerFragment) fragmentManager.findFragmentByTag("stickerFragment")) == null) {
            StickerFragment fragment = new StickerFragment();
            fragment.setArguments(new Bundle());
            stickerFragment = fragment;
        }
        stickerFragment.targetMode = ACTION_FRAGMENT_ADD;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.containerFragment, stickerFragment, "stickerFragment");
        transaction.commit();

        hideEffectPanel();
        stickerLabel.setTextColor(getResources().getColor(R.color.selected_text));
        stickerIcon.setImageResource(R.drawable.ic_sticker_select);
    }

    /**
     * Makes view the active layer. A hidden layer is never selected: everything is deselected
     * instead, and the current text view, if any, gets the deselection callback. A text layer is
     * selected through TextSelectionCallback, and the code reads selectedTextView right after that
     * call, so the callback must have set it. An image layer is selected inline, clearing the text
     * selection and recomputing selectedIndex through deselectOthers. Any other view type is
     * ignored.
     */
    public final void selectView(View view) {
        View selected;
        if (view instanceof CalloutView) {
            CalloutView calloutView = (CalloutView) view;
            if (calloutView.hidden) {
                deselectLayers();
                CalloutView current = selectedTextView;
                if (current != null) {
                    ((TextSelectionCallback) textSelectionCallback).onTextDeselected(current);
                }
                return;
            }
            TextSelectionCallback callback = (TextSelectionCallback) textSelectionCallback;
            callback.onTextSelected(calloutView);
            callback.activity.hideEffectPanel();
            ((TextSelectionCallback) textSelectionCallback).onPanelVisibilityChanged(true);
            CalloutView current = selectedTextView;
            selected = current;
            current.selected = true;
        } else {
            if (!(view instanceof StickerView)) {
                return;
            }
            StickerView stickerView = (StickerView) view;
            if (stickerView.isHide) {
                deselectLayers();
                StickerView current = selectedImageView;
                if (current != null) {
                    ((ImageSelectionCallback) imageEditListener).onImageDeselected(current);
                }
                return;
            }
            ImageSelectionCallback callback = (ImageSelectionCallback) imageEditListener;
            EditActivity activity = callback.activity;
            activity.selectedTextView = null;
            activity.selectedImageView = stickerView;
            // deselectOthers clears the flags of every other layer and returns the new layer's
            // index in stickerViews.
            activity.selectedIndex = deselectOthers(activity);
            callback.activity.hideEffectPanel();
            ((ImageSelectionCallback) imageEditListener).onImagePanelVisibilityChanged(true);
            StickerView current = selectedImageView;
            selected = current;
            current.selected = true;
        }
        // One invalidate redraws the newly selected layer with its selection flag set.
        selected.invalidate();
    }

    /**
     * Rebuilds a text layer from a template that carries its own matrix, as for saved layouts and
     * copies. The reset target is read from default/<id>.dat. If that file is missing, unreadable
     * or of another class, save ends up null and the passed template becomes the default instead.
     */
    public final void addTextTemplate(TextTemplate textTemplate, Matrix matrix, int index, boolean add) {
        StyledTextView styledTextView = createTextView(textTemplate);
        String id = textTemplate.getId();
        TextTemplate save;
        try {
            FileInputStream fis = new FileInputStream(new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/default/" + id + ".dat"));
            ObjectInputStream ois = new ObjectInputStream(fis);
            save = (TextTemplate) ois.readObject();
            ois.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            save = null;
        } catch (IOException e) {
            e.printStackTrace();
            save = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            save = null;
        }
        // The style values below come from the passed template, not from the one read from disk,
        // so the layer shows its latest saved state while reset returns it to the stored default.
        styledTextView.setDefaultTextTemplate(save);
        styledTextView.setOpacityText(textTemplate.getOpacityText());
        styledTextView.setBlurShadow(textTemplate.getBlurShadowBlur());
        // Template shadow opacity is on the 0–255 scale and the view takes percent: 255 gives 100,
        // and 128 gives 50.19, cut to 50.
        styledTextView.setOpacityShadow((int) toPercent((float) textTemplate.getOpacityShadow(), 0.0F, 255.0F));
        styledTextView.setWidthShadow(textTemplate.getWidthShadow());
        styledTextView.setColorShadow(textTemplate.getColorShadow());
        styledTextView.setSizeStrokeNoRange(textTemplate.getSizeStroker());
        styledTextView.setOpacityBorder(textTemplate.getOpacityStroke());
        styledTextView.setColorStroke(textTemplate.getColorStroker());
        styledTextView.setAlphaBackground(textTemplate.getOpacityBackground());
        styledTextView.setBackgroundBitmap(textTemplate.getBackgroundBitmap());
        styledTextView.hidden = textTemplate.getHide();
        if (styledTextView.getDefaultTextTemplate() == null) {
            styledTextView.setDefaultTextTemplate(textTemplate);
        }
        // addTextView takes the lock from the default; a saved layer's own lock is the one kept.
        styledTextView.getDefaultTextTemplate().setLock(textTemplate.getLock());
        // pos is null, so addTextView uses matrix as the layer's canvas matrix directly instead of
        // placing it by position.
        addTextView(textTemplate.getId(), styledTextView, null, matrix, textTemplate.getFonts(), index, add);
    }

    /**
     * Syncs the lock button with the selected layer, checking text first. A locked layer hides its
     * footer, so the move and style controls cannot reach it, and the label shows the action a tap
     * would take, which is "Unlock" while locked.
     */
    public final void updateLockButton() {
        if (selectedTextView != null) {
            if (selectedTextView.locked) {
                lockIcon.setImageResource(R.drawable.ic_unlock);
                lockText.setText("Unlock");
                hideTextFooter();
            } else {
                lockIcon.setImageResource(R.drawable.ic_is_lock);
                lockText.setText("Lock");
                showTextFooter();
            }
        } else if (selectedImageView != null) {
            if (selectedImageView.getLock()) {
                lockIcon.setImageResource(R.drawable.ic_unlock);
                lockText.setText("Unlock");
                hideImageFooter();
            } else {
                lockIcon.setImageResource(R.drawable.ic_is_lock);
                lockText.setText("Lock");
                showImageFooter();
            }
        }
    }

    /**
     * Opens a color wheel that starts at white. The id decides what the chosen color changes: 111
     * the shadow color, 222 the text color, 880 the text background, filled as one solid bitmap,
     * and 367 the border color. Only the OK button applies anything, because the live change
     * listener does nothing.
     */
    public void showColorPicker(int id) {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this);
        builder.setTitle("Color Picker");
        builder.initialColor(Color.WHITE);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        OnColorChangedListener colorChangedListener = selectedColor -> {};
        builder.setOnColorChangedListener(colorChangedListener);
        ColorPickerClickListener colorClickListener = (dialog, selectedColor, allColors) -> {
            if (id == 111) {
                if (selectedTextView == null) {
                    return;
                }
                selectedTextView.getAutoResizeTextView().setColorShadow(selectedColor);
            } else if (id == 222) {
                if (selectedTextView == null) {
                    return;
                }
                selectedTextView.getAutoResizeTextView().setColor(selectedColor);
            } else {
                if (id == 880) {
                    if (selectedTextView != null) {
                        ((Runnable) () -> {
                            // The bitmap matches the callout view's current size and is filled
                            // entirely with the chosen color. The Runnable runs at once on the
                            // dialog's thread.
                            Bitmap mutableBitmap = Bitmap.createBitmap(selectedTextView.getWidth(), selectedTextView.getHeight(), Bitmap.Config.ARGB_8888);
                            new Canvas(mutableBitmap).drawColor(selectedColor);
                            applyBackgroundBitmap(mutableBitmap);
                        }).run();
                    }
                } else if (id == 367) {
                    // Besides setting the color, this branch brings the border-size bar back in
                    // line with the current stroke and clears the highlight in the border color
                    // list, since the color came from the wheel and not from the list.
                    selectedTextView.getAutoResizeTextView().setBorderColor(selectedColor);
                    borderSizeSeek.setProgress((int) toPercent(selectedTextView.getAutoResizeTextView().getSizeStroke(), 0.0F, 50.0F));
                    selectedTextView.invalidate();
                    borderAdapter.setSelectedPosition(-1);
                }
                // The 880 and 367 branches return here. 880 is redrawn through
                // applyBackgroundBitmap, and 367 has already invalidated.
                return;
            }
            // Only ids 111 and 222 reach this shared redraw.
            selectedTextView.invalidate();
        };
        builder.setPositiveButton("OK", colorClickListener);
        DialogInterface.OnClickListener cancelListener = (dialog, which) -> {};
        builder.setNegativeButton("Cancel", cancelListener);
        builder.build().show();
    }

    /**
     * Does nothing when no text is selected. Each of the four style toggles calls it after
     * changing its flag.
     */
    public final void updateStyleButtons() {
        if (selectedTextView != null) {
            StyledTextView styledText = selectedTextView.getAutoResizeTextView();
            // The lowercase icon is highlighted while the text is in lower case, like the other
            // three buttons.
            if (!styledText.lowerCase) {
                lowerCaseButton.setImageResource(R.drawable.ic_lowercase);
            } else {
                lowerCaseButton.setImageResource(R.drawable.ic_lower_selected);
            }
            if (!styledText.underlined) {
                underlineButton.setImageResource(R.drawable.ic_under);
            } else {
                underlineButton.setImageResource(R.drawable.ic_under_selected);
            }
            if (!styledText.bold) {
                boldButton.setImageResource(R.drawable.ic_bold);
            } else {
                boldButton.setImageResource(R.drawable.ic_bold_selected);
            }
            if (!styledText.italic) {
                italicButton.setImageResource(R.drawable.ic_italic);
            } else {
                italicButton.setImageResource(R.drawable.ic_italic_selected);
            }
        }
    }

    /**
     * Sets up the editor once baseBitmap and fileSource are known, and for saved layouts once
     * layoutSave is too. It runs from the delayed runnable in onCreate and from
     * LoadLayoutTask.onPostExecute. The order matters: the selection callbacks exist before any
     * layer is added, pipView exists before layers are placed with its matrix, and the layer list
     * is built from the container only after those layers are in it.
     */
    public void initEditor() {
        // These two objects are handed to every callout and sticker created later, through
        // setCalloutListener and setEditModeListener.
        textSelectionCallback = new TextSelectionCallback(this);

        imageEditListener = new ImageSelectionCallback(this);

        // View.setOnScrollChangeListener exists only from API 23, which is the first level above
        // LOLLIPOP_MR1. On older devices the scroll arrows are hidden instead of tracking the
        // scroll.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            menuScroll.setOnScrollChangeListener(new ScrollVisibilityListener(this));
        } else {
            scrollLeftIcon.setVisibility(View.INVISIBLE);
            scrollRightIcon.setVisibility(View.INVISIBLE);
        }
        // Each seek bar gets its own listener object holding this activity, and that object
        // applies the bar's value to the selected layer or the effect.
        effectOpacitySeek.setOnSeekBarChangeListener(new AlphaPaintListener(this));

        blurSeek.setOnSeekBarChangeListener(new BlurShadowListener(this));
        backgroundOpacitySeek.setOnSeekBarChangeListener(new AlphaBackgroundListener(this));
        borderSizeSeek.setOnSeekBarChangeListener(new StrokeSizeListener(this));

        borderOpacitySeek.setOnSeekBarChangeListener(new BorderOpacityListener(this));
        shadowOpacitySeek.setOnSeekBarChangeListener(new ShadowOpacityListener(this));

        spaceSeek.setOnSeekBarChangeListener(new SpacingSeekListener(this));
        lineSeek.setOnSeekBarChangeListener(new LineSeekListener(this));
        opacitySeek.setOnSeekBarChangeListener(new OpacityListener(this));
        imageOpacitySeek.setOnSeekBarChangeListener(new BitmapAlphaListener(this));
        hueSeek.setOnSeekBarChangeListener(new HueListener(this));

        // Slides the option column in or out and saves the new state under "option_layer". The
        // same key is read back at the end of this method.
        moreOptionButton.setOnClickListener(v -> {
            if (optionLayerOut) {
                optionLayerOut = false;
                slideOptionLayerIn();
            } else {
                optionLayerOut = true;
                slideOptionLayerOut();
            }
            DisplayUtil.savePreference(this, "option_layer", optionLayerOut);
        });

        // Same pattern for the footer, stored under "footer".
        footerToggle.setOnClickListener(v -> {
            if (footerLowered) {
                footerLowered = false;
                raiseFooter();
            } else {
                footerLowered = true;
                lowerFooter();
            }
            DisplayUtil.savePreference(this, "footer", footerLowered);
        });
        // A tap on the empty body area closes the layer panel.
        bodyLayout.setOnClickListener(v -> hideLayerPanel());
        borderPickerButton.setOnClickListener(v -> showColorPicker(367));
        backgroundPickerButton.setOnClickListener(v -> showColorPicker(880));
        backButton.setOnClickListener(v -> onBackPressed());

        // Flattens the whole canvas into the gallery folder on a worker thread, then opens the
        // share screen.
        saveButton.setOnClickListener(v -> new SaveImageTask(this).execute());

        // pendingAction is set while the chooser dialog is open, well before any result can
        // arrive, so onActivityResult adds a new sticker.
        imageButton.setOnClickListener(v -> {
            showImageChooser();
            pendingAction = ACTION_FRAGMENT_ADD;
            hideEffectPanel();
            deselectLayers();
            hideStickerFragment();
        });

        // Toggles the layer panel. Its visibility is stored 500 ms later, after hideLayerPanel's
        // 300 ms delayed switch to INVISIBLE has happened. The stored value is 0 for VISIBLE or 4
        // for INVISIBLE, and the read at the end of this method defaults to 0, so the panel is
        // shown on first use.
        layerButton.setOnClickListener(v -> {
            if (layerPanel.getVisibility() == View.INVISIBLE) {
                showLayerPanel();
            } else {
                hideLayerPanel();
            }
            layerPanel.postDelayed(() -> {
                int visibility = layerPanel.getVisibility();
                getSharedPreferences("mySharePereferences", MODE_PRIVATE).edit().putInt("layer", visibility).commit();
            }, 500);
        });

        // Opens the input dialog in add mode, 888, and clears other selections so the new text
        // becomes the only active layer.
        textButton.setOnClickListener(v -> {
            awaitingNewText = true;
            showTextDialog(888);
            hideEffectPanel();
            deselectLayers();
            hideStickerFragment();
        });

        // The sticker button works as a toggle: it removes a visible sticker fragment and resets
        // the tab colors, or shows the fragment otherwise.
        stickerButton.setOnClickListener(v -> {
            Fragment fragment = stickerFragment;
            if (fragment != null && fragment.isVisible()) {
                stickerFragment.removeSelf();
                hideEffectPanel();
                stickerLabel.setTextColor(getResources().getColor(R.color.white));
                stickerIcon.setImageResource(R.drawable.ic_sticker);
            } else {
                showStickerFragment();
            }
            deselectLayers();
        });

        // Toggles the effect panel and highlights its tab while it is open.
        effectButton.setOnClickListener(v -> {
            if (effectPanel.getVisibility() == View.VISIBLE) {
                hideEffectPanel();
            } else {
                effectPanel.setVisibility(View.VISIBLE);
                effectLabel.setTextColor(getResources().getColor(R.color.selected_text));
                effectIcon.setImageResource(R.drawable.ic_effect_select);
            }
            deselectLayers();
            hideStickerFragment();
        });

        // Opens the background picker with the base bitmap's size, so the chosen background can be
        // made to match it. The result comes back under REQUEST_CODE_BACKGROUND.
        backgroundButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, BackgroundActivity.class);
            Bundle data = new Bundle();
            data.putInt("from", 145);
            data.putInt("w", baseBitmap.getWidth());
            data.putInt("h", baseBitmap.getHeight());
            intent.putExtras(data);
            startActivityForResult(intent, REQUEST_CODE_BACKGROUND);
            hideEffectPanel();
            deselectLayers();
            hideStickerFragment();
        });

        // Kept for reset-all, which rebuilds baseBitmap from it.
        originalBitmap = Bitmap.createBitmap(baseBitmap);

        // pipView gets its bitmap here and its canvas matrix in the branch below. Layers placed
        // afterwards read that matrix through getCanvasMatrix.
        pipView = new PipImageView(this, baseBitmap);
        pipView.setPathBackground(backgroundPath);

        // A saved layout restores its own background matrix. Otherwise the bitmap is fitted to the
        // screen minus 112 dp of bars and the ad height: on a 2340 px tall screen at density 3
        // with a 150 px ad, that leaves 2340 − 336 − 150 = 1854 px.
        if (fileSource.equals("json_save")) {
            Matrix matrix = DisplayUtil.matrixFromString(layoutSave.getPipMatrix());
            pipView.setMatrixSetup(matrix);
        } else {
            pipView.setMatrixSetup(DisplayUtil.fitMatrix(baseBitmap, screenWidth,
                    (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112.0F, getResources().getDisplayMetrics())) - adHeight));
        }
        bodyLayout.addView(pipView);
        // Only template and saved-layout sources come with layers. Custom photos and plain colors
        // start empty, so the layer panel and footers are hidden, and after 300 ms so are the
        // option column and the bulk lock and reset buttons.
        if (!fileSource.equals("custom") && !fileSource.equals("color")) {

            // The backups are refilled below from the layers placed now, which is the state
            // reset-all returns to.
            if (!imageTemplateBackup.isEmpty()) {
                imageTemplateBackup.clear();
            }

            if (fileSource.equals("json_save")) {
                // Saved images are positioned at their bitmap bounds, (0, 0) to (width, height),
                // and moved into place by their stored matrix string.
                for (int i = 0; i < layoutSave.getImageTemplates().size(); i++) {
                    ImageTemplate imageTemplate = (ImageTemplate) layoutSave.getImageTemplates().get(i);
                    imageTemplateBackup.add(imageTemplate);
                    Bitmap bitmap = imageTemplate.getBitmap();
                    Position position = new Position(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                    imageTemplate.setPosition(position);
                    addSticker(imageTemplate, DisplayUtil.matrixFromString(imageTemplate.matrix), bitmap);
                }
            } else {
                // Template images are placed by their own positions against the background's
                // canvas matrix.
                imageTemplates = templateEdit.getImageTemplateList();
                if (imageTemplates != null) {
                    for (int i = 0; i < imageTemplates.size(); i++) {
                        ImageTemplate imageTemplate = imageTemplates.get(i);
                        addImageTemplate(imageTemplate, pipView.getCanvasMatrix());
                        imageTemplateBackup.add(imageTemplates.get(i));
                    }
                }
            }

            if (!textTemplateBackup.isEmpty()) {
                textTemplateBackup.clear();
            }

            if (fileSource.equals("json_save")) {
                // Saved texts carry a stored matrix and go through addTextTemplate. Template texts
                // carry a position and go through addTextNext. Both pass the list index and false,
                // so no initial 0.3 scale is applied.
                textTemplates = layoutSave.getTextTemplates();
                if (textTemplates != null) {
                    for (int i = 0; i < textTemplates.size(); i++) {
                        TextTemplate text = textTemplates.get(i);
                        addTextTemplate(text, DisplayUtil.matrixFromString(textTemplates.get(i).matrix), i, false);
                        textTemplateBackup.add(textTemplates.get(i));
                    }
                }
            } else {
                textTemplates = templateEdit.getTextTemplateList();
                if (textTemplates != null) {
                    for (int i = 0; i < textTemplates.size(); i++) {
                        TextTemplate text = textTemplates.get(i);
                        addTextNext(text, pipView.getCanvasMatrix(), i, false);
                        textTemplateBackup.add(textTemplates.get(i));
                    }
                }
            }
        } else {
            // Hides the controls that only make sense with layers. The delay lets the panel
            // animations started in this method run before the views are hidden.
            hideLayerPanel();
            hideTextFooter();
            handler.postDelayed(() -> {
                optionLayer.setVisibility(View.INVISIBLE);
                moreOptionButton.setVisibility(View.INVISIBLE);
                resetAllLayer.setVisibility(View.INVISIBLE);
                lockAllLayer.setVisibility(View.INVISIBLE);
            }, 300);
        }

        // Keeps a nudge the same size on screen. 4 dp is 12 px at density 3, and with a canvas
        // scale of 2 this becomes 6 bitmap pixels.
        sizeStep = (int) (sizeStep / DisplayUtil.getScale(pipView.getCanvasMatrix()));
        layerListener = new EditorCallbacks(this);

        // Built only on the first call. The layout manager reverses the order and stacks from the
        // end, so the last child, which is drawn on top, appears at the top of the panel.
        if (layerItems == null || layerAdapter == null) {
            layerItems = collectLayers(stickerContainer);
            layerAdapter = new LayerAdapter(layerItems);
            layerAdapter.listener = layerListener;
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
            layoutManager.setStackFromEnd(true);
            layerAdapter.layoutManager = layoutManager;
            layerRecycler.setLayoutManager(layoutManager);
            layerRecycler.setAdapter(layerAdapter);

            // Lets rows of the layer panel be dragged through the adapter.
            selectionCallback = new SelectionCallback(layerAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(selectionCallback);
            // attach the drag helper to the layer list, detaching it from any previous list first
            touchHelper.attachToRecyclerView(layerRecycler);
        }

        // Asset fonts come first and downloaded fonts follow, so the adapter positions match this
        // order. Both listings sit in one try, so a failure listing the assets also skips the
        // downloaded ones.
        ArrayList<String> fonts = new ArrayList<>();

        try {
            String[] array = getAssets().list("fonts");
            for (int i = 0; i < array.length; i++) {
                fonts.add(array[i]);
            }

            String[] array2 = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/font/").list();
            if (array2 != null) {
                for (int j = 0; j < array2.length; j++) {
                    fonts.add(array2[j]);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        fontNames = fonts;
        fontAdapter = new FontAdapter(fonts);

        // Opening and closing the asset first checks that it exists. When it is missing,
        // IOException sends the lookup to the downloaded-font folder, and if neither has the font
        // the typeface is null. The old and new rows are both refreshed so only one stays
        // highlighted.
        fontAdapter.listener = position -> {
            if (selectedTextView != null) {
                Typeface tf;
                try {
                    getAssets().open("fonts/" + fontNames.get(position)).close();
                    tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position));
                } catch (IOException e) {
                    File file = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/font/" + fontNames.get(position));
                    tf = file.exists() ? Typeface.createFromFile(file) : null;
                }
                selectedTextView.getAutoResizeTextView().setFont(tf);
                selectedTextView.setFontName(fontNames.get(position));
                selectedTextView.invalidate();
                fontAdapter.previousPosition = fontAdapter.selectedPosition;
                fontAdapter.selectedPosition = position;
                fontAdapter.notifyItemChanged(position);
                fontAdapter.notifyItemChanged(fontAdapter.previousPosition);
            }
        };

        fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        fontAdapter.layoutManager = fontLayoutManager;
        fontRecycler.setLayoutManager(fontLayoutManager);
        fontRecycler.setAdapter(fontAdapter);

        // Index 0 is "none" and the resource colors follow. The text, shadow, border and
        // background adapters all share this list, so a position means the same color in each.
        String[] colorArray = getResources().getStringArray(R.array.color);
        colorNames = new ArrayList<>();
        colorNames.add("none");
        for (String color : colorArray) {
            colorNames.add(color);
        }

        colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorAdapter = new ColorAdapter(colorNames);
        // "none" sets color 0, which is fully transparent. Other entries must be strings that
        // Color.parseColor accepts.
        colorAdapter.listener = position -> {
            colorAdapter.setSelectedPosition(position);
            if (selectedTextView != null) {
                String colorCode = colorNames.get(position);
                if (colorCode.equals("none")) {
                    selectedTextView.getAutoResizeTextView().setColorString("none");
                    selectedTextView.getAutoResizeTextView().setColor(0);
                } else {
                    selectedTextView.getAutoResizeTextView().setColorString(colorCode);
                    selectedTextView.getAutoResizeTextView().setColor(Color.parseColor(colorCode));
                }
                selectedTextView.invalidate();
            }
        };
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorRecycler.setAdapter(colorAdapter);

        shadowAdapter = new ColorAdapter(colorNames);
        // After changing the shadow color, the seek bars are read back from the text view so they
        // show its current values.
        shadowAdapter.listener = position -> {
            if (selectedTextView != null) {
                if (colorNames.get(position).equals("none")) {
                    selectedTextView.getAutoResizeTextView().setColorShadow(0);
                } else {
                    selectedTextView.getAutoResizeTextView().setColorShadow(Color.parseColor(colorNames.get(position)));
                }

                selectedTextView.invalidate();
                shadowAdapter.setSelectedPosition(position);
                updateSeekBars();
            }
        };

        shadowLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shadowRecycler.setLayoutManager(shadowLayoutManager);
        shadowRecycler.setAdapter(shadowAdapter);

        borderAdapter = new ColorAdapter(colorNames);
        borderAdapter.listener = position -> {
            if (selectedTextView != null) {
                if (colorNames.get(position).equals("none")) {
                    selectedTextView.getAutoResizeTextView().setBorderColor(0);
                } else {
                    selectedTextView.getAutoResizeTextView().setBorderColor(Color.parseColor(colorNames.get(position)));
                }

                selectedTextView.invalidate();
                borderAdapter.setSelectedPosition(position);
            }
        };
        borderLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        borderRecycler.setLayoutManager(borderLayoutManager);
        borderRecycler.setAdapter(borderAdapter);

        backgroundLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        backgroundColorAdapter = new ColorAdapter(colorNames);
        // The whole background is one bitmap the size of the callout view, filled with the chosen
        // color or left transparent for "none". The list highlight moves even when no text is
        // selected.
        backgroundColorAdapter.listener = position -> {
            View textView = selectedTextView;
            if (textView != null) {
                Bitmap bitmap = Bitmap.createBitmap(textView.getWidth(), selectedTextView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(colorNames.get(position).equals("none") ? 0 : Color.parseColor(colorNames.get(position)));
                applyBackgroundBitmap(bitmap);
            }
            backgroundColorAdapter.setSelectedPosition(position);
        };

        backgroundColorRecycler.setLayoutManager(backgroundLayoutManager);
        backgroundColorRecycler.setAdapter(backgroundColorAdapter);

        // The asset backgrounds are listed first and "none" is then put at index 0, so asset i
        // sits at position i + 1 and the listener maps position 0 to a blank bitmap.
        ArrayList<String> paths = new ArrayList<>();

        try {
            String[] list = getAssets().list(AppConfig.BACKGROUND_FOLDER);
            for (int i = 0; i < list.length; i++) {
                paths.add(AppConfig.BACKGROUND_FOLDER + File.separator + list[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        backgroundPaths = paths;
        paths.add(0, "none");

        backgroundAdapter = new BackgroundAdapter(backgroundPaths);
        // Decoding runs on a new thread, and applyBackgroundBitmap posts the view update back to
        // the UI thread. The highlight is updated at once on the UI thread. Position 0 makes a
        // transparent bitmap the size of the selected text view.
        backgroundAdapter.listener = position -> {
            Runnable runnable = () -> {
                Bitmap backgroundBitmap;
                if (position == 0) {
                    backgroundBitmap = Bitmap.createBitmap(selectedTextView.getAutoResizeTextView().getWidth(), selectedTextView.getAutoResizeTextView().getHeight(), Bitmap.Config.ARGB_8888);
                } else {
                    try (InputStream in = getAssets().open(backgroundPaths.get(position))) {
                        backgroundBitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                        backgroundBitmap = null;
                    }
                }
                applyBackgroundBitmap(backgroundBitmap);
            };
            new Thread(runnable).start();

            backgroundAdapter.lastPosition = backgroundAdapter.selectedPosition;
            backgroundAdapter.selectedPosition = position;
            backgroundAdapter.notifyItemChanged(position);
            backgroundAdapter.notifyItemChanged(backgroundAdapter.lastPosition);
        };

        backgroundImageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundImageRecycler.setAdapter(backgroundAdapter);

        ArrayList<String> effects = new ArrayList<>();
        try {
            String[] effectArray = getAssets().list("effect");
            for (String name : effectArray) {
                effects.add(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        effectNames = effects;
        // As with backgrounds, "none" is put at index 0 after listing, so effect file i is at
        // position i + 1.
        effects.add(0, "none");

        effectAdapter = new EffectAdapter(effectNames);
        // The effect file is drawn center-cropped into a new bitmap of base size, so it lines up
        // with the background pixel for pixel. Choosing "none" sets a blank bitmap of base size
        // rather than null, so the overlay is still drawn, just empty.
        effectAdapter.listener = position -> {
            effectAdapter.previousPosition = effectAdapter.selectedPosition;
            effectAdapter.selectedPosition = position;
            effectAdapter.notifyItemChanged(position);
            effectAdapter.notifyItemChanged(effectAdapter.previousPosition);
            if (position != 0) {
                try (InputStream in = getAssets().open("effect/" + effectNames.get(position))) {
                    Bitmap bitmap1 = BitmapFactory.decodeStream(in);
                    effectBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());

                    Canvas canvas = new Canvas(effectBitmap);
                    canvas.setMatrix(DisplayUtil.centerCropMatrix(new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()), bitmap1));
                    canvas.drawBitmap(bitmap1, 0, 0, null);
                    pipView.invalidate();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                effectBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
                pipView.invalidate();
            }
        };
        effectRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectRecycler.setAdapter(effectAdapter);
        // The text footer starts hidden, and selecting a text layer shows it.
        hideTextFooter();

        moveUpLayer.setOnClickListener(view -> {
            // The selected layer moves one step toward the top, then the adapter row follows and
            // selectedIndex tracks it.
            // A touch on the background leaves selectedIndex at -1, and nothing moves then.
            if (selectedIndex >= 0 && selectedIndex < stickerViews.size() - 1) {
                int index = selectedIndex;
                swapLayers(index, index + 1);
                layerAdapter.moveLayer(selectedIndex, selectedIndex + 1);
                selectedIndex++;
            }
        });

        // Moving down stops at index 0, the bottom layer. swapLayers rebuilds the container order,
        // and the adapter row and selectedIndex follow.
        moveDownLayer.setOnClickListener(view -> {
            int index = selectedIndex;
            if (index > 0) {
                swapLayers(index, index - 1);
                layerAdapter.moveLayer(selectedIndex, selectedIndex - 1);
                selectedIndex--;
            }
        });

        // Toggles the lock of the selected text or image layer and shows or hides its footer to
        // match. Then the layer row is re-selected and the lock button label refreshed.
        lockLayer.setOnClickListener(view -> {
            if (selectedTextView != null) {
                if (selectedTextView.locked) {
                    selectedTextView.setLock(false);
                    showTextFooter();
                } else {
                    selectedTextView.setLock(true);
                    hideTextFooter();
                }
                selectedTextView.invalidate();
            } else if (selectedImageView != null) {
                if (selectedImageView.getLock()) {
                    selectedImageView.setLock(false);
                    showImageFooter();
                } else {
                    selectedImageView.setLock(true);
                    hideImageFooter();
                }
                selectedImageView.invalidate();
            }
            layerAdapter.selectLayer(selectedIndex);
            updateLockButton();
        });

        // Flips allLocked and applies it to every layer, whatever lock each layer had before. The
        // icon and label are updated inside the loop, so with no layers only the flag changes.
        lockAllLayer.setOnClickListener(view -> {
            allLocked ^= true;
            for (int i = 0; i < stickerViews.size(); i++) {
                View item = stickerViews.get(i);
                if (item instanceof CalloutView) {
                    ((CalloutView) item).setLock(allLocked);
                } else if (item instanceof StickerView) {
                    ((StickerView) item).setLock(allLocked);
                }
                item.invalidate();
                layerAdapter.notifyDataSetChanged();
                if (allLocked) {
                    lockAllIcon.setImageResource(R.drawable.ic_unlock_all);
                    lockAllText.setText("Unlock All");
                } else {
                    lockAllIcon.setImageResource(R.drawable.ic_lock_all);
                    lockAllText.setText("Lock All");
                }
            }
        });

        // Runs only when the container has children. It resets the effect to blank, restores the
        // background from originalBitmap, empties the container, refills both template lists from
        // the backups, re-adds images and then texts so texts end up above, and rebuilds the layer
        // list.
        resetAllLayer.setOnClickListener(view -> {
            if (stickerContainer.getChildCount() > 0) {
                effectBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
                pipView.invalidate();
                effectAdapter.previousPosition = effectAdapter.selectedPosition;
                effectAdapter.selectedPosition = 0;
                effectAdapter.notifyItemChanged(0);
                effectAdapter.notifyItemChanged(effectAdapter.previousPosition);
                stickerContainer.removeAllViews();
                // Each reset starts from a fresh bitmap made from originalBitmap, so later
                // background edits do not reach that saved base.
                baseBitmap = Bitmap.createBitmap(originalBitmap);
                pipView.setBitmap(baseBitmap);
                pipView.invalidate();
                stickerContainer.removeAllViews();

                if (textTemplates == null) {
                    textTemplates = new ArrayList<>();
                } else {
                    textTemplates.clear();
                }

                for (int i = 0; i < textTemplateBackup.size(); i++) {
                    textTemplates.add(textTemplateBackup.get(i));
                }

                if (imageTemplates == null) {
                    imageTemplates = new ArrayList<>();
                } else {
                    imageTemplates.clear();
                }

                for (int i = 0; i < imageTemplateBackup.size(); i++) {
                    imageTemplates.add(imageTemplateBackup.get(i));
                }

                // Saved layouts re-place images by their stored matrix strings, and templates by
                // their positions against the background matrix.
                for (int i = 0; i < imageTemplates.size(); i++) {
                    if (imageTemplates.get(i) != null) {
                        if (fileSource.equals("json_save")) {
                            addSticker(imageTemplates.get(i), DisplayUtil.matrixFromString(imageTemplates.get(i).matrix), imageTemplates.get(i).getBitmap());
                        } else {
                            addImageTemplate(imageTemplates.get(i), pipView.getCanvasMatrix());
                        }
                    }
                }

                for (int i = 0; i < textTemplates.size(); i++) {
                    if (fileSource.equals("json_save")) {
                        addTextTemplate(textTemplates.get(i), DisplayUtil.matrixFromString(textTemplates.get(i).matrix), i, false);
                    } else {
                        Matrix matrixTextNext;
                        // A text with a stored matrixRoot string is placed against that matrix.
                        // Otherwise the current background matrix is used.
                        if (textTemplates.get(i).matrixRoot == null) {
                            matrixTextNext = pipView.getCanvasMatrix();
                        } else {
                            matrixTextNext = DisplayUtil.matrixFromString(textTemplates.get(i).matrixRoot);
                        }
                        addTextNext(textTemplates.get(i), matrixTextNext, i, false);
                    }
                }

                // collectLayers returns a new list, so the adapter is pointed at it before being
                // notified.
                layerItems.clear();
                layerItems = collectLayers(stickerContainer);
                layerAdapter.layers = layerItems;
                layerAdapter.notifyDataSetChanged();
            }
        });

        // Resets the selected layer. A text gets a new StyledTextView built from its default
        // template, swapped into the callout, and the callout's matrix is rebuilt from its stored
        // position and initial matrix. An image has its matrix cleared and is re-placed from its
        // template position.
        resetLayer.setOnClickListener(view -> {
            if (selectedTextView != null) {
                TextTemplate defaultTemplate = selectedTextView.getAutoResizeTextView().getDefaultTextTemplate();
                // The old StyledTextView is removed from the container and the new one is added in
                // its place.
                stickerContainer.removeView(selectedTextView.getAutoResizeTextView());
                StyledTextView textViewRoot = createTextView(defaultTemplate);
                stickerContainer.addView(textViewRoot);
                selectedTextView.setAutoResizeTextView(textViewRoot);
                // In saved layouts the callout is first placed from the default template's
                // position. The lines below then reset the matrix and place it again from the
                // callout's own position and initialMatrix.
                if (fileSource.equals("json_save")) {
                    selectedTextView.applyPosition(textViewRoot.getDefaultTextTemplate().getPosition(), pipView.getCanvasMatrix());
                }
                CalloutView current = selectedTextView;
                current.canvasMatrix.reset();
                current.applyPosition(current.position, current.initialMatrix);
                current.invalidate();
                collectLayers(stickerContainer);
            } else if (selectedImageView != null) {
                // The image keeps its current bitmap; only its matrix is reset and rebuilt from
                // the template position against the background matrix.
                selectedImageView.canvasMatrix.reset();
                selectedImageView.applyPosition(selectedImageView.getImageTemplate().getPosition(), pipView.getCanvasMatrix());
            }
        });

        shadowPickerButton.setOnClickListener(view -> showColorPicker(111));

        pickerButton.setOnClickListener(view -> showColorPicker(222));

        upImageButton.setClickListener(new ImageMoveUpListener(this));
        downImageButton.setClickListener(new ImageMoveDownListener(this));
        rightImageButton.setClickListener(new ImageMoveRightListener(this));
        leftImageButton.setClickListener(new ImageMoveLeftListener(this));

        // Copies the selected text into a new layer. The live values are turned back into template
        // strings, so createTextView reads them the same way it reads a template: spacing 0.5
        // becomes "550.0", which is divided by 1100 back to 0.5. The copy is shifted 30 dp down,
        // measured in bitmap units, and keeps the background bitmap, the shadow, border and
        // opacity settings and the default position.
        copyButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                // The id comes from the clock in milliseconds, so two copies in the same
                // millisecond would share an id.
                String newId = "" + System.currentTimeMillis();
                String content = selectedTextView.getText();
                Float size = selectedTextView.getAutoResizeTextView().getSize();
                String color = selectedTextView.getAutoResizeTextView().getColorPaint();
                String font = selectedTextView.getFontName();
                String style = selectedTextView.getAutoResizeTextView().getStyleString();
                String spacing = "" + (selectedTextView.getAutoResizeTextView().getSpace() * spaceFactor);
                // A reopened saved layout reads a line height of 100 or less undivided.
                String lineSpacing = "" + (selectedTextView.getAutoResizeTextView().getLine() * (fileSource.contains("json_save") ? 1 : lineFactor));
                String align = selectedTextView.getAutoResizeTextView().getAlign();
                TextTemplate textTemplate = new TextTemplate(newId, content, size, color, font, null, style, spacing, lineSpacing, align);
                Matrix copyMatrix = new Matrix();
                copyMatrix.set(selectedTextView.getCanvasMatrix());
                // Dividing by the background scale keeps the visible offset at 30 dp: 90 px at
                // density 3 becomes 45 when the canvas is scaled by 2.
                copyMatrix.postTranslate(0, DisplayUtil.dpToPx(this, 30.0F) / DisplayUtil.getScale(pipView.getCanvasMatrix()));
                textTemplate.matrix = DisplayUtil.matrixToString(copyMatrix);
                textTemplate.setOpacityText("" + selectedTextView.getOpacity());
                textTemplate.setBlurShadowBlur(selectedTextView.getAutoResizeTextView().getBlurShadowValues());
                textTemplate.setOpacityShadow((int) (selectedTextView.getAutoResizeTextView().getOpacityShadow()));
                textTemplate.setColorShadow(selectedTextView.getAutoResizeTextView().getColorShadow());
                textTemplate.setOpacityBackground(selectedTextView.getAutoResizeTextView().getAlphaBackground());
                textTemplate.setOpacityStroke(selectedTextView.getAutoResizeTextView().getOpacityStroke());
                textTemplate.setSizeStroker((int) selectedTextView.getAutoResizeTextView().getSizeStroke());
                textTemplate.setColorStroker(selectedTextView.getAutoResizeTextView().getColorStroke());
                textTemplate.setPosition(selectedTextView.getAutoResizeTextView().getDefaultTextTemplate().getPosition());
                if (selectedTextView.getAutoResizeTextView().getBackgroundBitmap() != null) {
                    textTemplate.setBackgroundBitmap(Bitmap.createBitmap(selectedTextView.getAutoResizeTextView().getBackgroundBitmap()));
                }
                // The copy goes into the template list just before the current last entry, then
                // becomes a layer through addTextTemplate, and refreshLayers(true) selects the
                // last layer in the container, which is the new callout.
                textTemplates.add(textTemplates.size() - 1, textTemplate);
                addTextTemplate(textTemplate, DisplayUtil.matrixFromString(textTemplate.matrix), textTemplates.size() - 1, false);
                refreshLayers(true);
            }
        });

        // Same chooser as the image button, but the result replaces the selected sticker's bitmap.
        replaceButton.setOnClickListener(view -> {
            pendingAction = ACTION_FRAGMENT_REPLACE;
            showImageChooser();
        });

        // Steps the font selection one row up and applies it. At row 0 the current font is applied
        // again. The list scrolls to keep the new row visible 10 dp from the top.
        moveUpFontButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                String currentFont;
                int position = fontAdapter.selectedPosition;
                if (position > 0) {
                    fontAdapter.previousPosition = position;
                    position--;
                    fontAdapter.selectedPosition = position;
                    currentFont = fontAdapter.fonts.get(position);
                    fontAdapter.layoutManager.scrollToPositionWithOffset(fontAdapter.selectedPosition, (int) DisplayUtil.dpToPx(fontAdapter.context, 10.0F));
                    fontAdapter.notifyItemChanged(fontAdapter.selectedPosition);
                    fontAdapter.notifyItemChanged(fontAdapter.previousPosition);
                } else {
                    currentFont = fontAdapter.fonts.get(position);
                }
                selectedTextView.getAutoResizeTextView().setFont(loadTypeface(currentFont));
                selectedTextView.invalidate();
                selectedTextView.setFontName(currentFont);
            }
        });

        moveDownFontButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                String font;
                if (fontAdapter.selectedPosition < fontAdapter.fonts.size() - 1) {
                    // The chained assignment stores the old row in previousPosition, then moves
                    // selectedPosition one row down. At the last row the current font is applied
                    // again.
                    int position = fontAdapter.selectedPosition = (fontAdapter.previousPosition = fontAdapter.selectedPosition) + 1;
                    font = fontAdapter.fonts.get(position);
                    fontAdapter.layoutManager.scrollToPositionWithOffset(fontAdapter.selectedPosition, (int) DisplayUtil.dpToPx(fontAdapter.context, 10.0F));
                    fontAdapter.notifyItemChanged(fontAdapter.selectedPosition);
                    fontAdapter.notifyItemChanged(fontAdapter.previousPosition);
                } else {
                    font = fontAdapter.fonts.get(fontAdapter.selectedPosition);
                }
                selectedTextView.getAutoResizeTextView().setFont(loadTypeface(font));
                selectedTextView.invalidate();
                selectedTextView.setFontName(font);
            }
        });

        // Each tab hides every option panel, the effect panel included, shows its own panel and
        // highlights itself. The order of the reset and hide calls does not matter.
        controlsTab.setOnClickListener(view -> {
            resetTabColors();
            hideMenuPanelsOnly();
            controlsPanel.setVisibility(View.VISIBLE);
            controlsTab.setTextColor(getResources().getColor(R.color.selected_text));
        });

        fontsTab.setOnClickListener(view -> {
            hideMenuPanelsOnly();
            fontsPanel.setVisibility(View.VISIBLE);
            resetTabColors();
            fontsTab.setTextColor(getResources().getColor(R.color.selected_text));
        });

        colorTab.setOnClickListener(view -> {
            hideMenuPanelsOnly();
            colorPanel.setVisibility(View.VISIBLE);
            resetTabColors();
            colorTab.setTextColor(getResources().getColor(R.color.selected_text));
        });

        opacityTab.setOnClickListener(view -> {
            hideMenuPanelsOnly();
            opacityPanel.setVisibility(View.VISIBLE);
            resetTabColors();
            opacityTab.setTextColor(getResources().getColor(R.color.selected_text));
        });

        shadowTab.setOnClickListener(view -> {
            hideMenuPanelsOnly();
            shadowPanel.setVisibility(View.VISIBLE);
            resetTabColors();
            shadowTab.setTextColor(getResources().getColor(R.color.selected_text));
            // A text with no shadow blur gets starting values when the tab opens: black, blur 30
            // and opacity 60. setProgress informs each bar's listener when the value changes, and
            // that is how these values reach the text.
            if (selectedTextView != null && selectedTextView.getAutoResizeTextView().getBlurShadowValues() == 0) {
                selectedTextView.getAutoResizeTextView().setColorShadow(Color.BLACK);
                blurSeek.setProgress(30);
                shadowOpacitySeek.setProgress(60);
            }
        });

        borderTab.setOnClickListener(view -> {
            hideMenuPanelsOnly();
            borderPanel.setVisibility(View.VISIBLE);
            resetTabColors();
            borderTab.setTextColor(getResources().getColor(R.color.selected_text));
            // In the same way, a text with no border gets black, size 20 and opacity 60.
            if (selectedTextView != null && selectedTextView.getAutoResizeTextView().getSizeStroke() == 0) {
                selectedTextView.getAutoResizeTextView().setBorderColor(Color.BLACK);
                borderSizeSeek.setProgress(20);
                borderOpacitySeek.setProgress(60);
            }
        });

        backgroundTab.setOnClickListener(view -> {
            hideMenuPanelsOnly();
            backgroundPanel.setVisibility(View.VISIBLE);
            resetTabColors();
            backgroundTab.setTextColor(getResources().getColor(R.color.selected_text));
        });

        // The long-press buttons nudge the selected text, and each listener holds this activity.
        upButton.setClickListener(new TextMoveUpListener(this));
        downButton.setClickListener(new TextMoveDownListener(this));
        rightButton.setClickListener(new TextMoveRightListener(this));
        leftButton.setClickListener(new TextMoveLeftListener(this));

        // The align codes "l", "c" and "r" are the same strings createTextView sets and
        // updateAlignButtons tests for.
        alignLeftButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                selectedTextView.setAlignment("l");
                updateAlignButtons();
            }
        });

        alignCenterButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                selectedTextView.setAlignment("c");
                updateAlignButtons();
            }
        });

        alignRightButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                selectedTextView.setAlignment("r");
                updateAlignButtons();
            }
        });

        // Toggles bold in three places kept in step: the flag, the 'b' in styleString that is
        // saved and copied, and fake bold on the paint. requestLayout lets the text view measure
        // again with the new width.
        boldButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                StyledTextView styledText = selectedTextView.textView;
                boolean isBold = styledText.bold;
                if (isBold) {
                    styledText.bold = false;
                    if (styledText.styleString.contains("b")) {
                        styledText.removeStyleCharacter('b');
                    }
                } else {
                    styledText.bold = true;
                    styledText.styleString = styledText.styleString + "b";
                }
                styledText.paint.setFakeBoldText(!isBold);
                styledText.requestLayout();
                selectedTextView.invalidate();
                updateStyleButtons();
            }
        });

        // Italic uses a skew of -0.25 on the paint, together with the flag and the 'i' in
        // styleString.
        italicButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                StyledTextView styledText = selectedTextView.textView;
                if (styledText.italic) {
                    styledText.italic = false;
                    if (styledText.styleString.contains("i")) {
                        styledText.removeStyleCharacter('i');
                    }
                    styledText.paint.setTextSkewX(0.0f);
                } else {
                    styledText.italic = true;
                    styledText.styleString = styledText.styleString + "i";
                    styledText.paint.setTextSkewX(-0.25f);
                }
                styledText.requestLayout();
                selectedTextView.invalidate();
                updateStyleButtons();
            }
        });

        // setFlags replaces the paint's whole flag set: underline alone when turned on, anti-alias
        // alone when turned off.
        underlineButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                StyledTextView styledText = selectedTextView.textView;
                if (styledText.underlined) {
                    styledText.underlined = false;
                    if (styledText.styleString.contains("u")) {
                        styledText.removeStyleCharacter('u');
                    }
                    styledText.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                } else {
                    styledText.underlined = true;
                    styledText.styleString = styledText.styleString + "u";
                    styledText.paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
                styledText.requestLayout();
                selectedTextView.invalidate();
                updateStyleButtons();
            }
        });

        // Changes the text itself rather than the paint. Turning lower case off upper-cases the
        // whole text instead of restoring its old case, so "Hello" becomes "hello" and then
        // "HELLO".
        lowerCaseButton.setOnClickListener(view -> {
            if (selectedTextView != null) {
                StyledTextView styledText = selectedTextView.textView;
                String text;
                if (styledText.lowerCase) {
                    styledText.lowerCase = false;
                    text = styledText.getText().toString().toUpperCase();
                } else {
                    styledText.lowerCase = true;
                    text = styledText.getText().toString().toLowerCase();
                }
                styledText.setText(text);
                styledText.requestLayout();
                selectedTextView.invalidate();
                updateStyleButtons();
            }
        });

        // Mode 999 opens the input dialog filled with the selected text, to edit it.
        editButton.setOnClickListener(view -> showTextDialog(999));
        // Rebuilds the container from stickerViews and then otherViews, so the helper views end up
        // after all layers.
        refreshStickerViews();
        controlsPanel.setVisibility(View.VISIBLE);
        controlsTab.setTextColor(getResources().getColor(R.color.selected_text));
        // The loading dialog shown in onCreate is closed after 500 ms.
        handler.postDelayed(() -> hideLoading(), 500);

        // Restores the option column and footer positions saved by the toggles above.
        optionLayerOut = getSharedPreferences("mySharePereferences", MODE_PRIVATE).getBoolean("option_layer", false);
        if (optionLayerOut) {
            slideOptionLayerOut();
        } else {
            slideOptionLayerIn();
        }
        footerLowered = getSharedPreferences("mySharePereferences", MODE_PRIVATE).getBoolean("footer", false);
        if (footerLowered) {
            lowerFooter();
        } else {
            raiseFooter();
        }

        // 0 is View.VISIBLE and is also the default, so the layer panel starts open until the user
        // closes it.
        int visibility = getSharedPreferences("mySharePereferences", MODE_PRIVATE).getInt("layer", 0);
        if (visibility == 0) {
            showLayerPanel();
        } else {
            hideLayerPanel();
        }
        // The launching intent can ask for the sticker picker to open straight away.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("OpenSticker")) {
            showStickerFragment();
        }
    }

    /**
     * Handles four results. A gallery photo becomes a new sticker or replaces the selected one, as
     * pendingAction says. A background pick replaces baseBitmap. A camera photo is read from the
     * temporary file that showImageChooser gave the camera. Result code 141 from the share screen
     * is passed on to this activity's caller, which then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_GALLERY) {
                try {
                    showLoading();
                    Uri selectedImage = data.getData();
                    // The photo is read from the returned content Uri. Any exception while reading
                    // or placing it only hides the loading dialog.
                    Bitmap bitmap = FileUtils.loadBitmap(this, selectedImage);

                    // The dialog is closed 100 ms after the layer is added, on the handler.
                    if (pendingAction == ACTION_FRAGMENT_ADD) {
                        addStickerFromBitmap(bitmap);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        }, 100);
                    } else if (pendingAction == ACTION_FRAGMENT_REPLACE) {
                        applyStickerBitmap(bitmap);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        }, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }
            } else if (requestCode == REQUEST_CODE_BACKGROUND) {
                // The "file" extra decides the source. "colorBackground" fills a new bitmap of the
                // same size with the returned color. Anything else reads tmp.jpg from the app's
                // files and scales it to the current base size, so the layer coordinates still
                // fit.
                String from = data.getStringExtra("file");
                if (from != null) {
                    if (from.equals("colorBackground")) {
                        baseBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
                        Canvas canvas = new Canvas(baseBitmap);
                        canvas.drawColor(data.getIntExtra("color", Color.WHITE));
                        pipView.setBitmap(baseBitmap);
                        pipView.invalidate();
                    } else {
                        try (InputStream in = openFileInput("tmp.jpg")) {
                            baseBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), baseBitmap.getWidth(), baseBitmap.getHeight(), false);
                            pipView.setBitmap(baseBitmap);
                            pipView.invalidate();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
                showLoading();
                // Below API 24 the camera wrote tmp.jpg at the root of external storage.
                Bitmap bitmap = DisplayUtil.decodeBitmap(Build.VERSION.SDK_INT >= 24 ? "/data/data/cover.maker.heart.crown.photo.editor/files/tmp.jpg"
                        : new File(Environment.getExternalStorageDirectory(), "tmp.jpg").getPath());
                // A camera result follows the same two actions as the gallery, then closes the
                // loading dialog at once.
                if (pendingAction == ACTION_FRAGMENT_ADD) {
                    addStickerFromBitmap(bitmap);
                } else if (pendingAction == ACTION_FRAGMENT_REPLACE) {
                    applyStickerBitmap(bitmap);
                }
                hideLoading();
            }
        } else if (resultCode == 141) {
            // The same code goes back to whoever started this editor.
            setResult(141, new Intent());
            finish();
        }
    }

    /**
     * A visible sticker fragment is closed first. Otherwise a dialog asks whether to keep the
     * edit: Yes saves the layout and finishes, No shows an interstitial and then finishes, and
     * Cancel does nothing.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = stickerFragment;
        if (fragment != null && fragment.isVisible()) {
            stickerFragment.removeSelf();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.save_current_edit);
            builder.setNeutralButton("Cancel", (dialog, which) -> {});
            builder.setPositiveButton(
                    "Yes",
                    (dialog, which) -> {
                        // stickerViews holds only callouts and stickers, so every view that is not
                        // a sticker is a callout.
                        ArrayList<CalloutView> textViews = new ArrayList<>();
                        ArrayList<StickerView> imageViews = new ArrayList<>();
                        for (int index = 0; index < stickerViews.size(); index++) {
                            View view = stickerViews.get(index);
                            if (view instanceof StickerView) {
                                imageViews.add((StickerView) view);
                            } else {
                                textViews.add((CalloutView) view);
                            }
                        }
                        LayoutEdit layoutEdit = new LayoutEdit();
                        // The layout id is the current time in milliseconds. Copying it into
                        // editId makes SaveLayoutTask's preview file carry the same name.
                        editId = layoutEdit.id = "" + System.currentTimeMillis();
                        layoutEdit.listText = textViews;
                        layoutEdit.listImage = imageViews;
                        layoutEdit.pipView = pipView;
                        TemplateEdit template = templateEdit;
                        // A custom or color edit has no template name, so a name from the clock is
                        // used. It also names the saved background and effect files.
                        layoutEdit.name = template == null ? "custom_" + System.currentTimeMillis() : template.getName();
                        new SaveLayoutTask().execute(layoutEdit);
                    });

            builder.setNegativeButton("No", (dialog, which) -> AdHelper.showInterstitial(this, () -> finish()));
            builder.show();
        }
    }

    /**
     * Builds the screen, binds the views, shows the loading dialog, then prepares baseBitmap from
     * the "file" extra. Custom and color sources call initEditor 200 ms later on the main looper.
     * A saved layout hands off to LoadLayoutTask, and a template link starts a download whose
     * callback holds this activity; both return early.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.edit_acitivity);
        adHeight = 0;
        AdHelper.loadNativeAd(this, (ViewGroup) findViewById(R.id.fml_editor_sponsored), 1,
                AdConfig.getInstance().getAdId(this), adListener, false);
        // The smart banner height is known before any ad loads, so the fitted background leaves
        // room for it from the start.
        adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        Bitmap bitmap = null;
        View loadingView = layoutInflater.inflate(R.layout.layout_dialog_loading, null);
        builder.setView(loadingView);
        (loadingAnimation = (LottieAnimationView) loadingView.findViewById(R.id.animation_view))
                .setVisibility(View.VISIBLE);
        loadingAnimation.setAnimation("loading.json");
        loadingAnimation.playAnimation();
        // Only the second dialog, created after setCancelable(false), is kept, so the loading
        // dialog cannot be dismissed by the user.
        loadingDialog = builder.create();
        builder.setCancelable(false);
        loadingDialog = builder.create();
        showLoading();
        controlsTab = (TextView) findViewById(R.id.btnControls);
        fontsTab = (TextView) findViewById(R.id.btnFonts);
        colorTab = (TextView) findViewById(R.id.btnColor);
        opacityTab = (TextView) findViewById(R.id.btnOpacity);
        shadowTab = (TextView) findViewById(R.id.btnShadow);
        borderTab = (TextView) findViewById(R.id.btnBoder);
        upImageButton = (ButtonLongPress) findViewById(R.id.btnUpImage);
        downImageButton = (ButtonLongPress) findViewById(R.id.btnDownImage);
        rightImageButton = (ButtonLongPress) findViewById(R.id.btnRightImage);
        leftImageButton = (ButtonLongPress) findViewById(R.id.btnLeftImage);
        upButton = (ButtonLongPress) findViewById(R.id.btnUp);
        downButton = (ButtonLongPress) findViewById(R.id.btnDown);
        leftButton = (ButtonLongPress) findViewById(R.id.btnleft);
        rightButton = (ButtonLongPress) findViewById(R.id.btnRight);
        editButton = (ConstraintLayout) findViewById(R.id.btnEdit);
        copyButton = (ConstraintLayout) findViewById(R.id.btnCopy);
        replaceButton = (ConstraintLayout) findViewById(R.id.btnReplace);
        alignLeftButton = (ImageButton) findViewById(R.id.btnAlignLeft);
        alignRightButton = (ImageButton) findViewById(R.id.btnAlignRight);
        alignCenterButton = (ImageButton) findViewById(R.id.btnAlignCenter);
        lowerCaseButton = (ImageButton) findViewById(R.id.btnLowerCase);
        boldButton = (ImageButton) findViewById(R.id.btnUpperCase);
        underlineButton = (ImageButton) findViewById(R.id.btnUnderline);
        italicButton = (ImageButton) findViewById(R.id.btnItalic);
        moveUpFontButton = (ImageButton) findViewById(R.id.btnMoveUpFont);
        moveDownFontButton = (ImageButton) findViewById(R.id.btnMoveDownFonts);
        shadowPickerButton = (ImageButton) findViewById(R.id.btnPickerShadow);
        pickerButton = (ImageButton) findViewById(R.id.btnPicker);
        optionLayer = (LinearLayout) findViewById(R.id.llOptionLayer);
        layerButton = (ImageButton) findViewById(R.id.btnLayer);
        moveUpLayer = (LinearLayout) findViewById(R.id.llAbove);
        moveDownLayer = (LinearLayout) findViewById(R.id.llBelow);
        lockLayer = (LinearLayout) findViewById(R.id.llLock);
        resetLayer = (LinearLayout) findViewById(R.id.llReset);
        moreOptionButton = (ImageButton) findViewById(R.id.btnMoreOptionLayer);
        lockAllLayer = (ConstraintLayout) findViewById(R.id.llLockAll);
        resetAllLayer = (ConstraintLayout) findViewById(R.id.llResetAll);
        lockAllIcon = (ImageView) findViewById(R.id.imvLockAll);
        lockAllText = (TextView) findViewById(R.id.textLockAll);
        lockIcon = (ImageView) findViewById(R.id.imvLock);
        lockText = (TextView) findViewById(R.id.tvLock);
        layerPanel = (RelativeLayout) findViewById(R.id.llLayer);
        layerRecycler = (RecyclerView) findViewById(R.id.reLayer);
        fontRecycler = (RecyclerView) findViewById(R.id.reFont);
        colorRecycler = (RecyclerView) findViewById(R.id.reColor);
        shadowRecycler = (RecyclerView) findViewById(R.id.reShadow);
        borderRecycler = (RecyclerView) findViewById(R.id.reBorder);
        backgroundColorRecycler = (RecyclerView) findViewById(R.id.reBackgroundColor);
        backgroundImageRecycler = (RecyclerView) findViewById(R.id.reBackgroundImage);
        backgroundPickerButton = (ImageButton) findViewById(R.id.btnPickerBackground);
        effectRecycler = (RecyclerView) findViewById(R.id.reEffect);
        // The effect opacity bar set in the next line starts at 50, the same default PipImageView
        // gives alphaPaint: 50 % of 255 is 127.
        effectPanel = (RelativeLayout) findViewById(R.id.llEffect);
        (effectOpacitySeek = (SeekBar) findViewById(R.id.sbOpacityEffect)).setProgress(50);
        handler = new Handler();
        rootEditView = findViewById(R.id.rootEdit);
        stickerIcon = (ImageView) findViewById(R.id.imvSticker);
        effectIcon = (ImageView) findViewById(R.id.imvEffect);
        menuScroll = (HorizontalScrollView) findViewById(R.id.llMenu);
        scrollRightIcon = (ImageView) findViewById(R.id.imvScrollRight);
        scrollLeftIcon = (ImageView) findViewById(R.id.imvScrollLeft);
        footerToggle = (ImageButton) findViewById(R.id.btnUpDownFooter);
        stickerLabel = (TextView) findViewById(R.id.tvSticker);
        effectLabel = (TextView) findViewById(R.id.tvEffect);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        saveButton = (ImageButton) findViewById(R.id.btnSave);
        textButton = (ConstraintLayout) findViewById(R.id.btnText);
        stickerButton = (ConstraintLayout) findViewById(R.id.btnSticker);
        imageButton = (ConstraintLayout) findViewById(R.id.btnImage);
        effectButton = (ConstraintLayout) findViewById(R.id.btnEffect);
        backgroundButton = (ConstraintLayout) findViewById(R.id.btnBackground);
        backgroundTab = (TextView) findViewById(R.id.btnBackgroundText);
        bodyLayout = (RelativeLayout) findViewById(R.id.llBody);
        stickerContainer = (RelativeLayout) findViewById(R.id.llContainerTextImage);
        footerTextLayout = (RelativeLayout) findViewById(R.id.llFooterText);
        footerImageLayout = (ConstraintLayout) findViewById(R.id.llFooterImage);
        spaceSeek = (SeekBar) findViewById(R.id.sbSpace);
        lineSeek = (SeekBar) findViewById(R.id.sbLineHeight);
        opacitySeek = (SeekBar) findViewById(R.id.sbOpacity);
        imageOpacitySeek = (SeekBar) findViewById(R.id.sbOpacityImage);
        hueSeek = (SeekBar) findViewById(R.id.sbHue);
        blurSeek = (SeekBar) findViewById(R.id.sbBlurShadow);
        shadowOpacitySeek = (SeekBar) findViewById(R.id.sbOpacityShadow);
        borderSizeSeek = (SeekBar) findViewById(R.id.sbSizeBorder);
        borderOpacitySeek = (SeekBar) findViewById(R.id.sbOpacityBorder);
        borderPickerButton = (ImageButton) findViewById(R.id.btnPickerBorder);
        backgroundOpacitySeek = (SeekBar) findViewById(R.id.sbOpacityBackground);
        controlsPanel = (ConstraintLayout) findViewById(R.id.llControls);
        fontsPanel = (RelativeLayout) findViewById(R.id.llFonts);
        colorPanel = (LinearLayout) findViewById(R.id.llColor);
        opacityPanel = (ConstraintLayout) findViewById(R.id.llOpacity);
        shadowPanel = (LinearLayout) findViewById(R.id.llShadow);
        borderPanel = (LinearLayout) findViewById(R.id.llBorder);
        backgroundPanel = (LinearLayout) findViewById(R.id.llBackground);
        // These lists and values must exist before initEditor runs, because it fills and reads
        // them.
        textTemplateBackup = new ArrayList<>();
        imageTemplateBackup = new ArrayList<>();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // 4 dp in pixels; initEditor later divides it by the background scale.
        sizeStep = (int) DisplayUtil.dpToPx(this, 4.0F);
        stickerViews = new ArrayList<>();
        otherViews = new ArrayList<>();
        imageTemplates = new ArrayList<>();
        Handler mainHandler;
        Runnable runnable;
        // getExtras must not be null here; the "file" string picks one of four paths.
        if ((fileSource = getIntent().getExtras().getString("file")).equals("custom")) {
            try (InputStream in = openFileInput("tmp.jpg")) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The custom photo was written to tmp.jpg in the app's files before launch. If the
            // read fails, bitmap stays null.
            baseBitmap = bitmap;
            mainHandler = new Handler(Looper.getMainLooper());
            runnable = () -> initEditor();
        } else {
            if (!fileSource.equals("color")) {
                if (fileSource.equals("json_save")) {
                    String path = getIntent().getExtras().getString("path");
                    // initEditor runs from LoadLayoutTask.onPostExecute once the layout is parsed.
                    new LoadLayoutTask().execute(path);
                    return;
                }
                String link = getIntent().getExtras().getString("link");
                TemplateLoader loader = new TemplateLoader();
                loader.callback = new TemplateLoadCallback(this);
                // Downloads the template archive and hands it to TemplateLoader, whose callback
                // holds this activity.
                DisplayUtil.getApiClient().create(TemplateApi.class).fetchRaw(link).enqueue(new ZipDownloadCallback(loader, this));
                return;
            }
            Bundle extras = getIntent().getExtras();
            int color = extras.getInt("color");
            int width = extras.getInt("w");
            int height = extras.getInt("h");
            Bitmap colorBitmap;
            // A width under 20 is read as a ratio, and the bitmap is 1080 wide. Width 4 with
            // height 5 gives 1080 × 1350.
            if (width < 20) {
                colorBitmap = Bitmap.createBitmap(1080, (int) (height * 1080.0F / width), Bitmap.Config.ARGB_8888);
            } else {
                colorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            // The color source gets a solid bitmap, ARGB_8888, of the requested size or ratio.
            new Canvas(colorBitmap).drawColor(color);
            baseBitmap = colorBitmap;
            mainHandler = new Handler(Looper.getMainLooper());
            runnable = () -> initEditor();
        }
        // Each source that builds its bitmap here waits 200 ms before initEditor.
        mainHandler.postDelayed(runnable, 200L);
    }

    /**
     * Opens the share screen for the saved image with request code 141; a result of 141 is passed
     * back up in onActivityResult.
     */
    public static void startSaveAndShare(EditActivity activity, String pathImage) {
        Intent intent = new Intent(activity, SaveAndShareActivity.class);
        intent.putExtra("path", pathImage);
        activity.startActivityForResult(intent, 141);
    }

    /**
     * Asks before removing v from the container. Yes rebuilds the layer lists without selecting
     * anything, clears selection and hides the option column and its button. The dialog cannot be
     * cancelled, so removeDialogShown is always reset by one of the two buttons.
     */
    public static void confirmRemove(final EditActivity activity, final View v) {
        activity.removeDialogShown = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.remove_tittle));
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", (dialog, which) -> {
            activity.stickerContainer.removeView(v);
            activity.refreshLayers(false);
            activity.deselectLayers();
            activity.optionLayer.setVisibility(View.INVISIBLE);
            activity.moreOptionButton.setVisibility(View.INVISIBLE);
            activity.removeDialogShown = false;
        });
        builder.setNegativeButton("No", (dialog, which) -> activity.removeDialogShown = false);
        builder.show();
    }

    /**
     * Places a template image by its position against matrix. The lock string becomes true only
     * for "true" in any case, and null or anything else gives false.
     */
    public final void addImageTemplate(ImageTemplate mTemplate, Matrix matrix) {
        Bitmap bitmap = mTemplate.getBitmap();
        StickerView stickerView = new StickerView(this, bitmap);
        stickerView.setImageTemplateDefault(mTemplate);
        stickerView.setLock(Boolean.parseBoolean(mTemplate.getLock()));
        stickerView.applyPosition(mTemplate.getPosition(), matrix);
        stickerView.setEditModeListener(imageEditListener);
        stickerView.setPath(mTemplate.getPathOfline());
        stickerContainer.addView(stickerView);
    }

    /**
     * Builds an image layer from a saved or newly picked template. The default read from
     * default/<id>.dat is set first and then replaced by mImageTemplate after positioning, so the
     * passed template is the one the view keeps. The layer's root matrix is the current background
     * matrix.
     */
    public final void addSticker(ImageTemplate mImageTemplate, Matrix matrix, Bitmap bitmap) {
        StickerView stickerView = new StickerView(this, bitmap);
        long id = mImageTemplate.getId();
        ImageTemplate save;
        try {
            FileInputStream fis = new FileInputStream(new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/default/" + id + ".dat"));
            ObjectInputStream ois = new ObjectInputStream(fis);
            save = (ImageTemplate) ois.readObject();
            ois.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            save = null;
        } catch (IOException e) {
            e.printStackTrace();
            save = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            save = null;
        }
        stickerView.setImageTemplateDefault(save);
        stickerView.setLock(Boolean.parseBoolean(mImageTemplate.getLock()));
        stickerView.applyPosition(mImageTemplate.getPosition(), matrix);
        stickerView.setMatrixRoot(pipView.getCanvasMatrix());
        stickerView.setEditModeListener(imageEditListener);
        stickerView.setImageTemplateDefault(mImageTemplate);
        // A hidden image stays in the layer list, and selectView refuses to select it.
        stickerView.setHide(mImageTemplate.getHide());
        stickerContainer.addView(stickerView);
    }

    /**
     * Turns a picked photo into a new sticker layer. The photo is capped by scaleBitmap, fitted
     * into a box on the background, wrapped in a new template, placed through addSticker and then
     * selected.
     */
    public void addStickerFromBitmap(Bitmap bitmap) {
        Bitmap scaled = scaleBitmap(bitmap);
        if (imageTemplates == null) {
            imageTemplates = new ArrayList<>();
        }
        Bitmap base = this.baseBitmap;
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        // The two cases decide whether the photo fills the middle half of the width or the middle
        // two thirds of the height. On a 1080 × 1350 background (ratio 0.8) a 1000 × 750 photo is
        // wider than tall, so it spans x 270–810 and is 750 × 540 / 1000 = 405 high, centered at y
        // 472–877.
        float viewAspectRatio = (float) base.getWidth() / base.getHeight();
        float photoAspectRatio = (float) width / height;
        int left;
        int right;
        int top;
        int bottom;
        // fit into the middle half horizontally, or the middle two thirds vertically
        if (viewAspectRatio < 1.0F
                ? width > height || !(viewAspectRatio > photoAspectRatio)
                : width > height && !(viewAspectRatio > photoAspectRatio)) {
            left = base.getWidth() / 4;
            right = (int) (base.getWidth() * 3 / 4.0F);
            // Integer arithmetic, so the height is truncated and the box can be up to a pixel
            // short of the exact ratio.
            int scaledHeight = scaled.getHeight() * (right - left) / scaled.getWidth();
            top = (base.getHeight() - scaledHeight) / 2;
            bottom = scaledHeight + top;
        } else {
            // On a 1080 × 1080 background a 500 × 1000 photo takes y 180–900, which is 720 high,
            // is 500 × 720 / 1000 = 360 wide, and is centered at x 360–720.
            top = base.getHeight() / 6;
            bottom = (int) (base.getHeight() * 5 / 6.0F);
            int scaledWidth = scaled.getWidth() * (bottom - top) / scaled.getHeight();
            left = (base.getWidth() - scaledWidth) / 2;
            right = left + scaledWidth;
        }
        Rect position = new Rect(left, top, right, bottom);

        // New stickers get empty id and path strings. They are placed through addSticker
        // with the current canvas matrix, and the new layer is then selected.
        ImageTemplate imageTemplate = new ImageTemplate("", "", new Position(position.left, position.top, position.right, position.bottom));
        imageTemplate.setBitmap(scaled);
        imageTemplates.add(imageTemplate);
        // The layer is placed with the live background matrix, then refreshLayers(true) selects
        // the last layer, which is this new sticker.
        addSticker(imageTemplates.get(imageTemplates.size() - 1), pipView.getCanvasMatrix(), scaled);
        refreshLayers(true);
    }

    /**
     * Wraps a StyledTextView in a new CalloutView. The callout is built with the matrix's scale,
     * and its extra width and height are divided by that scale and truncated: 60 at scale 2
     * becomes 30. With pos null the matrix becomes the callout's canvas and root matrix directly;
     * otherwise the callout is placed at pos. add=true shrinks the callout to 0.3.
     */
    public final void addTextView(String text, StyledTextView autoResizeTextView, Position pos, Matrix matrix, String font, int index, boolean add) {
        // The rotation is read before the view is wrapped and is applied again at the end, after
        // the callout has its matrix.
        float rotate = autoResizeTextView.getRotate();
        final CalloutView textView = new CalloutView(this, DisplayUtil.getScale(matrix));
        textView.setIndex(index);
        textView.setId(text);
        textView.setLock(Boolean.parseBoolean(autoResizeTextView.getDefaultTextTemplate().getLock()));
        float scaledWidth = textView.extraWidth / DisplayUtil.getScale(matrix);
        float scaledHeight = textView.extraHeight / DisplayUtil.getScale(matrix);
        textView.extraWidth = (int) scaledWidth;
        textView.extraHeight = (int) scaledHeight;
        textView.setAutoResizeTextView(autoResizeTextView);
        if (pos == null) {
            textView.setCanvasMatrix(matrix);
            textView.setMatrixRoot(matrix);
            textView.setCanvasRoot(pipView.getCanvasMatrix());
        } else {
            textView.applyPosition(pos, matrix);
        }
        if (add) {
            textView.setScale(0.3f);
        }
        int opacity = autoResizeTextView.getOpacityText();
        textView.setOpacity(opacity);
        textView.setCalloutListener(textSelectionCallback);
        // Both the callout and its text view go into the container. collectLayers puts the text
        // view into otherViews, not into the layer list.
        stickerContainer.addView(textView);
        stickerContainer.addView(textView.textView);
        textView.setFontName(font);
        textView.setRotate(rotate);
        textView.setHide(autoResizeTextView.hidden);
    }

    /**
     * Builds a hidden StyledTextView from a template. Every string field read here is checked with
     * isEmpty or equals, so none may be null. The typeface is taken only from the downloaded-font
     * folder; if the file is not there, tf stays null.
     */
    public final StyledTextView createTextView(TextTemplate tTemplate) {
        String text = tTemplate.getContent();
        float size = tTemplate.getSizeText();
        String color = tTemplate.getColor();
        String font = tTemplate.getFonts();
        String style = tTemplate.getStyle();
        String spacing = tTemplate.getSpacing();
        String line = tTemplate.getLineHeight();
        String align = tTemplate.getAlign();
        String rotate = tTemplate.getRotate();
        int borderOpacity = tTemplate.getOpacityStroke();
        int borderSize = tTemplate.getSizeStroker();
        int borderColor = tTemplate.getColorStroker();

        Typeface tf = null;
        if (!font.isEmpty()) {
            File file = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/font/" + font);

            if (file.exists()) {
                File fileFont = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited", "/font/" + font);
                tf = Typeface.createFromFile(fileFont);
            }
        }

        StyledTextView textView = new StyledTextView(this, tf);
        textView.setDefaultTextTemplate(tTemplate);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);

        textView.setOpacityBorder(borderOpacity);
        textView.setSizeStroke(borderSize);
        textView.setColorStroke(borderColor);

        // The template size is taken as raw pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 1.0f);

        // The stored rotation is applied with its sign reversed.
        if (!rotate.isEmpty()) {
            textView.setRotate(-Float.parseFloat(rotate));
        }

        if (!style.isEmpty()) {
            if (style.contains("u")) {
                textView.styleString = textView.styleString + "u";
                textView.paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView.underlined = true;
                textView.requestLayout();
            }

            // Bold accepts 'b' or 'B'; underline and italic accept only lower case.
            if (style.contains("b") || style.contains("B")) {
                textView.setBold(true);
            }

            if (style.contains("i")) {
                textView.setItalic(true);
            }
        }

        // saved layouts keep the already-scaled values, templates keep the raw ones
        if (!spacing.isEmpty()) {
            // Template spacing "550" becomes 0.5. A saved value such as "0.5" is at most 1.5 and
            // is used as it is.
            float spacingFromMaJson = Float.parseFloat(spacing);
            if (fileSource.contains("json_save") && spacingFromMaJson <= 1.5f) {
                textView.setSpacing(spacingFromMaJson);
            } else {
                textView.setSpacing(spacingFromMaJson / 1100.0f);
            }
        }

        if (!line.isEmpty()) {
            // Template line height "100" becomes 25. A saved "25" is kept, while a saved "120" is
            // above 100 and is divided to 30.
            float lineHeightFromMaJson = Float.parseFloat(line);
            if (fileSource.contains("json_save") && lineHeightFromMaJson <= 100f) {
                textView.setLine(lineHeightFromMaJson);
            } else {
                textView.setLine(lineHeightFromMaJson / 4.0f);
            }
        }

        textView.setText(text);
        // The first letter found wins, in the order l, c, r, so "Center" maps to "c" and "right"
        // to "r". An empty string sets left gravity without an align code.
        if (!align.isEmpty()) {
            if (align.contains("l") || align.contains("L")) {
                textView.setAlign("l");
            } else if (align.contains("c") || align.contains("C")) {
                textView.setAlign("c");
            } else if (align.contains("r") || align.contains("R")) {
                textView.setAlign("r");
            }
        } else {
            textView.setGravity(Gravity.LEFT);
        }

        // "none" means a fully transparent text color. Any other value must parse with
        // Color.parseColor.
        if (color.equals("none")) {
            textView.setColor(0);
            textView.setColorString("none");
        } else {
            textView.setColor(Color.parseColor(color));
            textView.setColorString(color);
        }
        // The raw text view starts invisible.
        textView.setVisibility(View.INVISIBLE);

        return textView;
    }

    /**
     * Rebuilds stickerViews, otherViews and the layer rows from the container's current children,
     * then tells the adapter. With selectNewView the last layer, the one drawn on top, is selected
     * and scrolled into view.
     */
    public final void refreshLayers(boolean selectNewView) {
        layerItems.clear();
        layerItems = collectLayers(stickerContainer);
        layerAdapter.layers = layerItems;
        layerAdapter.notifyDataSetChanged();
        // Selecting the last row needs at least one layer in the container.
        if (selectNewView) {
            int lastPosition = layerItems.size() - 1;
            selectView(layerItems.get(lastPosition).getView());
            layerAdapter.selectLayer(lastPosition);
            layerAdapter.layoutManager.scrollToPositionWithOffset(lastPosition, 0);
        }
    }

    /**
     * Each of these static helpers forwards to the instance method that closes the same panel or
     * footer.
     */
    public static void closeEffectPanel(EditActivity activity) {
        activity.hideEffectPanel();
    }

    public static void closeLayerPanel(EditActivity activity) {
        activity.hideLayerPanel();
    }

    public static void closeImageFooter(EditActivity activity) {
        activity.hideImageFooter();
    }

    public static void closeTextFooter(EditActivity activity) {
        activity.hideTextFooter();
    }

    /**
     * Children are drawn in the order they are added, so re-adding in stickerViews order makes
     * that list the stacking order, with otherViews placed after every layer.
     */
    public final void refreshStickerViews() {
        stickerContainer.removeAllViews();

        for (View grow : stickerViews) {
            stickerContainer.addView(grow);
        }

        for (View other : otherViews) {
            stickerContainer.addView(other);
        }
    }

    /**
     * Clears all three align highlights so updateAlignButtons can light only one.
     */
    public final void resetAlignIcons() {
        alignRightButton.setImageResource(R.drawable.ic_align_right);
        alignCenterButton.setImageResource(R.drawable.ic_align_center);
        alignLeftButton.setImageResource(R.drawable.ic_align_left);
    }

    /**
     * Turns every tab label white before the chosen tab highlights itself.
     */
    public final void resetTabColors() {
        controlsTab.setTextColor(Color.WHITE);
        fontsTab.setTextColor(Color.WHITE);
        colorTab.setTextColor(Color.WHITE);
        opacityTab.setTextColor(Color.WHITE);
        shadowTab.setTextColor(Color.WHITE);
        borderTab.setTextColor(Color.WHITE);
        backgroundTab.setTextColor(Color.WHITE);
    }

    /**
     * Slides both footers and the toggle from one text-footer height down back to their resting
     * place over 300 ms. The image footer and the toggle use the text footer's height. The icon
     * switches to "go down" 50 ms later.
     */
    public final void raiseFooter() {
        footerTextLayout.animate().translationY(footerTextLayout.getHeight()).start();
        footerTextLayout.animate().translationY(0).setDuration(300).start();
        footerImageLayout.animate().translationY(footerTextLayout.getHeight()).start();
        footerImageLayout.animate().translationY(0).setDuration(300).start();
        footerToggle.animate().translationY(footerTextLayout.getHeight()).start();
        footerToggle.animate().translationY(0).setDuration(300).start();
        footerToggle.postDelayed(() -> footerToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_go_down)), 50);
    }

    /**
     * The image and text footers take turns: showing one hides the other, and the toggle stays
     * visible.
     */
    public final void showImageFooter() {
        footerImageLayout.setVisibility(View.VISIBLE);
        footerTextLayout.setVisibility(View.INVISIBLE);
        footerToggle.setVisibility(View.VISIBLE);
    }

    public final void showTextFooter() {
        footerImageLayout.setVisibility(View.INVISIBLE);
        footerTextLayout.setVisibility(View.VISIBLE);
        footerToggle.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the layer panel left by its width plus the layer button's height at once, then slides
     * it back over 300 ms. The bulk lock and reset buttons are made visible if hidden and slide in
     * with it.
     */
    public final void showLayerPanel() {
        layerPanel.setVisibility(View.VISIBLE);
        int width = layerPanel.getWidth();
        int offset = layerButton.getHeight() + width;

        ViewPropertyAnimator animator = layerPanel.animate();
        float translation = -offset;
        animator.translationX(translation).setDuration(0).start();
        layerPanel.animate().translationX(0).setDuration(300).start();
        if (lockAllLayer.getVisibility() == View.INVISIBLE) {
            lockAllLayer.setVisibility(View.VISIBLE);
            resetAllLayer.setVisibility(View.VISIBLE);
        }
        resetAllLayer.animate().translationX(translation).setDuration(0).start();
        resetAllLayer.animate().translationX(0).setDuration(300).start();
        lockAllLayer.animate().translationX(translation).setDuration(0).start();
        lockAllLayer.animate().translationX(0).setDuration(300).start();
    }

    /**
     * Shows the dialog only when it is not already up, so overlapping showLoading calls do not
     * stack. The window background is removed so only the animation shows.
     */
    public void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingAnimation.playAnimation();
            loadingDialog.getWindow().setBackgroundDrawable(null);
        }
    }

    /**
     * Slides the option column and its button right by the column's width plus 10 dp, then back to
     * 0 over 300 ms, and swaps in the "hide" icon after 50 ms. The button uses the column's width,
     * not its own.
     */
    public final void slideOptionLayerIn() {
        ViewPropertyAnimator animator = optionLayer.animate();
        float width = optionLayer.getWidth();
        animator.translationX(DisplayUtil.dpToPx(this, 10.0F) + width).start();
        optionLayer.animate().translationX(0).setDuration(300).start();
        ViewPropertyAnimator buttonAnimator = moreOptionButton.animate();
        float buttonWidth = optionLayer.getWidth();
        buttonAnimator.translationX(DisplayUtil.dpToPx(this, 10.0F) + buttonWidth).start();
        moreOptionButton.animate().translationX(0).setDuration(300).start();
        moreOptionButton.postDelayed(() -> moreOptionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_hide_option_layer)), 50);
    }

    /**
     * Offers camera or gallery. For the camera, API 24 and later get a temporary file from
     * DisplayUtil, and older versions use tmp.jpg at the external storage root; onActivityResult
     * reads the photo back from the same place. The gallery asks for any image type through
     * ACTION_GET_CONTENT. Both buttons close the dialog.
     */
    public final void showImageChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_action, (new RelativeLayout(this)));

        ImageView btnCamera = (ImageView) dialogView.findViewById(R.id.btnUseCamera);
        ImageView btnGallery = (ImageView) dialogView.findViewById(R.id.btnUseGallery);

        builder.setView(dialogView);
        Dialog dialog = builder.create();
        dialog.show();

        btnCamera.setOnClickListener(v -> {

            File pictureFile = null;
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From API 24 the camera is given a Uri from DisplayUtil with read permission
                // granted, instead of a plain file Uri.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pictureFile = DisplayUtil.createTempFile("tmp.jpg", this, "", "");
                } else {
                    File destination = new File(Environment.getExternalStorageDirectory(), "tmp.jpg");
                    pictureFile = destination;
                }

                Uri path = DisplayUtil.getUriForFile(this, pictureFile, false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } catch (ActivityNotFoundException e) {
                String errorMessage = "No camera";
                Toast toast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                toast.show();
            }
            pictureFile.getAbsolutePath();
            dialog.dismiss();
        });

        btnGallery.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
            dialog.dismiss();
        });
    }

    /**
     * Clears the selection flag of every layer and redraws it, then hides both footers.
     * stickerViews holds only callouts and stickers, so every view that is not a callout is a
     * sticker.
     */
    public final void deselectLayers() {
        for (int index = 0; index < stickerViews.size(); index++) {
            View v = stickerViews.get(index);
            if (v instanceof CalloutView) {
                ((CalloutView) v).selected = false;
            } else {
                ((StickerView) v).selected = false;
            }
            v.invalidate();
        }
        hideTextFooter();
        hideImageFooter();
    }

    /**
     * Maps a value in [minValue, maxValue] to 0–100: 128 on 0–255 gives 50.2, and line height 40
     * on -20–100 gives 60 × 100 / 120 = 50.
     */
    public float toPercent(float valueInScale, float minValue, float maxValue) {
        return (valueInScale - minValue) * 100.0F / (maxValue - minValue);
    }

    /**
     * Inverse of toPercent: 50 on 0–255 gives 127.5, and callers cast the result to int.
     */
    public float fromPercent(int valueInPercent, float minValue, float maxValue) {
        return (maxValue - minValue) * valueInPercent / 100.0F + minValue;
    }

    /**
     * Opening and closing the asset only tests that it exists. If it is missing, the
     * downloaded-font folder is tried, and null comes back when neither has the font.
     */
    public final Typeface loadTypeface(String fontName) {
        Typeface typeface;
        try {
            getAssets().open("fonts/" + fontName).close();
            typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
        } catch (IOException e) {
            File file = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/font/" + fontName);
            typeface = file.exists() ? Typeface.createFromFile(file) : null;
        }
        return typeface;
    }

    /**
     * Walks the container's children in order, refilling stickerViews and otherViews and returning
     * a new list of layer rows. A callout row is titled with its text, and a sticker row gets a
     * 100 × 100 thumbnail. Both shared lists are cleared first, so every caller must also replace
     * layerItems with the returned list.
     */
    public final List<LayerItem> collectLayers(ViewGroup viewgroup) {
        ArrayList<LayerItem> list = new ArrayList<>();
        stickerViews.clear();
        otherViews.clear();
        for (int index = 0; index < viewgroup.getChildCount(); index++) {
            View view = viewgroup.getChildAt(index);

            LayerItem layerItem = new LayerItem();
            if (view instanceof CalloutView) {
                CalloutView textView = ((CalloutView) view);
                layerItem.setTitle(textView.getText());
                layerItem.setView(view);
                list.add(layerItem);
                stickerViews.add(view);
            } else if (view instanceof StickerView) {
                StickerView imageView = ((StickerView) view);
                Bitmap sticker = imageView.getStickerBitmap();
                // The thumbnail is cut from a copy, because OPTIONS_RECYCLE_INPUT recycles the
                // input, and that must not be the sticker's own bitmap.
                Bitmap imgBitmap = sticker.copy(sticker.getConfig(), true);
                Bitmap thumbImage = ThumbnailUtils.extractThumbnail(imgBitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                layerItem.setThumbnail(thumbImage);
                list.add(layerItem);
                layerItem.setView(view);
                stickerViews.add(view);
            } else {
                otherViews.add(view);
            }
        }
        return list;
    }

    /**
     * Exchanges two entries of stickerViews and rebuilds the container from it. For a = 1, b = 2
     * on [A, B, C]: removing and inserting at 2 gives [A, B, B], then at 1 gives [A, C, B]. The
     * layer rows are not touched here; callers move the adapter row themselves.
     */
    public final void swapLayers(int a, int b) {

        View layer1 = stickerViews.get(a);
        View layer2 = stickerViews.get(b);

        stickerViews.remove(b);
        stickerViews.add(b, layer1);

        stickerViews.remove(a);
        stickerViews.add(a, layer2);

        refreshStickerViews();
    }

    /**
     * Places a template text by its position against matrix, which is how templates are first laid
     * out.
     */
    public final void addTextNext(TextTemplate textTemplate, Matrix matrix, int index, boolean add) {
        StyledTextView styledTextView = createTextView(textTemplate);
        styledTextView.setDefaultTextTemplate(textTemplate);
        addTextView(textTemplate.getId(), styledTextView, textTemplate.getPosition(), matrix, textTemplate.getFonts(), index, add);
    }

    /**
     * Stores the bitmap on the text view at once. The view update is posted to the UI thread,
     * because the background list calls this from a worker thread. A text view not yet laid out,
     * with width 0, keeps the bitmap without an update.
     */
    public final void applyBackgroundBitmap(Bitmap bitmap) {
        selectedTextView.getAutoResizeTextView().setBackgroundBitmap(bitmap);
        if (selectedTextView.getAutoResizeTextView().getWidth() == 0) {
            return;
        }
        runOnUiThread(() -> selectedTextView.updateBackground());
    }

    /**
     * Puts the scaled photo into the selected sticker and into its layer row's thumbnail. The row
     * is found by selectedIndex.
     */
    public final void applyStickerBitmap(Bitmap bitmap) {
        Bitmap scaled = scaleBitmap(bitmap);
        if (selectedImageView != null) {
            selectedImageView.setStickerBitmap(scaled);
        }
        layerItems.get(selectedIndex).setThumbnail(scaled);
        layerAdapter.selectLayer(selectedIndex);
    }

    /**
     * Draws the photo into a new bitmap of the same size and config, then shrinks it if it is too
     * large.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        // Width is checked before height, and the aspect ratio is kept. 2000 × 1500 becomes 1000 ×
        // 750, 800 × 1600 becomes 500 × 1000, and 1200 × 2400 becomes 1000 × 2000, then 500 × 1000.
        if (newBitmap.getWidth() > maxBitmapSize) {
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            newBitmap = Bitmap.createScaledBitmap(newBitmap, maxBitmapSize, (int) ((maxBitmapSize / ratio)), false);
        }
        if (newBitmap.getHeight() > maxBitmapSize) {
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            newBitmap = Bitmap.createScaledBitmap(newBitmap, (int) ((maxBitmapSize * ratio)), maxBitmapSize, false);
        }

        // The input bitmap is recycled, so callers must use only the returned bitmap from here on.
        bitmap.recycle();
        return newBitmap;
    }

    /**
     * Lights the align button that matches the selected text's code, checking l, then c, then r.
     */
    public final void updateAlignButtons() {
        if (selectedTextView != null) {
            String alignMent = selectedTextView.getAutoResizeTextView().getAlign();
            if (alignMent.contains("l")) {
                resetAlignIcons();
                alignLeftButton.setImageResource(R.drawable.ic_align_left_selected);
            } else if (alignMent.contains("c")) {
                resetAlignIcons();
                alignCenterButton.setImageResource(R.drawable.ic_align_center_selected);
            } else if (alignMent.contains("r")) {
                resetAlignIcons();
                alignRightButton.setImageResource(R.drawable.ic_align_right_selected);
            }
        }
    }

    /**
     * Brings each bar in line with the selected text using the same ranges as the editors: spacing
     * 0–1.5, line height -20–100, blur and stroke 0–50, the opacities 0–255. Spacing 0.75 shows
     * 50, and line height 40 shows 50.
     */
    public final void updateSeekBars() {
        if (selectedTextView != null) {
            spaceSeek.setProgress((int) toPercent(selectedTextView.getAutoResizeTextView().getSpace(), 0, 1.5f));
            lineSeek.setProgress((int) toPercent(selectedTextView.getAutoResizeTextView().getLine(), -20, 100));
            opacitySeek.setProgress((int) toPercent((float) selectedTextView.getAutoResizeTextView().getOpacityText(), 0, 255));
            blurSeek.setProgress((int) toPercent(selectedTextView.getAutoResizeTextView().getBlurShadow(), 0, 50));
            shadowOpacitySeek.setProgress((int) toPercent(selectedTextView.getAutoResizeTextView().getOpacityShadow(), 0, 255));
            borderSizeSeek.setProgress((int) toPercent(selectedTextView.getAutoResizeTextView().getSizeStroke(), 0, 50));
            borderOpacitySeek.setProgress((int) toPercent(selectedTextView.getAutoResizeTextView().getOpacityBorder(), 0, 255));
        }
    }

    /**
     * Text input dialog. Mode 999 edits the selected text and needs one selected, since the field
     * is filled from it. Mode 888 adds a new white, centered text 50 dp high using roboto. Empty
     * input changes nothing, but the dialog still closes.
     */
    public final void showTextDialog(int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_inputtext, null, false);

        EditText textInput = (EditText) dialogView.findViewById(R.id.inputText);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

        builder.setView(dialogView);
        Dialog dialog = builder.create();

        if (action == 999) {
            textInput.setText(selectedTextView.getText());
            title.setText(getResources().getString(R.string.edit_text));
            btnOk.setText(getResources().getString(R.string.edit_label));
        }
        // In add mode the first tap clears any preset text and sets the title; awaitingNewText
        // makes this happen only once.
        textInput.setOnClickListener(v -> {
            if (awaitingNewText) {
                awaitingNewText = false;
                textInput.setText("");
                title.setText(getResources().getString(R.string.add_text));
            }
        });

        btnOk.setOnClickListener(v -> {
            String inputText = textInput.getText().toString();
            if (inputText != null && !inputText.equals("")) {
                if (action == 999) {

                    if (selectedTextView != null) {
                        selectedTextView.setText(inputText);
                    }
                    // Rebuilds the layer rows so the edited text shows up as the row title.
                    refreshLayers(false);
                } else if (action == 888) {
                    if (textTemplates == null) {
                        textTemplates = new ArrayList<>();
                    }
                    textTemplates.add(new TextTemplate(UUID.randomUUID().toString(), inputText, DisplayUtil.dpToPx(this, 50.0F), "#ffffff", "roboto.ttf", null, "", "", "", ""));
                    TextTemplate textTemplate = textTemplates.get(textTemplates.size() - 1);
                    textTemplate.setAlign("c");
                    StyledTextView styledTextView = createTextView(textTemplate);
                    // The new text gets a 10 dp line height in pixels, overriding the empty value
                    // in the template.
                    styledTextView.setLine(DisplayUtil.dpToPx(this, 10.0F));

                    // The raw text view is added first so it can be laid out. After 200 ms
                    // TemplateSnapshotTask receives the view and its template.
                    stickerContainer.addView(styledTextView);
                    handler.postDelayed(new TemplateSnapshotTask(this, styledTextView, textTemplate), 200);
                }
            }
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Closes the sticker picker only when it is visible, and resets the sticker tab.
     */
    public final void hideStickerFragment() {
        Fragment fragment = stickerFragment;
        if (fragment != null && fragment.isVisible()) {
            stickerFragment.removeSelf();
            stickerLabel.setTextColor(getResources().getColor(R.color.white));
            stickerIcon.setImageResource(R.drawable.ic_sticker);
        }
    }

    /**
     * Hides every option panel, the effect panel included, without touching tab colors.
     */
    public void hideMenuPanelsOnly() {
        controlsPanel.setVisibility(View.INVISIBLE);
        fontsPanel.setVisibility(View.INVISIBLE);
        colorPanel.setVisibility(View.INVISIBLE);
        opacityPanel.setVisibility(View.INVISIBLE);
        shadowPanel.setVisibility(View.INVISIBLE);
        borderPanel.setVisibility(View.INVISIBLE);
        backgroundPanel.setVisibility(View.INVISIBLE);
        effectPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the effect panel and resets its tab label and icon.
     */
    public final void hideEffectPanel() {
        effectPanel.setVisibility(View.INVISIBLE);
        effectLabel.setTextColor(getResources().getColor(R.color.white));
        effectIcon.setImageResource(R.drawable.ic_effect);
    }

    /**
     * Mirror of raiseFooter: slides both footers and the toggle down by the text footer's height
     * over 300 ms, then shows the "go up" icon.
     */
    public final void lowerFooter() {
        footerTextLayout.animate().translationY(0).start();
        footerTextLayout.animate().translationY(footerTextLayout.getHeight()).setDuration(300).start();
        footerImageLayout.animate().translationY(0).start();
        footerImageLayout.animate().translationY(footerTextLayout.getHeight()).setDuration(300).start();
        footerToggle.animate().translationY(0).start();
        footerToggle.animate().translationY(footerTextLayout.getHeight()).setDuration(300).start();
        footerToggle.postDelayed(() -> footerToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_go_up)), 50);
    }

    /**
     * Each hide method also hides the shared footer toggle.
     */
    public final void hideImageFooter() {
        footerImageLayout.setVisibility(View.INVISIBLE);
        footerToggle.setVisibility(View.INVISIBLE);
    }

    public final void hideTextFooter() {
        footerTextLayout.setVisibility(View.INVISIBLE);
        footerToggle.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only when the panel is visible. It slides the panel and the bulk buttons left by the
     * panel width plus the layer button's height, and blocks taps on the background and body
     * during the 300 ms slide. When the slide ends, the panel becomes INVISIBLE and taps work
     * again.
     */
    public final void hideLayerPanel() {
        if (layerPanel.getVisibility() != View.INVISIBLE) {
            int width = layerPanel.getWidth();
            int offset = layerButton.getHeight() + width;

            layerPanel.animate().translationX(0).setDuration(0).start();
            ViewPropertyAnimator animator = layerPanel.animate();
            float translation = -offset;
            animator.translationX(translation).setDuration(300).start();
            pipView.setClickable(false);
            bodyLayout.setClickable(false);

            layerPanel.postDelayed(() -> {
                layerPanel.setVisibility(View.INVISIBLE);
                pipView.setClickable(true);
                bodyLayout.setClickable(true);
            }, 300);

            lockAllLayer.animate().translationX(0).setDuration(0).start();
            lockAllLayer.animate().translationX(translation).setDuration(300).start();
            resetAllLayer.animate().translationX(0).setDuration(0).start();
            resetAllLayer.animate().translationX(translation).setDuration(300).start();
        }
    }

    /**
     * Cancels the dialog and pauses the animation only while it is showing, so a second call does
     * nothing.
     */
    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingAnimation.pauseAnimation();
        }
    }

    /**
     * Mirror of slideOptionLayerIn: moves the column out to the right by its width plus 10 dp over
     * 300 ms and shows the "show" icon.
     */
    public final void slideOptionLayerOut() {
        optionLayer.animate().translationX(0).start();
        ViewPropertyAnimator animator = optionLayer.animate();
        float width = optionLayer.getWidth();
        animator.translationX(DisplayUtil.dpToPx(this, 10.0F) + width).setDuration(300).start();
        moreOptionButton.animate().translationX(0).start();
        ViewPropertyAnimator buttonAnimator = moreOptionButton.animate();
        float buttonWidth = optionLayer.getWidth();
        buttonAnimator.translationX(DisplayUtil.dpToPx(this, 10.0F) + buttonWidth).setDuration(300).start();
        moreOptionButton.postDelayed(() -> moreOptionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_option_layer)), 50);
    }

    /**
     * Reads a saved layout file on a worker thread and parses it into a LayoutSave. The same
     * thread sets baseBitmap, effectBitmap and templateEdit, and onPostExecute, on the UI thread,
     * stores the layout and runs initEditor.
     */
    public class LoadLayoutTask extends AsyncTask<String, String, LayoutSave> {
        @Override
        public LayoutSave doInBackground(String... strings) {
            String path = strings[0];
            LayoutSave save;
            try {
                String jsonTemplates = DisplayUtil.readFile(path);
                save = DisplayUtil.parseLayoutSave(new JSONObject(jsonTemplates));
                save.pathJson = path;
            } catch (Exception e) {
                // A missing or unreadable layout closes the editor in onPostExecute.
                return null;
            }
            // The background and effect bitmaps come from the parsed layout and are in place
            // before initEditor uses them.
            baseBitmap = save.getBitmap();
            effectBitmap = save.getEffectBitmap();
            templateEdit = new TemplateBuilder().setName(save.getName()).setImageTemplateList(save.getImageTemplates()).setTextList(save.getTextTemplates()).build();
            return save;
        }

        @Override
        public void onPostExecute(LayoutSave mlayoutSave) {
            super.onPostExecute(mlayoutSave);
            if (mlayoutSave == null) {
                finish();
                return;
            }
            // layoutSave must be set before initEditor, because the json_save branches read its
            // matrix and templates.
            layoutSave = mlayoutSave;
            initEditor();
            // The saved effect opacity is a numeric string on the 0–255 alpha scale; the bar shows
            // it in percent once initEditor has built the canvas and the bar's listener.
            int alpha = Integer.parseInt(mlayoutSave.getOpacityEffect());
            effectOpacitySeek.setProgress((int) toPercent(alpha, 0.0F, 255.0F));
            pipView.setAlphaPaint(alpha);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Runs on a worker thread after the user chooses Yes on leaving. It writes the flattened
     * preview first, then a JSON file with one entry per text and image layer, each layer's
     * template and bitmaps as separate files, and the background and effect PNGs named by the
     * layout name. It returns "" on success and null when anything throws.
     */
    public class SaveLayoutTask extends AsyncTask<LayoutEdit, String, String> {
        @Override
        public String doInBackground(LayoutEdit... list) {
            // The preview is written under editId, which onBackPressed has just set to this
            // layout's id.
            saveCanvasToFile(EditActivity.this, true);
            LayoutEdit edit = list[0];
            JSONObject jsonEdit;
            try {
                jsonEdit = new JSONObject();
                jsonEdit.put("idLayout", edit.id);
                jsonEdit.put("name", edit.name);
                // "o_e_t" holds the effect alpha on the 0–255 scale, and "m_p_t" the background
                // matrix as nine comma-separated numbers.
                jsonEdit.put("o_e_t", edit.pipView.getAlphaPaint());
                jsonEdit.put("m_p_t", edit.pipView.getMatrixString());
                JSONArray jsonTexts = new JSONArray();
                for (int i = 0; i < edit.listText.size(); i++) {
                    // Ids count up from the layout's id (the clock at saving), one per layer, so no
                    // two layers share a file name.
                    long id = Long.parseLong(edit.id) + i;
                    edit.listText.get(i).getAutoResizeTextView().setIdDefault(id);
                    DisplayUtil.saveTemplate(edit.listText.get(i).getAutoResizeTextView().getDefaultTextTemplate(), id);
                    JSONObject json = new JSONObject();

                    CalloutView callout = edit.listText.get(i);

                    json.put("idText", callout.getAutoResizeTextView().getIdTextTemplate());
                    json.put("text", callout.getText());
                    json.put("size", callout.getAutoResizeTextView().getSize());
                    json.put("color", callout.getAutoResizeTextView().getColorPaint());
                    json.put("font", callout.getFontName());
                    json.put("style", callout.getAutoResizeTextView().getStyleString());
                    // Spacing is saved as the live value, such as "0.5", which createTextView
                    // reads back undivided because it is at most 1.5.
                    json.put("spacing", "" + callout.getAutoResizeTextView().getSpace());
                    json.put("line", callout.getAutoResizeTextView().getLine());
                    json.put("align", callout.getAutoResizeTextView().getAlign());
                    json.put("opacityText", callout.getOpacity());
                    json.put("blurShadow", callout.getAutoResizeTextView().getBlurShadowValues());
                    json.put(AppConfig.KEY_OPACITY_SHADOW, callout.getAutoResizeTextView().getOpacityShadow());
                    json.put("colorShadow", callout.getAutoResizeTextView().getColorShadow());
                    json.put("alphaBackground", callout.getAutoResizeTextView().getAlphaBackground());
                    json.put("opacityStroke", callout.getAutoResizeTextView().getOpacityStroke());
                    json.put("sizeStroke", callout.getAutoResizeTextView().getSizeStroke());
                    json.put("colorStroke", callout.getAutoResizeTextView().getColorStroke());
                    json.put("widthShadow", callout.getAutoResizeTextView().getWidthShadow());
                    json.put("lock", callout.locked);
                    json.put("hide", callout.hidden);
                    if (callout.getAutoResizeTextView().getBackgroundBitmap() != null) {
                        DisplayUtil.saveBitmap(callout.getAutoResizeTextView().getBackgroundBitmap(), "/backgroundText/", id + ".dat");
                    }
                    json.put("matrix_text", callout.getMatrixString());
                    jsonTexts.put(json);
                }
                jsonEdit.put("text", jsonTexts);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < edit.listImage.size(); i++) {
                    StickerView sticker = edit.listImage.get(i);
                    // Image ids start after the text ids: with layout id 1000 and two texts, the
                    // texts use 1000 and 1001 and the images 1002 and 1003.
                    long id = Long.parseLong(edit.id) + edit.listText.size() + i;
                    sticker.setIdTemplate(id);
                    DisplayUtil.saveTemplate(sticker.getImageTemplate(), id);
                    JSONObject json = new JSONObject();
                    json.put("idImage", sticker.getIdTemplate());
                    json.put("path", sticker.getPathBitmap());
                    json.put("matrix_image", sticker.getMatrixString());
                    json.put("lock", sticker.getLock());
                    json.put("hide", sticker.isHide);
                    DisplayUtil.saveBitmap(sticker.stickerBitmap, "/sticker/", id + ".dat");
                    jsonArray.put(json);
                }
                jsonEdit.put("image", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonEdit = null;
            }
            try {
                File path1 = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/edit/");
                if (!path1.exists()) {
                    path1.mkdirs();
                }
                // Each save writes a new JSON file named by the current time, so earlier saves are
                // kept.
                File writeFosTextEdit = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/edit/", "edit_" + System.currentTimeMillis() + ".txt");
                FileOutputStream fosEditStickers = new FileOutputStream(writeFosTextEdit);
                fosEditStickers.write(jsonEdit.toString().getBytes());
                fosEditStickers.flush();
                fosEditStickers.close();
                File backgroundLayer = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/background/");
                if (!backgroundLayer.exists()) {
                    backgroundLayer.mkdirs();
                }

                File effectLayer = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/effect/");
                if (!effectLayer.exists()) {
                    effectLayer.mkdirs();
                }

                // Background and effect files take the layout name, so a second save with the same
                // template name replaces them.
                File writeFoBackgroundLayer = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/background/" + edit.name);
                FileOutputStream fosBackground = new FileOutputStream(writeFoBackgroundLayer);
                edit.pipView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fosBackground);

                File writeFosEffectLayer = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/effect/" + edit.name);
                FileOutputStream fosEffect = new FileOutputStream(writeFosEffectLayer);
                // With no effect chosen there is no effect bitmap, and its file stays empty.
                if (edit.pipView.getEffectBitmap() != null) {
                    edit.pipView.getEffectBitmap().compress(Bitmap.CompressFormat.PNG, 100, fosEffect);
                }
                fosBackground.close();
                fosEffect.close();
            } catch (Exception e) {
                // A failed write, or jsonEdit left null by a JSON error, keeps the editor open.
                e.printStackTrace();
                return null;
            }
            return "";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                hideLoading();
                Toast.makeText(EditActivity.this, "Could not save the edit", Toast.LENGTH_SHORT).show();
                return;
            }
            // An edit reopened from a saved layout reports RESULT_OK to its caller. Either way an
            // interstitial is shown, and the loading dialog is closed before finishing.
            if (fileSource.equals("json_save")) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
            AdHelper.showInterstitial(EditActivity.this, () -> {
                hideLoading();
                finish();
            });
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

    /**
     * Asks the media scanner to index one saved file. The constructor opens a connection, and
     * onMediaScannerConnected scans through the static scanFile and disconnects when that scan
     * completes.
     */
    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public String mimeType;
        public MediaScannerConnection scanner;

        public MediaScanHelper(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            (scanner = new MediaScannerConnection(context, this)).connect();
        }

        @Override
        public void onMediaScannerConnected() {
            MediaScannerConnection.scanFile(
                    EditActivity.this,
                    new String[]{filePath},
                    new String[]{mimeType},
                    (path, uri) -> scanner.disconnect()
            );
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * Flattens the canvas into the gallery folder on a worker thread. onPostExecute closes the
     * loading dialog, then, if the activity is still referenced and a path came back, scans the
     * file and opens the share screen after an interstitial.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {
        public WeakReference<EditActivity> activityRef;

        @Override
        public String doInBackground(Void... voids) {
            return saveCanvasToFile(EditActivity.this, false);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            hideLoading();
            if (activityRef.get() != null && result != null) {
                // onMediaScannerConnected is called straight away, so the scan does not wait for
                // the connection opened in the constructor.
                new MediaScanHelper(getApplicationContext(), new File(result), "image/png").onMediaScannerConnected();
                AdHelper.showInterstitial(EditActivity.this, () -> startSaveAndShare(EditActivity.this, result));
            }
        }

        public SaveImageTask(EditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoading();
            activityRef.get();
        }
    }

    /**
     * Background view of the editor. It draws the base bitmap and then the effect bitmap at
     * alphaPaint opacity, both through canvasMatrix, which also serves as the reference transform
     * for placing and copying layers. alphaPaint starts at 127, which is 50 % of 255.
     */
    public class PipImageView extends ZoomableView {
        public Matrix canvasMatrix;
        public String pathBackground = "";
        public int alphaPaint = (int) fromPercent(50, 0.0F, 255.0F);
        public Bitmap bitmap;
        public Paint paint;

        /**
         * Any touch clears the layer selection and its row. The touch is consumed only when it
         * lands on the bitmap: the point is mapped back through the inverse of canvasMatrix, so
         * with scale 2 and translation (100, 0) a touch at (300, 50) becomes (100, 25), and that
         * point must lie within the bitmap's width and height.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            selectedIndex = -1;
            layerAdapter.selectLayer(-1);
            invalidate();
            float[] point = {
                    event.getX(),
                    event.getY()
            };
            Matrix matrix = new Matrix();
            canvasMatrix.invert(matrix);
            matrix.mapPoints(point);
            // only consume touches that land on the background bitmap
            if (point[0] < 0 || point[0] > bitmap.getWidth() || point[1] < 0 || point[1] > bitmap.getHeight()) {
                return false;
            }
            return true;
        }

        public PipImageView(Context context, Bitmap bitmap) {
            super(context, bitmap);
            this.bitmap = bitmap;
            paint = new Paint();
        }

        public int getAlphaPaint() {
            return alphaPaint;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Matrix getCanvasMatrix() {
            return canvasMatrix;
        }

        public Bitmap getEffectBitmap() {
            return effectBitmap;
        }

        public int getIndexEffect() {
            return 1;
        }

        /**
         * Joins the nine matrix values with commas; the identity matrix gives
         * "1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0". This string is what the saved layout stores and
         * matrixFromString reads back.
         */
        public String getMatrixString() {
            float[] matrixValuesCanvas = new float[9];
            canvasMatrix.getValues(matrixValuesCanvas);

            String matrix = "";
            for (int i = 0; i < 9; i++) {
                matrix += matrixValuesCanvas[i];
                if (i != 8) {
                    matrix += ",";
                }
            }
            return matrix;
        }

        public Paint getPaintAlpha() {
            return paint;
        }

        public String getPathBackground() {
            return pathBackground;
        }

        /**
         * The paint's alpha is set on every draw, so saveCanvasToFile, which draws with this same
         * paint, uses the last alpha drawn.
         */
        @Override
        public void onDraw(Canvas canvas) {
            canvas.setMatrix(canvasMatrix);
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (effectBitmap != null) {
                paint.setAlpha(alphaPaint);
                canvas.drawBitmap(effectBitmap, 0, 0, paint);
            }
        }

        public void setAlphaPaint(int alphaPaint) {
            this.alphaPaint = alphaPaint;
            invalidate();
        }

        /**
         * Does not redraw; callers invalidate after swapping the bitmap.
         */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setIndexEffect(int indexEffect) {
        }

        /**
         * Copies the values into the existing canvasMatrix, so any code holding that matrix object
         * sees the change.
         */
        public void setMatrixSetup(Matrix matrix) {
            this.canvasMatrix.set(matrix);
        }

        public void setPathBackground(String path) {
            pathBackground = path;
        }
    }
}
