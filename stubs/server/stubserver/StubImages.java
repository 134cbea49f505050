/*
 * Part of the stand-in for the app's server (see ApiStubServer): the picture work its image tools
 * do, in plain java.awt on the pictures the app uploads. Placeholders for catalogue images (vector
 * stickers as SVG text), a foreground mask found from the picture's border colour (matting,
 * segmentation, ID photo, background), backgrounds painted for a prompt, upscaling, filling
 * painted-over areas from their surroundings, a posterized "cartoon" look, and the frames of a
 * video template with the video made of them (Motion-JPEG in an AVI file). No model and no outside
 * service is involved.
 */
package stubserver;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

final class StubImages {
    private StubImages() {
    }

    static BufferedImage read(byte[] bytes) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) {
            throw new IOException("not an image");
        }
        BufferedImage argb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = argb.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return argb;
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A placeholder: the colour given, shaded top to bottom, with a band pattern taken from the name. */
    static byte[] placeholder(int w, int h, int rgb, String name) {
        w = Math.max(1, Math.min(w, 2048));
        h = Math.max(1, Math.min(h, 2048));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color base = new Color(rgb);
        int bands = 2 + Math.abs(name.hashCode() % 5);
        for (int y = 0; y < h; y++) {
            float shade = 1.1f - 0.3f * y / h;
            for (int x = 0; x < w; x++) {
                boolean band = ((x + y) * bands / Math.max(w, h)) % 2 == 0;
                float f = band ? shade : shade * 0.9f;
                img.setRGB(x, y, new Color(clamp(base.getRed() * f), clamp(base.getGreen() * f), clamp(base.getBlue() * f)).getRGB());
            }
        }
        return png(img);
    }

    /**
     * A vector sticker w by h: one shape per colour given (hex), each inside the one before, an
     * ellipse and a diamond in turn, so each colour fills its own part and can be told apart.
     */
    static String svg(int w, int h, String[] colours) {
        StringBuilder out = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + w + "\" height=\"" + h
                + "\" viewBox=\"0 0 " + w + " " + h + "\">");
        for (int i = 0; i < colours.length; i++) {
            float rx = w / 2f * (colours.length - i) / colours.length, ry = h / 2f * (colours.length - i) / colours.length;
            out.append(i % 2 == 0
                    ? "<ellipse cx=\"" + w / 2f + "\" cy=\"" + h / 2f + "\" rx=\"" + rx + "\" ry=\"" + ry + "\""
                    : "<path d=\"M" + w / 2f + "," + (h / 2f - ry) + " L" + (w / 2f + rx) + "," + h / 2f + " L" + w / 2f + ","
                    + (h / 2f + ry) + " L" + (w / 2f - rx) + "," + h / 2f + " Z\"");
            out.append(" fill=\"#").append(colours[i].toLowerCase()).append("\"/>");
        }
        return out.append("</svg>").toString();
    }

    /** A frame placeholder: a ring of the colour given, a tenth of the picture wide, clear inside. */
    static byte[] frame(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(Math.max(1, Math.min(w, 2048)), Math.max(1, Math.min(h, 2048)), BufferedImage.TYPE_INT_ARGB);
        int border = Math.max(1, Math.min(img.getWidth(), img.getHeight()) / 10);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if (x < border || y < border || x >= img.getWidth() - border || y >= img.getHeight() - border) {
                    img.setRGB(x, y, 0xFF000000 | rgb);
                }
            }
        }
        return png(img);
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int dist(int a, int b) {
        return Math.abs(((a >> 16) & 255) - ((b >> 16) & 255)) + Math.abs(((a >> 8) & 255) - ((b >> 8) & 255)) + Math.abs((a & 255) - (b & 255));
    }

    /** Foreground per pixel: not transparent and clearly unlike the median colour of the border. */
    static boolean[] foreground(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        List<Integer> border = new ArrayList<>();
        for (int x = 0; x < w; x++) {
            border.add(img.getRGB(x, 0));
            border.add(img.getRGB(x, h - 1));
        }
        for (int y = 0; y < h; y++) {
            border.add(img.getRGB(0, y));
            border.add(img.getRGB(w - 1, y));
        }
        int[] r = new int[border.size()], g = new int[border.size()], b = new int[border.size()];
        for (int i = 0; i < border.size(); i++) {
            int c = border.get(i);
            r[i] = (c >> 16) & 255;
            g[i] = (c >> 8) & 255;
            b[i] = c & 255;
        }
        Arrays.sort(r);
        Arrays.sort(g);
        Arrays.sort(b);
        int m = border.size() / 2;
        int bg = (r[m] << 16) | (g[m] << 8) | b[m];
        boolean[] fg = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = img.getRGB(x, y);
                fg[y * w + x] = (c >>> 24) > 127 && dist(c, bg) > 60;
            }
        }
        return fg;
    }

    /** Matting mask: white and opaque on the foreground, transparent elsewhere. */
    static BufferedImage mask(BufferedImage img) {
        boolean[] fg = foreground(img);
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < fg.length; i++) {
            out.setRGB(i % img.getWidth(), i / img.getWidth(), fg[i] ? 0xFFFFFFFF : 0);
        }
        return out;
    }

    /** The foreground of img, found from its border colour or given by a mask, laid over a plain colour. */
    static BufferedImage composite(BufferedImage img, BufferedImage maskImg, int rgb) {
        BufferedImage plain = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = plain.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return composite(img, maskImg, plain);
    }

    /**
     * The foreground of img laid over the picture behind (of img's size). Without a mask the
     * foreground is found from img's border colour; a mask's dark pixels mark the subject to keep and
     * its light ones the background to paint, as the app draws its AI background masks.
     */
    static BufferedImage composite(BufferedImage img, BufferedImage maskImg, BufferedImage behind) {
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        boolean[] fg = maskImg == null ? foreground(img) : null;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean front;
                if (fg != null) {
                    front = fg[y * w + x];
                } else {
                    int mc = maskImg.getRGB(x * maskImg.getWidth() / w, y * maskImg.getHeight() / h);
                    front = (mc >>> 24) > 127 && ((mc >> 8) & 255) <= 127;
                }
                out.setRGB(x, y, front ? img.getRGB(x, y) : behind.getRGB(x, y));
            }
        }
        return out;
    }

    /**
     * A background painted for a prompt: the colour given, light at the top and deeper at the
     * bottom, with soft lighter shapes whose places and sizes follow the prompt's hash.
     */
    static BufferedImage background(int w, int h, int rgb, String prompt) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        Color base = new Color(rgb);
        g.setPaint(new GradientPaint(0, 0, base.brighter(), 0, h, base.darker()));
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int seed = prompt == null ? 0 : prompt.hashCode();
        for (int i = 0; i < 5; i++) {
            int v = Integer.rotateLeft(seed, i * 7) ^ (i * 0x9E3779B9);
            g.setColor(new Color(255, 255, 255, 40 + Math.abs(v % 50)));
            int s = w / 8 + Math.abs(v % (w / 4 + 1));
            g.fillOval(Math.abs(v % w) - s / 2, Math.abs((v >>> 11) % h) - s / 2, s, s);
        }
        g.dispose();
        return out;
    }

    static BufferedImage scale(BufferedImage img, double factor) {
        int w = Math.max(1, (int) Math.round(img.getWidth() * factor)), h = Math.max(1, (int) Math.round(img.getHeight() * factor));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** Fills the pixels painted in the scribble picture from their surroundings, ring by ring inwards. */
    static BufferedImage inpaint(BufferedImage src, BufferedImage scribble) {
        int w = src.getWidth(), h = src.getHeight();
        boolean[] hole = new boolean[w * h];
        if (scribble == null) {
            return src;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = scribble.getRGB(x * scribble.getWidth() / w, y * scribble.getHeight() / h);
                hole[y * w + x] = (c >>> 24) > 127 && (((c >> 16) & 255) + ((c >> 8) & 255) + (c & 255)) > 60;
            }
        }
        int[] px = new int[w * h];
        src.getRGB(0, 0, w, h, px, 0, w);
        boolean changed = true;
        while (changed) {
            changed = false;
            boolean[] next = hole.clone();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    if (!hole[i]) {
                        continue;
                    }
                    int n = 0, a = 0, r = 0, g = 0, b = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = x + dx, ny = y + dy;
                            if (nx < 0 || ny < 0 || nx >= w || ny >= h || hole[ny * w + nx]) {
                                continue;
                            }
                            int c = px[ny * w + nx];
                            a += c >>> 24;
                            r += (c >> 16) & 255;
                            g += (c >> 8) & 255;
                            b += c & 255;
                            n++;
                        }
                    }
                    if (n > 0) {
                        px[i] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                        next[i] = false;
                        changed = true;
                    }
                }
            }
            hole = next;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        return out;
    }

    /** Fewer colour levels and darkened edges. */
    static BufferedImage cartoon(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = img.getRGB(x, y);
                int r = ((c >> 16) & 255) / 64 * 64 + 32, g = ((c >> 8) & 255) / 64 * 64 + 32, b = (c & 255) / 64 * 64 + 32;
                boolean edge = x + 1 < w && y + 1 < h && (dist(c, img.getRGB(x + 1, y)) > 90 || dist(c, img.getRGB(x, y + 1)) > 90);
                out.setRGB(x, y, edge ? 0x202020 : (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }

    /**
     * Regions of the foreground, found on a coarse grid: each is {x0, y0, x1, y1} in picture
     * pixels. Regions smaller than a few grid cells are dropped.
     */
    static List<int[]> regions(BufferedImage img) {
        boolean[] fg = foreground(img);
        int w = img.getWidth(), h = img.getHeight();
        int cell = Math.max(1, Math.max(w, h) / 64);
        int gw = (w + cell - 1) / cell, gh = (h + cell - 1) / cell;
        boolean[] grid = new boolean[gw * gh];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (fg[y * w + x]) {
                    grid[(y / cell) * gw + x / cell] = true;
                }
            }
        }
        int[] label = new int[gw * gh];
        List<int[]> out = new ArrayList<>();
        int[] stack = new int[gw * gh];
        for (int start = 0; start < grid.length; start++) {
            if (!grid[start] || label[start] != 0) {
                continue;
            }
            int top = 0, count = 0;
            stack[top++] = start;
            label[start] = out.size() + 1;
            int x0 = gw, y0 = gh, x1 = 0, y1 = 0;
            while (top > 0) {
                int c = stack[--top];
                int cx = c % gw, cy = c / gw;
                count++;
                x0 = Math.min(x0, cx);
                y0 = Math.min(y0, cy);
                x1 = Math.max(x1, cx);
                y1 = Math.max(y1, cy);
                int[][] nb = {{cx + 1, cy}, {cx - 1, cy}, {cx, cy + 1}, {cx, cy - 1}};
                for (int[] p : nb) {
                    if (p[0] >= 0 && p[1] >= 0 && p[0] < gw && p[1] < gh) {
                        int n = p[1] * gw + p[0];
                        if (grid[n] && label[n] == 0) {
                            label[n] = out.size() + 1;
                            stack[top++] = n;
                        }
                    }
                }
            }
            if (count >= 4) {
                out.add(new int[]{x0 * cell, y0 * cell, Math.min(w, (x1 + 1) * cell), Math.min(h, (y1 + 1) * cell)});
            } else {
                out.add(null);
            }
        }
        out.removeIf(r -> r == null);
        return out;
    }

    /** A picture drawn from a text, for text-only AI painting: colours and shapes follow its hash. */
    static BufferedImage fromText(String text, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        int seed = text == null ? 0 : text.hashCode();
        g.setColor(new Color(Color.HSBtoRGB((seed & 255) / 255f, 0.35f, 0.95f)));
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = 0; i < 6; i++) {
            int v = Integer.rotateLeft(seed, i * 5) ^ (i * 0x9E3779B9);
            g.setColor(new Color(Color.HSBtoRGB(((v >>> 8) & 255) / 255f, 0.6f, 0.85f)));
            int s = w / 6 + Math.abs(v % (w / 3 + 1));
            g.fillOval(Math.abs(v % w) - s / 2, Math.abs((v >>> 12) % h) - s / 2, s, s);
        }
        g.dispose();
        return out;
    }

    /**
     * One frame of a video template: the photo in a slot of slotW x slotH, covering it, then moved by
     * (x, y) slot pixels, scaled and turned by the user's edit; the frame is w x h with the text at
     * its foot.
     */
    static BufferedImage videoFrame(BufferedImage photo, int slotW, int slotH, double x, double y, double scale, double rotate,
                                    String text, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, w, h);
        g.scale((double) w / Math.max(1, slotW), (double) h / Math.max(1, slotH));
        g.clipRect(0, 0, slotW, slotH);
        double cover = Math.max((double) slotW / photo.getWidth(), (double) slotH / photo.getHeight()) * (scale > 0 ? scale : 1);
        AffineTransform place = new AffineTransform();
        place.translate(slotW / 2.0 + x, slotH / 2.0 + y);
        place.rotate(Math.toRadians(rotate));
        place.scale(cover, cover);
        place.translate(-photo.getWidth() / 2.0, -photo.getHeight() / 2.0);
        g.drawImage(photo, place, null);
        g.dispose();
        if (text != null && !text.isEmpty()) {
            g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(g.getFont().deriveFont((float) Math.max(12, h / 16)));
            int tw = g.getFontMetrics().stringWidth(text);
            g.setColor(new Color(0, 0, 0, 128));
            g.fillRect(0, h - h / 8, w, h / 8);
            g.setColor(Color.WHITE);
            g.drawString(text, (w - tw) / 2, h - h / 24);
            g.dispose();
        }
        return out;
    }

    /** A Motion-JPEG video in an AVI file: one JPEG per frame, fps frames a second, with its index. */
    static byte[] mjpegAvi(List<BufferedImage> frames, int fps) throws IOException {
        int w = frames.get(0).getWidth(), h = frames.get(0).getHeight();
        List<byte[]> jpegs = new ArrayList<>();
        int biggest = 0;
        for (BufferedImage f : frames) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(f, "jpg", jpeg);
            jpegs.add(jpeg.toByteArray());
            biggest = Math.max(biggest, jpeg.size());
        }
        int movi = 4;
        for (byte[] j : jpegs) {
            movi += 8 + j.length + (j.length & 1);
        }
        int hdrl = 4 + (8 + 56) + (8 + 4 + (8 + 56) + (8 + 40));
        int idx1 = 16 * jpegs.size();
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + hdrl + 8 + movi + 8 + idx1).order(ByteOrder.LITTLE_ENDIAN);
        fourcc(b, "RIFF").putInt(b.capacity() - 8);
        fourcc(b, "AVI ");
        fourcc(b, "LIST").putInt(hdrl);
        fourcc(b, "hdrl");
        fourcc(b, "avih").putInt(56);
        b.putInt(1000000 / fps).putInt(biggest * fps).putInt(0).putInt(0x10).putInt(jpegs.size()).putInt(0).putInt(1)
                .putInt(biggest).putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(4 + (8 + 56) + (8 + 40));
        fourcc(b, "strl");
        fourcc(b, "strh").putInt(56);
        fourcc(b, "vids");
        fourcc(b, "MJPG").putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(1).putInt(fps).putInt(0)
                .putInt(jpegs.size()).putInt(biggest).putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
        fourcc(b, "strf").putInt(40);
        b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24);
        fourcc(b, "MJPG").putInt(w * h * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(movi);
        fourcc(b, "movi");
        int[] offsets = new int[jpegs.size()];
        int offset = 4;
        for (int i = 0; i < jpegs.size(); i++) {
            byte[] j = jpegs.get(i);
            offsets[i] = offset;
            fourcc(b, "00dc").putInt(j.length).put(j);
            if ((j.length & 1) == 1) {
                b.put((byte) 0);
            }
            offset += 8 + j.length + (j.length & 1);
        }
        fourcc(b, "idx1").putInt(idx1);
        for (int i = 0; i < jpegs.size(); i++) {
            fourcc(b, "00dc").putInt(0x10).putInt(offsets[i]).putInt(jpegs.get(i).length);
        }
        return b.array();
    }

    private static ByteBuffer fourcc(ByteBuffer b, String code) {
        return b.put(code.getBytes(StandardCharsets.US_ASCII));
    }
}
