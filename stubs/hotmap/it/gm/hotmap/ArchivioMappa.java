// Map engine stand-in (stubs/hotmap): the archive of annotations, tracks and routes
// with their points, an SQLite database in the private documents folder; values are bound as
// parameters.
package it.gm.hotmap;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class ArchivioMappa {
    final SQLiteDatabase db;

    ArchivioMappa(String pathDb) {
        db = SQLiteDatabase.openOrCreateDatabase(pathDb, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS annotazioni (id INTEGER PRIMARY KEY AUTOINCREMENT, tipo TEXT, titolo TEXT,"
                + " testo TEXT, x REAL, y REAL, data INTEGER, segnala INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS trkrte (id INTEGER PRIMARY KEY AUTOINCREMENT, tipo TEXT, nome TEXT, note TEXT,"
                + " regimprte INTEGER, data INTEGER, caricata INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS punti (trk INTEGER, n INTEGER, x REAL, y REAL, z REAL, t INTEGER)");
    }

    void chiudi() {
        db.close();
    }

    // ---------------------------------------------------------------- annotazioni
    boolean salvaAnnotazione(JTHMP_SP_RecAnnotazioni an) {
        ContentValues v = new ContentValues();
        v.put("tipo", an.an_Tipo);
        v.put("titolo", an.an_Titolo);
        v.put("testo", an.an_Testo);
        v.put("x", an.an_Position_x);
        v.put("y", an.an_Position_y);
        v.put("data", an.an_DateTime);
        v.put("segnala", an.an_Segnala);
        if (an.an_Id < 0) {
            long id = db.insert("annotazioni", null, v);
            if (id < 0)
                return false;
            an.an_Id = (int) id;
            return true;
        }
        return db.update("annotazioni", v, "id = ?", new String[] { String.valueOf(an.an_Id) }) > 0;
    }

    boolean cancellaAnnotazione(int id) {
        return db.delete("annotazioni", "id = ?", new String[] { String.valueOf(id) }) > 0;
    }

    JTHMP_SP_RecAnnotazioni annotazione(int id) {
        List<JTHMP_SP_RecAnnotazioni> l = annotazioni("id = ?", new String[] { String.valueOf(id) });
        return l.isEmpty() ? null : l.get(0);
    }

    List<JTHMP_SP_RecAnnotazioni> annotazioni(String where, String[] args) {
        ArrayList<JTHMP_SP_RecAnnotazioni> l = new ArrayList<JTHMP_SP_RecAnnotazioni>();
        Cursor c = db.query("annotazioni", new String[] { "id", "tipo", "titolo", "testo", "x", "y", "data", "segnala" },
                where, args, null, null, "id");
        while (c.moveToNext()) {
            JTHMP_SP_RecAnnotazioni an = new JTHMP_SP_RecAnnotazioni();
            an.an_Id = c.getInt(0);
            an.an_Tipo = c.getString(1);
            an.an_Titolo = c.getString(2);
            an.an_Testo = c.getString(3);
            an.an_Position_x = c.getDouble(4);
            an.an_Position_y = c.getDouble(5);
            an.an_DateTime = c.getInt(6);
            an.an_Segnala = c.getInt(7);
            l.add(an);
        }
        c.close();
        return l;
    }

    // ---------------------------------------------------------------- tracce e rotte
    /** Inserts a track or route with its points ({lon, lat, ele, time s} each); returns its id. */
    int inserisciTrkRte(String nome, String note, int regImpRte, int data, List<double[]> punti) {
        db.beginTransaction();
        try {
            ContentValues v = new ContentValues();
            v.put("tipo", regImpRte == JTHMP_SP_RecTrkRte.RT_ROTTA ? "rte" : "trk");
            v.put("nome", nome);
            v.put("note", note);
            v.put("regimprte", regImpRte);
            v.put("data", data);
            v.put("caricata", 1);
            int id = (int) db.insert("trkrte", null, v);
            for (int i = 0; i < punti.size(); i++) {
                double[] p = punti.get(i);
                ContentValues vp = new ContentValues();
                vp.put("trk", id);
                vp.put("n", i);
                vp.put("x", p[0]);
                vp.put("y", p[1]);
                vp.put("z", p[2]);
                vp.put("t", (long) p[3]);
                db.insert("punti", null, vp);
            }
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    boolean salvaTrkRte(JTHMP_SP_RecTrkRte tr) {
        ContentValues v = new ContentValues();
        v.put("nome", tr.tr_Nome);
        v.put("note", tr.tr_Note);
        return db.update("trkrte", v, "id = ?", new String[] { String.valueOf(tr.tr_IdDb) }) > 0;
    }

    boolean caricaScarica(int id, int caricata) {
        ContentValues v = new ContentValues();
        v.put("caricata", caricata);
        return db.update("trkrte", v, "id = ?", new String[] { String.valueOf(id) }) > 0;
    }

    boolean cancellaTrkRte(int id) {
        String[] arg = { String.valueOf(id) };
        db.delete("punti", "trk = ?", arg);
        return db.delete("trkrte", "id = ?", arg) > 0;
    }

    JTHMP_SP_RecTrkRte trkRte(int id) {
        List<JTHMP_SP_RecTrkRte> l = trkRte("id = ?", new String[] { String.valueOf(id) });
        return l.isEmpty() ? null : l.get(0);
    }

    List<JTHMP_SP_RecTrkRte> trkRte(String where, String[] args) {
        ArrayList<JTHMP_SP_RecTrkRte> l = new ArrayList<JTHMP_SP_RecTrkRte>();
        Cursor c = db.query("trkrte", new String[] { "id", "tipo", "nome", "note", "regimprte", "data", "caricata" },
                where, args, null, null, "id");
        while (c.moveToNext()) {
            JTHMP_SP_RecTrkRte tr = new JTHMP_SP_RecTrkRte();
            tr.tr_IdDb = c.getInt(0);
            tr.tr_Tipo = c.getString(1);
            tr.tr_Nome = c.getString(2);
            tr.tr_Note = c.getString(3);
            tr.tr_RegImpRte = c.getInt(4);
            tr.tr_DateTime = c.getInt(5);
            tr.tr_Caricata = c.getInt(6);
            tr.tr_Numero = l.size() + 1;
            l.add(tr);
        }
        c.close();
        return l;
    }

    /** The points of a track or route in order, {lon, lat, ele, time s} each. */
    List<double[]> punti(int id) {
        ArrayList<double[]> l = new ArrayList<double[]>();
        Cursor c = db.query("punti", new String[] { "x", "y", "z", "t" }, "trk = ?", new String[] { String.valueOf(id) },
                null, null, "n");
        while (c.moveToNext())
            l.add(new double[] { c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getLong(3) });
        c.close();
        return l;
    }
}
