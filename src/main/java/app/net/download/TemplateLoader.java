/*
 * Builds an editable template from files already on disk and fetches any fonts it needs.
 * loadTemplate sorts the given paths into background, JSON and image files, then parses the JSON
 * with parseTemplate. It attaches the background bitmap and the decoded image bitmaps. Then it
 * either passes the template to the loader's LoadCallback or enqueues one raw download per missing
 * font, each with a FontDownloadCallback. The callback field is read on every path through
 * loadTemplate, so it must be set first. fetchCategories is a separate helper that enqueues a
 * category request.
 */
package app.net.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.api.TemplateApi;

import app.util.DisplayUtil;

import com.zaldavex.maker.model.CategoryList;
import com.zaldavex.maker.model.ImageTemplate;
import com.zaldavex.maker.model.Position;
import com.zaldavex.maker.model.TemplateBuilder;
import com.zaldavex.maker.model.TemplateEdit;
import com.zaldavex.maker.model.TextTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateLoader {
    public LoadCallback callback;
    public static List<String> unpackedFiles;

    /**
     * Set by loadTemplate to the number of font downloads it enqueues, with fontProgress reset to
     * 0 at the same time and before any call is enqueued.
     */
    public int pendingFontCount = 0;
    public int fontProgress = 0;


    /**
     * The paths come sorted by name. The last path containing "bg_" is the background and the
     * last containing ".txt" is the template JSON. Paths containing "image" are decoded into
     * bitmaps keyed by their path. The checks run in order, so a path with both "bg_" and "image"
     * counts only as background.
     */
    public static void loadTemplate(TemplateLoader loader, List<String> data, final Context context) {
        String path = "";
        String text = "";
        // Bitmaps are keyed by full path. BitmapFactory returns null for data it cannot decode, so
        // such an entry maps to null. A file that fails to open is logged and left out.
        HashMap<String, Bitmap> images = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).contains("bg_")) {
                path = data.get(i);
            } else if (data.get(i).contains(".txt")) {
                text = data.get(i);
            } else if (data.get(i).contains("image")) {
                // try-with-resources closes each image stream even when decoding fails.
                try (FileInputStream in = new FileInputStream(new File(data.get(i)))) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    images.put(data.get(i), bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // With no "bg_" path, path stays "" and the FileNotFoundException cancels the load.
            FileInputStream bgStream = new FileInputStream(path);
            Bitmap bg = BitmapFactory.decodeStream(bgStream);
            bgStream.close();
            String json = DisplayUtil.readFile(text);
            TemplateEdit templateEdit = parseTemplate(json);
            templateEdit.setBackground(bg);
            List<String> fontNames = new ArrayList<String>();
            for (int i = 0; i < templateEdit.getTextTemplateList().size(); i++) {
                String itemFont = templateEdit.getTextTemplateList().get(i).getFonts();
                // substring(10) drops the first ten characters of the font value to form the local
                // file name. A font that is already on disk is not downloaded again, and a font
                // shared by several text items is added only once.
                File file = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/font/" + itemFont.substring(10));
                if (!file.exists() && !fontNames.contains(itemFont)) {
                    fontNames.add(itemFont);
                }
            }
            for (int i = 0; i < templateEdit.getImageTemplateList().size(); i++) {
                ImageTemplate imageTemplate = templateEdit.getImageTemplateList().get(i);
                String key = "";
                // The last path containing the template's offline path wins. When none matches,
                // the key stays empty and no bitmap is found, so setBitmap gets null.
                for (int j = 0; j < data.size(); j++) {
                    if (data.get(j).contains(imageTemplate.getPathOfline())) {
                        key = data.get(j);
                    }
                }
                imageTemplate.setBitmap(images.get(key));
            }
            // Both counters are set before the downloads start, and each FontDownloadCallback is
            // given this loader.
            loader.pendingFontCount = fontNames.size();
            loader.fontProgress = 0;
            // Download every font that is not stored locally yet
            for (int i = 0; i < fontNames.size(); i++) {
                String fontName = fontNames.get(i);
                String fontUrl = DisplayUtil.encodeUrl(fontName);
                // fetchRaw treats the encoded value as a full URL, not as a path under the
                // template folder.
                Call<ResponseBody> call = DisplayUtil.getApiClient().create(TemplateApi.class).fetchRaw(fontUrl);
                call.enqueue(new FontDownloadCallback(loader, fontName, templateEdit, fontUrl));
            }
            // While any font is downloading, the template is not delivered here. Only when nothing
            // is missing does the callback get it at once.
            if (!fontNames.isEmpty()) {
                return;
            }
            loader.callback.onTemplateEditLoaded(templateEdit);
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException here is logged and reported through onLoadCancelled with its
            // message, and no template is delivered.
            loader.callback.onLoadCancelled(e.getMessage());
        }


    }

    /**
     * Parses template JSON into a TemplateEdit marked offline. The name and background keys are
     * required. A JSONException stops parsing but still returns a template holding whatever was
     * read before it, along with the raw JSON.
     */
    public static TemplateEdit parseTemplate(String json) {
        ArrayList<TextTemplate> listTxt = new ArrayList<TextTemplate>();
        ArrayList<ImageTemplate> listImg = new ArrayList<ImageTemplate>();
        String name = "";
        String path = "";
        try {
            JSONObject rootObject = new JSONObject(json);
            name = rootObject.getString("name");
            path = rootObject.getString("background");
            JSONArray jArr = rootObject.optJSONArray("text");
            if (jArr != null) {
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject itemTxt = jArr.getJSONObject(i);
                    String text = itemTxt.optString("text");
                    String color = itemTxt.optString("color");
                    // size, x and y must hold numbers. Float.parseFloat throws
                    // NumberFormatException, which is not a JSONException and so is not caught
                    // here.
                    float size = Float.parseFloat(itemTxt.optString("size"));
                    String font = itemTxt.optString("font");
                    float posX = Float.parseFloat(itemTxt.optString("x"));
                    float posY = Float.parseFloat(itemTxt.getString("y"));
                    String style = itemTxt.optString("style", "");
                    String spacing = itemTxt.optString("spacing", "");
                    String line = itemTxt.optString("line", "");
                    String align = itemTxt.optString("align", "");
                    String rotateDefault = itemTxt.optString("rotate", "");
                    // When no opacity is given, 255 is passed to setOpacityStroke.
                    String alpha = itemTxt.optString("opacity", "255");
                    String strokeSize = itemTxt.optString("strokeSize", "");
                    String strokeColor = itemTxt.optString("strokeColor", "");
                    String lock = itemTxt.optString("lock", "false");
                    // Each text item gets a random UUID, so parsing the same JSON twice gives
                    // different ids.
                    TextTemplate textTemplate = new TextTemplate(UUID.randomUUID().toString(), text, size, color, font, new Position(posX, posY), style, spacing, line, align);
                    textTemplate.setRotate(rotateDefault);
                    textTemplate.setOpacityStroke(Integer.parseInt(alpha));
                    textTemplate.setLock(lock);
                    // Stroke size and color are set only when present. Color.parseColor throws
                    // IllegalArgumentException on a string it cannot parse.
                    if (!strokeSize.isEmpty()) {
                        textTemplate.setSizeStroker(Integer.parseInt(strokeSize));
                    }
                    if (!strokeColor.isEmpty()) {
                        textTemplate.setColorStroker(Color.parseColor(strokeColor));
                    }
                    listTxt.add(textTemplate);
                }
            }

            JSONArray jArr2 = rootObject.optJSONArray("image");
            if (jArr2 != null) {
                for (int i = 0; i < jArr2.length(); i++) {
                    JSONObject itemImg = jArr2.getJSONObject(i);
                    String link = itemImg.getString("path");
                    float posX = Float.parseFloat(itemImg.getString("x"));
                    float posY = Float.parseFloat(itemImg.getString("y"));
                    // The second corner is the origin plus the size. For example, x = 10 with
                    // width = 100 gives a right edge of 110.
                    float posX2 = posX + Float.parseFloat(itemImg.getString("width"));
                    float posY2 = posY + Float.parseFloat(itemImg.getString("height"));
                    String lock = itemImg.optString("lock", "false");
                    // The bitmap starts as null and is filled in by loadTemplate from the decoded
                    // image files.
                    ImageTemplate it = new ImageTemplate(null, link, new Position(posX, posY, posX2, posY2));
                    it.setLock(lock);
                    listImg.add(it);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TemplateEdit template = new TemplateBuilder()
                .setName(name)
                .setPath(path)
                .setOffline(true)
                .setTextList(listTxt).setImageTemplateList(listImg).build();
        template.setJsonString(json);
        return template;
    }

    /**
     * For an empty link nothing is enqueued, so cb is never called.
     */
    public static void fetchCategories(String link, Callback<CategoryList> cb) {
        if (!DisplayUtil.isEmpty(link)) {
            DisplayUtil.getApiClient().create(TemplateApi.class)
                    .fetchCategory(link).enqueue(cb);
        }
    }

    /**
     * Receives the loaded template, or the reason the load was cancelled.
     */
    public interface LoadCallback {
        void onTemplateEditLoaded(TemplateEdit templateEdit);

        void onLoadCancelled(String message);
    }
}
