/*
 * Holds two int values, a maximum rarity and a base, read and set through getters and setters.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class EvolutionMap {

	/**
	 * レアリティMax
	 */
	private int maxRarity;
	
	/**
	 * EvolutionMapGen reads and writes this under the JSON key Id.
	 */
	private int base;

	public int getMaxRarity() {
		return maxRarity;
	}

	public void setMaxRarity(int maxRarity) {
		this.maxRarity = maxRarity;
	}

	public int getBase() {
		return base;
	}

	public void setBase(int base) {
		this.base = base;
	}
}
