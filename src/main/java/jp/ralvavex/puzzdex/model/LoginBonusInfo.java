/*
 * Data holder for the login bonus: three string lists describing the bonus days and an int for the
 * next bonus. The getters return the stored lists themselves, so a change to a returned list
 * changes this object.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * The login bonus: names, textures and thumbnails of the bonus days, and the next bonus day.
 */
@JsonModel(decamelize = false)
public class LoginBonusInfo {
	/**
	 * names, textures and thumbnails are separate lists, and nothing here keeps their lengths
	 * equal.
	 */
	private List<String> names;
	private List<String> textures;
	private List<String> thumbnails;
	private int nextBonus;

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public List<String> getTextures() {
		return textures;
	}

	public void setTextures(List<String> textures) {
		this.textures = textures;
	}

	public List<String> getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(List<String> thumbnails) {
		this.thumbnails = thumbnails;
	}

	public int getNextBonus() {
		return nextBonus;
	}

	public void setNextBonus(int nextBonus) {
		this.nextBonus = nextBonus;
	}
}
