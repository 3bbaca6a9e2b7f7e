/*
 * Draws its children into an offscreen layer and then erases a curved region along the top edge of
 * that layer, which gives the container a wavy upper edge. onSizeChanged rebuilds the curve from
 * the current size, and dispatchDraw applies it on every draw.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CurvedEdgeTabletView extends LinearLayout{
    private final Path  mEdgePath = new Path();
    private final Paint mBarPaint;

    public CurvedEdgeTabletView(Context context) {
        this(context, null);
    }
    
    public CurvedEdgeTabletView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CurvedEdgeTabletView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBarPaint = new Paint();
        mBarPaint.setAntiAlias(true);
        // DST_OUT clears the destination wherever this paint draws, so the path works as an eraser
        // rather than a fill.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        mBarPaint.setXfermode(porterDuffXfermode);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        mEdgePath.reset();
        mEdgePath.moveTo(0, h*0.15f);
        // Example: at 200 × 100 the edge runs from (0,15), with control points (40,-20) and
        // (160,60), to (200,35). It then closes over the top corners, so everything above the
        // curve is cut away.
        mEdgePath.cubicTo(w*0.2f, -h*0.2f, w*0.8f, h*0.6f, w, h*0.35f);
        mEdgePath.lineTo(w, 0);
        mEdgePath.lineTo(0, 0);
        mEdgePath.lineTo(0, h*0.15f);
        mEdgePath.close();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The separate layer keeps the DST_OUT erase to this view's own pixels; without it, the
        // content behind would be cleared too.
        canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG |
                               Canvas.CLIP_SAVE_FLAG |
                               Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                               Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                               Canvas.CLIP_TO_LAYER_SAVE_FLAG |
                               Canvas.ALL_SAVE_FLAG);

        mBarPaint.setAntiAlias(true);
        
        super.dispatchDraw(canvas);
        
        canvas.drawPath(mEdgePath, mBarPaint);
        
        mBarPaint.setAntiAlias(false);
        mBarPaint.setStrokeWidth(2);
        // With anti-aliasing off, this erases a 2 px band along y = 0, clearing the top row with
        // hard edges.
        canvas.drawLine(0, 0, getWidth(), 0, mBarPaint);
        
        canvas.restore();
    }
}
