/*
 * Plain mutable bean pairing materialCardMasterId with a float rate; both fields start at zero
 * until their setters are called.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class CardExpUp {

	private int materialCardMasterId;
	private float rate;

	public int getMaterialCardMasterId() {
		return materialCardMasterId;
	}
	public void setMaterialCardMasterId(int materialCardMasterId) {
		this.materialCardMasterId = materialCardMasterId;
	}

	public float getRate() {
		return rate;
	}
	public void setRate(float rate) {
		this.rate = rate;
	}
}
