package com.jaldania.buyerapp.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubhost.AppHost;

/**
 * The phone side of the operate tests: screenshots in the phone's Pictures/Screenshots folder (small
 * JPEGs with their EXIF time) that the media store lists, orders taken on the stand-in server, and the
 * screens' results handed to the screen that waits for them.
 */
final class OperateHost {
    static final SimpleDateFormat EXIF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA);

    private OperateHost() {
    }

    /** The app's statics that outlive a test (the login state). */
    static void reset() {
        com.jaldania.buyerapp.TApplication.logined = false;
        com.jaldania.buyerapp.TApplication.TOKEN = "";
        com.jaldania.buyerapp.TApplication.mustUpdate = false;
    }

    static File shots() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        return dir;
    }

    /** A screenshot taken at the given time (ms), as the phone saves it. */
    static String shot(String name, long taken) {
        return write(new File(shots(), name + ".jpg"), taken);
    }

    static String write(File f, long taken) {
        try {
            f.getParentFile().mkdirs();
            BufferedImage img = new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, 0x3366cc);
            ImageIO.write(img, "jpg", f);
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, EXIF.format(taken));
            exif.saveAttributes();
            f.setLastModified(taken);
            return f.getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Screenshots one minute apart from a base time, named prefix1, prefix2... */
    static List<String> shots(String prefix, long base, long stepMillis, int n) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(shot(prefix + (i + 1), base + i * stepMillis));
        return out;
    }

    /** The phone's media store: the pictures of the Screenshots folder, by time (newest last, or first with "desc"). */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            File[] files = shots().listFiles();
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (int i = 0; i < files.length; i++) {
                c.addRow(new Object[]{files[sort != null && sort.endsWith("desc") ? files.length - 1 - i : i].getPath()});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void mediaStore() {
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
    }

    /** A fresh buyer logged in from the start, with an order of the task taken; returns the order id. */
    static String order(String phone, String taskId, String taskType) {
        try {
            return new JSONObject(AppHost.stalk(phone, "acceptOrder", "taskId=" + taskId + "&taskType=" + taskType)).getString("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent the app last started goes to the running screen (launchMode singleTask: onNewIntent). */
    static void deliver(Activity target) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !target.getClass().getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("not started for " + target.getClass().getSimpleName() + ": " + next);
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(target, next);
        AppHost.idle();
    }

    /** The camera app: the shot the screen asked for (tapping the view) saved where it asked, at the given time, and OK. */
    static void camera(Activity screen, int view, long taken) {
        AppHost.click(screen, view);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        if (asked == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            throw new IllegalStateException("no camera asked for");
        }
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(out.getPath()), taken);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppHost.idle();
    }

    /** The picker's answer to a screen, as PhotoWallActivity's confirm sends it. */
    static void pick(Activity target, int requestCode, List<String> paths) {
        Intent in = new Intent(target, target.getClass());
        in.putExtra("orderDetailEntity", target.getIntent().getSerializableExtra("orderDetailEntity"));
        in.putExtra("code", 100);
        in.putStringArrayListExtra("paths", new ArrayList<>(paths));
        in.putExtra("picCounts", requestCode == -1 ? paths.size() : 1);
        in.putExtra("requestCode", requestCode);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(target, in);
        AppHost.idle();
    }
}
