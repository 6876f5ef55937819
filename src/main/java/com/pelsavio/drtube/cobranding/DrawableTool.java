package com.pelsavio.drtube.cobranding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class DrawableTool {

    /**
     * Decodes a co-branding image file. A compiled nine-patch (one that carries its chunk) gives a
     * NinePatchDrawable, any other image a BitmapDrawable. Null when the file can't be decoded.
     */
    public static Drawable decodeDrawableFromFileCompiled(Context ctx, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(ctx.getResources(), bitmap, chunk, new Rect(), null);
        }
        return new BitmapDrawable(ctx.getResources(), bitmap);
    }
}
