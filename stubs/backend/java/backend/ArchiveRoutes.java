/*
 * Replacement for the app's backend (stub, not the real service): the archive. It holds folders
 * (a section's top folder found by its tag, nested folders, a paid folder that an in-app product
 * unlocks, an empty one) and their files (documents and tracks, each with a small file of its own),
 * and serves a folder, a folder's folders and files (paged through meta.next), the files search,
 * the Android products of an in-app product, and each file's download (GET /archive_files/{id}):
 * a free folder's file to anyone (a device's player fetches a track without the app's session), a
 * paid folder's file only to a user who owns its product (401 without a session, 403 otherwise).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArchiveRoutes {

    static final String VAULT_PRODUCT = "archive_vault_pack";
    private static final int PAGE_SIZE = 20;

    static class Folder {
        final long id;
        final String name;
        final String tag;
        final long parentId;
        final String productName;

        Folder(long id, String name, String tag, long parentId, String productName) {
            this.id = id;
            this.name = name;
            this.tag = tag;
            this.parentId = parentId;
            this.productName = productName;
        }
    }

    static class ArchiveFile {
        final long id;
        final long folderId;
        final String name;
        final String fileType;
        final String mimeType;
        final byte[] bytes;

        ArchiveFile(long id, long folderId, String name, String fileType, String mimeType, byte[] bytes) {
            this.id = id;
            this.folderId = folderId;
            this.name = name;
            this.fileType = fileType;
            this.mimeType = mimeType;
            this.bytes = bytes;
        }
    }

    private final BackendServer server;
    private final Store store;
    private final Map<Long, Folder> folders = new ConcurrentHashMap<>();
    private final Map<Long, ArchiveFile> files = new ConcurrentHashMap<>();

    ArchiveRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        seed();
        server.route("GET", "/api/v1/archive_folders/tagged/{tag}", request -> folderBody(tagged(request.path.get("tag")), request.user()));
        server.route("GET", "/api/v1/archive_folders/{folder_id}", request -> folderBody(folder(request.path.get("folder_id")), request.user()));
        server.route("GET", "/api/v1/archive_folders/{folder_id}/folders", request -> subfolders(folder(request.path.get("folder_id")), request.user()));
        server.route("GET", "/api/v1/archive_folders/{folder_id}/files", request -> folderFiles(folder(request.path.get("folder_id")), request));
        server.route("GET", "/api/v2/files", request -> search(request.query.getOrDefault("query", ""), request.user()));
        server.route("GET", "/api/v1/purser/products/{product_name}/android_products", request -> androidProducts(request.path.get("product_name")));
        server.context("/archive_files/", this::download);
    }

    private void seed() {
        folders.put(100L, new Folder(100, "Archive", "archive", 0, null));
        folders.put(101L, new Folder(101, "Press kit", null, 100, null));
        folders.put(102L, new Folder(102, "Vault", null, 100, VAULT_PRODUCT));
        store.inAppProducts.add(VAULT_PRODUCT);
        folders.put(103L, new Folder(103, "Empty crate", null, 100, null));
        files.put(201L, new ArchiveFile(201, 101, "Tour poster", "Document", "application/pdf", pdf("Tour poster")));
        files.put(202L, new ArchiveFile(202, 101, "Demo take", "Track", "audio/wav", MusicRoutes.tone(330, 3)));
        files.put(203L, new ArchiveFile(203, 102, "Vault liner notes", "Document", "application/pdf", pdf("Vault liner notes")));
        // More of the vault's liner notes, so that a search for them finds more than its first page shows.
        for (long id = 204; id <= 206; id++) files.put(id, new ArchiveFile(id, 102, "Liner notes, side " + (id - 203), "Document", "application/pdf", pdf("Liner notes")));
    }

    /** A one-page PDF whose page shows the title. */
    private static byte[] pdf(String title) {
        String page = "BT /F1 18 Tf 72 720 Td (" + title + ") Tj ET";
        return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R"
                + "/Resources<</Font<</F1<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>>>endobj\n"
                + "4 0 obj<</Length " + page.length() + ">>stream\n" + page + "\nendstream endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    }

    private Folder folder(String id) {
        Folder folder = null;
        try {
            folder = folders.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
            // an id that is not a number names no folder
        }
        if (folder == null) throw new BackendServer.HttpError(404, "archive_folder", "not found");
        return folder;
    }

    private Folder tagged(String tag) {
        return folders.values().stream().filter(f -> tag.equals(f.tag)).findFirst()
                .orElseThrow(() -> new BackendServer.HttpError(404, "archive_folder", "not found"));
    }

    private Object folderBody(Folder folder, Store.User user) {
        JsonObject body = new JsonObject();
        body.add("folder", folderJson(folder));
        return body;
    }

    private Object subfolders(Folder parent, Store.User user) {
        JsonArray list = new JsonArray();
        folders.values().stream().filter(f -> f.parentId == parent.id).sorted((a, b) -> Long.compare(a.id, b.id))
                .forEach(f -> list.add(folderJson(f)));
        JsonObject body = new JsonObject();
        body.add("folders", list);
        body.add("meta", new JsonObject());
        return body;
    }

    private Object folderFiles(Folder folder, BackendServer.Request request) {
        request.user();
        List<ArchiveFile> inFolder = new ArrayList<>();
        String assetType = request.query.get("asset_type");
        files.values().stream().filter(f -> f.folderId == folder.id && (assetType == null || assetType.equals(f.fileType)))
                .sorted((a, b) -> Long.compare(a.id, b.id)).forEach(inFolder::add);
        int page = Math.max(1, Integer.parseInt(request.query.getOrDefault("page", "1")));
        String next = page * PAGE_SIZE < inFolder.size()
                ? server.url() + "api/v1/archive_folders/" + folder.id + "/files?page=" + (page + 1) : null;
        return filesBody(inFolder.subList(Math.min(inFolder.size(), (page - 1) * PAGE_SIZE), Math.min(inFolder.size(), page * PAGE_SIZE)), next);
    }

    private Object search(String query, Store.User user) {
        List<ArchiveFile> found = new ArrayList<>();
        files.values().stream().filter(f -> f.name.toLowerCase().contains(query.toLowerCase()))
                .sorted((a, b) -> Long.compare(a.id, b.id)).forEach(found::add);
        return filesBody(found, null);
    }

    private Object filesBody(List<ArchiveFile> page, String next) {
        JsonArray list = new JsonArray();
        for (ArchiveFile file : page) list.add(fileJson(file));
        JsonObject meta = new JsonObject();
        meta.addProperty("next", next);
        JsonObject body = new JsonObject();
        body.add("files", list);
        body.add("meta", meta);
        return body;
    }

    /** The Android products that sell an in-app product: here one, under the product's own name. */
    private Object androidProducts(String productName) {
        boolean sold = folders.values().stream().anyMatch(f -> productName.equals(f.productName));
        sold = sold || StickersRoutes.sells(productName);
        if (!sold) throw new BackendServer.HttpError(404, "product", "not found");
        JsonObject product = new JsonObject();
        product.addProperty("product_id", productName);
        JsonArray list = new JsonArray();
        list.add(product);
        JsonObject body = new JsonObject();
        body.add("android_products", list);
        return body;
    }

    private JsonObject folderJson(Folder folder) {
        JsonObject json = new JsonObject();
        json.addProperty("id", folder.id);
        json.addProperty("name", folder.name);
        json.addProperty("file_type", "Folder");
        json.addProperty("view_type", "list");
        json.addProperty("has_nested_folders", folders.values().stream().anyMatch(f -> f.parentId == folder.id));
        json.addProperty("downloadable", false);
        if (folder.productName != null) json.addProperty("product_name", folder.productName);
        JsonObject meta = new JsonObject();
        meta.addProperty("title", folder.name);
        json.add("meta", meta);
        return json;
    }

    private JsonObject fileJson(ArchiveFile file) {
        Folder folder = folders.get(file.folderId);
        JsonObject json = new JsonObject();
        json.addProperty("id", file.id);
        json.addProperty("name", file.name);
        json.addProperty("file_type", file.fileType);
        json.addProperty("view_type", "list");
        json.addProperty("downloadable", true);
        if (folder.productName != null) json.addProperty("product_name", folder.productName);
        JsonObject asset = new JsonObject();
        asset.addProperty("id", file.id);
        asset.addProperty("title", file.name);
        asset.addProperty("file_url", server.url() + "archive_files/" + file.id);
        json.add("file", asset);
        JsonObject meta = new JsonObject();
        meta.addProperty("title", file.name);
        json.add("meta", meta);
        return json;
    }

    private boolean owns(Store.User user, String productName) {
        return user.ownedProducts.stream().anyMatch(o -> BackendServer.GSON.toJsonTree(o).toString().contains("\"" + productName + "\""));
    }

    /** A file itself; a paid folder's file only to its product's owner, known by the request's session. */
    private void download(HttpExchange exchange) throws IOException {
        try (exchange) {
            String secretId = exchange.getRequestHeaders().getFirst("X-Secret-Id");
            Store.Session session = secretId == null ? null : store.session(secretId, exchange.getRequestHeaders().getFirst("X-Secret"));
            ArchiveFile file = null;
            try {
                file = files.get(Long.parseLong(exchange.getRequestURI().getPath().substring("/archive_files/".length())));
            } catch (NumberFormatException ignored) {
                // not a file id
            }
            Folder folder = file == null ? null : folders.get(file.folderId);
            int status = file == null ? 404 : folder.productName == null ? 200 : session == null ? 401
                    : !owns(store.user(session.userId), folder.productName) ? 403 : 200;
            if (status != 200) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", file.mimeType);
            exchange.sendResponseHeaders(200, file.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file.bytes);
            }
        }
    }
}
