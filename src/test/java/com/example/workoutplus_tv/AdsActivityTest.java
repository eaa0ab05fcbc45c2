/*
 * Checks how AdsActivity rotates the branch's media. The tests cover how records replies become a
 * list of image and HLS URLs, when that list is replaced, and how the rotation moves between
 * images and videos. They also check it after a failed request, a refused reply, a destroyed
 * screen and a permission result. The private fields mediaList and currentIndex are read by
 * reflection. Setup, waiting and the backend address come from helpers inherited from TvTest, such
 * as storePairedDevice, pass, waitUntil and backend.
 */
package com.example.workoutplus_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.example.workoutplus_tv.libs.CONSTANT;
import com.example.workoutplus_tv.model.DatabaseTable.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsActivityTest extends TvTest {
    /**
     * Reads the private field by name, so renaming it in AdsActivity breaks these tests at run
     * time, not at compile time.
     */
    private static List<String> mediaList(AdsActivity ads) {
        return ReflectionHelpers.getField(ads, "mediaList");
    }

    private static int currentIndex(AdsActivity ads) {
        return ReflectionHelpers.getField(ads, "currentIndex");
    }

    @Test
    public void rotatesTheBranchImagesAndPlaylists() throws Exception {
        storePairedDevice();
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        waitUntil(() -> mediaList(ads).size() == 4);
        String media = backend + "/api/v1/media/file/", hls = backend + "/hls/promo/";
        assertEquals(Arrays.asList(media + "file-orange", hls + "intro.m3u8", media + "file-teal", hls + "classes.m3u8"), mediaList(ads));
        waitUntil(() -> ads.imageSlider.getDrawable() != null);
        assertEquals(View.GONE, ads.playerView.getVisibility());
        // After pass(15000) the rotation is expected at index 1, a playlist, so the video view
        // replaces the image view.
        pass(15000);
        assertEquals(1, currentIndex(ads));
        assertTrue(ads.isVideoPlaying);
        assertEquals(View.VISIBLE, ads.playerView.getVisibility());
        assertEquals(View.GONE, ads.imageSlider.getVisibility());
        waitUntil(() -> currentIndex(ads) == 2);   // the playlist's 8 s have passed
        assertFalse(ads.isVideoPlaying);
        assertEquals(View.VISIBLE, ads.imageSlider.getVisibility());
    }

    @Test
    public void recordsBecomeHlsAndImageUrlsAndRecordsWithoutAFileAreSkipped() {
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        ads.adsUrl = "http://stream/hls";
        ads.mediaRecordApiResponse("[{\"mediarecords\": ["
                + "{\"fileID\": \"v1\", \"urlType\": \"hls\", \"file\": [{\"secondaryStorageDetail\": {\"outPutFilePath\": \"a/v1.m3u8\"}}]},"
                + "{\"fileID\": \"v2\", \"urlType\": \"hls\", \"file\": []},"
                + "{\"fileID\": \"v3\", \"urlType\": \"hls\", \"file\": [{\"secondaryStorageDetail\": {}}]},"
                + "{\"urlType\": \"image\"},"
                + "{\"fileID\": \"i1\", \"urlType\": \"image\"}]}, {\"title\": \"no media\"}]", "publishedRecord", "");
        assertEquals(Arrays.asList("http://stream/hls/a/v1.m3u8", backend + "/api/v1/media/file/i1"), mediaList(ads));
        assertFalse(ads.isApiCallActive);
    }

    @Test
    public void listIsReplacedOnlyWhenItsContentsChange() {
        assertFalse(AdsActivity.areListsDifferent(new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>(Arrays.asList("b", "a"))));
        assertTrue(AdsActivity.areListsDifferent(new ArrayList<>(Arrays.asList("a", "a")), new ArrayList<>(Arrays.asList("a", "b"))));
        assertTrue(AdsActivity.areListsDifferent(new ArrayList<>(Arrays.asList("a")), new ArrayList<>(Arrays.asList("a", "b"))));

        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        String first = "[{\"mediarecords\": [{\"fileID\": \"a\"}, {\"fileID\": \"b\"}]}]";
        ads.mediaRecordApiResponse(first, "publishedRecord", "");
        pass(15000);
        assertEquals(1, currentIndex(ads));
        ads.mediaRecordApiResponse("[{\"mediarecords\": [{\"fileID\": \"b\"}, {\"fileID\": \"a\"}]}]", "publishedRecord", "");
        assertEquals(1, currentIndex(ads));
        assertTrue(mediaList(ads).get(0).endsWith("/a"));
        ads.mediaRecordApiResponse("[{\"mediarecords\": [{\"fileID\": \"c\"}]}]", "publishedRecord", "");
        assertEquals(0, currentIndex(ads));
        assertTrue(mediaList(ads).get(0).endsWith("/c"));
    }

    @Test
    public void videoThatNeverEndsStillMovesTheRotationOn() throws Exception {
        ActivityController<AdsActivity> controller = Robolectric.buildActivity(AdsActivity.class).setup();
        AdsActivity ads = controller.get();
        ads.adsUrl = backend + "/hls";
        ads.mediaRecordApiResponse("[{\"mediarecords\": ["
                + "{\"fileID\": \"v0\", \"urlType\": \"hls\", \"file\": [{\"secondaryStorageDetail\": {\"outPutFilePath\": \"promo/missing.m3u8\"}}]},"
                + "{\"fileID\": \"v1\", \"urlType\": \"hls\", \"file\": [{\"secondaryStorageDetail\": {\"outPutFilePath\": \"promo/intro.m3u8\"}}]},"
                + "{\"fileID\": \"i2\"}]}]", "publishedRecord", "");
        waitUntil(() -> !ads.isVideoPlaying);   // the missing playlist's source error
        pass(15000);
        assertEquals(1, currentIndex(ads));
        assertTrue(ads.isVideoPlaying);
        controller.pause().stop().restart().resume();   // to the TV's home screen and back
        assertEquals(2, currentIndex(ads));
        assertFalse(ads.isVideoPlaying);
    }

    @Test
    public void failedStreamUrlRequestIsSentAgain() throws Exception {
        storePairedDevice();
        AdsActivity ads = startWhileRequestsFail(AdsActivity.class, "/stream-urls");
        ReflectionHelpers.<CONSTANT>getField(ads.streamUrlApi, "constant").API_URL = backend;
        waitUntil(() -> ads.adsUrl.equals(backend + "/hls"));
    }

    @Test
    public void destroyedScreenStopsRotating() {
        ActivityController<AdsActivity> controller = Robolectric.buildActivity(AdsActivity.class).setup();
        controller.get().mediaRecordApiResponse("[{\"mediarecords\": [{\"fileID\": \"a\"}, {\"fileID\": \"b\"}]}]", "publishedRecord", "");
        controller.pause().stop().destroy();
        pass(15000);
        assertEquals(0, currentIndex(controller.get()));
    }

    @Test
    public void emptyFirstReplyShowsABlankImage() {
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        ads.mediaRecordApiResponse("[]", "publishedRecord", "");
        assertEquals(View.VISIBLE, ads.imageSlider.getVisibility());
        assertEquals(View.GONE, ads.playerView.getVisibility());
        assertNull(ads.imageSlider.getDrawable());
    }

    @Test
    public void refusedRecordsRequestLeavesThePollingGoing() throws Exception {
        Device device = new Device();
        device.setToken("not-paired");
        device.setSecret("wrong");
        device.setBranchId("branch-1");
        store(device);
        Robolectric.buildActivity(AdsActivity.class).setup();
        waitUntil(() -> backendRequests.stream().filter(line -> line.contains("token=not-paired")).count() >= 2);
    }

    @Test
    public void deniedMicrophonePermissionIsToasted() {
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        ads.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        ads.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }
}
