/*
 * Builds the gacha page: it maps scene names to the top scene, draw animation, tutorial animation
 * and result scene, and creates the effect objects the animation uses, most of them starting
 * inactive. The draw result list is shared state and must be set before changing to the animation
 * scene, because the animation's return path to the result scene is built from it when that scene
 * is created. The page also adds one texture set to those its base class lists.
 */
package jp.ralvavex.puzzdex.page;

import java.util.List;

import jp.ralvavex.puzzdex.common.EffectiveLineEffect;
import jp.ralvavex.puzzdex.common.GachaThunder;
import jp.ralvavex.puzzdex.common.LightLineEffect;
import jp.ralvavex.puzzdex.common.Thunder;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.gachascene.GachaAnimNew;
import jp.ralvavex.puzzdex.page.gachascene.GachaResult;
import jp.ralvavex.puzzdex.page.gachascene.GachaTopScene;
import jp.ralvavex.puzzdex.page.gachascene.RecentGacha;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;

public class Gacha extends Menu {
	// 初期States
	private static final String INITIAL_SCENE = "p4_gacha";

	/**
	 * Null until setGachaResult is called.
	 */
	private List<CardInfo> gachaResult = null;

	public Gacha() {
		// Defaults to the top scene.
		this(INITIAL_SCENE);
	}

	public Gacha(String sceneName) {
		this(sceneName == null ? INITIAL_SCENE: sceneName, null);
	}

	public Gacha(String sceneName, Object param) {
		super("gacha", sceneName == null ? INITIAL_SCENE: sceneName, param);
	}


	@Override
	protected Scene CreateScene(final String newSceneName) {
		Scene scene;
		if (newSceneName.equals("p4_gacha")) {
			scene = new GachaTopScene(this);
		} else if (newSceneName.equals("p4-1_gacha_anim")) {
			// The list is captured when the scene is created, so a result set afterwards does not
			// reach this path.
			PagePath retPath = new PagePath("gacha", "p4-2_gacharesult", gachaResult);
			scene = new GachaAnimNew("gacha_anim_new", this, retPath);
		} else if (newSceneName.equals("tutorialGacha")) {
			// The tutorial animation gets no return path.
			scene = new GachaAnimNew("gacha_anim_new", this, null);
		} else if (newSceneName.equals("p4-2_gacharesult")) {
			scene = new GachaResult(this);
		} else {
			scene = super.CreateScene(newSceneName);
		}
		return scene;
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(final LayoutManager.Layout layout) {
				parent.context = this.context;

				String layoutName = layout.getLayoutName();
				String objType = layout.getObjType();
				layout.getPageName();
				Object2D d;
				if ((layoutName.equals("p4_gachanews_item"))) {
					d = new RecentGacha(layout, this, sceneManager.GetScene());
				} else
				if ((layoutName.startsWith("cutin"))) {
					d = new Static2DObject(layout, true);
				} else
				if (objType.equals("particle")) {
					// Particle layouts only hand their layout to GachaAnimNew through a static
					// setter; no object is built and null is returned.
					GachaAnimNew.setParLayout(layout);
					d = null;
				} else
				if (objType.equals("line")) {
					// Line effects are forced to a 640 × 1136 size with no alignment, whatever the
					// layout itself says.
					layout.setSize(new MutableVector2(640.0f, 1136.0f));
					layout.setAlign("");
					d = new LightLineEffect(layout);
				} else
				if (layoutName.startsWith("thunder")) {
					// Only the layout named exactly thunder1 becomes a Thunder; every other
					// thunder-prefixed layout becomes a GachaThunder. Both draw additively and
					// start inactive.
					if (layoutName.equals("thunder1")) {
						Thunder r = new Thunder(layout, layout.isCenter());
						r.SetRenderModeAdditional(true);
						r.SetActive(false);
						d=r;
					} else {
						GachaThunder r = new GachaThunder(layout, layout.isCenter());
						r.SetRenderModeAdditional(true);
						r.SetActive(false);
						d=r;
					}
				} else
				if (layoutName.equals("shock_wave")) {
					Static2DObject s = new Static2DObject(layout);
					s.SetActive(false);
					d=s;
				} else
				if (layoutName.equals("bg")) {
					Static2DObject r = new Static2DObject(layout);
					r.SetActive(false);
					d=r;
				} else
				if (layoutName.equals("bg2")) {
					Static2DObject r = new Static2DObject(layout);
					r.SetActive(false);
					d=r;
				} else
				if (layoutName.startsWith("railgun")) {
					Static2DObject r = new Static2DObject(layout);
					r.SetActive(false);
					d=r;
				} else
				if (layoutName.equals("effective_line")) {
					// The flag is true here and for radiate_line, false for the night variant.
					d = new EffectiveLineEffect(layout, true);
				} else
				if (layoutName.equals("effective_line_night")) {
					d = new EffectiveLineEffect(layout, false);
				} else
				if (layoutName.equals("grd_dark")) {
					Static2DObject g = new Static2DObject(layout);
					g.SetActive(false);
					d=g;
				} else
				if (layoutName.equals("radiate_line")) {
					d = new EffectiveLineEffect(layout, true);
				} else
				if (layoutName.equals("skip")) {
					Static2DObject r = new Static2DObject(layout);
					r.SetActive(false);
					d=r;
				} else
				{
					d = parent.Create(layout);
				}

				return d;
			}
		};
	}

	@Override
	public String[] UsingTexture() {
		String baseTextures[] = super.UsingTexture();
		// The base list is copied into an array one longer and the gacha texture set goes in the
		// last slot; three base names give four entries.
		String textureName[] = new String[baseTextures.length + 1];
		System.arraycopy(baseTextures, 0, textureName, 0, baseTextures.length);
		textureName[baseTextures.length] = "gachanew_set";
		return textureName;
	}

	public void setGachaResult(List<CardInfo> gachaResult) {
		this.gachaResult = gachaResult;
	}

	public List<CardInfo> getGachaResult() {
		return gachaResult;
	}
}
