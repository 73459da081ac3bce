/*
 * Stand-in for the game's server (test/launcher support, not part of the app): placeholder art.
 * Lays the requested file names out into one atlas (the /Resource/Tex answer: TextureInfo JSON
 * header directly followed by PNG bytes), serves replacement images, and makes silent sounds.
 * Images come from the small solid PNGs in the art folder, picked by simple name rules; a
 * missing PNG is replaced by a generated solid colour.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class Art {

	/** Solid colours used when the art folder lacks the PNG for a kind. */
	private static final Map<String, Color> FALLBACK = new HashMap<String, Color>();
	static {
		FALLBACK.put("button", new Color(70, 130, 220));
		FALLBACK.put("button_on", new Color(35, 75, 160));
		FALLBACK.put("dialog", new Color(240, 235, 220));
		FALLBACK.put("bg", new Color(30, 40, 70));
		FALLBACK.put("chara", new Color(225, 120, 160));
		FALLBACK.put("card", new Color(235, 190, 80));
		FALLBACK.put("icon", new Color(100, 200, 120));
		FALLBACK.put("default", new Color(160, 160, 160));
	}

	private final File dir;
	private final Map<String, BufferedImage> cache = new HashMap<String, BufferedImage>();

	Art(File dir) {
		this.dir = dir;
	}

	/**
	 * Name rules: "btn"/"button" is a button, "dialog"/"window"/"popup" a dialog, "bg" a background, "chara"/"foe"/"leader" a
	 * character, "card"/"thumb" a card, "icon" an icon, anything else default. A name ending in
	 * "_on", "_push" or "_2" is the pressed look of its kind ("&lt;kind&gt;_on").
	 */
	static String kind(String fileName) {
		String n = fileName.toLowerCase(Locale.ROOT).replace('*', '/');
		if (n.endsWith(".png")) {
			n = n.substring(0, n.length() - 4);
		}
		boolean pressed = n.endsWith("_on") || n.endsWith("_push") || n.endsWith("_2");
		String kind;
		if (n.contains("btn") || n.contains("button")) {
			kind = "button";
		} else if (n.contains("dialog") || n.contains("window") || n.contains("popup")) {
			kind = "dialog";
		} else if (n.contains("bg")) {
			kind = "bg";
		} else if (n.contains("chara") || n.contains("foe") || n.contains("leader")) {
			kind = "chara";
		} else if (n.contains("card") || n.contains("thumb")) {
			kind = "card";
		} else if (n.contains("icon")) {
			kind = "icon";
		} else {
			kind = "default";
		}
		return pressed ? kind + "_on" : kind;
	}

	synchronized BufferedImage image(String kind) {
		BufferedImage img = cache.get(kind);
		if (img != null) {
			return img;
		}
		File f = new File(dir, kind + ".png");
		try {
			if (f.isFile()) {
				img = ImageIO.read(f);
			}
		} catch (IOException e) {
			img = null;
		}
		if (img == null) {
			boolean pressed = kind.endsWith("_on");
			String base = pressed ? kind.substring(0, kind.length() - 3) : kind;
			Color c = FALLBACK.get(kind);
			if (c == null) {
				c = FALLBACK.containsKey(base) ? FALLBACK.get(base) : FALLBACK.get("default");
				if (pressed) {
					c = c.darker();
				}
			}
			img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, 16, 16);
			g.dispose();
		}
		cache.put(kind, img);
		return img;
	}

	/** One image as PNG bytes, for /Resource/?id= replacement images. */
	byte[] png(String fileName) throws IOException {
		BufferedImage src = image(kind(fileName));
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(src, 0, 0, 64, 64, null);
		g.dispose();
		return encode(img);
	}

	/**
	 * The /Resource/Tex answer. Each requested name gets one square tile; its texpack box is the
	 * tile minus a one-pixel border, so linear filtering does not pick up the neighbour's colour.
	 * The atlas sides are powers of two of at most 2048 pixels.
	 */
	byte[] atlas(List<String> files, long rev) throws IOException {
		int n = Math.max(1, files.size());
		int tile = 64;
		while (tile > 4 && (long) Math.ceil(n / (double) (2048 / tile)) * tile > 2048) {
			tile /= 2;
		}
		int cols = Math.min(n, 2048 / tile);
		int rows = (n + cols - 1) / cols;
		int w = pow2(cols * tile), h = pow2(rows * tile);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		StringBuilder pack = new StringBuilder();
		for (int k = 0; k < files.size(); k++) {
			int x = (k % cols) * tile, y = (k / cols) * tile;
			g.drawImage(image(kind(files.get(k))), x, y, tile, tile, null);
			if (k > 0) {
				pack.append(',');
			}
			pack.append(Json.write(Json.o("texname", files.get(k), "sX", x + 1, "sY", y + 1, "eX", x + tile - 1, "eY", y + tile - 1)));
		}
		g.dispose();
		// Braces are counted byte by byte by the client, so the header must hold none inside
		// strings: the part names are file names and carry no braces.
		String header = "{\"texinfo\":" + Json.write(Json.o("resId", "stub", "x", w, "y", h, "rev", rev, "update", 0))
				+ ",\"texpack\":[" + pack + "]}";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header.getBytes(StandardCharsets.UTF_8));
		out.write(encode(img));
		return out.toByteArray();
	}

	/** A sound resource: a 4-byte prefix, then a quarter second of 22050 Hz mono PCM16 silence. */
	static byte[] silence() {
		return new byte[4 + 22050 / 4 * 2];
	}

	private static int pow2(int v) {
		int p = 1;
		while (p < v) {
			p <<= 1;
		}
		return p;
	}

	private static byte[] encode(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
