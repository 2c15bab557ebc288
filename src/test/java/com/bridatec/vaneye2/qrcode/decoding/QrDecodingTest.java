package com.bridatec.vaneye2.qrcode.decoding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.Charset;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reading a device's QR code from a picture, as the scan screen does with a chosen image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrDecodingTest {

    @Test
    public void aQrCodeInAPictureIsRead() throws Exception {
        String code = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(picture)));
        assertEquals(code, new MultiFormatReader().decode(bitmap, hints).getText());
    }

    @Test
    public void textReadAsLatin1IsMendedFromUtf8OrGbkAndPlainTextStays() {
        Charset latin1 = Charset.forName("ISO-8859-1");
        String utf8 = new String("客厅网关".getBytes(Charset.forName("UTF-8")), latin1);
        String gbk = new String("客厅网关".getBytes(Charset.forName("GBK")), latin1);
        assertEquals("客厅网关", StringGBKEncodingUtil.StringAnyTypeCoding(utf8));
        assertEquals("客厅网关", StringGBKEncodingUtil.StringAnyTypeCoding(gbk));
        assertEquals("SN:1234", StringGBKEncodingUtil.StringAnyTypeCoding("SN:1234"));
        assertEquals("客厅", StringGBKEncodingUtil.StringAnyTypeCoding("客厅"));
    }
}
