/*
 * Replacement for the app's backend (stub, not the real service): the sticker packs comments use.
 * GET /api/v1/sticker_packs lists the packs with their stickers' images; a pack with a product name
 * is sold in the store under that product (its Android product is answered by
 * /api/v1/purser/products/{product_name}/android_products), the others are free. Seeded with a free
 * pack and one for sale.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

    StickersRoutes(BackendServer server) {
        this.server = server;
        server.route("GET", "/api/v1/sticker_packs", request -> list());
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
            json.add("thumbnail", sticker(pack.stickers.get(0)));
            if (pack.productName != null) json.addProperty("product_name", pack.productName);
            JsonArray stickers = new JsonArray();
            for (String sticker : pack.stickers) stickers.add(sticker(sticker));
            json.add("stickers", stickers);
            list.add(json);
        }
        JsonObject body = new JsonObject();
        body.add("sticker_packs", list);
        return body;
    }

    private JsonObject sticker(String id) {
        JsonObject version = new JsonObject();
        version.addProperty("base_url", server.url() + "stickers/" + id + ".png");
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
