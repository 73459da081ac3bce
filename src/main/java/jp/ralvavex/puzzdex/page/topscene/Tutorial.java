/*
 * Defines the tutorial state: it picks slide scenes by name, builds the tutorial's layout objects,
 * returns to the top page on the back key and lists its textures. The object factory turns layout
 * names into static images, image buttons or white system-font numbers, and hands any other layout
 * to the parent factory.
 */
package jp.ralvavex.puzzdex.page.topscene;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.MainActivity;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneBasedState;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;

/**
 * チュートリアル画面クラスです。
 *
 */
public class Tutorial extends SceneBasedState {

	/**
	 * コンストラクタです。
	 *
	 * @param SceneName
	 *            シーン名
	 */
	public Tutorial(String SceneName) {
		super("Tutorial", SceneName);
	}

	@Override
	public void InitializeGL(GLRenderer renderer) {
		super.InitializeGL(renderer);
	}

	@Override
	protected Scene CreateScene(String newSceneName) {
		// Names must match exactly; for example "tutorialScene2_set" gives a secondSlide, and any
		// other name goes to the parent's scene creation.
		return newSceneName.equals("tutorialScene_set") ? new firstSlide(this)
				: newSceneName.equals("tutorialScene2_set") ? new secondSlide(this)
						: super.CreateScene(newSceneName);
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// Copy this factory's context into the parent first, so the fallback parent.Create
				// uses the same context.
				parent.context = this.context;

				String layoutName = layout.getLayoutName();
				
				
				if (layoutName.equals("touch_here")) {
					return new Static2DObject(layout, true);

				} else if (layoutName.equals("touch_here2")) {
					return new Static2DObject(layout, true);

				} else if (layoutName.startsWith("victim")) {
					return new Static2DObject(layout, true);

				} else if (layoutName.startsWith("food")) {
					return new Static2DObject(layout, true);

				} else if (layoutName.startsWith("char")) {
					return new ImageButton(layout, true, null);
					
				} else if (layoutName.equals("text_attack")) {
					 // Every text and value field is a white system-font number; the fields differ
					 // only in the first argument, which is 5, 3 or 8.
					 return Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if (layoutName.equals("text_hp")) {
					 return Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if (layoutName.equals("text_cost")) {
					 return Number.CreateBySystemFont(3, 0, layout, GameConst.TextColorWhite);
				} else if (layoutName.equals("maxexp")) {
					 return Number.CreateBySystemFont(8, 0, layout, GameConst.TextColorWhite);
				} else if (layoutName.equals("attack")) {
					 return Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if (layoutName.equals("hp")) {
					 return Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if (layoutName.equals("cost")) {
					 return Number.CreateBySystemFont(3, 0, layout, GameConst.TextColorWhite);
				}
				else {
					return parent.Create(layout);
				}

			}
		};
	}

	@Override
	protected boolean OnBackKey() {
		// The work is queued through UIManager rather than run here: it hides the web view and
		// text box, then switches to the "topPage" state, while the method itself returns true.
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				((MainActivity) App.GetActivity()).ShowWebView(false);
				((MainActivity) App.GetActivity()).ShowEditText(false);
				App.SetState("topPage");
			}
		});
		return true;
	}

	
	//<summary>
	//使用するテクスチャのファイル名を取得します。
	//</summary>
	
	@Override
	public String[] UsingTexture() {
		// The parent's list is discarded; only these three texture names are returned.
		super.UsingTexture();
		return new String[] { "tutorial_set1","tutorial_set2", "tutorial_set3" };
	}



}
