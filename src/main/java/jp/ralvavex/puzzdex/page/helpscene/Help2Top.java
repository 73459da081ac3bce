/*
 * Top help menu that lists one text button per help category and leads to Help2Category. It builds
 * nothing until the parent Help reports its data is initialized. It then iterates the TreeMap
 * values in ascending key order and labels each button with the category's text. Each button's
 * touch handler changes to the category scene and passes the id along. The wrapped factory records
 * the "btn_help" layout that CreateRepeat uses as the button template.
 */
package jp.ralvavex.puzzdex.page.helpscene;

import java.util.Collection;
import java.util.TreeMap;

import jp.ralvavex.puzzdex.model.HelpInfo;
import jp.ralvavex.puzzdex.page.Help;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.TextButton;

/**
 * ヘルプメインの画面。
 **/
public class Help2Top extends Scene {

	private volatile Help help;
	private volatile SceneManager sceneManager;

	public Help2Top(Help parent, SceneManager sceneManager) {
		super("p15_help2", parent);
		this.help = parent;
		this.sceneManager = sceneManager;
	}

	/**
	 * Offset between consecutive buttons: no horizontal shift, 100 units down the list.
	 */
	public static final MutableVector2 HELPBUTTON_DIFF = new MutableVector2(0f,100f);

	@Override
	protected void CreateObject() {
		// While the data is not ready, even super.CreateObject is skipped, so no objects are
		// created at all.
		if (help.isDataInitialized()) {
			super.CreateObject();
			// The TreeMap gives keys in ascending order, so ids such as 10, 20 and 30 appear top
			// to bottom in that order.
			TreeMap<Integer, HelpInfo> infos =help.helpInfoMap.getResult();
			ScrollGroup helpScroll = (ScrollGroup) this.getStoredObject("p15_help2_scroll");
			final ObjectFactory parent = getObjectFactory();
			Collection<Object2D> helpObjs =
					parent.CreateRepeat(layoutBtnHelp,
							infos.values(), HELPBUTTON_DIFF, new Action.A2<Object2D, Object>(){
						@Override
						public void Exec(Object2D object, Object data) {
							final HelpInfo info = (HelpInfo)data;
							// Captured as a final local, so each button's handler keeps its own
							// category id.
							final int helpCategoryMasterId = info.getHelpCategoryMasterId();
							TextButton textButton = (TextButton)object;
							textButton.SetText(info.getText());
							GuiAction action = new GuiAction() {
								
								@Override
								public Boolean Exec(Object2D target, Vector2 position) {
									// The id goes both into the scene name after "?" and as the
									// Integer initializer parameter, which Help2Category reads
									// back with intValue.
									sceneManager.ChangeScene("p15-1_helpcategory2?" + helpCategoryMasterId, Integer.valueOf(helpCategoryMasterId));
									return true;
								}
							};
							textButton.SetOnTouch(action);
						}
					});
			helpScroll.AddAll(helpObjs);
		}
	}

	
	/** ヘルプ・レイアウト */
	private LayoutManager.Layout layoutBtnHelp;

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// Copies the context before delegating. The "btn_help" layout is recorded but
				// still created by the parent.
				parent.context = this.context;
				String name = layout.getLayoutName();
				// ヘルプITMボタン
				if (name.equals("btn_help"))
					layoutBtnHelp = layout;
				return parent.Create(layout);
			}
		};
	}
	
	@Override
	public int getBGM() {
		// Help screens play the main theme as their background music.
		return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
	}
}
