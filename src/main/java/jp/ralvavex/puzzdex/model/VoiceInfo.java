package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * This bean is read and written by VoiceInfoGen under the keys "VoiceMaster" and "Enable". A
 * missing Enable key leaves enable false.
 */
@JsonModel(decamelize = false)
public class VoiceInfo {

	private VoiceMaster voiceMaster;
	private boolean enable;

	/**
	 * @return voiceMaster
	 */
	public VoiceMaster getVoiceMaster() {
		return voiceMaster;
	}

	/**
	 * @param voiceMaster セットする voiceMaster
	 */
	public void setVoiceMaster(VoiceMaster voiceMaster) {
		this.voiceMaster = voiceMaster;
	}

	/**
	 * @return enable
	 */
	public boolean isEnable() {
		return enable;
	}

	/**
	 * @param enable セットする enable
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
