/*
 * Draws a copy of a bitmap with a logo centered on top of a white rounded rectangle and returns
 * the new ARGB_8888 bitmap; both inputs are only read.
 */
package com.seldalia.nativesdk.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public final class BitmapOverlay {

    public static Bitmap overlayBitmap(Bitmap bitmap, Bitmap adsLogo) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int adsLogoWidth = adsLogo.getWidth();
        int adsLogoHeight = adsLogo.getHeight();

        float scaleW = bitmapWidth * 0.2f / adsLogoWidth;
        float scaleH = bitmapHeight * 0.2f / adsLogoHeight;

        Bitmap blankBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        // The logo is placed at the center in unscaled units and the canvas is scaled about that
        // center, so the logo stays centered while each side becomes 20% of the bitmap's. The axes
        // scale separately, so a 100x50 logo on a 1000x1000 bitmap gets factors 2 and 4 and
        // becomes a 200x200 square.
        canvas.scale(scaleW, scaleH, bitmapWidth / 2f, bitmapHeight / 2f);

        float left = (bitmapWidth - adsLogoWidth) / 2f;
        float top = (bitmapHeight - adsLogoHeight) / 2f;

        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.FILL); // 设置填充

        RectF rectF = new RectF(left, top, left + adsLogoWidth, top + adsLogoHeight);
        canvas.drawRoundRect(rectF, 20, 20, rectPaint);

        canvas.drawBitmap(adsLogo, left, top, null);

        return blankBitmap;
    }

}
