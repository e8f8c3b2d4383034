/*
 * Robolectric tests of saving card images and fixed images. Setup serves a small red JPEG from
 * ImageHost, reached through the JVM's HTTP proxy settings, so the top card's download fetches
 * known bytes. tapDownload clicks the card's icon and pumps the main looper until a permission
 * request or a saved file appears, and answer hands the permission result to the activity by hand.
 * Checks compare album files, bytes, broadcasts and toasts.
 */
package com.fendetra.badcat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import imagehost.ImageHost;

@RunWith(RobolectricTestRunner.class)
public class SaveImageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ImageHost host;
    private byte[] image;
    private MainActivity activity;

    @Before
    public void serveFirstImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        image = bytes.toByteArray();
        // Named after the last path part of the top card's image URL, which is all ImageHost
        // matches on.
        Files.write(new File(folder.getRoot(), "0066LY0Xly1fofyos4cjxj307t08tdfy.jpg").toPath(), image);
        host = new ImageHost(folder.getRoot());
        // Set before the activity is built, so every HTTP fetch it starts goes to the local host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(host.port()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopHost() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        host.stop();
    }

    /**
     * Taps the top card's download icon and lets the main looper run until the permission
     * request comes, or until the save has happened when no request is needed.
     */
    private ShadowActivity.PermissionsRequest tapDownload() throws InterruptedException {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_download).performClick();
        assertEquals("保存到相册", ShadowToast.getTextOfLatestToast());
        // The fetch needs real time as well as looper turns, so each round runs the looper and
        // then sleeps; 1000 rounds allow about 10 s.
        for (int i = 0; i < 1000 && shadowOf(activity).getLastRequestedPermission() == null && album().length == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(activity).getLastRequestedPermission();
    }

    private static File[] album() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? new File[0] : files;
    }

    private void answer(ShadowActivity.PermissionsRequest request, int... grantResults) {
        // Robolectric records permission requests but never answers them, so the result is passed
        // in with the recorded code and names. Empty grant results is how a cancelled request
        // arrives.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
    }

    @Test
    public void grantedCopiesTheCardImageIntoTheAlbum() throws Exception {
        ShadowActivity.PermissionsRequest request = tapDownload();
        // Two results, one for each requested permission, write and read.
        answer(request, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);

        assertEquals(1, album().length);
        // Equal bytes show the file was copied, not decoded and encoded again.
        assertArrayEquals(image, Files.readAllBytes(album()[0].toPath()));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must be the media scan for exactly the new file's file: URI.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(album()[0]), scan.getData());
    }

    @Test
    public void alreadyGrantedSavesWithoutAsking() throws Exception {
        // Granted in advance, so no request is made and the save goes ahead at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(tapDownload());
        assertEquals(1, album().length);
    }

    @Test
    public void tappingDownloadWhileTheNextTypeLoadsSavesTheShownCard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The auto refresh empties the list; the cards stay until the next type arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tapDownload();
        // The host serves only the shown card's image, so matching bytes show the tap saved that
        // card.
        assertArrayEquals(image, Files.readAllBytes(album()[0].toPath()));
    }

    @Test
    public void deniedToastsEachDeniedPermissionAndSavesNothing() throws Exception {
        ShadowActivity.PermissionsRequest request = tapDownload();
        answer(request, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);

        for (String permission : request.requestedPermissions) {
            // There is one toast per denied permission: the fixed text followed by the
            // permission's name.
            assertTrue(ShadowToast.showedToast("允许权限后,才可保存哟" + permission));
        }
        assertEquals(0, album().length);
    }

    @Test
    public void cancelledRequestDoesNothing() throws Exception {
        ShadowActivity.PermissionsRequest request = tapDownload();
        answer(request);

        // The tap's toast is still the latest, so no denial toast followed.
        assertEquals("保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(0, album().length);
    }

    @Test
    public void fixedImageIsWrittenAsJpeg() throws Exception {
        // Stands in for the device's storage root.
        new File("/sdcard").mkdirs();
        File saved = new File("/sdcard/1delete/3.jpg");
        // Deleted first, so a file from an earlier run can't end the wait at once.
        saved.delete();

        activity.findViewById(R.id.but3).performClick();
        assertEquals("保存到相册", ShadowToast.getTextOfLatestToast());
        // Polls without running the looper for up to about 5 s; length() is 0 while the file
        // doesn't exist.
        for (int i = 0; i < 500 && saved.length() == 0; i++) {
            Thread.sleep(10);
        }
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is encoded as JPEG and not just
        // non-empty.
        assertTrue(bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
    }
}
