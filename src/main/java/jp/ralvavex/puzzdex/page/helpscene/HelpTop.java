/*
 * Top help menu that lists one text button per help category, in ascending key order of the
 * parent's help map. It creates nothing until the parent Help reports its data is initialized. The
 * wrapped factory records the "btn_help" layout used as the template for each repeated button.
 * Touching a button changes to "p15-1_helpcategory" with the category id appended after "?". No
 * initializer parameter is passed, so the id travels only in that scene name.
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
public class HelpTop extends Scene {
	private volatile Help help;
	private volatile SceneManager sceneManager;

	public HelpTop(Help parent, SceneManager sceneManager) {
		super("p15_help", parent);
		this.help = parent;
		this.sceneManager = sceneManager;
	}

	/**
	 * Each button is placed 100 units below the previous one.
	 */
	public static final MutableVector2 HELPBUTTON_DIFF = new MutableVector2(0f,100f);

	@Override
	protected void CreateObject() {
		// Without initialized data, nothing is created at all, not even the base scene objects.
		if (help.isDataInitialized()) {
			super.CreateObject();
			// TreeMap values come in ascending key order, which fixes the button order.
			TreeMap<Integer, HelpInfo> infos =help.helpInfoMap.getResult();
			ScrollGroup helpScroll = (ScrollGroup) this.getStoredObject("p15_help_scroll");
			final ObjectFactory parent = getObjectFactory();
			Collection<Object2D> helpObjs =
					parent.CreateRepeat(layoutBtnHelp, infos.values(), HELPBUTTON_DIFF, new Action.A2<Object2D,Object>() {
				@Override
				public void Exec(Object2D object, Object data) {
					final HelpInfo info = (HelpInfo)data;
					// Captured as a final local so each button's handler keeps its own id.
					final int helpCategoryMasterId = info.getHelpCategoryMasterId();
					TextButton textButton = (TextButton)object;
					textButton.SetText(info.getText());
					
					GuiAction action = new GuiAction() {
						
						@Override
						public Boolean Exec(Object2D target, Vector2 position) {
							// Unlike Help2Top, this passes no parameter object, only the scene
							// name with the id suffix.
							sceneManager.ChangeScene("p15-1_helpcategory?" + helpCategoryMasterId);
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
				// Copies the context before delegating. The "btn_help" layout is recorded and
				// still created normally.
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
		// Same background music as the other help screens.
		return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
	}
}
