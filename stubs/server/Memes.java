// Replacement of the app's SOAP server: composes a meme, its caption drawn on its picture (java.awt, headless).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import server.ChaxterServer.Req;

final class Memes {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Memes() {
    }

    /** Whether the request puts the caption at the top (IsTopMemePosition "1"), else at the bottom. */
    static boolean top(Req r) {
        return "1".equals(r.p("IsTopMemePosition").trim());
    }

    /** The caption in the Meme JSON that posts and comments carry (its memeText), "" when it has none. */
    static String caption(String json) {
        try {
            JsonElement t = JsonParser.parseString(json).getAsJsonObject().get("memeText");
            return t == null || t.isJsonNull() ? "" : t.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The picture as a PNG with the caption across it, centred at its top or bottom, in bold white letters
     * outlined in black, as large as fits (a fifth of the height at most); the picture itself when it is no
     * image or the caption is blank.
     */
    static byte[] draw(byte[] picture, String caption, boolean top) throws IOException {
        BufferedImage src = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
        if (src == null || caption.trim().isEmpty()) {
            return picture;
        }
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(h / 5, 1));
        double wide = font.getStringBounds(caption.trim(), g.getFontRenderContext()).getWidth();
        if (wide > w * 0.9) {
            font = font.deriveFont((float) Math.max(font.getSize2D() * w * 0.9 / wide, 1));
        }
        TextLayout text = new TextLayout(caption.trim(), font, g.getFontRenderContext());
        Rectangle2D b = text.getBounds();
        float margin = Math.max(h / 30f, 1);
        double y = top ? margin - b.getY() : h - margin - b.getMaxY();
        Shape letters = text.getOutline(AffineTransform.getTranslateInstance((w - b.getWidth()) / 2 - b.getX(), y));
        g.setStroke(new BasicStroke(Math.max(font.getSize2D() / 8, 1), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(Color.BLACK);
        g.draw(letters);
        g.setColor(Color.WHITE);
        g.fill(letters);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * A sticker meme's own file: the stored picture at path (relative to the site, as the app names it) with
     * the caption, saved as Uploads/{rel}; the path unchanged when it names no stored picture.
     */
    static String ownFile(Req r, String path, String caption, String rel) throws IOException {
        byte[] picture = r.server.read(path);
        if (picture == null) {
            return path;
        }
        r.server.save(rel, draw(picture, caption, top(r)));
        return "Uploads/" + rel;
    }
}
