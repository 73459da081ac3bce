/*
 * Groups the missions of one character and derives figures from them: missions cleared at least
 * once, missions open to challenge, the open share in percent, and the sum of clear counts. The
 * getter returns the live list, not a copy.
 */
package jp.brilavia.toarupuz.page.questscene;

import java.util.ArrayList;
import java.util.List;

import jp.brilavia.toarupuz.model.MissionInfo;

/**
 * ミッションをまとめたキャラクター情報
 */
class MissionChara {
	private final int characterMasterId;
	private final int deformId;
	private String naviName;
	private final List<MissionInfo> missions = new ArrayList<MissionInfo>();

	public MissionChara(int status, int deform, String naviName) {
		this.characterMasterId = status;
		this.deformId = deform;
		this.naviName = naviName;
	}

	/** キャラクター画像テクスチャ名 */
	public String getPictName() {
		// Zero-pads the deform id to four digits, e.g. 7 gives chara1/0007.png.
		return String.format("chara1/%1$04d.png", deformId);
	}

	public void addMission(MissionInfo mi) {
		missions.add(mi);
	}

	public String getNaviName() {
		return naviName;
	}

	/** このキャラのミッション一覧 */
	public List<MissionInfo> getMissions() {
		return missions;
	}

	/** クリア済みのミッション数 */
	public int getClearCount() {
		int r = 0;
		for (MissionInfo mi : missions) {
			if (mi.getClearCount() > 0) r++;
		}
		return r;
	}

	/** 挑戦可能なミッション数 */
	public int getOpenCount() {
		int r = 0;
		for (MissionInfo mi : missions) {
			if (mi.getCanChallenge() > 0) r++;
		}
		return r;
	}

	/** 挑戦可能なミッションの割合(%) */
	public int getOpenRatePercent() {
		// Float division, then truncation: 2 open missions out of 3 gives 66. With no missions the
		// result is 0f/0, which is NaN, and the cast turns it into 0.
		return (int) (getOpenCount() * 100f / missions.size());
	}

	/** クリア回数の合計値 */
	public int getTotalClearCount()	 {
		int r = 0;
		for (MissionInfo mi : missions) {
			r += mi.getClearCount();
		}
		return r;
	}
}
