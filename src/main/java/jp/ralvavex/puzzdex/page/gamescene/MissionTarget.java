/*
 * Pooled tappable foe sprite for MissionScene: Show places and reveals it, the first touch reports
 * the hit and starts a fade-out, and the end of the fade deactivates it and hands it back to the
 * scene's standby set.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;

import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.model.CharaInfo;
import jp.ralvavex.puzzdex.page.Game;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.FadeAlpha;

public class MissionTarget extends Chara {
	public static final MutableVector2 SIZE = new MutableVector2(102, 175);
	private final FadeAlpha animFadeout = new FadeAlpha(1,0,30);
	/**
	 * Reset by Show; ensures one showing reports at most one hit.
	 */
	private boolean touched;
	private MissionScene missionScene;
	private final Action.A0 onFinishFadeOut;

	protected MissionTarget(final MissionScene missionScene, CharaInfo chara) throws FileNotFoundException {
		super(new MutableVector2(), SIZE, chara.getCharaTexturePart( ((Game) App.GetState()).getQuestFoeImageName() ), true);
		setCharaInfo(chara, ((Game) App.GetState()).getQuestFoeImageName());
		this.missionScene = missionScene;
		this.OnTouch = new Action.A1<Vector2>() {
			@Override
			public void Exec(Vector2 a) {
				if (!touched) {
					touched = true;
					missionScene.touched(MissionTarget.this);
					// The same fade is used for the timed fade-out, so a touched target returns to
					// the pool the same way.
					fadeOut();
				}
			}
		};

		onFinishFadeOut = new Action.A0() {
			@Override
			public void Exec() {
				// Checks that the target is still active, so a fade that finishes after
				// deactivation does not return it twice.
				if (IsActive()) {
					SetActive(false);
					missionScene.returnTarget(MissionTarget.this);
				}
			}
		};
	}

	public void fadeOut() {
		setOnFinishAnimation(onFinishFadeOut);
		SetAnimation(animFadeout );
	}


	public void Show(Vector2 pos) {
		touched = false;
		SetPos(pos);
		SetActive(true);
		// Restores full alpha left at zero by the previous fade-out.
		SetColorAlpha(1.0f);
	}
}
