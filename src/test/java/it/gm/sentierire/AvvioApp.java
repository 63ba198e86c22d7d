package it.gm.sentierire;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import it.gm.hotmap.AppDiProva;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher as a user does (storage granted when it asks),
 * lets its 1 s start finish, prints the first screen and saves its picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvvioApp {

    @Test
    public void avvia() throws Exception {
        Activity primo = AppDiProva.seguente(AppDiProva.avvia().get());
        System.out.println("Primo schermo: " + primo.getClass().getName() + " (" + foto(primo, "primo-schermo") + ")");
        if (primo instanceof it.gm.hotmap.HMPViewWebAppActivity) {
            // the guide's WebView draws nothing here: its "Mappa" link shows the map screen too
            AppDiProva.link(primo, R.id.webapp, "$hmp$mappa");
            Activity mappa = AppDiProva.seguente(primo);
            System.out.println("Link Mappa: " + mappa.getClass().getName() + " (" + foto(mappa, "mappa") + ")");
        }
    }

    /**
     * Sizes the screen by hand to 480x800, because no real window lays it out here. Without
     * measure and layout it would draw at size zero.
     */
    static String foto(Activity a, String nome) throws Exception {
        View schermo = a.getWindow().getDecorView();
        schermo.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        schermo.layout(0, 0, 480, 800);
        Bitmap foto = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        schermo.draw(new Canvas(foto));
        // Fails if the target folder does not exist, since FileOutputStream does not create
        // folders.
        File png = new File("target/" + nome + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        foto.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return png.getPath();
    }
}
