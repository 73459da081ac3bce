/*
 * Lists information entries as text buttons in a scroll group. Touching one fills the detail texts
 * and opens the "p9_infocontent" dialog without leaving the scene. Entries come from a LoadOnce
 * whose loader queues a GameApi task. InitializeObject does nothing while load() returns false, so
 * objects are set up only once data exists. The factory wrapper records the "btn_content" layout
 * that serves as the repeat template, and DeleteObject refreshes the loader.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import java.util.Collection;
import java.util.List;

import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.InformationInfo;
import jp.ralvavex.puzzdex.page.Menu;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

public class InformationScene extends Scene {

	/**
	 * This is passed to CreateRepeat as the offset argument, where Information2Scene passes its
	 * item size; here it is fixed at 0 by 100.
	 */
	private static final Vector2 DIFF = new ReadOnlyVector2(0, 100);
	private final LoadOnce<List<InformationInfo>> informations = new LoadOnce<List<InformationInfo>>() {
		@Override
		protected void loader() {
			// The fetch is queued rather than run inline, and setResult happens inside the task
			// before ReadInfo.
			GameApi.Offer(new GameApi.Task() {
				@Override
				public void Exec(GameApi api) throws ApiException {
					List<InformationInfo> list = api.GetInformation();
					setResult(list);
					api.ReadInfo();
				}
			});
		}
	};

	public InformationScene(Menu menu) {
		super("p9_information", menu);
	}

	@Override
	public int getBGM() {
		return R.raw.bgm01_maintheme;
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = context;
				if(layout.getLayoutName().equals("btn_content")){
					layoutBtnContent = layout;
				}
				return parent.Create(layout);
			}
		};
	}

	private LayoutManager.Layout layoutBtnContent;

	@Override
	public void InitializeObject() {
		// This check comes before super.InitializeObject, so the base objects are not initialized
		// until the list has loaded.
		if (!informations.load()) {
			return;
		}
		super.InitializeObject();
		IText txt = (IText) getStoredObject("txt_infocontent");
		txt.setBreakLine(true);
		ScrollGroup group = (ScrollGroup) getStoredObject("p9_information_scroll");
		group.Clear();
		// Each call to getObjectFactory builds a new wrapper around the base factory.
		ObjectFactory of = getObjectFactory();
		Collection<Object2D> list = of.CreateRepeat(layoutBtnContent,
				informations.getResult(), DIFF, new Action.A2<Object2D, Object>() {
					@Override
					public void Exec(Object2D item, Object entry) {
						TextButton btn = (TextButton) item;
						final InformationInfo info = (InformationInfo) entry;
						btn.SetText(info.getSubject());
						btn.SetOnTouch(new GuiAction() {
							@Override
							public Boolean Exec(Object2D sender, Vector2 position) {
								// Each handler uses the info it captured, so every button fills
								// the shared detail texts with its own entry.
								Text.SetText("txt_infotitle", info.getSubject());
								Text.SetText("txt_infocontent", info.getBody());
								Text.SetText("txt_date", info.getDispTime());
								if (info.getAction() != null) {
									Object2D.SetActive("btn_action", true);
									IButton btnAction = (IButton) getStoredObject("btn_action");
									// The action handler is rebuilt on each touch, so it always
									// matches the entry last opened.
									btnAction.SetOnTouch(getObjectFactory().getAction("btn_action", info.getAction()));

									Object2D btnClose = getStoredObject("btn_close");
									MutableVector2 pos = new MutableVector2(btnClose.GetPos());
									// These are the same close-button x positions as the content
									// scene: 130 beside the action button and 229 when alone.
									pos.x = 130;
									btnClose.SetPos(pos);
								} else {
									Object2D.SetActive("btn_action", false);

									Object2D btnClose = getStoredObject("btn_close");
									MutableVector2 pos = new MutableVector2(btnClose.GetPos());
									pos.x = 229;
									btnClose.SetPos(pos);
								}
								Text.SetText("txt_date", info.getDispTime());
								// The dialog opens only after every text and button is set, so it
								// shows the touched entry.
								GuiDialog.ShowDialog("p9_infocontent", null);
								return true;
							}
						});
					}
				});
		group.AddAll(list);
	}

	@Override
	public void DeleteObject() {
		super.DeleteObject();
		// The loader is refreshed after the base cleanup, so the next InitializeObject goes
		// through load() again.
		informations.refresh();
	}
}
