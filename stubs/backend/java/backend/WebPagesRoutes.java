/*
 * Replacement for the app's backend (stub, not the real service): the web pages the app opens in
 * its web view (the menu's support page, /faqs, and the shop, /store). Each page is HTML; a request
 * that carries the session's headers (X-Secret-Id, X-Secret), as the app's web view sends them, gets
 * the page for that user, any other gets the signed-out page. The shop's page names a record's cover
 * (the music replacement's) as its og:image, as a link's card shows it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class WebPagesRoutes {

    private static final Map<String, String[]> PAGES = Map.of(
            "/faqs", new String[] {"Support", "Questions about the app? Write to support@example.com."},
            "/store", new String[] {"Store", "Shirts, records and tickets of the Odins.", "media/music/album-1.png"});

    private final Store store;
    private final String baseUrl;

    WebPagesRoutes(BackendServer server, Store store) {
        this.store = store;
        this.baseUrl = server.url();
        for (String path : PAGES.keySet()) {
            server.context(path, this::page);
        }
    }

    private void page(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] page = PAGES.get(exchange.getRequestURI().getPath());
            if (page == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String secretId = exchange.getRequestHeaders().getFirst("X-Secret-Id");
            Store.Session session = secretId == null ? null : store.session(secretId, exchange.getRequestHeaders().getFirst("X-Secret"));
            String who = session == null ? "Signed out" : "Signed in as " + store.user(session.userId).displayName;
            String image = page.length > 2 ? "<meta property=\"og:image\" content=\"" + baseUrl + page[2] + "\">" : "";
            byte[] html = ("<html><head><title>" + page[0] + "</title>" + image + "</head><body><h1>" + page[0] + "</h1><p>"
                    + page[1] + "</p><p>" + who + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        }
    }
}
