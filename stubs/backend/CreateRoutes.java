/*
 * Registers the design upload, uploaded-image download and image filter routes. Uploaded bytes are
 * kept in a map local to register, so they last only for this Backend. The filter result is
 * computed here by the Sobel pass in edges.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

// Create: design upload into "designs" (free accounts within their upload quota),
// the uploaded images, and the edge / black-edge filters computed from the pixels of the image sent.
class CreateRoutes {

    static final String[] CATEGORIES = {"", "Oldschool", "Blackwork", "Lettering", "Illust", "Linework", "Mini", "Mandala", "Template", "Extra"};

    static void register(Backend b) {
        Map<String, byte[]> images = new HashMap<>();
        b.route("POST", "/app/images/upload", r -> {
            JsonObject account = b.user(r);
            if (account == null) return Backend.fail("U401");
            if (AccountRoutes.plan(account).equals("free") && AccountRoutes.allowed(b, account) <= 0) return Backend.fail("U403");
            Map<String, byte[]> parts = parts(r);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(parts.get("imageFile")));
            JsonArray designs = b.state.getAsJsonArray("designs");
            int id = b.nextId("designs", "designId");
            images.put(id + ".png", parts.get("imageFile"));
            String description = text(parts, "description");
            int category = Integer.parseInt(text(parts, "categoryId").replaceAll("[^0-9]", ""));
            JsonObject design = new JsonObject();
            design.addProperty("designId", id);
            design.addProperty("filename", "upload" + id + "_0100");
            design.addProperty("thumbnail", "/uploads/" + id + ".png");
            design.addProperty("description", description);
            design.add("userId", account.get("userId"));
            JsonArray tags = new JsonArray();
            for (String word : description.split("\\s+")) if (word.startsWith("#") && word.length() > 1) tags.add(word.substring(1));
            design.add("tags", tags);
            JsonArray categories = new JsonArray();
            JsonObject c = new JsonObject();
            c.addProperty("categoryId", category);
            c.addProperty("shortName", CATEGORIES[category]);
            categories.add(c);
            design.add("categories", categories);
            design.add("likes", new JsonArray());
            design.addProperty("isPublic", text(parts, "allowType").equals("true"));
            design.addProperty("isAdult", text(parts, "allowAgeAbove15").equals("true"));
            design.addProperty("isBlind", false);
            design.addProperty("widthPx", image.getWidth());
            design.addProperty("heightPx", image.getHeight());
            designs.add(design);
            return Backend.ok(DesignRoutes.designJson(b, design, account));
        });
        b.route("GET", "/uploads/{file}", r -> images.containsKey(r.params.get("file"))
                ? new Backend.Reply(200, "image/png", images.get(r.params.get("file")))
                : new Backend.Reply(404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8)));
        b.route("POST", "/app/images/filter", r -> {
            if (b.user(r) == null) return Backend.fail("U401");
            Map<String, byte[]> parts = parts(r);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(parts.get("imageFile")));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(edges(image, text(parts, "filterType").equals("black-edge")), "png", png);
            return new Backend.Reply(200, "image/png", png.toByteArray());
        });
    }

    // Sobel edges on the grey levels: "edge" shades each pixel by its edge strength (dark lines on white),
    // "black-edge" makes every pixel above the threshold solid black and the rest white.
    static BufferedImage edges(BufferedImage in, boolean black) {
        int w = in.getWidth(), h = in.getHeight();
        int[][] grey = new int[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = in.getRGB(x, y);
                int a = rgb >>> 24;
                int lum = (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                grey[y][x] = (lum * a + 255 * (255 - a)) / 255;
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(x - 1, 0), x1 = Math.min(x + 1, w - 1), y0 = Math.max(y - 1, 0), y1 = Math.min(y + 1, h - 1);
                int gx = grey[y0][x1] + 2 * grey[y][x1] + grey[y1][x1] - grey[y0][x0] - 2 * grey[y][x0] - grey[y1][x0];
                int gy = grey[y1][x0] + 2 * grey[y1][x] + grey[y1][x1] - grey[y0][x0] - 2 * grey[y0][x] - grey[y0][x1];
                int strength = Math.min(255, (int) Math.sqrt(gx * gx + gy * gy));
                int v = black ? (strength > 64 ? 0 : 255) : 255 - strength;
                out.setRGB(x, y, v << 16 | v << 8 | v);
            }
        }
        return out;
    }

    // The parts of a multipart/form-data body, by name.
    static Map<String, byte[]> parts(Backend.Request r) {
        String type = r.headers.get("content-type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) continue;
            String data = part.substring(end + 4, part.length() - 2);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static String text(Map<String, byte[]> parts, String name) {
        return new String(parts.get(name), StandardCharsets.UTF_8);
    }
}
