/*
 * Avatar ImageView that clips its drawing to a circle or rounded rectangle chosen by shapeType.
 * setShapeType stores the shape and invalidates, and onDraw rebuilds the clip path from the
 * current view size before ImageView draws the image inside it.
 */
package com.dravavex.im.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像用的 ImageView：按 shapeType 裁成圆形(1)或圆角矩形(2)，0 为原样显示。
 * 取值与 EaseAvatarOptions.avatarShape 相同。
 */
public class EaseImageView extends ImageView {

    private int shapeType;
    /**
     * Corner radius fixed at 6 dp, e.g. 12 px on a density-2 screen.
     */
    private final int radius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public EaseImageView(Context context) {
        super(context);
        radius = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public EaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any other value, including the default 0, draws without clipping.
        if (shapeType != 1 && shapeType != 2) {
            super.onDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        if (shapeType == 1) {
            path.addOval(rect, Path.Direction.CW);
        } else {
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        // Saving and restoring the canvas limits the clip to this image's drawing, so whatever is
        // drawn afterwards is not cut off.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
