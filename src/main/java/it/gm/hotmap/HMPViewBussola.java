/*
 * Draws a compass from two drawables: a fixed dial stretched over the whole view, and a moving
 * dial drawn over it, rotated around the centre by the current heading. setVal moves from the last
 * accepted heading to the new one in up to 20 equal steps. Each step goes through updateBussola,
 * which stores the angle and requests a redraw. onDraw draws nothing when either bitmap failed to
 * load.
 */
package it.gm.hotmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import it.gm.common.Trace;

public class HMPViewBussola extends View {
	Paint paint;
	Paint paintSfondo;
	Path path;
	float valBussolaPre = 0.0f;
	float valBussola = 0.0f;
	boolean inDisegno = false;
	RectF rect = null;
	Bitmap bmpFix = null;
	Bitmap bmpMob = null;
	
    public HMPViewBussola(Context context) {
        super(context);
        createPaint();
    }    

    public HMPViewBussola(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPaint();
    }    

    public HMPViewBussola(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createPaint();
    }

    /**
     * A decoding failure leaves both bitmaps null, which onDraw treats as "draw nothing".
     */
    void createPaint(){
    	try {
    		bmpFix = BitmapFactory.decodeResource(getResources(), R.drawable.compassfix);
    		bmpMob = BitmapFactory.decodeResource(getResources(), R.drawable.compassmob);
    	} catch (Exception ex){
    		bmpFix = null;
    		bmpMob = null;
    	}
		
    	paintSfondo = new Paint();
		paintSfondo.setStyle(Paint.Style.FILL);
		paintSfondo.setColor(Color.WHITE);
		paintSfondo.setAlpha(127);
		
    	paint = new Paint();
    	paint.setStyle(Paint.Style.FILL);
		path = new Path();
    }

    public void setVal(float val){
    	if (inDisegno) return;
    	// The inDisegno flag ignores calls made while a step sequence runs, and changes under one
    	// degree are dropped.
    	if (Math.abs(valBussolaPre - val) < 1) return;
    	
		// Fai tutte le rotazioni intermedie necessarie
		inDisegno = true;
		// Here the difference is at least 1, so count is at least 1 and the division is safe. For
		// example, 0 to 45 gives 20 steps of 2.25, and 0 to 3.5 gives 3 steps of about 1.17.
		int count = Math.min(20, (int)Math.abs(val-valBussolaPre));
		float stepAngolo = (val - valBussolaPre) / count;
		for (int i=1; i <=count; i++)
			updateBussola(valBussolaPre + i*stepAngolo);
		Trace.d("Bussola: " + val);
		valBussolaPre = val;
    	
    	valBussola = val;
    	inDisegno = false;
    }
    
    public void updateBussola(float val){
    	valBussola = val;
    	invalidate();
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	if (bmpMob==null || bmpFix==null) return;    	
    	canvas.save();
    	canvas.translate(getWidth()/2, getHeight()/2);
    	// The rectangle is centred on the origin because the canvas was just translated to the
    	// view's centre. It is rebuilt only when the view size changes.
    	if (rect==null || rect.width() != getWidth() || rect.height() != getHeight())
    		rect = new RectF(-getWidth()/2, -getHeight()/2, getWidth()/2, getHeight()/2);
    	canvas.drawBitmap(bmpFix, null, rect, null);
    	// Rotates the moving dial by valBussola degrees counter-clockwise around the centre.
    	// restore then undoes both the translate and the rotate.
    	canvas.rotate(-valBussola, 0, 0);
    	canvas.drawBitmap(bmpMob, null, rect, null);
    	canvas.restore();
	}
}
