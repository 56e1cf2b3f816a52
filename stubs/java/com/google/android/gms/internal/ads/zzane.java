// Stand-in for the unzip helper inside the Google Mobile Ads SDK, which the app calls to unpack
// a downloaded template archive. Written here with java.util.zip: it unpacks the archive into
// a folder and returns the unpacked files' paths.
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class zzane {

    /**
     * Unpacks zip into the folder dir and returns the paths of the unpacked files, sorted by name.
     * An entry that would land outside dir is refused with an IOException. Setting cancel to true
     * stops the unpacking after the current entry. archiveExt is the archive's own extension
     * ("dat"); this unpacker reads the archive by content and does not need it.
     */
    public static List<String> a(Context context, String dir, File zip, AtomicBoolean cancel, String archiveExt)
            throws IOException {
        File folder = new File(dir);
        String folderPath = folder.getCanonicalPath() + File.separator;
        List<String> paths = new ArrayList<>();
        byte[] buffer = new byte[4096];
        InputStream in = new FileInputStream(zip);
        try {
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry entry;
            while (!cancel.get() && (entry = zin.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                if (!out.getCanonicalPath().startsWith(folderPath)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int read;
                    while ((read = zin.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    os.close();
                }
                paths.add(out.getPath());
            }
        } finally {
            in.close();
        }
        Collections.sort(paths);
        return paths;
    }
}
