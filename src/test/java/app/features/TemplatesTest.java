/*
 * Drives the template features end to end under Robolectric against the local content server. The
 * topic list and its "more" grid start the editor on a template zip, and the editor then downloads
 * and unpacks it, fetches any font it names and lays out the background, image and text layers.
 * Tests share the font folder, which is emptied before each test. Some tests point
 * AppConfig.API_BASE at a closed port and restore it in a finally block, so a failed wait cannot
 * leave later tests on the wrong host. TemplateLoader.parseTemplate and loadTemplate are also
 * called directly to check parsing rules and font fetching.
 */
package app.features;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.ads.zzane;
import com.zaldavex.maker.model.ImageTemplate;
import com.zaldavex.maker.model.TemplateEdit;
import com.zaldavex.maker.model.TextTemplate;
import com.zaldavex.maker.ui.StyleTemplateActivity;
import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.ui.main.TemplateListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.config.AppConfig;
import app.net.download.TemplateLoader;
import app.net.download.ZipDownloadCallback;
import app.testing.AppTestBase;
import app.ui.callout.CalloutView;
import app.ui.callout.StickerView;
import app.util.DisplayUtil;
import content.server.ContentServer;
import cover.maker.heart.crown.photo.editor.R;
import com.zaldavex.maker.ui.topic.TopicFragment;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;
import retrofit2.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Browse the templates and open one in the editor. */
public class TemplatesTest extends AppTestBase {
    /**
     * Folder the loader writes fetched fonts into; tests read its contents after a load, so they
     * depend on it starting empty.
     */
    static final String FONTS = "/data/data/cover.maker.heart.crown.photo.editor/file/edited/font/";
    /**
     * Font file both love_crown texts name; the server's copy lives under DATA's font folder, so
     * the downloaded bytes can be compared with it.
     */
    static final String FONT = "DejaVuSerifCondensed-Bold.ttf";
    /**
     * Local copy of the server's data tree, read so expected bitmaps and font bytes come from the
     * same files the server sends.
     */
    static final File DATA = new File("stubs/content/dataphoto/covmker/master/data");

    /**
     * Runs before each test so a font fetched by an earlier test cannot turn the next load's fetch
     * into a disk hit; the shared-font test counts on exactly one file appearing here.
     */
    @Before
    public void noFontsYet() {
        DisplayUtil.deleteRecursive(new File(FONTS));
    }

    /**
     * Only the path below the data root is built here; assertOpensTemplate expects the started
     * link to be API_BASE plus "dataphoto/covmker/master/data/" plus this path.
     */
    static String templateLink(String name) {
        return DisplayUtil.encodeUrl("data/heartcrown/template/" + name + ".zip");
    }

    /** The editor on a template link, as TopicTemplateAdapter starts it; waits until the load ends. */
    static EditActivity openEditor(String link) {
        // Extras match those assertOpensTemplate checks on intents started from the lists, so the
        // editor is opened as those taps would open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("file", "334");
        intent.putExtra("link", link);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Ends either when the editor gives up and finishes, or when at least one layer item
        // exists.
        waitFor("the template load", () -> editor.isFinishing() || editor.layerItems != null && !editor.layerItems.isEmpty());
        // Lets work posted after the first layer appears, such as the remaining layers and layout,
        // run before callers inspect the editor.
        idle(1000);
        return editor;
    }

    /**
     * Request code 99 and the "334" file extra are what both the topic strip and the template grid
     * must send.
     */
    static void assertOpensTemplate(ShadowActivity.IntentForResult started, String name) {
        assertEquals(99, started.requestCode);
        assertEquals(EditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("334", started.intent.getStringExtra("file"));
        assertEquals(AppConfig.API_BASE + "dataphoto/covmker/master/data/heartcrown/template/" + name + ".zip",
                started.intent.getStringExtra("link"));
    }

    /**
     * The activity reads type, span and link; "span" carries the grid count and "link" the topics
     * file relative to the data root.
     */
    @Test
    public void topicsListTheirTemplatesAndATapOpensOne() {
        // As HomeActivity's btnMade starts it with the config's type, gridCount and link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StyleTemplateActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("span", 2);
        intent.putExtra("link", "data/heartcrown/topic.json");
        StyleTemplateActivity activity = Robolectric.buildActivity(StyleTemplateActivity.class, intent).setup().get();
        TopicFragment fragment = (TopicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The adapter is set only once the topics file has loaded, so its presence marks the end
        // of the network load.
        waitFor("the topics", () -> fragment.topicAdapter != null);
        // Gives the RecyclerView a layout pass; without it getChildCount would still be zero.
        idle(100);
        RecyclerView topics = fragment.topicRecyclerView;
        // Two topics, each showing two templates in its horizontal strip.
        assertEquals(2, topics.getChildCount());
        String[] titles = {"Love", "Crown"};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], ((TextView) topics.getChildAt(i).findViewById(R.id.title)).getText().toString());
            assertEquals(2, ((RecyclerView) topics.getChildAt(i).findViewById(R.id.reDetails)).getChildCount());
        }

        RecyclerView loveStrip = topics.getChildAt(0).findViewById(R.id.reDetails);
        // The second card in the Love strip is expected to be royal_heart.
        loveStrip.getChildAt(1).findViewById(R.id.imv).performClick();
        assertOpensTemplate(shadowOf(activity).getNextStartedActivityForResult(), "royal_heart");

        // "more" on Crown: all its templates in a grid; a tap opens that template too.
        topics.getChildAt(1).findViewById(R.id.btnMore).performClick();
        // "More" uses a plain start, not one for a result, so it is read with
        // getNextStartedActivity.
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateListActivity.class.getName(), more.getComponent().getClassName());
        // Robolectric records the intent without launching it, so the list activity is built from
        // that captured intent.
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class, more).setup().get();
        RecyclerView grid = list.findViewById(R.id.reTemplates);
        idle(100);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).findViewById(R.id.imv).performClick();
        // The second cell of Crown's grid is love_crown, opened with the same request code and
        // extras as the strip.
        assertOpensTemplate(shadowOf(list).getNextStartedActivityForResult(), "love_crown");
    }

    @Test
    public void topicsThatCannotLoadCloseTheDialogAndSaySo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StyleTemplateActivity.class)
                .putExtra("type", 1).putExtra("span", 2).putExtra("link", "data/heartcrown/topic.json");
        String base = AppConfig.API_BASE;
        // Nothing listens on port 1 of the loopback address, so the topics request fails quickly.
        AppConfig.API_BASE = "http://127.0.0.1:1/";
        StyleTemplateActivity activity;
        try {
            activity = Robolectric.buildActivity(StyleTemplateActivity.class, intent).setup().get();
            waitFor("the message", () -> RuntimeEnvironment.getApplication().getString(R.string.connection_error)
                    .equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even if the wait throws, since API_BASE is static and shared by every later
            // test.
            AppConfig.API_BASE = base;
        }
        TopicFragment fragment = (TopicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The failure path must dismiss the loading dialog as well as showing the connection_error
        // toast.
        assertFalse(fragment.loadingDialog.isShowing());
    }

    @Test
    public void templateOpensInTheEditorWithAllItsLayers() throws Exception {
        EditActivity editor = openEditor(templateLink("love_crown"));
        // A failed load finishes the editor, so this shows the template loaded.
        assertFalse(editor.isFinishing());
        // Expected bitmaps are decoded from the zip the server sends, so a match proves the editor
        // used those entries.
        ZipFile zip = new ZipFile(new File(DATA, "heartcrown/template/love_crown.zip"));
        Bitmap background = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("bg_love_crown.png")));
        Bitmap heart = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("image_heart.png")));
        assertTrue(editor.baseBitmap.sameAs(background));

        // The font the server has is now on disk under its name without "data/font/".
        assertArrayEquals(Files.readAllBytes(new File(DATA, "font/" + FONT).toPath()),
                Files.readAllBytes(new File(FONTS + FONT).toPath()));

        // The layers panel lists the image, then the two texts.
        assertEquals(3, editor.layerAdapter.getItemCount());
        // Maps background pixels to screen; layer positions are checked through it so the test
        // does not depend on screen size or scale.
        Matrix canvas = editor.pipView.getCanvasMatrix();
        StickerView image = (StickerView) editor.stickerViews.get(0);
        assertTrue(image.getStickerBitmap().sameAs(heart));
        // The heart's top-left corner lands at background pixel (340, 60).
        assertMaps(image.getCanvasMatrix(), 0, 0, canvas, 340, 60);
        // Its far corner lands at (440, 160), so the image spans 100 by 100 background pixels
        // whatever the bitmap's own size.
        assertMaps(image.getCanvasMatrix(), heart.getWidth(), heart.getHeight(), canvas, 440, 160);

        // Each row holds content, colour, and the x and y in background pixels where the text's
        // origin must land.
        String[][] texts = {{"Love", "#C2185B", "40", "40"}, {"Queen of Hearts", "#FFFFFF", "40", "170"}};
        for (int i = 0; i < 2; i++) {
            CalloutView text = (CalloutView) editor.stickerViews.get(i + 1);
            assertEquals(texts[i][0], text.getText());
            // Layer items follow the stickers' order, so the image is at index 0 and text i is at
            // i + 1.
            assertEquals(texts[i][0], editor.layerItems.get(i + 1).getTitle());
            assertEquals(texts[i][1], text.getAutoResizeTextView().getColorPaint());
            assertEquals(FONT, text.getFontName());
            // Drawn in the downloaded font (no font leaves the paint's typeface null).
            assertNotNull(text.getAutoResizeTextView().paint.getTypeface());
            assertMaps(text.getCanvasMatrix(), 0, 0, canvas, Float.parseFloat(texts[i][2]), Float.parseFloat(texts[i][3]));
        }
        // A positive width shows the text view was measured and laid out, not merely added.
        assertTrue(editor.stickerViews.get(1).getWidth() > 0);
    }

    /** The layer matrix puts its point (x, y) where the canvas matrix puts background pixel (bx, by). */
    static void assertMaps(Matrix layer, float x, float y, Matrix canvas, float bx, float by) {
        float[] a = {x, y};
        float[] b = {bx, by};
        layer.mapPoints(a);
        canvas.mapPoints(b);
        assertEquals(b[0], a[0], 0.5f);
        assertEquals(b[1], a[1], 0.5f);
    }

    @Test
    public void parseTemplateRequiresNameAndBackgroundAndDefaultsTheRest() {
        // The input is lenient JSON with single quotes and unquoted keys, which the parser must
        // accept; numbers arrive as strings.
        TemplateEdit edit = TemplateLoader.parseTemplate("{name: 'n', background: 'bg_n.png', text: ["
                + "{text: 'A', color: '#FF0000', size: '30', font: 'data/font/F.ttf', x: '5', y: '6'},"
                + "{text: 'B', color: '#00FF00', size: '20.5', font: 'data/font/G.ttf', x: '1', y: '2', style: 'bi',"
                + " spacing: '55', line: '40', align: 'r', rotate: '15', opacity: '128', strokeSize: '3',"
                + " strokeColor: '#0000FF', lock: 'true'}],"
                + " image: [{path: 'image_a.png', x: '10', y: '20', width: '100', height: '50', lock: 'true'}]}");
        assertEquals("n", edit.getName());
        assertEquals("bg_n.png", edit.getPath());
        TextTemplate plain = edit.getTextTemplateList().get(0);
        // Defaults for absent fields: style, spacing, line, align and rotate read as empty strings
        // (a null would print "null"), opacity 255, stroke size 0, stroke colour 0 and lock false.
        assertEquals("A|#FF0000|30.0|data/font/F.ttf|5.0|6.0||||||255|0|0|false", describe(plain));
        // strokeColor "#0000FF" is parsed to an int, so it compares with Color.BLUE rather than
        // with the string.
        assertEquals("B|#00FF00|20.5|data/font/G.ttf|1.0|2.0|bi|55|40|r|15|128|3|" + Color.BLUE + "|true",
                describe(edit.getTextTemplateList().get(1)));
        ImageTemplate image = edit.getImageTemplateList().get(0);
        assertEquals("image_a.png", image.getPathOfline());
        // The rectangle comes from x, y, width and height: right 10 + 100 = 110 and bottom 20 + 50
        // = 70.
        assertEquals("10.0,20.0,110.0,70.0", image.getPosition().left + "," + image.getPosition().top + ","
                + image.getPosition().right + "," + image.getPosition().bottom);
        assertEquals("true", image.getLock());
        // Parsing reads only the description; the bitmap is filled later by loadTemplate.
        assertNull(image.getBitmap());

        // Text and image lists are optional.
        edit = TemplateLoader.parseTemplate("{name: 'n', background: 'bg_n.png'}");
        assertTrue(edit.getTextTemplateList().isEmpty() && edit.getImageTemplateList().isEmpty());
        // Without its background nothing after the name is read.
        edit = TemplateLoader.parseTemplate("{name: 'n', text: [{text: 'A', color: '#FF0000', size: '30', font: 'f', x: '5', y: '6'}]}");
        assertEquals("n", edit.getName());
        assertTrue(edit.getTextTemplateList().isEmpty());
        // A text without its "y" ends the parse; what was read before it is kept.
        edit = TemplateLoader.parseTemplate("{name: 'n', background: 'b', text: [{text: 'A', size: '30', font: 'f', x: '5', y: '6'},"
                + " {text: 'B', size: '30', font: 'f', x: '5'}], image: [{path: 'p', x: '1', y: '1', width: '1', height: '1'}]}");
        assertEquals(1, edit.getTextTemplateList().size());
        assertTrue(edit.getImageTemplateList().isEmpty());
    }

    static String describe(TextTemplate t) {
        // Fields are joined with "|" in a fixed order that the expected strings in the parse test
        // mirror.
        return t.getContent() + "|" + t.getColor() + "|" + t.getSizeText() + "|" + t.getFonts() + "|" + t.getPosition().left
                + "|" + t.getPosition().top + "|" + t.getStyle() + "|" + t.getSpacing() + "|" + t.getLineHeight() + "|" + t.getAlign()
                + "|" + t.getRotate() + "|" + t.getOpacityStroke() + "|" + t.getSizeStroker() + "|" + t.getColorStroker() + "|" + t.getLock();
    }

    @Test
    public void aFontSharedByTextsIsFetchedOnceAndOnlyWhenMissing() throws Exception {
        File unpacked = Files.createTempDirectory("unpacked").toFile();
        // The list this call returns from the love_crown zip and the temp folder is what
        // loadTemplate takes as the template's files.
        List<String> files = zzane.a(null, unpacked.getPath(), new File(DATA, "heartcrown/template/love_crown.zip"),
                new AtomicBoolean(false), "dat");
        List<TemplateEdit> loaded = new ArrayList<>();
        TemplateLoader loader = new TemplateLoader();
        // Any cancel fails the test at once, so a font or file error cannot pass silently.
        loader.callback = new TemplateLoader.LoadCallback() {
            public void onTemplateEditLoaded(TemplateEdit templateEdit) {
                loaded.add(templateEdit);
            }

            public void onLoadCancelled(String message) {
                fail(message);
            }
        };
        // Both texts name data/font/DejaVuSerifCondensed-Bold.ttf, which is not on disk.
        TemplateLoader.loadTemplate(loader, files, RuntimeEnvironment.getApplication());
        // Two texts share one missing font, but only one fetch is pending, so fetches are counted
        // per font, not per text.
        assertEquals(1, loader.pendingFontCount);
        // The callback waits until every pending font has arrived.
        assertTrue(loaded.isEmpty());
        waitFor("the font", () -> !loaded.isEmpty());
        idle(500);
        assertEquals(1, loaded.size());
        // Exactly one file is written to the emptied font folder, so the shared font was not
        // fetched twice.
        assertEquals(1, new File(FONTS).list().length);
        assertTrue(new File(FONTS + FONT).length() > 0);
        // The loaded template carries decoded bitmaps for its background and image, not just their
        // paths.
        assertNotNull(loaded.get(0).getBackground());
        assertNotNull(loaded.get(0).getImageTemplateList().get(0).getBitmap());

        // With the font on disk nothing is fetched and the template comes at once.
        TemplateLoader.loadTemplate(loader, files, RuntimeEnvironment.getApplication());
        assertEquals(0, loader.pendingFontCount);
        assertEquals(2, loaded.size());
        // Removes the unpacked files so they do not reach later tests.
        DisplayUtil.deleteRecursive(unpacked);
    }

    @Test
    public void aZipThatCannotBeFetchedOrAFontTheServerLacksClosesTheEditorWith324() throws Exception {
        String base = AppConfig.API_BASE;
        AppConfig.API_BASE = "http://127.0.0.1:1/";
        EditActivity editor;
        try {
            editor = openEditor(templateLink("royal_heart"));
        } finally {
            AppConfig.API_BASE = base;
        }
        // Result code 324 is how the editor reports a template it could not load.
        assertTrue(editor.isFinishing());
        assertEquals(324, shadowOf(editor).getResultCode());
        // A zip the server does not have (404) ends the same way.
        editor = openEditor(templateLink("no_such_template"));
        assertTrue(editor.isFinishing());
        assertEquals(324, shadowOf(editor).getResultCode());

        // A template naming data/font/Missing.ttf, served from another host.
        File folder = Files.createTempDirectory("templates").toFile();
        // Builds a minimal template: a 40 by 30 blank PNG background and a t.txt description whose
        // text names a font absent from the server.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "t.zip")));
        zip.putNextEntry(new ZipEntry("bg_t.png"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        zip.write(png.toByteArray());
        zip.putNextEntry(new ZipEntry("t.txt"));
        zip.write(("{name: 't', background: 'bg_t.png', text: [{text: 'A', color: '#FF0000', size: '30',"
                + " font: 'data/font/Missing.ttf', x: '5', y: '6'}]}").getBytes("UTF-8"));
        zip.close();
        // Served from its own folder, so the zip's link points to a different host than API_BASE.
        ContentServer other = ContentServer.start(folder, 0);
        try {
            // The server is stopped and the folder deleted even if the editor wait throws.
            editor = openEditor(other.baseUrl() + "/t.zip");
        } finally {
            other.stop();
            DisplayUtil.deleteRecursive(folder);
        }
        assertTrue(editor.isFinishing());
        assertEquals(324, shadowOf(editor).getResultCode());
        // A font that cannot be fetched must leave no file behind, so a later load will not take
        // it for a cached font.
        assertFalse(new File(FONTS + "Missing.ttf").exists());

        // A body that breaks off while it is copied cancels the load and leaves no unpack folder.
        List<String> cancelled = new ArrayList<>();
        TemplateLoader loader = new TemplateLoader();
        loader.callback = new TemplateLoader.LoadCallback() {
            public void onTemplateEditLoaded(TemplateEdit templateEdit) {
            }

            public void onLoadCancelled(String message) {
                cancelled.add(message);
            }
        };
        // Every read throws, as a dropped connection would partway through the body.
        Source broken = new Source() {
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }

            public Timeout timeout() {
                return Timeout.NONE;
            }

            public void close() {
            }
        };
        // onResponse is called directly with a null call and a body of unknown length (-1), so no
        // network request is involved.
        new ZipDownloadCallback(loader, RuntimeEnvironment.getApplication())
                .onResponse(null, Response.success(ResponseBody.create(null, -1, Okio.buffer(broken))));
        // The copy failure must end in exactly one cancel, not several and not an unhandled
        // exception.
        assertEquals(1, cancelled.size());
        // The partial unpack folder must be deleted once the load is cancelled.
        assertFalse(DisplayUtil.getPrivateFile(RuntimeEnvironment.getApplication(), "/unpack", "").exists());
    }
}
