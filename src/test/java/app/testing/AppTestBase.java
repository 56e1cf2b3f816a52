package app.testing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zaldavex.maker.ui.edit.EditActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;

import content.server.ContentServer;
import cover.maker.heart.crown.photo.editor.R;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the content stand-in runs on loopback (once per JVM) and the app's
 * setting, the system property content.server, points at it before AppConfig is first read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startContent() throws Exception {
        if (System.getProperty("content.server") == null) {
            ContentServer server = ContentServer.start(new File("stubs/content"), 0);
            System.setProperty("content.server", server.baseUrl());
        }
    }

    /** Each test has its own data folders: FileProvider's static cache of them is cleared. */
    @Before
    public void clearFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Runs the main looper (network callbacks post to it) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the editor as BackgroundActivity's colour choice does. */
    public static EditActivity openOnColor(int color, int w, int h) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("file", "color").putExtra("color", color).putExtra("w", w).putExtra("h", h);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle(1000);
        return editor;
    }

    /** Adds a text layer through btnText and its dialog. */
    public static void addText(EditActivity editor, String text) {
        editor.textButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText(text);
        dialog.findViewById(R.id.btnOk).performClick();
        idle(1000);
    }
}
