package it.gm.hotmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws arrayVals as a red polyline, reading the array as interleaved x,y pairs: even indexes are
 * x and odd indexes are y.
 */
public class HMPViewGrafo extends View {

	int arrayVals[] = null;
	Paint paint;

	void createPaint() {
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
	}

	public HMPViewGrafo(Context context) { super(context); createPaint(); }
	public HMPViewGrafo(Context context, AttributeSet attrs) { super(context, attrs); createPaint(); }
	public HMPViewGrafo(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); createPaint(); }

	/**
	 * Only the reference is stored. The new values appear at the next onDraw.
	 */
	public void setValArray(int[] val) { arrayVals = val; }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (arrayVals != null && arrayVals.length != 0) {
			// determino gli scale
			double scaleX = 1., scaleY = 1.;
			int minY = 99999, maxY = -99999;
			// calcolo la larghezza in pixel
			scaleX = canvas.getWidth();
			// calcolo il margine in pixel e l'area di disegno in pixel
			int margine = 0;
			int areaY = canvas.getHeight();
			// ciclo per calcolare il max y, il min y e lo scale in x dall'ultimo punto
			for (int i = 0; i < arrayVals.length / 2; i++) {
				// Both loops run length/2 times, so a trailing unpaired value is ignored.
				double ay = arrayVals[i * 2 + 1];
				if (ay > maxY)
					maxY = (int)ay;
				if (ay < minY)
					minY = (int)ay;
				// The x scale comes from the last pair's x, which is mapped to the full canvas
				// width. For example, a width of 600 and a last x of 300 give a scaleX of 2.
				if (i == arrayVals.length / 2 - 1)
					scaleX = scaleX / (double)arrayVals[i * 2];
			}
			// in minY e maxY ho il valore minimo l'altezza massima
			// devo quindi calcolare lo scale in y
			if (minY == maxY)
				return;
			// This is reached only when maxY > minY, so the divisor is positive. A flat series
			// returns without drawing.
			scaleY = (double) (areaY - 2 * margine) / (double) (maxY - minY);
			// genero le linee
			float lastX = 0, lastY = 0;
			for (int i = 0; i < arrayVals.length / 2; i++) {
				float ax = (float)arrayVals[i * 2 + 0];
				float ay = (float)arrayVals[i * 2 + 1];
				// calcolo la posizione rispetto all'origine
				ax *= scaleX;
				// Values are centred on the middle row and stretched to 90% of the height. For
				// example, with height 400 and y from 10 to 30, scaleY is 20, y=30 lands at 20 and
				// y=10 lands at 380. The midpoint uses integer division.
				ay = (float) (canvas.getHeight() / 2 + (double) ((maxY + minY) / 2 - ay) * scaleY * 0.9);
				if (i > 0) {
					canvas.drawLine(lastX, lastY, ax, ay, paint);
				}
				lastX = ax;
				lastY = ay;
			}
		}
	}
}
