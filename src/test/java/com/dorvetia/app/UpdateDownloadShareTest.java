/*
 * Follows self-update, page downloads and sharing from the activity's start to their outcome.
 * Update tests set the update metadata for the site and the last-check time, start the activity,
 * and wait for the background fetch before reading the dialog. Download tests feed the page's
 * download listener and the ANMDownloadNative bridge. They then read DownloadManager requests, or
 * the MediaStoreProvider rows and the file written to external storage. Sharing is checked through
 * the chooser intent the share bridge starts.
 */
package com.dorvetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.SiteStandIn;
import standin.StandIns;

/** Self-update, page downloads and sharing, each from the app's start to its end. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadShareTest {
    /**
     * An APK on the app host; the off-host case below uses another host to show the URL is
     * checked.
     */
    private static final String APK = "https://tradesquare.example/downloads/android/TradeSquare-2.0.apk";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Runs once, before any test starts an activity.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    /**
     * Each test then reads its first queued download as getRequest(1).
     */
    @Before
    public void downloadIdsFromOne() {
        // Robolectric numbers downloads from 0; the download provider's row ids start at 1.
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
    }

    /**
     * Clears the update metadata so a dialog from one test cannot appear in the next.
     */
    @After
    public void clearUpdate() {
        SiteStandIn.latestUpdate(null);
    }

    @Test
    public void updateDialogDownloadsTheApkAndPromptsInstall() throws Exception {
        // Version 2 against the installed 1.0, with a last check of 0, so the check is not
        // skipped.
        MainActivity activity = startWithUpdate(update(2, APK, false), 0L);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("TradeSquare 2.0 is available", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Current version: 1.0"));

        // Accepting queues a DownloadManager request for the APK with the package MIME type.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        DownloadManager.Request request = downloads(activity).getRequest(1);
        assertEquals(APK, shadowOf(request).getUri().toString());
        assertEquals(APK_MIME, shadowOf(request).getMimeType().toString());

        // The download provider finishes the file and broadcasts its id.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries download id 1, the id of the request just queued.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        AppRun.idle();
        // Without install permission, the app sends the user to the unknown-sources settings
        // screen for its own package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.dorvetia.app", settings.getDataString());

        // The user declines and comes back: the app stays on screen.
        shadowOf(activity).clearNextStartedActivities();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The user allows installs and comes back.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // With permission granted, resuming starts the install. The content URI's id equals the
        // download id, 1.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(APK_MIME, install.getType());
        assertEquals(1L, ContentUris.parseId(install.getData()));
    }

    @Test
    public void noUpdateDialogForSameOrOlderVersionOffHostLinkOrWithinSixHours() throws Exception {
        // Five hours ago falls inside the six-hour window, so that case is skipped as too recent.
        long fiveHoursAgo = System.currentTimeMillis() - 5L * 60 * 60 * 1000;
        // Each row holds metadata and a last-check time. The cases are: same version, older
        // version, APK off the app host, and a recent check. None may show a dialog.
        String[][] cases = {
                {update(1, APK, false), "0"},
                {update(0, APK, false), "0"},
                {update(2, "https://files.example.net/TradeSquare-2.0.apk", false), "0"},
                {update(2, APK, false), String.valueOf(fiveHoursAgo)},
        };
        for (String[] c : cases) {
            startWithUpdate(c[0], Long.parseLong(c[1]));
            assertNull(c[0] + " checked at " + c[1], ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void mandatoryUpdateHasNoLater() throws Exception {
        // A mandatory update hides the Later button and cannot be cancelled.
        startWithUpdate(update(3, APK, true), 0L);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void pageDownloadGoesToDownloadManagerWithCookiesAndUserAgent() {
        MainActivity activity = AppRun.start();
        CookieManager.getInstance().setCookie("https://tradesquare.example", "PHPSESSID=s3ss10n");
        String userAgent = AppRun.webView(activity).getSettings().getUserAgentString();
        // The title comes from the filename in Content-Disposition. The session cookie for the URL
        // and the WebView's user agent are copied into the request headers.
        listener(activity).onDownloadStart("https://tradesquare.example/invoice.php?id=7", userAgent,
                "attachment; filename=\"invoice-7.pdf\"", "application/pdf", 2048);

        DownloadManager.Request request = downloads(activity).getRequest(1);
        assertEquals("invoice-7.pdf", shadowOf(request).getTitle().toString());
        List<Pair<String, String>> headers = shadowOf(request).getRequestHeaders();
        assertTrue(headers.contains(Pair.create("Cookie", "PHPSESSID=s3ss10n")));
        assertTrue(headers.contains(Pair.create("User-Agent", userAgent)));
    }

    @Test
    public void blobDownloadStreamsChunksIntoDownloadsTradeSquare() throws Exception {
        // Registered before the activity starts, so the blob save writes through this provider.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = AppRun.start();
        // A blob URL gives no DownloadManager request. Instead the shell evaluates a script that
        // reads the blob in the page and calls begin with the filename.
        listener(activity).onDownloadStart("blob:https://tradesquare.example/5f1c", "", "attachment; filename=\"report.csv\"", "text/csv", 12);
        AppRun.idle();
        List<String> scripts = AppRun.page(activity).scripts;
        assertTrue(scripts.get(scripts.size() - 1).contains("ANMDownloadNative.begin('report.csv',mime)"));

        // The page's script reads the blob and streams it as base64.
        MainActivity.NativeDownloadBridge bridge = (MainActivity.NativeDownloadBridge) AppRun.page(activity).getJavascriptInterface("ANMDownloadNative");
        // Chunks are joined in arrival order. finish writes the file and clears the row's pending
        // flag.
        bridge.begin("report.csv", "text/csv");
        bridge.chunk("aWQsaXRl");
        bridge.chunk("bQoxLGtl");
        bridge.chunk("dHRsZQo=");
        bridge.finish();
        AppRun.idle();

        // The file lands in Downloads/TradeSquare, at the path openFile built from the row.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TradeSquare/report.csv");
        assertEquals("id,item\n1,kettle\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals("text/csv", media.rows.get(0).getAsString(MediaStore.Downloads.MIME_TYPE));
        assertEquals(0, (int) media.rows.get(0).getAsInteger(MediaStore.Downloads.IS_PENDING));

        // A read that fails in the page saves nothing, and a late finish() is dropped.
        bridge.begin("photo.jpg", "image/jpeg");
        bridge.chunk("/9j/4AAQ");
        bridge.fail("NotReadableError");
        bridge.finish();
        AppRun.idle();
        assertEquals("Unable to download this file.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, media.rows.size());
    }

    @Test
    public void shareOpensTheShareSheet() {
        MainActivity activity = AppRun.start();
        Object share = AppRun.page(activity).getJavascriptInterface("ANMShareNative");
        ((MainActivity.NativeShareBridge) share).share("Blue kettle", "On sale today", "https://tradesquare.example/item.php?id=3");
        AppRun.idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Blue kettle", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the message, a blank line, then the URL.
        assertEquals("On sale today\n\nhttps://tradesquare.example/item.php?id=3", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * For example, update(2, APK, false) gives version_code 2, version_name "2.0" and mandatory
     * false.
     */
    private static String update(int versionCode, String apkUrl, boolean mandatory) {
        return "{\"version_code\":" + versionCode + ",\"version_name\":\"" + versionCode + ".0\",\"apk_url\":\"" + apkUrl
                + "\",\"message\":\"Faster checkout.\",\"mandatory\":" + mandatory + "}";
    }

    /** Starts the app with the site serving this metadata and the last check at lastCheckAt, then waits for the check. */
    private static MainActivity startWithUpdate(String json, long lastCheckAt) throws Exception {
        SiteStandIn.latestUpdate(json);
        // Robolectric's default network has no validated internet, and the check skips an offline start.
        AppRun.online(RuntimeEnvironment.getApplication(), true);
        // Written before the start so the activity reads it. A value of 0 counts as never checked.
        RuntimeEnvironment.getApplication().getSharedPreferences("anm_app_update", Context.MODE_PRIVATE)
                .edit().putLong("last_check_at", lastCheckAt).commit();
        MainActivity activity = AppRun.start();
        // The fetch runs on the activity's single background thread: a task queued after it ends with it.
        Field executor = MainActivity.class.getDeclaredField("backgroundExecutor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(activity)).submit(() -> { }).get(30, TimeUnit.SECONDS);
        AppRun.idle();
        return activity;
    }

    private static ShadowDownloadManager downloads(MainActivity activity) {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static DownloadListener listener(MainActivity activity) {
        return AppRun.page(activity).getDownloadListener();
    }

    /** The host's MediaStore, which Robolectric lacks: each Downloads row is a file at RELATIVE_PATH/DISPLAY_NAME on external storage. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * Row ids are position plus one. insert returns rows.size() as the id, and update and
         * openFile subtract one.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the values, so later changes by the caller don't alter the stored row.
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Merges the new values into the row, for example IS_PENDING 0 when a save finishes.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
            // Resolves RELATIVE_PATH under external public storage, names the file by
            // DISPLAY_NAME, and makes missing parent directories before opening it in the
            // requested mode.
            File file = new File(Environment.getExternalStoragePublicDirectory(row.getAsString(MediaStore.Downloads.RELATIVE_PATH)),
                    row.getAsString(MediaStore.Downloads.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
