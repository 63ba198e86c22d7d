package it.gm.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import it.gm.hotmap.AppDiProva;
import it.gm.hotmap.HMPInterfacciaUrlGet;
import it.gm.hotmap.HMPPackXml;
import it.gm.hotmap.HMPUserDefault;
import it.gm.server.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibreriaTest {

    static File zip(File cartella, String... nomi) throws Exception {
        File f = new File(cartella, "prova.zip");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
        for (String n : nomi) {
            z.putNextEntry(new ZipEntry(n));
            z.write(n.getBytes(StandardCharsets.UTF_8));
        }
        z.close();
        return f;
    }

    @Test
    public void unzipESpazio() throws Exception {
        File base = Files.createTempDirectory("zip").toFile();
        File dest = new File(base, "dest");
        assertTrue(CSTUtility.unzipFileAtPath(zip(base, "pagine/a.htm", "b.txt").getPath(), dest.getPath()));
        assertEquals("pagine/a.htm", new String(Files.readAllBytes(new File(dest, "pagine/a.htm").toPath()), StandardCharsets.UTF_8));
        assertFalse(CSTUtility.unzipFileAtPath(zip(base, "../fuori.txt").getPath(), dest.getPath()));
        assertFalse(new File(base, "fuori.txt").exists());
        assertFalse(CSTUtility.unzipFileAtPath(new File(base, "manca.zip").getPath(), dest.getPath()));

        assertEquals("1Kb", CSTUtility.GetMemorySizeFormat(2047));
        assertEquals("1023Kb", CSTUtility.GetMemorySizeFormat(1024 * 1024 - 1));
        assertEquals("1.5Mb", CSTUtility.GetMemorySizeFormat(1572864));
    }

    @Test
    public void splitEdEscape() {
        CSTSplit s = new CSTSplit("a| b |", "|");
        assertEquals(3, s.lenght());
        assertEquals("b", s.get(1));
        assertNull(s.get(2));
        assertEquals("-", s.get(2, "-"));
        assertNull(s.get(3));
        assertEquals("a;b;", s.getString(";"));
        assertEquals("x.y", new CSTSplit("x.y", ".").getString("."));

        assertEquals("Caff\u00e8 & lago", CSTEscapeChars.HtmlToTxt("Caff&#232; &#038; lago"));
        assertEquals("&#232;&#038;a<br />b", CSTEscapeChars.forHTMLConCR2BR("\u00e8&a\r\nb"));
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&#039;", CSTEscapeChars.forXML("<a href=\"x\">&'\n"));
        assertEquals("Monte%20Cusna%2C%20m%201%2C5", CSTEscapeChars.forURL("Monte Cusna, m 1,5"));
        assertEquals("\\.\\*", CSTEscapeChars.forRegex(".*"));
        assertEquals("&lt;SCRIPT>x&lt;/SCRIPT>", CSTEscapeChars.forScriptTagsOnly("<script>x</script>"));
        assertEquals("Rifugio & bivacco &amp; \u00e8", CSTEscapeChars.HtmlToTxt("Rifugio & bivacco &amp; &#xE8;&#;"));
        assertEquals("Monte%20%E2%82%AC", CSTEscapeChars.forURL("Monte \u20ac"));
        assertEquals("a\\u0009b\\u0021", CSTEscapeChars.forAlert("a\tb!"));
        assertEquals("100% Ventasso", CSTUtility.utf2txt("100% Ventasso"));
    }

    @Test
    public void copiaConAvanzamentoDaAssetEDaDisco() throws Exception {
        File base = Files.createTempDirectory("copia").toFile();
        final List<String> avanzamento = new ArrayList<String>();
        CSTFile.OnCopyDirOrFileProgress conta = new CSTFile.OnCopyDirOrFileProgress() {
            public void onProgress(int n, int totale) { avanzamento.add(n + "/" + totale); }
        };
        assertTrue(CSTFile.copyDirOrFile("appfiles", base + "/bundle", false, AppDiProva.app().getAssets(), conta));
        assertTrue(new File(base, "bundle/webapp/poi.txt").exists());
        assertEquals(8, avanzamento.size());
        assertEquals("8/8", avanzamento.get(7));

        avanzamento.clear();
        assertTrue(CSTFile.copyDirOrFile(base + "/bundle", base + "/spostato", true, null, conta));
        assertEquals("1/8", avanzamento.get(0));
        assertTrue(new File(base, "spostato/webapp/index.htm").exists());
        assertFalse(new File(base, "bundle").exists());
        assertFalse(CSTFile.copyDirOrFile(base + "/bundle", base + "/altro", false, null, null));
        assertTrue(CSTFile.isFileExt("traccia.GPX", "gpx"));
        assertFalse(CSTFile.isFileExt("traccia.gpx.zip", "gpx"));
    }

    @Test
    public void chiamateAlServerConTimeoutEInBackground() throws Exception {
        AppDiProva.avvia();
        File cartella = Files.createTempDirectory("server").toFile();
        Files.write(new File(cartella, "pack.xml").toPath(), ("<?xml version=\"1.0\"?>\n<pack><cod id=\"cod\">sentierire</cod><ver id=\"ver\">3</ver>"
                + "<map><url>a.rss</url></map></pack>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(cartella, "due.txt").toPath(), "riga 1\nriga 2\n".getBytes(StandardCharsets.UTF_8));
        ServerStandIn server = ServerStandIn.avvia(cartella);
        ServerSocket muto = new ServerSocket(0);
        try {
            assertEquals("riga 1riga 2", HMPUtility.callServer(server.url() + "due.txt"));
            assertFalse(HMPUtility.isCallServerTimeout());
            assertEquals("", HMPUtility.callServer("http://127.0.0.1:" + muto.getLocalPort() + "/"));
            assertTrue(HMPUtility.isCallServerTimeout());

            final String[] ricevuto = new String[2];
            HMPInterfacciaUrlGet ricevitore = new HMPInterfacciaUrlGet() {
                public void urlGetCompletata(String codice, String dati) { ricevuto[0] = codice + ":" + dati; }
                public void urlGetErrore(String codice, String msg) { ricevuto[1] = codice; }
                public void urlGetProgress(double progress) { }
            };
            assertTrue(HMPUtility.urlGet("TXT", server.url() + "due.txt", ricevitore));
            assertFalse(HMPUtility.urlGet("ALTRO", server.url() + "due.txt", ricevitore));
            for (int i = 0; i < 500 && ricevuto[0] == null; i++) {
                Thread.sleep(10);
                AppDiProva.attendi(10);
            }
            assertEquals("TXT:riga 1riga 2", ricevuto[0]);
            assertTrue(HMPUtility.urlGet("MANCA", server.url() + "manca.txt", ricevitore));
            for (int i = 0; i < 500 && ricevuto[1] == null; i++) {
                Thread.sleep(10);
                AppDiProva.attendi(10);
            }
            assertEquals("MANCA", ricevuto[1]);

            // a pack descriptor read with the XML parser, against the stored version
            HMPPackXml pack = new HMPPackXml();
            assertFalse(pack.Load(server.url() + "manca.xml"));
            assertTrue(pack.Load(server.url() + "pack.xml"));
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            assertFalse(pack.IsDaAggiornare(a));
            HMPUserDefault.SaveString(a, "sentierire", "2");
            assertTrue(pack.IsDaAggiornare(a));
            HMPUserDefault.SaveString(a, "sentierire", "3");
            assertFalse(pack.IsDaAggiornare(a));
        } finally {
            muto.close();
            server.ferma();
        }
    }

    @Test
    public void avvisiAttesaECoordinate() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        HMPUtility.Alert(a, "Titolo", "Messaggio", "OK", "Annulla", null, true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        HMPUtility.AlertSalvato(a);
        assertEquals("Messaggio", AppDiProva.avviso(DialogInterface.BUTTON_POSITIVE));
        ShadowAlertDialog.reset();
        HMPUtility.AlertSalvato(a);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        CSTProgressDialog attesa = CSTProgressDialog.show(a, "", "", false);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        attesa.dismiss();
        assertFalse(d.isShowing());

        assertEquals("45\u00b0 30.000'", HMPUtility.formatGeoCoord(45.5));
        assertEquals("-10\u00b0 -15.000'", HMPUtility.formatGeoCoord(-10.25));
        assertEquals("Archivi", HMPUtility.GetResourceStringOfName(a, "ARCHIVI"));
        assertEquals("Nessuna Risorsa", HMPUtility.GetResourceStringOfName(a, "Nessuna Risorsa"));
    }
}
