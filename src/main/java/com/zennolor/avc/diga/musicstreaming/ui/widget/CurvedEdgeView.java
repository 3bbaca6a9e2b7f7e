/*
 * Fills in white the area below a single cubic curve, which runs from 15% of the height at the
 * left edge to 90% at the right, down to the bottom edge. The paint and path are rebuilt on every
 * draw from the current width and height.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CurvedEdgeView extends View{
	
	public CurvedEdgeView(Context context) {
		super(context);
	}

	public CurvedEdgeView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public CurvedEdgeView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL); 
		paint.setAntiAlias(true);
		
		final float xOrigin = 0;
		float w = getWidth();
		float h = getHeight();
		
		final float x1 = w*0.55f, y1 =  -0.3f*h;
		// Example: at 100 × 100 both control points sit at x 55, at y -30 and 120, so the edge
		// bends up and then down.
		final float x2 = w*0.55f, y2 =  1.2f*h;
		
		Path path = new Path();
		path.moveTo(xOrigin, 0.15f*h);
		
		path.cubicTo(x1, y1, x2, y2, w, 0.9f*h);
		
		path.lineTo(w, h);
		path.lineTo(xOrigin, h);
		path.lineTo(xOrigin, 0.15f*h);
		path.close();
		
		canvas.drawPath(path, paint);
	}
}
