/*
 * Help list page for one category, where the category id is fixed by the constructor. Once the
 * parent Help's data is initialized, CreateObject reads that category's HelpInfo from the shared
 * map. It shows the matching title image by comparing the category text with fixed labels. It then
 * builds one text button per HelpMasterInfo inside the group that owns the button layout. Touching
 * a button loads that entry's full text into the content dialog and shows it. The wrapped factory
 * keeps the "btn_content" layout only as a template and returns null for it, so only the repeated
 * copies appear on screen.
 */
package jp.ralvavex.puzzdex.page.helpscene;

import java.util.Collection;

import jp.ralvavex.puzzdex.model.HelpInfo;
import jp.ralvavex.puzzdex.model.HelpMasterInfo;
import jp.ralvavex.puzzdex.page.Help;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

/**
 * ヘルプメインの画面の、カテゴリ毎のヘルプ一覧ページ。
 **/
public class HelpCategory extends Scene {

	/**
	 * Vertical step of 100 units between consecutive content buttons.
	 */
	public static final MutableVector2 DIFF = new MutableVector2(0f, 100f);
	private static final MutableVector2 POS_TITLE = new MutableVector2(135,192);

	
	/** ヘルプ・レイアウト */
	private LayoutManager.Layout btnLayout;
	private volatile int category;
	private volatile Help help;
	private boolean isShowing = false;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public HelpCategory(Help parent, int category) {
		super("p15-1_helpcategory", parent);
		this.help = parent;
		this.category = category;
	}

	@Override
	protected void CreateObject() {
		if (help.isDataInitialized()) {
			super.CreateObject();
			
			IText txtHelpContent = (IText) this.getStoredObject("txt_helpcontent");
			// Enables line breaking so long help text wraps inside the dialog.
			txtHelpContent.setBreakLine(true);
			GuiDialog dialog = (GuiDialog) this.getStoredObject("p15-1-2_helpcontent");
			
			// A category id that is absent from the map gives null, and SetupTitle dereferences it
			// straight away.
			final HelpInfo helpInfo =help.helpInfoMap.getResult().get(category);
			
			//タイトルの修正
			SetupTitle(helpInfo);
			
			// btnLayout is set only once the factory has met "btn_content", which has to happen
			// before this call.
			Collection<Object2D> objects = getObjectFactory().CreateRepeat(btnLayout,
					helpInfo.getHelp(), DIFF, new Action.A2<Object2D, Object>() {
						@Override
						public void Exec(Object2D object, Object data) {
							TextButton textButton = (TextButton) object;
							final HelpMasterInfo info = (HelpMasterInfo) data;
							textButton.SetText(info.getTitle());
							GuiAction action = new GuiAction() {
								
								@Override
								public Boolean Exec(Object2D target, Vector2 position) {
									Text.SetText("txt_helpcontent", info.getText());			
									GuiDialog.ShowDialog("p15-1-2_helpcontent", null);
									return true;
								}
							};
							textButton.SetOnTouch(action);
						}
					});
			// The buttons go into the container named by the template layout's page name. Clearing
			// it leaves only this category's buttons.
			Object2DGroup group = (Object2DGroup) this.getStoredObject(btnLayout.getPageName());
			group.Clear();
			group.AddAll(objects);
		}
	}
	
	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = this.context;
				if (layout.getLayoutName().equals("btn_content")) {
					btnLayout = layout;
					// Returning null keeps the template itself out of the scene while its layout
					// is kept for CreateRepeat.
					return null;
				}
				return parent.Create(layout);
			}
		};
	}

	private void SetupTitle(HelpInfo helpInfo) {
		// The title image is chosen by the category's display text rather than its id.
		String infoTitle = new String(helpInfo.getText());

		Static2DObject target = null;
		
		//すべてのタイトルを非表示に
		Object2D.SetActive("help_category_qa", false);
		Object2D.SetActive("help_category_status", false);
		Object2D.SetActive("help_category_card", false);
		Object2D.SetActive("help_category_battle", false);
		Object2D.SetActive("help_category_friend", false);
		Object2D.SetActive("help_category_others", false);
		

		// The match is exact, so text that differs in any way, even by whitespace, leaves target
		// null and every title hidden.
		if (infoTitle.equals("よくある質問")) {
			target = (Static2DObject) this.getStoredObject("help_category_qa");
		} else if (infoTitle.equals("ステータスについて")) {
			target = (Static2DObject) this.getStoredObject("help_category_status");
		} else if (infoTitle.equals("カードについて")) {
			target = (Static2DObject) this.getStoredObject("help_category_card");
		} else if (infoTitle.equals("バトルについて")) {
			target = (Static2DObject) this.getStoredObject("help_category_battle");
		} else if (infoTitle.equals("フレンドについて")) {
			target = (Static2DObject) this.getStoredObject("help_category_friend");
		} else if (infoTitle.equals("その他")) {
			target = (Static2DObject) this.getStoredObject("help_category_others");
		}
		// target also stays null when the stored object for a matched name is not found.
		if (target != null) {
			target.SetPos(POS_TITLE);
			target.SetActive(true);
		}
	}
	
	@Override
	public int getBGM() {
		// Plays the main theme, the same as the other help screens.
		return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
	}
}
