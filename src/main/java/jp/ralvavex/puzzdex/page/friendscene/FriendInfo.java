/*
 * Shows a dialog with the selected friend's profile and leader card. Show deletes the previous
 * texture set, loads the leader's main texture, and waits for the load callback. The callback
 * confirms the Friend state is still current, fills the fields through assign, and only then opens
 * the dialog. assign marks the scene as not loaded while filling and restores the flag in a
 * finally block.
 */
package jp.ralvavex.puzzdex.page.friendscene;

import java.io.FileNotFoundException;
import java.util.Map;

import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.Friend;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Text;

public class FriendInfo extends GuiDialog {

    /**
     * The same set name is used to delete the previous friend's textures and to load the new ones.
     */
    public String textureName = "friend_info_set";

	public FriendInfo(LayoutManager.Layout layout, ObjectFactory fact,
			Map<String, GuiAction> actionMap) {
		super(layout, fact, actionMap);
	}

	@Override
	public void Show() {
		jp.ralvavex.puzzdex.model.FriendInfo friendInfo = ((Friend) App.GetState()).getCurrentFriend();
		TextureManager texMgr = TextureManager.getInstance();
		texMgr.DeleteTexture(textureName);
		CardInfo leader = friendInfo.getUser().getLeader();
        TextureMessage mess = new TextureMessage(textureName, leader.getMainTextureName());
        // The callback runs after loading, by which time the user may have left the friend screen.
        texMgr.LoadTextures(new Action.A0() {
			@Override
			public void Exec() {
				if (!(App.GetState() instanceof Friend)) {
					return;
				}
				FriendInfo.this.assign();
				// Named through the outer class because a plain Show call would re-enter this
				// override and start loading again.
				FriendInfo.super.Show();
			}
		}, mess);
	}

	private void assign() {
		State state = App.GetState();
		Friend friendState = null;
		if (state instanceof Friend) {
			friendState = (Friend) state;
			// The scene is flagged as not loaded while fields are filled. The finally block sets
			// it back even when the texture lookup fails.
			friendState.getSceneManager().GetScene().setLoaded(false);
		}
		jp.ralvavex.puzzdex.model.FriendInfo friendInfo = friendState.getCurrentFriend();
		CardInfo leader = friendInfo.getUser().getLeader();

		// These static calls address text objects by their layout name rather than through this
		// dialog's children.
		Text
				.SetText("friendname", friendInfo
						.getUser().getName());
		Text
				.SetText("rank", friendInfo
						.getUser().getRank() + "");
		Text.SetText("leadercardname", leader
				.getCharacterName()
				+ "");
		Text.SetText("cardrank", leader.getRank() + "");
		Text.SetText("attack", leader.getAttack() + "");
		Text.SetText("hp", leader.getHp() + "");
		Text.SetText("userid",
				friendInfo.getUser().getUserId() + "");
        Text.SetText("specialskillname", leader.getSpecialSkillName());
        IText textSpecialSkillDetail = Text.getText("specialskill");
        textSpecialSkillDetail.SetText(leader.getSpecialSkillDetail());

        Text.SetText("feverskillname", leader.getFeverSkillName());
        IText textFeverSkillDetail = Text.getText("feverskill");
        textFeverSkillDetail.SetText(leader.getFeverSkillDetail());
        // Fixed prompt asking the user to confirm the removal.
        Text.SetText("msg", "本当に解除しますか？");

		try {
            TexturePart image = TextureManager
                    .getInstance()
                    .getTexturePart(textureName,
                            friendInfo.getUser().getLeader().getMainTextureName());
			// The stored picture object gets a new sprite from the texture that the load step just
			// brought in.
			friendState.getStoredObject("cardpict")
					.SetTextureWithNewSprite(image);
		} catch (FileNotFoundException e) {
			// A missing texture is only logged, and the dialog still opens with the other fields
			// filled.
			Log.e("Texture", e);
		} finally {
			if (friendState != null) {
				friendState.getSceneManager().GetScene().setLoaded(true);
			}
		}
	}
}
