/*
 * Fills the session values that ConcludedActivity reads, builds the activity, then checks its
 * message and reads the QR image back with ZXing's decoder to compare the encoded text. The @After
 * hook empties the static session so these values cannot reach later tests in the same JVM.
 */
package com.solleto.wmg055c3;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solleto.wmg055c3.data.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The survey QR code carries the session's member ID and rotation digit. */
@RunWith(RobolectricTestRunner.class)
public class ConcludedActivityTest {

    @After
    public void clearSession() {
        Globals.SESSION.clear();
    }

    @Test
    public void qrCodeDecodesToSurveyUrl() throws Exception {
        Globals.SESSION.put("memberid", "M-4711");
        // Only the rotation's digit goes into the URL: "Rotation 7" appears as rot=7 in the
        // decoded text below.
        Globals.SESSION.put("rotation", "Rotation 7");

        ConcludedActivity activity = Robolectric.buildActivity(ConcludedActivity.class).setup().get();

        TextView text = activity.findViewById(R.id.tvConcluded);
        assertEquals("Your viewing experience has ended. Please use this QR code to access the survey.",
                text.getText().toString());

        ImageView qr = activity.findViewById(R.id.ivQRCode);
        // This cast holds only while the activity sets the QR code as a BitmapDrawable. Any other
        // drawable fails here with ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        assertEquals(512, bitmap.getWidth());
        // getPixels fills ARGB ints row by row with a stride of 512, the layout RGBLuminanceSource
        // expects for a 512 by 512 image.
        int[] pixels = new int[512 * 512];
        bitmap.getPixels(pixels, 0, 512, 0, 0, 512, 512);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(512, 512, pixels)))).getText();
        assertEquals("https://www.research.net/r/VG2W6RQ?mid=M-4711&rot=7&cel=3", decoded);
    }
}
