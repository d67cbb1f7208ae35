/*
 * Pins down two rules behind start-up: which server-offered versions force an update, and which
 * downloaded packages reach the installer. frontOffering sets the version the server reports,
 * clears the check flags and launches the shopping front, then checks that mustUpdate matches
 * whether a new dialog is showing. restoreVersion puts the server's value back after each test,
 * because the version map is shared across tests.
 */
package com.jaldania.buyerapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;

import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.shopping.MainWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubhost.AppHost;
import stubserver.HostRunner;

/** The rules the start rests on: the version comparison deciding the update, the package check deciding the install. */
@RunWith(HostRunner.class)
public class StartRulesTest {
    /**
     * Read when the test instance is built, before any test changes it, so restoreVersion can put
     * it back.
     */
    final Object served = HostRunner.SERVER.store.version.get("bandroidVer");

    @Before
    public void freshStart() {
        TApplication.showFrontImage = false;
        AppHost.phone();
    }

    @After
    public void restoreVersion() {
        HostRunner.SERVER.store.version.put("bandroidVer", served);
        TApplication.mustUpdate = false;
    }

    /** The front with the server offering the given version (the installed one is 1.0). */
    static MainWebViewActivity frontOffering(String remote) {
        HostRunner.SERVER.store.version.put("bandroidVer", remote);
        TApplication.hasCheckedVersion = false;
        TApplication.mustUpdate = false;
        // Kept so a dialog shown by this launch can be told apart from one left by an earlier
        // launch.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        MainWebViewActivity front = AppHost.launch(MainWebViewActivity.class);
        assertTrue(AppHost.waitFor(() -> TApplication.hasCheckedVersion, 10000));
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        // mustUpdate must be true exactly when a new dialog is showing; the remote version is the
        // failure message.
        assertEquals(remote, TApplication.mustUpdate, after != before && after.isShowing());
        return front;
    }

    @Test
    public void onlyANewerRemoteVersionForcesTheUpdateDialog() {
        // An equal version (1.0) or an older one (0.9.9) leaves mustUpdate false; 1.0.1, with an
        // extra part, and 10.0 set it.
        frontOffering("1.0");
        assertEquals(false, TApplication.mustUpdate);
        frontOffering("0.9.9");
        assertEquals(false, TApplication.mustUpdate);
        frontOffering("1.0.1");
        assertEquals(true, TApplication.mustUpdate);
        frontOffering("10.0");
        assertEquals(true, TApplication.mustUpdate);
        // currentVersion records the version the server last offered.
        assertEquals("10.0", TApplication.currentVersion);
    }

    @Test
    public void aPackageSignedLikeTheAppGoesToTheInstallerOnceUnknownSourcesAreAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed app and the archive get the same signature so the package check passes.
        Signature own = new Signature("30820102");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{own};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{own};
        File apk = new File(Environment.getExternalStorageDirectory(), "download/APP-1.2.apk");
        // The package manager reports this archive info for the path the download writes to,
        // download/APP-<version>.apk.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        MainWebViewActivity front = frontOffering("1.2");
        // Discards the intents from launch, so get(0) below is what the download started.
        AppHost.started();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHost.waitFor(() -> "下载成功，开始安装".equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<Intent> started = AppHost.started();
        // Without permission to install unknown apps, the first thing started is the settings
        // screen that grants it.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.get(0).getAction());

        // Granting the permission and handing the settings result back lets the front go on to the
        // installer intent for the downloaded file.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(front).receiveResult(started.get(0), Activity.RESULT_OK, null);
        Intent install = AppHost.started().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
    }
}
