/*
 * Shows a membership card's number using three intent extras: the card number, a logo URL and a
 * verification mode. initWidget copies those extras into fields and finds the views. initData
 * depends on those fields: it loads the logo, then picks a display by mode. Mode "1" shows the
 * plain number only, "2" adds a QR code drawn by Create2DCode, and "3" adds a barcode from
 * CreatBarcodeUtil.
 */
package com.brivalio.brivalio2c.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.myview.RoundImageView;
import com.brivalio.brivalio2c.qrcode.CreatBarcodeUtil;
import com.brivalio.brivalio2c.util.PhotoUtils;

/**
 * 会员卡号
 */
public class VipCardActivity extends LXActivity {
    private RoundImageView headima;
    private ImageView barcode, QRcode;
    private TextView code_txt;
    private String cardNumber;
    private String mLogo;
    private String verification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vip_card);
        setActionTitle("会员卡号");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Any of these extras may be absent and so null, which is why the logo and card number are
        // null-checked before use.
        cardNumber = getIntent().getStringExtra("cardNumber");
        mLogo = getIntent().getStringExtra("mLogo");
        verification = getIntent().getStringExtra("verification");

        headima = (RoundImageView) findViewById(R.id.vipcard_headima);
        barcode = (ImageView) findViewById(R.id.vipcard_barcode);
        QRcode = (ImageView) findViewById(R.id.vipcard_QRcode);
        code_txt = (TextView) findViewById(R.id.vipcard_code_txt);
    }

    @Override
    public void initData() {
        super.initData();
        // A missing or empty logo leaves the layout's own image in place instead of calling the
        // image loader.
        if (mLogo != null && !mLogo.equals("")) {
            PhotoUtils.displayImage(context, mLogo, headima, R.drawable.defaultp, 200, 200, 0);
        }
        // Each mode hides the code images it does not use, and the number text is set only when a
        // card number is present.
        if (verification.equals("1")) {
            barcode.setVisibility(View.GONE);
            QRcode.setVisibility(View.GONE);
            if (cardNumber != null && !cardNumber.equals("")) {
                code_txt.setText(cardNumber);
            }
        } else if (verification.equals("2")) {
            barcode.setVisibility(View.GONE);
            QRcode.setVisibility(View.VISIBLE);
            if (cardNumber != null && !cardNumber.equals("")) {
                Bitmap bitmap = null;
                try {
                    bitmap = Create2DCode(cardNumber);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                QRcode.setImageBitmap(bitmap);
                code_txt.setText(cardNumber);
            }
        } else if (verification.equals("3")) {
            barcode.setVisibility(View.VISIBLE);
            QRcode.setVisibility(View.GONE);
            if (cardNumber != null && !cardNumber.equals("")) {
                // The barcode is sized to the view's width and height as they read at the moment
                // initData runs.
                barcode.setImageBitmap(CreatBarcodeUtil.creatBarcode(VipCardActivity.this, cardNumber, barcode.getWidth(), barcode.getHeight(), false));
                code_txt.setText(cardNumber);
            }

        }
    }

    /**
     * Encodes the string as a 300×300 QR matrix at its final size and paints each set module
     * opaque black into an ARGB_8888 bitmap. Unset modules keep the array's default 0, which is
     * fully transparent.
     */
    public Bitmap Create2DCode(String str) throws WriterException {
        //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, 300, 300);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so module x=5, y=2 in a 300-wide matrix lands at
                // index 2*300+5 = 605.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride passed to setPixels is width, which matches the row-major indexing used to
        // fill the array.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
