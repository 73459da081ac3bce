package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Read by CharacterVoicesGen: the voices of one character under the key "Voices".
 */
@JsonModel(decamelize = false)
public class CharacterVoices {
	private List<VoiceInfo> voiceList;

	public List<VoiceInfo> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(List<VoiceInfo> voiceList) {
		this.voiceList = voiceList;
	}
}
