package com.fz.alarmer.ChatUI.ui.dynamicForm.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class OneCustomView extends View {
    private int imageResId;
    private String text = "";

    public OneCustomView(Context context) {
        super(context);


    }

    public OneCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both attributes are read without a namespace, so the XML must write bare "Text" and
        // "Src" as resource references; an absent one reads as 0 and shows no text or no image.
        int textResId = attrs.getAttributeResourceValue(null, "Text", 0);
        imageResId = attrs.getAttributeResourceValue(null, "Src", 0);
        text = context.getResources().getText(textResId, "").toString();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        Bitmap bitmap = imageResId == 0 ? null : BitmapFactory.decodeStream(getResources().openRawResource(imageResId));
        int height = bitmap == null ? 0 : bitmap.getHeight();
        int width = bitmap == null ? 0 : bitmap.getWidth();
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, paint);
        // The bitmap is drawn at the top-left, and the label starts at half its width, 30px down;
        // a 200px-wide image puts the text at x=100.
        canvas.drawText(text, width / 2, 30, paint);
    }
}
