/*
 * Describes a texture to download: its image name, its file list, and a url-to-hash map filled
 * through Replace.
 */
package jp.brilavia.opengl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TextureMessage {
	public final String imageName;
	public String[] files;
	public final HashMap<String, String> replace = new HashMap<String, String>();

	public TextureMessage(String name, String... files) {
		this.imageName = name;
		this.files = files;
	}

	/**
	 * Returns one argument itself when the other is null or empty; otherwise it builds a new array
	 * with textures first.
	 */
	public static TextureMessage[] CreateArray(TextureMessage[] textures, TextureMessage... moreTextures) {
		if (textures == null) {
			return moreTextures;
		}
		if (moreTextures == null || moreTextures.length == 0) {
			return textures;
		}
		List<TextureMessage> temp = new ArrayList<TextureMessage>(Arrays.asList(textures));
		temp.addAll(Arrays.asList(moreTextures));
		return temp.toArray(new TextureMessage[temp.size()]);
	}

	/**
	 * A null url or hash is ignored; a repeated url keeps the latest hash.
	 */
	public void Replace(String url, String hash) {
		if (url == null || hash == null) {
			return;
		}
		replace.put(url, hash);
	}
}
