/*
 * Lists information entries in a scroll group, one composed button per entry, and each button
 * opens the content scene for its entry. The list is fetched once through the API and registered
 * with addToLoad in the constructor. The getObjectFactory wrapper records the
 * "p9-2_information_item" layout while the base factory creates objects, and InitializeObject uses
 * that layout as the repeat template and its size as the repeat offset.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import java.util.Collection;
import java.util.List;

import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.InformationInfo;
import jp.ralvavex.puzzdex.page.Menu;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;

public class Information2Scene extends Scene {
	private final LoadOnce<List<InformationInfo>> informationList = new LoadOnceFromApi<List<InformationInfo>>() {
		@Override
		protected void loader(GameApi gameApi) throws ApiException {
			// The result is set before ReadInfo is called on the same API object.
			setResult(gameApi.GetInformation());
			gameApi.ReadInfo();
		}
	};

	public Information2Scene(Menu menu) {
		super("p9-2_information", menu);
		addToLoad(informationList);
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory af = parent.getActionFactory();
		return new ObjectFactory(af) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// The wrapper passes its context to the parent before delegating, so creation
				// behaves as in the base factory.
				parent.context = context;
				if(layout.getLayoutName().equals("p9-2_information_item")){
					layoutItem = layout;
				}
				return parent.Create(layout);
			}
		};
	}

	/**
	 * Only the factory wrapper sets this field, and it stays null until a layout with that name is
	 * created. InitializeObject calls getSize() on it, so that layout must be created before
	 * initialization.
	 */
	private LayoutManager.Layout layoutItem;

	@Override
	public void InitializeObject() {
		super.InitializeObject();
		if (IsInitialized()) {
			IText txt = (IText) getStoredObject("txt_infocontent");
			txt.setBreakLine(true);
			
			ScrollGroup group = (ScrollGroup) getStoredObject("p9-2_information_scroll");
			// Clearing first keeps a repeated initialization from stacking a second copy of the
			// items.
			group.Clear();
			ObjectFactory of = getObjectFactory();
			Collection<Object2D> list = of.CreateRepeat(layoutItem,
					informationList.getResult(), layoutItem.getSize(),
					new Action.A2<Object2D, Object>() {
						@Override
						public void Exec(Object2D item, Object entry) {
							final ComposedButton cb = (ComposedButton) item;
							final InformationInfo info = (InformationInfo) entry;

							// Nodes are matched by name, which fills the title and the intro;
							// unnamed nodes and other names are left untouched.
							cb.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
								@Override
								public void Exec(Object2D target) {
									String name = target.getName();
									if (name != null) {
										if (name.equals("txt_infotitle")) {
											((IText) target).SetText(info.getSubject());
										} else if (name.equals("txt_intro")) {
											String content = info.getBody();
											String str = content;
											// A 50-character body becomes its first 39 characters
											// plus "...", which makes 42 characters. A body of
											// exactly 39 characters is shown unchanged.
											if (content.length() > 39) {
												str = content.substring(0, 39) + "...";
											}
											IText txt = (IText) target;
											txt.setBreakLine(true);
											txt.SetText(str);
										}
									}
								}
							});

							cb.SetOnTouch(new GuiAction() {
								@Override
								public Boolean Exec(Object2D sender, Vector2 position) {
									// Switches the menu state to the content page and passes this
									// entry, which Information2ContentScene reads back as its
									// initializer parameter.
									App.SetState("menu", "p9-2_infocontent", info);
									return true;
								}
							});
						}
					});
			group.AddAll(list);
		}
	}
}
