package app.net.download;

import android.content.Context;

import com.google.android.gms.internal.ads.zzane;

import app.util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Saves the response body as tmp.dat in a private unpack folder, unpacks it, loads the template,
 * then deletes the folder.
 */
public class ZipDownloadCallback implements Callback<ResponseBody> {
    public final TemplateLoader owner;
    public final Context context;

    public ZipDownloadCallback(TemplateLoader loader, Context context) {
        owner = loader;
        this.context = context;
    }

    /**
     * Khi tải file nén chứa template thành công
     * thì giải nén và tải template
     *
     */
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // When response.isSuccessful() is false, nothing is written and the load is cancelled.
        if (response.isSuccessful()) {
            // Tạo thư mục tạm trong bộ nhớ riêng
            File tmpFolder = DisplayUtil.getPrivateFile(context, "/unpack", "");
            if (!tmpFolder.exists()) {
                tmpFolder.mkdirs();
            }
            // In tạo file chứa dũ liệu
            File zipFile = new File(tmpFolder, File.separator + "tmp.dat");
            InputStream in = null;
            OutputStream out = null;
            boolean success = true;
            ResponseBody body = response.body();
            try {
                // The body is copied in 4096-byte chunks until read returns -1.
                byte[] fileReader = new byte[4096];
                body.contentLength();
                in = body.byteStream();

                out = new FileOutputStream(zipFile);

                while (true) {
                    final int read = in.read(fileReader);

                    if (read == -1) {
                        break;
                    }
                    out.write(fileReader, 0, read);
                }
                out.flush();
            } catch (IOException e) {
                // A failed copy skips unpacking; the unpack folder is removed and the load is
                // cancelled below.
                success = false;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    // A failed close also counts as a failed download.
                    success = false;
                }
            }
            // Nếu tải thành công thì cho phép giải nén ra file gốc
            if (success) {
                try {
                    // The parent of zipFile is tmpFolder, so output lands beside tmp.dat. The
                    // result is kept in the static unpackedFiles before being passed on.
                    TemplateLoader.unpackedFiles = zzane.a(context, zipFile.getParent(), zipFile, new AtomicBoolean(false), "dat");
                    // Tải template
                    TemplateLoader.loadTemplate(owner, TemplateLoader.unpackedFiles, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    owner.callback.onLoadCancelled(e.getMessage());
                } finally {
                    // Xóa thư mục tạm
                    DisplayUtil.deleteRecursive(tmpFolder);
                }
            } else {
                DisplayUtil.deleteRecursive(tmpFolder);
                owner.callback.onLoadCancelled("");
            }
        } else {
            owner.callback.onLoadCancelled("");
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        // A transport failure reports an empty message.
        owner.callback.onLoadCancelled("");
    }
}
