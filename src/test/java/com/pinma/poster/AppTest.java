package com.pinma.poster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiStubServer;

/**
 * Base of the job tests: the replacement server on 127.0.0.1, and the app's server setting pointed at it
 * before the app makes its first request (as SettingsActivity's server switch does). Each test class gets a
 * server with fresh state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiStubServer server;
    /** The server's own folder; what lies under its files/ it serves at baseUrl() + "files/". */
    protected File serverDir;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        serverDir = Files.createTempDirectory("stub-server").toFile();
        server = ApiStubServer.start(0, serverDir, 0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_BASE_URL", server.baseUrl()).commit();
        // Android creates the manifest's content providers at start; Robolectric does not. OkDownload takes its context from its own.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, app.getPackageName() + ".com.liulishuo.okdownload");
        // the device has free storage (Robolectric reports none by default; OkDownload checks it before a ranged download)
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in through the app's own LoginActivity (one-key login is not available, so the phone-and-code form),
     * with the code the server issued. Returns the page, finished when the login went through.
     */
    protected LoginActivity login(String phone) {
        return login(phone, null);
    }

    /** As login(phone), typing the given code instead of the server's (null: the server's). */
    protected LoginActivity login(String phone, String code) {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(1100);
        ((EditText) page.findViewById(R.id.et_phone_number)).setText(phone);
        ShadowToast.reset();
        page.findViewById(R.id.tv_verification_code).performClick();
        String sent = page.getString(R.string.verification_code_sended);
        idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.et_password)).setText(code == null ? server.lastCodeFor(phone) : code);
        ((CheckBox) page.findViewById(R.id.cb_protocol)).setChecked(true);
        page.findViewById(R.id.tv_login).performClick();
        idleUntil(() -> page.isFinishing() || !sent.equals(ShadowToast.getTextOfLatestToast()));
        return page;
    }

    /** Writes a picture (a dark block on white) to the app's files dir, as a photo on the device, and returns its path. */
    protected String writePicture(String name, int width, int height) throws IOException {
        return writePicture(name, width, height, java.awt.Color.WHITE);
    }

    /** As writePicture(name, width, height), the dark block on the given plain background. */
    protected String writePicture(String name, int width, int height, java.awt.Color background) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.fillRect(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        return file.getPath();
    }

    /** Puts a picture (see writePicture) into the device's album (the media store) as the camera does; the album lists the latest taken first. */
    protected void takePhoto(String picturePath, long taken) throws IOException {
        File picture = new File(picturePath);
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.BUCKET_ID, "camera");
        values.put(MediaStore.Images.Media.SIZE, picture.length());
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(picture.toPath(), out);
        }
        values.clear();
        values.put(MediaStore.Images.Media.DATE_ADDED, taken);
        resolver.update(uri, values, null, null);
    }

    /** The first fragment of the given class under the fragment manager, at any depth. */
    protected static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next screen the activity starts, once it has started one (the app may wait for the server first); null if none within the wait. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds, for at most 30 s of real time (a loaded machine answers slowly). */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
    }

    /** Lets the main looper run for the given time while the app's background requests come back. */
    protected static void idle(long millis) {
        for (long waited = 0; waited <= millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
