/*
 * Touchable character sprite used as a mission target. The first touch after each Show reports it
 * to the MissionScene and starts a 30-frame fade to zero alpha. When that fade ends, the target
 * deactivates and hands itself back through returnTarget, ready to be shown again.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.toarupuz.common.Chara;
import jp.brilavia.toarupuz.model.CharaInfo;

public class MissionTarget extends Chara {
	static public final Vector2 SIZE = new Vector2(102, 175);
	private final FadeAlpha
	animFadeout = new FadeAlpha(1, 0, 30);

	private boolean touched;
	private MissionScene missionScene;
	
	protected MissionTarget(final MissionScene missionScene, CharaInfo chara) {
		super(new Vector2(), SIZE, chara.getCharaTexturePart("foe_dyn"), true);
		setCharaInfo(chara, "foe_dyn");
		this.missionScene = missionScene;
		OnTouch = new Action.A1<Vector2>() {
			@Override
			public void Exec(Vector2 a) {
				// The touched flag stops repeat reports while the fade is still running; Show
				// clears it for the next use.
				if (!touched) {
					touched = true;
					missionScene.touched(MissionTarget.this);
					fadeOut();
				}
			}
		};
	}

	public void fadeOut() {
		setOnFinishAnimation(onFinishFadeOut);
		SetAnimation(animFadeout);
	}
	private final Action.A0 onFinishFadeOut = new Action.A0() {
		@Override
		public void Exec() {
			// The IsActive check means a second finish callback cannot return the same target
			// twice.
			if (IsActive()) {
				SetActive(false);
				missionScene.returnTarget(MissionTarget.this);
			}
		}
	};

	public void Show(Vector2 pos) {
		touched=false;
		SetPos(pos);
		SetActive(true);
		this.SetColorAlpha(1);
	}

}
