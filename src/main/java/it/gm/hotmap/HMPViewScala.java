/*
 * Draws a map scale bar on a translucent white strip at the bottom of the view. Each constructor
 * records the instance in a static field so aggiorna can force a redraw without a reference to it.
 * onDraw takes the current map scale, works out how many metres 15 mm of map covers, rounds that
 * up to a step of 10, 20 or 50 times a power of ten, and draws a bracket of matching width with a
 * metre or kilometre label.
 */
package it.gm.hotmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

//=====================================================================================
public class HMPViewScala extends View
//=====================================================================================
{

    Paint paintSfondo = new Paint();
    Paint paint = new Paint();
    Paint paintText = new Paint();
    Path path = new Path();
    RectF rectScala = new RectF();

    /**
     * Last constructed instance; aggiorna redraws it and does nothing before any instance exists.
     */
    static HMPViewScala viewScala;

    public HMPViewScala(Context context) {
        super(context);
        viewScala = this;
        createPaint();
    }

    public HMPViewScala(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewScala = this;
        createPaint();
    }

    public HMPViewScala(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewScala = this;
        createPaint();
    }

    void createPaint()
    {
        paintSfondo.setStyle(Paint.Style.FILL);
        paintSfondo.setColor(0xffffffff);
        paintSfondo.setAlpha(0x7f);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff000000);
        paint.setStrokeWidth(1.0f);

        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setColor(0xff000000);
        paintText.setTextSize(10.0f);
    }

    public static void aggiorna() {
        if (viewScala != null) {
            viewScala.invalidate();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // If the main activity class cannot be loaded, the view draws with fixed sample values: a
        // scale of 10000 and a 200-unit bar.
        float density = 1.0f;
        boolean test = false;
        try {
            density = HMPMainActivity.getDisplayDensity();
        } catch (NoClassDefFoundError e) {
            test = true;
        }

        try {

            int[] step = {10, 20, 50};
            int scala = test ? 10000 : HMPJniInterface.GetScalaDinamica();
            // A zero or negative scale draws nothing.
            if (scala <= 0) return;

            int dimensioneReale = (scala * 15) / 1000; // metri corrispondenti a 15 mm sulla carta
            int dimensioneArrotondata = 0;

            int moltiplicatore = 1;
            // Picks the smallest 10, 20 or 50 times a power of ten that is strictly greater than
            // the real size. Example: scale 10000 gives 150 m; at multiplier 1 none of 10, 20, 50
            // exceeds it, at multiplier 10 the value 200 does, so the bar shows 200 m.
            while (dimensioneArrotondata == 0) {
                for (int indice = 0; (dimensioneArrotondata == 0) && (indice < 3); indice++) {
                    if (moltiplicatore * step[indice] > dimensioneReale) dimensioneArrotondata = moltiplicatore * step[indice];
                }
                moltiplicatore = moltiplicatore * 10;
            }

            String testo = String.format(Locale.getDefault(), "%d m", dimensioneArrotondata);
            // Bar length on the map in tenths of a millimetre: 200 m at scale 10000 gives
            // 200*10*1000/10000 = 200, which mmDec2Pix converts for drawing.
            int widthDec = test ? 200 : HMPJniInterface.mmDec2Pix((dimensioneArrotondata * 10 * 1000) / scala);

            // Integer division, so 2000 m reads "2 Km".
            if (dimensioneArrotondata >= 1000) {
                testo = String.format(Locale.getDefault(), "%d Km", dimensioneArrotondata / 1000);
            }

            int altezzaInterna = this.getHeight();
            canvas.save();
            // After scaling, every coordinate below is in density-independent units, so the height
            // is divided by the same density, falling back to 1 when density is not positive.
            canvas.scale(density, density);
            int altezza = (int)(altezzaInterna / (density > 0.0f ? density : 1.0f));


            int base = altezza - 4;
            int y = base - 4;
            // The background extends 10 units past each end of the bracket, which runs from x = 10
            // to widthDec + 10 with 5-unit end ticks.
            rectScala.set(0, base - 20, widthDec + 20, altezza);
            canvas.drawRect(rectScala, paintSfondo);

            this.path.reset();
            this.path.moveTo(10, base - 5);
            this.path.lineTo(10, base);
            this.path.lineTo(widthDec + 10, base);
            this.path.lineTo(widthDec + 10, base - 5);
            canvas.drawPath(this.path, paint);

            paint.setTextSize(20);
            canvas.drawText(testo, (widthDec / 2) + 10, y, paintText);

            canvas.restore();
        } catch (Exception e) {
            // errori di disegno ignorati
        }
    }
}
