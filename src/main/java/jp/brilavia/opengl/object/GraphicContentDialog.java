/*
 * Opens a stored dialog after optionally dressing its picture button with an image from the info
 * record, taken from the menu2 texture. When the record carries an action, tapping the picture
 * closes the dialog and resets the stored mypage scroll group. It then queues an api.ReadInfo call
 * for the record's id and runs the factory action named by the record.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;
import java.util.Map;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.InformationInfo;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class GraphicContentDialog extends GuiDialog {

	public GraphicContentDialog(LayoutManager.Layout layout, ObjectFactory objectFactory, Map<String, GuiAction> actionMap) {
		super(layout, objectFactory, actionMap);
	}
	
	public static GuiDialog ShowDialog(InformationInfo info, ObjectFactory objectFactory, String dialogName, ImageButton picture, Action.A0 onClose) {
		// With no picture button or no picture name, the button is left untouched and the dialog
		// still opens.
		if (picture != null && info.getPicture() != null) {
			try {
				final TexturePart texturePart = TextureManager.getInstance().getTexturePart("menu2", info.getPicture());
				Sprite sprite = new SpriteNormal(texturePart, SpriteNormal.SPRITE_NORMAL.SPRITE_CONTROL_POINT_CENTER.ordinal(), picture.GetPos(), picture.GetSize(), 0);
				picture.SetSprite(sprite);
				picture.SetScale(Vector2.E);
				if (info.getAction() != null) {
					GuiAction pictAction = MakePictAction(info, objectFactory);
					picture.SetOnTouch(pictAction);
				}
			} catch (FileNotFoundException e) {
				// A missing texture is only logged, and the dialog is still shown without the
				// image.
				Log.e("Texture", e);
			}
		}
		return ShowDialog(dialogName, onClose);
	}

	private static GuiAction MakePictAction(final InformationInfo info, final ObjectFactory objectFactory) {
		return new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
				((GraphicContentDialog) obj.getParent()).Close();
				ScrollGroup scroll = (ScrollGroup) App.GetState().getStoredObject("mypage_dialog_scroll");
				scroll.ResetScroll();
				GameApi.Offer(new GameApi.Task() {
					@Override
					public void Exec(GameApi api) throws ApiException {
						api.ReadInfo(info.getInformationId());
					}
				});
				// The tap's result is whatever the looked-up factory action returns, run with the
				// same object and position.
				return objectFactory.getAction("mypage_info_picture", info.getAction()).Exec(obj, pos);
			}
		};
	}
}
