package jp.ralvavex.puzzdex.common;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;

/**
 * Card menu opened from the footer (layout p3_cardtop). Its buttons lead into the card pages
 * through their layout actions.
 */
public class CardSubmenu extends OverlayMenu {

	public CardSubmenu(LayoutManager.Layout layout, ObjectFactory objectFactory) {
		super(layout, objectFactory, 849.5f);
	}

	/**
	 * Wraps the parent factory so every button runs its layout action and then hides the
	 * submenu. Other layouts are built by the parent.
	 */
	@Override
	protected ObjectFactory getObjectFactory(ObjectFactory parent) {
		final ObjectFactory parentFactory = super.getObjectFactory(parent);
		return new ObjectFactory(parentFactory.getActionFactory()) {
			public Object2D Create(LayoutManager.Layout layout) {
				// Saved here and restored in finally, so the parent's context comes back even if
				// creation throws.
				ObjectFactory orgContext = parentFactory.context;
				try {
					parentFactory.context = this.context;
					if (layout.getObjType().equals("button")) {
						final GuiAction action = getAction(layout);
						return new ImageButton(layout, new GuiAction() {
							public Boolean Exec(Object2D sender, Vector2 touchPos) {
								action.Exec(sender, touchPos);
								HideSubmenu();
								return true;
							}
						});
					}
					return parentFactory.Create(layout);
				} finally {
					parentFactory.context = orgContext;
				}
			}
		};
	}

	/**
	 * Acts on the instance stored under p3_cardtop and does nothing if it is absent or of another
	 * type.
	 */
	static public void ShowSubmenu() {
		Object2D obj = App.GetState().getStoredObject("p3_cardtop");
		if (obj == null || !(obj instanceof CardSubmenu)) {
			return;
		}
		((CardSubmenu) obj).Show();
	}

	static public void HideSubmenu() {
		Object2D obj = App.GetState().getStoredObject("p3_cardtop");
		if (obj == null || !(obj instanceof CardSubmenu)) {
			return;
		}
		((CardSubmenu) obj).Hide();
	}
}
