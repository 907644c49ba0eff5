/*
 * Shows the closing screen of the session. onCreate reads the member id and rotation label from
 * the shared Globals.SESSION map and puts them into a survey address as query parameters. It then
 * shows that address as a QR code under a fixed message. translateRotation and getQrCodeBitmap are
 * helpers it calls once each.
 */
package com.solleto.wmg055c3

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.solleto.wmg055c3.data.Globals

class ConcludedActivity : AppCompatActivity() {

    var tvConcluded: TextView? = null
    var ivQRCode: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_concluded)

        // Retrieve session values
        val memberid = Globals.SESSION["memberid"]
        val rotation = translateRotation(Globals.SESSION["rotation"])

        // A null member id is written into the query as the text "null", because Kotlin string
        // templates print null that way.
        val surveyurl =
            "https://www.research.net/r/VG2W6RQ?mid=$memberid&rot=$rotation&cel=3"

        val concludedmsg = "Your viewing experience has ended. Please use this QR code to access the survey."



        tvConcluded = findViewById(R.id.tvConcluded)
        tvConcluded?.text = concludedmsg

        ivQRCode = findViewById(R.id.ivQRCode)
        ivQRCode?.setImageBitmap(getQrCodeBitmap(surveyurl))
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Turns a rotation label into its digit, for example "Rotation 3" gives "3". A null or unknown
     * label gives "1".
     */
    fun translateRotation(rot: String?): String = when (rot) {
        "Rotation 1" -> "1"
        "Rotation 2" -> "2"
        "Rotation 3" -> "3"
        "Rotation 4" -> "4"
        "Rotation 5" -> "5"
        "Rotation 6" -> "6"
        "Rotation 7" -> "7"
        "Rotation 8" -> "8"
        else -> "1"
    }

    /**
     * QRCodeWriter encodes the text into a 512 by 512 matrix with a one-module margin. Each set
     * bit becomes a black pixel and each unset bit a white one. RGB_565 is enough because only
     * these two colors are used.
     */
    fun getQrCodeBitmap(urlString: String): Bitmap {
        val hints = hashMapOf<EncodeHintType, Any>().also {
            it[EncodeHintType.MARGIN] = 1
        }
        val size = 512
        val bits = QRCodeWriter().encode(urlString, BarcodeFormat.QR_CODE, size, size, hints)
        return Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565).also {
            // This runs on the main thread inside onCreate and makes 512 × 512 = 262,144 setPixel
            // calls.
            for (x in 0 until size) {
                for (y in 0 until size) {
                    it.setPixel(x, y, if (bits[x, y]) Color.BLACK else Color.WHITE)
                }
            }
        }
    }
}
