// Servers' stand-in (stubs/server, see ENGINE.md): one small HTTP server on 127.0.0.1 at a free
// port, for the packs server (the files of a folder, 404 when missing) and the licence server,
// which always refuses. Starting it points the engine stand-in at it (system property
// hotmap.server), so no run calls another host.
package it.gm.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ServerStandIn {
    static final String STATO_RIFIUTATO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stato><abbonamento>0</abbonamento>"
            + "<scadenza>0</scadenza><devupd>0</devupd><messaggio>Abbonamento non valido per questo utente</messaggio></stato>\n";
    static final String PAGINA_REGISTRAZIONE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
            + "<h3>Registrazione</h3><p>Registrazione non disponibile.</p></body></html>";

    final HttpServer server;

    ServerStandIn(final File cartellaPacchetti) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tm/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String comando = ex.getRequestURI().getPath().substring(4);
                if (comando.equals("stato"))
                    rispondi(ex, 200, "text/xml", STATO_RIFIUTATO.getBytes("UTF-8"));
                else if (comando.equals("registrazione"))
                    rispondi(ex, 200, "text/html", PAGINA_REGISTRAZIONE.getBytes("UTF-8"));
                else
                    rispondi(ex, 200, "text/plain", "no".getBytes("UTF-8"));
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                File f = new File(cartellaPacchetti, ex.getRequestURI().getPath());
                boolean dentro = f.getCanonicalPath().startsWith(cartellaPacchetti.getCanonicalPath() + File.separator);
                if (dentro && f.isFile())
                    rispondi(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                else
                    rispondi(ex, 404, "text/plain", "404 not found".getBytes("UTF-8"));
            }
        });
        server.start();
    }

    static void rispondi(HttpExchange ex, int codice, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codice, corpo.length);
        OutputStream os = ex.getResponseBody();
        os.write(corpo);
        os.close();
    }

    /** Starts the server on the folder of the packs and points hotmap.server at it. */
    public static ServerStandIn avvia(File cartellaPacchetti) throws IOException {
        ServerStandIn s = new ServerStandIn(cartellaPacchetti);
        System.setProperty("hotmap.server", s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void ferma() {
        server.stop(0);
        System.clearProperty("hotmap.server");
    }
}
