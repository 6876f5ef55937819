/*
 * Draws a translucent grey overlay with a clear square hole in its centre, over a rounded clip
 * region. onSizeChanged allocates an off-screen bitmap and canvas at the view's size. Each onDraw
 * repaints that bitmap with a grey fill, erases the centre square with a CLEAR-mode paint, and
 * copies the result to the screen. dispatchDraw first clips the canvas to a rounded rectangle
 * covering the top-left quarter of the view.
 */
package com.pelsavio.drtube.activity.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.drtube.Utils;

public class QRCodeMaskView extends View {

    private Bitmap mBitmap;
    private Canvas mInternalCanvas;
    /**
     * Its CLEAR transfer mode makes anything drawn with it erase pixels to full transparency
     * instead of painting.
     */
    private Paint mCutPaint ;

    public QRCodeMaskView(Context context) {
        this(context, null);
    }

    public QRCodeMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    private void init() {
        mCutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        // The clip is the top-left quarter of the view: on a 1080x1920 view, (0,0)-(540,960) with
        // corners of radius 10.
        RectF rectF = new RectF(0,0,getWidth() / 2,getHeight() / 2);
        path.addRoundRect(rectF,10,10, Path.Direction.CW);
        // REPLACE discards any clip the canvas already had and uses this path alone.
        canvas.clipPath(path, Region.Op.REPLACE);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The old canvas is detached and the old bitmap recycled before a bitmap of the new size
        // is made, so only one off-screen buffer is kept at a time.
        if (mInternalCanvas != null){
            mInternalCanvas.setBitmap(null);
            mInternalCanvas = null;
        }
        if (mBitmap != null){
            mBitmap.recycle();
            mBitmap = null;
        }

        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mInternalCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing until onSizeChanged has created the buffer.
        if (mInternalCanvas == null || mBitmap == null){
            return;
        }

        int width = getWidth();
        int height = getHeight();
        int minSize = Math.min(width, height);
        int innerPadding = minSize / 2;
        // Refilling the whole bitmap each draw replaces the previous fill and hole, so the square is
        // cut fresh every time. The alpha byte is 0xb3 of 0xff.
        mInternalCanvas.drawColor(0xb3333333, PorterDuff.Mode.SRC);
        // Half the side of the hole, given as 120 dp. If the conversion returns 360, the hole on a
        // 1080x1920 view runs from (180,600) to (900,1320).
        int margin = Math.round(Utils.convertDpToPixel(120, getContext()));
        // clear a square in the centre of the translucent overlay
        mInternalCanvas.drawRect(new Rect(width / 2 - margin, height / 2 -margin, width / 2 + margin, height / 2 + margin), mCutPaint);
        // A null paint copies the bitmap as it is, so the cleared square stays transparent on
        // screen.
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

}
