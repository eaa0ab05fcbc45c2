/*
 * Robolectric tests of the pairing screen, run against the backend process that TvTest starts.
 * Each test builds RegistrationActivity, decodes the QR code it draws, and pairs that token as the
 * admin's phone would. It then checks that the screen starts AdsActivity, finishes, and stores one
 * device row with the branch-1 gym and branch names. Other tests cover a device paired before the
 * screen opens, a second credentials request that replaces the code, the restart button closing
 * the old socket, and focus moving between the OTP fields.
 */
package com.example.workoutplus_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.workoutplus_tv.model.DatabaseTable.Device;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import io.socket.client.Socket;

public class RegistrationActivityTest extends TvTest {
    /** Waits for the QR code on the pairing screen and decodes it. */
    static String shownQrCode(RegistrationActivity registration, String other) throws Exception {
        ImageView image = registration.findViewById(R.id.qrCodeImage);
        String[] text = new String[1];
        // The condition writes text[0] as it decodes, so the last decoded code outlives the
        // lambda; the array is needed because a lambda can only capture effectively final locals.
        // Passing "" accepts the first code drawn, and passing an earlier code waits for a
        // different one. Because decode throws, a drawable holding no readable code ends the wait
        // at once instead of retrying.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && !(text[0] = decode(((BitmapDrawable) image.getDrawable()).getBitmap())).equals(other));
        return text[0];
    }

    private static String decode(Bitmap bitmap) {
        // getPixels fills ARGB ints row by row with a stride of one bitmap width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any zxing failure, such as no code found or a bad checksum, becomes a test failure,
            // which keeps the checked exceptions out of the lambda that calls this.
            throw new AssertionError(e);
        }
    }

    /** Pairs the QR code's credentials once the screen's socket has joined the token's room. */
    private static void pairOnceJoined(String qr) throws Exception {
        String token = qr.replaceAll("token=(\\w+)&.*", "$1");
        // The backend logs "join <token>" when a socket joins that room, so the pairing is only
        // posted once the screen's socket is in the room.
        waitUntil(() -> backendRequests.contains("join " + token));
        pair(token, qr.replaceAll(".*secret=", ""));
    }

    private void assertPairedOpensAds(RegistrationActivity registration) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in next[0] rather
        // than fetched a second time.
        waitUntil(() -> (next[0] = shadowOf(registration).getNextStartedActivity()) != null);
        assertEquals(AdsActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(registration.isFinishing());
        // The row is written asynchronously; each storedDevices call idles the looper 50 ms so
        // LiveData can deliver.
        waitUntil(() -> storedDevices().size() == 1);
        Device stored = storedDevices().get(0);
        // androidId is the per-test Android ID set in TvTest's @Before.
        assertEquals(androidId, stored.getDeviceID());
        assertEquals("Workout Plus Central", stored.getGymName());
        assertEquals("Main Street", stored.getBranchName());
        assertEquals("branch-1", stored.getBranchId());
    }

    @Test
    public void newDeviceShowsQrCodeAndIsStoredOncePaired() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        String qr = shownQrCode(registration, "");
        // Both parts must be word characters, which is what pairOnceJoined's regexes rely on to
        // split the code.
        assertTrue(qr, qr.matches("token=\\w+&secret=\\w+"));
        pairOnceJoined(qr);
        assertPairedOpensAds(registration);
    }

    @Test
    public void pairedDeviceIsStoredAtOnce() throws Exception {
        // The ID is registered and paired before the screen exists, so no QR code is read here.
        pairThisDevice();
        assertPairedOpensAds(Robolectric.buildActivity(RegistrationActivity.class).setup().get());
    }

    @Test
    public void qrCredentialsReachTheScreen() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        String first = shownQrCode(registration, "");
        // A second credentials request for the same ID should redraw the code; pairing the new
        // code must still work.
        registration.qrCodeApi.getQrCodeCredentials(androidId);
        String qr = shownQrCode(registration, first);
        assertNotEquals(first, qr);
        pairOnceJoined(qr);
        assertPairedOpensAds(registration);
    }

    @Test
    public void restartButtonRebuildsTheScreen() throws Exception {
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        RegistrationActivity registration = controller.get();
        // mSocket is private, so it is read through reflection.
        Socket socket = ReflectionHelpers.getField(registration, "mSocket");
        // Waiting for the connection first means the later disconnect can only come from the
        // destroy.
        waitUntil(socket::connected);
        registration.findViewById(R.id.restart_app_button).performClick();
        assertTrue(registration.isFinishing());
        assertEquals(RegistrationActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        // finish() alone does not run the lifecycle in Robolectric, so the controller drives
        // pause, stop and destroy.
        controller.pause().stop().destroy();
        waitUntil(() -> !socket.connected());   // the old screen hears no more pairings
    }

    @Test
    public void otpFieldsMoveFocusForwardOnOneCharacterAndBackOnDelete() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        EditText otp1 = registration.findViewById(R.id.otp1), otp2 = registration.findViewById(R.id.otp2);
        EditText otp6 = registration.findViewById(R.id.otp6);
        otp1.requestFocus();
        // Two characters keep focus; only a single character moves it on.
        otp1.setText("12");
        assertTrue(otp1.isFocused());
        otp1.setText("1");
        assertTrue(otp2.isFocused());
        // Emptying a later field sends focus back one field.
        otp2.setText("");
        assertTrue(otp1.isFocused());
        otp1.setText("");
        // otp1 is the first field, so deleting there keeps focus.
        assertTrue(otp1.isFocused());
        otp6.requestFocus();
        otp6.setText("6");
        // otp6 is the last field, so a character there has nowhere to move.
        assertTrue(otp6.isFocused());
    }
}
