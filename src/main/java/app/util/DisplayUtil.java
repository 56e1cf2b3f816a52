package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import com.zaldavex.maker.model.ImageTemplate;
import com.zaldavex.maker.model.LayoutSave;
import com.zaldavex.maker.model.TextTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.AppConfig;
import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DisplayUtil {
    private static final String FILE_PROVIDER_AUTHORITY = "cover.maker.heart.crown.photo.editor.provider";
    /** Where the app keeps its data (fixed, as elsewhere in the app). */
    private static final String APP_DATA = "/data/data/cover.maker.heart.crown.photo.editor/";
    /** The saved-edit store: edits, previews, layer defaults and layer bitmaps. */
    private static final String EDITED = APP_DATA + "file/edited";

    private static Retrofit retrofit;
    private static String retrofitBase;

    // ---- sizes and text

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // ---- matrices

    /** Reads the nine comma-separated values (Matrix.getValues order) that matrixToString writes. */
    public static Matrix matrixFromString(String s) {
        String[] parts = s.split(",");
        float[] values = new float[9];
        for (int i = 0; i < 9; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }

    /** "1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0" for identity, like PipImageView.getMatrixString. */
    public static String matrixToString(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            sb.append(values[i]);
            if (i != 8) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /** The x-axis scale whatever the rotation. */
    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    public static float getScaleX(Matrix matrix) {
        return value(matrix, Matrix.MSCALE_X);
    }

    public static float getScaleY(Matrix matrix) {
        return value(matrix, Matrix.MSCALE_Y);
    }

    public static float getTranslateX(Matrix matrix) {
        return value(matrix, Matrix.MTRANS_X);
    }

    public static float getTranslateY(Matrix matrix) {
        return value(matrix, Matrix.MTRANS_Y);
    }

    private static float value(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /** Scales the bitmap to fit inside width x height and centers it there. */
    public static Matrix fitMatrix(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return centered(bitmap, scale, width, height);
    }

    /** Centers the bitmap in width x height, shrunk only if it does not fit. */
    public static Matrix createPositionMatrix(Bitmap bitmap, int width, int height) {
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        return centered(bitmap, scale, width, height);
    }

    private static Matrix centered(Bitmap bitmap, float scale, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    /** Stretches the bitmap over rect. */
    public static Matrix getFitMatrix(Rect rect, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(rect), Matrix.ScaleToFit.FILL);
        return matrix;
    }

    /** Scales the bitmap to cover rect, keeping its aspect ratio, and centers it there. */
    public static Matrix centerCropMatrix(Rect rect, Bitmap bitmap) {
        float scale = Math.max((float) rect.width() / bitmap.getWidth(), (float) rect.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2f,
                rect.top + (rect.height() - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    // ---- bitmaps and files

    // Declares IOException because HomeActivity's picker callback catches it around this call.
    public static Bitmap rotate(Bitmap bitmap, int degrees) throws IOException {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static String readFile(String path) throws FileNotFoundException {
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Writes the bitmap as PNG to folder/name. A folder outside the app's data directory (such as
     * "/sticker/") is taken inside the saved-edit store, where parseLayoutSave reads it back.
     */
    public static void saveBitmap(Bitmap bitmap, String folder, String name) {
        File dir = folder.startsWith(APP_DATA) ? new File(folder) : new File(EDITED + folder);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Serializes a layer's default template to default/<id>.dat, read back by the editor. */
    public static void saveTemplate(Serializable template, long id) {
        File dir = new File(EDITED + "/default/");
        dir.mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, id + ".dat")));
            out.writeObject(template);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Names of the folders directly inside path, sorted; empty if there are none. */
    public static List<String> listFolders(String path) {
        List<String> names = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** folder/name in the app's private files; an empty name gives the folder itself. */
    public static File getPrivateFile(Context context, String folder, String name) {
        return new File(new File(context.getFilesDir(), folder), name);
    }

    /** A private file for a capture (name + extension in folder), its folder made ready. */
    public static File createTempFile(String name, Context context, String folder, String extension) {
        File file = getPrivateFile(context, folder, name + extension);
        file.getParentFile().mkdirs();
        return file;
    }

    /** A content Uri of the FileProvider, or a plain file Uri when fileScheme is set. */
    public static Uri getUriForFile(Context context, File file, boolean fileScheme) {
        if (fileScheme) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    public static void savePreference(Context context, String key, boolean value) {
        context.getSharedPreferences("mySharePereferences", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Reads a saved edit (the JSON EditActivity.SaveLayoutTask writes) with the bitmaps saved
     * beside it: background/<name>, effect/<name>, backgroundText/<idText>.dat, sticker/<idImage>.dat.
     */
    public static LayoutSave parseLayoutSave(JSONObject json) throws JSONException {
        LayoutSave save = new LayoutSave();
        save.id = json.getString("idLayout");
        save.name = json.getString("name");
        save.opacityEffect = json.getString("o_e_t");
        save.pipMatrix = json.getString("m_p_t");
        save.bitmap = BitmapFactory.decodeFile(EDITED + "/background/" + save.name);
        save.effectBitmap = BitmapFactory.decodeFile(EDITED + "/effect/" + save.name);

        save.textTemplates = new ArrayList<>();
        JSONArray texts = json.optJSONArray("text");
        if (texts != null) {
            for (int i = 0; i < texts.length(); i++) {
                JSONObject item = texts.getJSONObject(i);
                String id = item.getString("idText");
                TextTemplate text = new TextTemplate(id, item.optString("text"), (float) item.optDouble("size"),
                        item.optString("color"), item.optString("font"), null, item.optString("style"),
                        item.optString("spacing"), item.optString("line"), item.optString("align"));
                text.setOpacityText(item.optString("opacityText", text.opacityText));
                text.setBlurShadowBlur(item.optInt("blurShadow"));
                text.setOpacityShadow(item.optInt(AppConfig.KEY_OPACITY_SHADOW));
                text.setColorShadow(item.optInt("colorShadow"));
                text.setOpacityBackground(item.optInt("alphaBackground", text.opacityBackground));
                text.setOpacityStroke(item.optInt("opacityStroke", text.opacityStroke));
                text.setSizeStroker(item.optInt("sizeStroke"));
                text.setColorStroker(item.optInt("colorStroke"));
                text.setWidthShadow((float) item.optDouble("widthShadow", 0));
                text.setLock(item.optString("lock", "false"));
                text.setHide(item.optBoolean("hide"));
                text.matrix = item.getString("matrix_text");
                text.setBackgroundBitmap(BitmapFactory.decodeFile(EDITED + "/backgroundText/" + id + ".dat"));
                save.textTemplates.add(text);
            }
        }

        save.imageTemplates = new ArrayList<>();
        JSONArray images = json.optJSONArray("image");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                JSONObject item = images.getJSONObject(i);
                long id = item.getLong("idImage");
                ImageTemplate image = new ImageTemplate(null, item.optString("path"), null);
                image.setId(id);
                image.matrix = item.getString("matrix_image");
                image.setLock(item.optString("lock", "false"));
                image.setHide(item.optBoolean("hide"));
                image.setBitmap(BitmapFactory.decodeFile(EDITED + "/sticker/" + id + ".dat"));
                save.imageTemplates.add(image);
            }
        }
        return save;
    }

    // ---- network

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The app's one Retrofit client on AppConfig.API_BASE, built again if that setting changes. */
    public static synchronized Retrofit getApiClient() {
        if (retrofit == null || !AppConfig.API_BASE.equals(retrofitBase)) {
            retrofitBase = AppConfig.API_BASE;
            retrofit = new Retrofit.Builder()
                    .baseUrl(retrofitBase)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they run on the main thread as on a device.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }

    // ---- links
    // Links in the server's JSON are relative: template and font files to the API master folder
    // (where TemplateApi reads every {link}), pictures to AppConfig.ASSET_BASE. A link that is
    // already a full http(s) URL is kept.

    /** The master folder of TemplateApi on AppConfig.API_BASE. */
    private static String masterUrl() {
        return AppConfig.API_BASE + "dataphoto/covmker/master/";
    }

    /** A template or font link as a complete URL for TemplateApi.fetchRaw (@Url), with its path encoded. */
    public static String encodeUrl(String link) {
        return resolve(masterUrl(), link);
    }

    /** A picture (thumbnail or file) as a complete URL on AppConfig.ASSET_BASE. */
    public static String toFileUrl(String path) {
        return resolve(AppConfig.ASSET_BASE, path);
    }

    private static String resolve(String base, String link) {
        String url = link.startsWith("http://") || link.startsWith("https://") ? link : base + link;
        // HttpUrl percent-encodes what a URL path cannot hold (spaces and the like) and keeps the rest.
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? url : parsed.toString();
    }
}
