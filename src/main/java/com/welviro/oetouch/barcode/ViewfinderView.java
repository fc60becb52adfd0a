/*
 * Custom view that paints a barcode-scanning overlay around the framing rectangle supplied by the
 * CameraManager given to setCameraManager.
 */
package com.welviro.oetouch.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.barcode.CameraManager;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

/**
 * Draws the viewfinder rectangle with a mask outside it and a laser line across its middle.
 */
public class ViewfinderView extends View
{
    private CameraManager cameraManager;
    private final Paint paint;

    private final int maskColor;
    private final int laserColor;
    private final int boxColor;

    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        maskColor = UIUtils.getColor(context, R.color.viewfinder_mask);
        laserColor = UIUtils.getColor(context, R.color.viewfinder_laser);
        boxColor = UIUtils.getColor(context, R.color.viewfinder_box);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn until a manager is set and it returns a framing rectangle.
        if (cameraManager == null)
            return;

        Rect frame = cameraManager.getFramingRect();
        if (frame == null)
            return;

        int width = getWidth();
        int height = getHeight();

        // Mask the area outside the framing rect
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        // Four bands cover everything outside the frame: top, left, right, then bottom. The +1
        // offsets leave the frame's right column and bottom row unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setColor(boxColor);
        paint.setStyle(Paint.Style.STROKE);
        // The 3-pixel outline is stroked centred on the frame edges.
        paint.setStrokeWidth(3);
        canvas.drawRect(frame, paint);

        paint.setColor(laserColor);
        paint.setStrokeWidth(1);
        // For a frame with top 100 and height 200, the laser sits at y = 200. It is inset 12
        // pixels on each side, so left 50 and right 450 give a line from 62 to 438.
        int middle = frame.height() / 2 + frame.top;
        canvas.drawLine(frame.left + 12, middle, frame.right - 12, middle, paint);
    }

    public void setCameraManager(CameraManager cameraManager)
    {
        // The overlay uses this manager's framing rect on its next draw.
        this.cameraManager = cameraManager;
    }
}
