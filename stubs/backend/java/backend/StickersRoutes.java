/*
 * Replacement for the app's backend (stub, not the real service): the sticker packs comments use.
 * GET /api/v1/sticker_packs lists the packs with their stickers' images; a pack with a product name
 * is sold in the store under that product (its Android product is answered by
 * /api/v1/purser/products/{product_name}/android_products, and a purchase of it is recorded as an
 * owned product by BillingRoutes), the others are free. Seeded with a free
 * pack and one for sale. /stickers/{id}.png serves each sticker's image: a plain one-colour picture
 * drawn and sent as the posts' pictures are (MusicRoutes.cover, VideoRoutes.send), each sticker a colour of its own.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.io.IOException;
import java.util.List;

public class StickersRoutes {

    static final String TOUR_PACK_PRODUCT = "sticker_pack_tour";

    static class Pack {
        final long id;
        final String title;
        final String productName;
        final List<String> stickers;

        Pack(long id, String title, String productName, List<String> stickers) {
            this.id = id;
            this.title = title;
            this.productName = productName;
            this.stickers = stickers;
        }
    }

    /** The packs, the same on every server (the store sells the same products). */
    static final List<Pack> packs = List.of(
            new Pack(1, "Basics", null, List.of("thumbs-up", "heart", "guitar")),
            new Pack(2, "Tour", TOUR_PACK_PRODUCT, List.of("tour-bus", "stage-dive")));

    private final BackendServer server;

    StickersRoutes(BackendServer server, Store store) {
        this.server = server;
        for (Pack pack : packs) if (pack.productName != null) store.inAppProducts.add(pack.productName);
        server.route("GET", "/api/v1/sticker_packs", request -> list());
        server.context("/stickers/", this::image);
    }

    /** Whether a pack is sold under this product name. */
    static boolean sells(String productName) {
        return packs.stream().anyMatch(p -> productName.equals(p.productName));
    }

    private Object list() {
        JsonArray list = new JsonArray();
        for (Pack pack : packs) {
            JsonObject json = new JsonObject();
            json.addProperty("id", pack.id);
            json.addProperty("title", pack.title);
            json.addProperty("description", pack.title + " stickers");
            json.addProperty("status", "published");
            json.add("thumbnail", sticker(server.url(), pack.stickers.get(0)));
            if (pack.productName != null) json.addProperty("product_name", pack.productName);
            JsonArray stickers = new JsonArray();
            for (String sticker : pack.stickers) stickers.add(sticker(server.url(), sticker));
            json.add("stickers", stickers);
            list.add(json);
        }
        JsonObject body = new JsonObject();
        body.add("sticker_packs", list);
        return body;
    }

    /** A sticker's image, for the stickers the packs name: their hues spread evenly round the colour wheel. */
    private void image(HttpExchange exchange) throws IOException {
        try (exchange) {
            List<String> stickers = packs.stream().flatMap(pack -> pack.stickers.stream()).toList();
            int index = stickers.indexOf(exchange.getRequestURI().getPath().replaceFirst("^/stickers/(.*)\\.png$", "$1"));
            if (index >= 0) VideoRoutes.send(exchange, 200, "image/png", MusicRoutes.cover(Color.getHSBColor(index / (float) stickers.size(), 0.5f, 0.8f), "png"), null);
            else exchange.sendResponseHeaders(404, -1);
        }
    }

    static JsonObject sticker(String baseUrl, String id) {
        JsonObject version = new JsonObject();
        version.addProperty("base_url", baseUrl + "stickers/" + id + ".png");
        JsonObject versions = new JsonObject();
        versions.add("150", version);
        JsonObject png = new JsonObject();
        png.addProperty("id", Math.abs(id.hashCode()));
        png.add("versions", versions);
        JsonObject sticker = new JsonObject();
        sticker.addProperty("id", id);
        sticker.add("png", png);
        return sticker;
    }
}
