package backend;

import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

// Design images for offline saving: a small PNG in the colour the state gives each image name.
class OfflineRoutes {

    static void register(Backend b) {
        b.route("GET", "/offline/images/{file}", r -> {
            JsonElement color = b.state.getAsJsonObject("offlineImages").get(r.params.get("file").replaceFirst("\\.png$", ""));
            if (color == null) return new Backend.Reply(404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(color.getAsString()).getRGB();
            for (int i = 0; i < 16; i++) image.setRGB(i % 4, i / 4, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Backend.Reply(200, "image/png", png.toByteArray());
        });
    }
}
