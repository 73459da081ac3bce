/*
 * Friend overlay menu whose object factory is wrapped so that its navigation buttons run their
 * configured action and then close the menu. getObjectFactory builds this wrapper around the
 * parent's factory. The wrapper's Create lends its own context to the parent while building and
 * restores it afterwards. ShowSubmenu and HideSubmenu act on the instance stored as "p5_friendTop"
 * and ignore a missing or mismatched object.
 */
package jp.ralvavex.puzzdex.common;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;

public class FriendSubmenu extends OverlayMenu {

	public FriendSubmenu(LayoutManager.Layout layout, ObjectFactory objectFactory) {
		super(layout, objectFactory, 849.5f);
	}

	@Override
	protected ObjectFactory getObjectFactory(ObjectFactory parent) {
		// A null parent is returned unchanged, so no wrapping happens.
		if (parent == null) {
			return parent;
		}
		parent = super.getObjectFactory(parent);
		final ObjectFactory parentFactory = parent;
		parent = new ObjectFactory(parent.getActionFactory()) {
			public Object2D Create(LayoutManager.Layout layout) {
				// The parent's context is swapped for this one only during Create. The finally
				// block restores the original even if creation throws.
				ObjectFactory orgContext = parentFactory.context;
				try {
					// 生成中は親ファクトリにこのファクトリのコンテキストを使わせる
					parentFactory.context = this.context;
					String layoutName = layout.getLayoutName();
					layout.getPageName();
					// The layout names firendlist, request, recommend, invite and chat each become
					// an ImageButton. Its touch runs the action getAction returns for that name
					// and target string, then calls HideSubmenu. Any other layout is built by the
					// parent factory.
					if (layoutName.equals("firendlist")) {
						final GuiAction action = getAction(layoutName, "go:friend/p5_friend2");
						ImageButton btn = new ImageButton(layout, new GuiAction() {
							public Boolean Exec(Object2D sender, Vector2 touchPos) {
								action.Exec(sender, touchPos);
								HideSubmenu();
								return true;
							}
						});
						// Every object this factory creates is moved 5000 units left with y
						// unchanged; for example, (120, 300) becomes (-4880, 300).
						Vector2 pos = new ReadOnlyVector2(btn.GetPos().getX() - 5000f,
								btn.GetPos().getY());
						btn.SetPos(pos);
						return btn;
					} else if (layoutName.equals("request")) {
						final GuiAction action = getAction(layoutName, "go:friend/p5-2_waiting2");
						ImageButton btn = new ImageButton(layout, new GuiAction() {
							public Boolean Exec(Object2D sender, Vector2 touchPos) {
								action.Exec(sender, touchPos);
								HideSubmenu();
								return true;
							}
						});
						Vector2 pos = new ReadOnlyVector2(btn.GetPos().getX() - 5000f,
								btn.GetPos().getY());
						btn.SetPos(pos);
						return btn;
					} else if (layoutName.equals("recommend")) {
						final GuiAction action = getAction(layoutName, "go:friend/p5-3_search2");
						ImageButton btn = new ImageButton(layout, new GuiAction() {
							public Boolean Exec(Object2D sender, Vector2 touchPos) {
								action.Exec(sender, touchPos);
								HideSubmenu();
								return true;
							}
						});
						MutableVector2 pos = new MutableVector2(btn.GetPos().getX() - 5000f,
								btn.GetPos().getY());
						btn.SetPos(pos);
						return btn;
					} else if (layoutName.equals("invite")) {
						final GuiAction action = getAction(layoutName, "go:menu/p13_invite");
						ImageButton btn = new ImageButton(layout, new GuiAction() {
							public Boolean Exec(Object2D sender, Vector2 touchPos) {
								action.Exec(sender, touchPos);
								HideSubmenu();
								return true;
							}
						});
						MutableVector2 pos = new MutableVector2(btn.GetPos().getX() - 5000f,
								btn.GetPos().getY());
						btn.SetPos(pos);
						return btn;
					} else if (layoutName.equals("chat")) {
						// Unlike the four go: targets above, chat uses an sp: target string.
						final GuiAction action = getAction(layoutName, "sp:lobi");
						ImageButton btn = new ImageButton(layout, new GuiAction() {
							public Boolean Exec(Object2D sender, Vector2 touchPos) {
								action.Exec(sender, touchPos);
								HideSubmenu();
								return true;
							}
						});
						MutableVector2 pos = new MutableVector2(btn.GetPos().getX() - 5000f,
								btn.GetPos().getY());
						btn.SetPos(pos);
						return btn;
					} else {
						Object2D obj = parentFactory.Create(layout);
						MutableVector2 pos = new MutableVector2(obj.GetPos().getX() - 5000f,
								obj.GetPos().getY());
						obj.SetPos(pos);
						return obj;
					}
				} finally {
					parentFactory.context = orgContext;
				}
			}
		};
		return parent;
	}

	static public void ShowSubmenu() {
		Object2D obj = App.GetState().getStoredObject("p5_friendTop");
		if (obj == null || !(obj instanceof FriendSubmenu)) {
			return;
		}
		((FriendSubmenu) obj).Show();
	}

	static public void HideSubmenu() {
		Object2D obj = App.GetState().getStoredObject("p5_friendTop");
		if (obj == null || !(obj instanceof FriendSubmenu)) {
			return;
		}
		((FriendSubmenu) obj).Hide();
	}
}
