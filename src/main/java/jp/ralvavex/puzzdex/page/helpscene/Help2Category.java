/*
 * Builds the help list page for one category, taking the category id from the scene's initializer
 * parameter. The constructor registers the parent's shared help map for loading, and
 * InitializeObject reads the HelpInfo for that id from it. The wrapped object factory records the
 * item layout while layouts are being created. InitializeObject then uses that layout to stamp one
 * item per HelpMasterInfo into the scroll group. Each item shows a title and a shortened intro,
 * and a touch opens the content dialog with the full text. SetupTitle hides every category title
 * image and then shows only the one for the current id.
 */
package jp.ralvavex.puzzdex.page.helpscene;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jp.ralvavex.puzzdex.model.HelpInfo;
import jp.ralvavex.puzzdex.model.HelpMasterInfo;
import jp.ralvavex.puzzdex.page.Help;
import jp.brilavia.core.Action;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

/**
 * ヘルプメインの画面の、カテゴリ毎のヘルプ一覧ページ。
 **/
public class Help2Category extends Scene {

	/**
	 * Position where the selected category's title image is placed.
	 */
	private static final Vector2 POS_TITLE = new ReadOnlyVector2(135,192);
	
	/**
	 * Maps a category id to the stored-object name of its title image. SetupTitle hides every
	 * value in this map, so ids missing from it end up with no title shown.
	 */
	private static final Map<Integer, String> titles = new HashMap<Integer, String>(){{
		this.put(10, "help_category_qa");		
		this.put(20, "help_category_status");	
		this.put(30, "help_category_card");		
		this.put(40, "help_category_battle");	
		this.put(50, "help_category_friend");	
		this.put(60, "help_category_others");	
	}};
	
	/** ヘルプ・レイアウト */
	private LayoutManager.Layout layoutItem;
	/**
	 * The same loader instance as the parent's helpInfoMap, keyed by category id.
	 */
	private final LoadOnce<TreeMap<Integer, HelpInfo>> helpList;

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public Help2Category(Help parent) {
		super("p15-1_helpcategory2", parent);
		this.helpList = parent.helpInfoMap;
		// Registers the shared map in this scene's load list, because InitializeObject reads its
		// result.
		this.addToLoad(helpList);
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();
		// The wrapper still delegates every creation to the parent factory, so the item layout is
		// both recorded and created normally.
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// Copies this wrapper's context into the parent on each call, so the delegated
				// creation uses the same context.
				parent.context = this.context;
				String name = layout.getLayoutName();
				if (name.equals("p15-1_helpcategory2_item"))
					layoutItem = layout;
				return parent.Create(layout);

			}
		};
	}
	
	@Override
	public void InitializeObject() {
		super.InitializeObject();
		if (this.IsInitialized()) {
			((IText)this.getStoredObject("txt_infocontent")).setBreakLine(true);
				
			ScrollGroup group = (ScrollGroup) this.getStoredObject("p15-1_helpcategory2_scroll");
			// Clearing first keeps repeated initialization from stacking a second copy of the
			// items.
			group.Clear();
			final ObjectFactory parent = getObjectFactory();

			// Help2Top passes the category id as an Integer initializer parameter when it changes
			// scene.
			int category = ((Number)getInitializerParam()).intValue();
			// An id that is absent from the map gives null here, and the next statement
			// dereferences it.
			HelpInfo helpInfo = this.helpList.getResult().get(category);
			// Creates one item per HelpMasterInfo, each offset by the item layout's own size.
			// layoutItem is set only once the factory has met "p15-1_helpcategory2_item".
			Collection<Object2D> content = parent.CreateRepeat(layoutItem, helpInfo.getHelp(), layoutItem.getSize(),
					new Action.A2<Object2D,Object>() {
				@Override
				public void Exec(Object2D object, Object data) {
					final ComposedButton item = (ComposedButton) object;
					final HelpMasterInfo info = (HelpMasterInfo) data;
									
					// Fills nodes by name, and nodes with other names or no name are left as laid
					// out.
					item.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
						@Override
						public void Exec(Object2D node) {
							String name = node.getName();
							if (name != null) {
								if (name.equals("txt_infotitle")) {
									IText txt = (IText)node;
									txt.SetText(info.getTitle());
								} else if (name.equals("txt_intro")) {
									String body = info.getText();
									// 先頭39文字までを概要として表示
									String intro = body.length() > 39 ? body.substring(0, 39) : body;
									if(body.length() > 39){
										intro += "...";
									}
									IText text = (IText)node;
									text.setBreakLine(true);
									text.SetText(intro);
								}
							}
						}
					});
					item.SetOnTouch(new GuiAction() {
						
						@Override
						public Boolean Exec(Object2D target, Vector2 position) {
							// Every item fills the same shared content text and dialog, so the
							// dialog shows the text of the item touched last.
							Text.SetText("txt_helpcontent", info.getText());			
							GuiDialog.ShowDialog("p15-1-2_helpcontent", null);
							return true;
						}
					});

				}
			});

			group.AddAll(content);
			
			// タイトル設定
			SetupTitle();
		}
	}

	/**
	 * カテゴリに対応するタイトルだけを表示する。
	 */
	private void SetupTitle(){
		int category = ((Number)getInitializerParam()).intValue();

		//すべてのタイトルを非表示に
		for (String title : titles.values()) {
			// Hides by name through the static call, so only the title set below stays visible.
			Object2D.SetActive(title, false);
		}
		
		// Looks up the name in the map and checks that the stored object exists, so an unknown id
		// leaves every title hidden.
		if (titles.get(category) != null) {
			Static2DObject target = (Static2DObject) this.getStoredObject(titles.get(category));
			if (target != null) {
				target.SetPos(POS_TITLE);
				target.SetActive(true);
			}
		}
	}
}
