/*
 * Saves one downloaded font file for a template and reports progress to the owning TemplateLoader.
 * Each successful write increments the loader's shared fontProgress. The callback that brings it
 * to pendingFontCount passes the edit to onTemplateEditLoaded. Any exception or network failure
 * instead reports onLoadCancelled with the font URL.
 */
package app.net.download;

import com.zaldavex.maker.model.TemplateEdit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FontDownloadCallback implements Callback<ResponseBody> {
    public final TemplateLoader owner;
    public final String fontName;
    public final TemplateEdit edit;
    public final String fontUrl;


    public FontDownloadCallback(TemplateLoader loader, String fontName, TemplateEdit edit, String fontUrl) {
        owner = loader;
        this.fontName = fontName;
        this.edit = edit;
        this.fontUrl = fontUrl;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // A non-2xx response has a null body, so this throws and is reported as cancelled.
            InputStream is = response.body().byteStream();
            OutputStream fos;
            File fontFolder = new File("/data/data/cover.maker.heart.crown.photo.editor/file/edited/font/");
            if (!fontFolder.exists()) {
                fontFolder.mkdirs();
            }
            // The first 10 characters of fontName are dropped. A shorter name throws and ends in
            // the cancel path.
            File fontFile = new File(fontFolder, fontName.substring(10));
            // Names that resolve outside the font folder, such as ones containing "..", are
            // refused before anything is written.
            if (!fontFile.getCanonicalPath().startsWith(fontFolder.getCanonicalPath() + File.separator)) {
                is.close();
                throw new IOException("Invalid font name: " + fontName);
            }
            fos = new FileOutputStream(fontFile);
            byte[] fileReader = new byte[1024];
            while (true) {
                final int read = is.read(fileReader);

                if (read == -1) {
                    break;
                }

                fos.write(fileReader, 0, read);
            }

            fos.flush();
            fos.close();
            is.close();

            // A failed font never counts, so for that template the loaded callback does not fire.
            owner.fontProgress++;
            if (owner.fontProgress == owner.pendingFontCount) {
                owner.callback.onTemplateEditLoaded(edit);
            }
        } catch (Exception e) {
            owner.callback.onLoadCancelled(fontUrl + " not found");
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        owner.callback.onLoadCancelled(fontUrl + " not found");
    }
}
