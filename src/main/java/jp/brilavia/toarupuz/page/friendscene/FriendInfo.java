/*
 * Dialog that shows the selected friend's name, rank, user ID and leader card, with a prompt to
 * confirm removing them. Show first reloads the leader card's main texture under textureName. Only
 * in the load callback does assign fill the text fields and card picture before the base dialog is
 * shown. Both methods read the friend from the current Friend state, so that state must already
 * hold a current friend when Show is called.
 */
package jp.brilavia.toarupuz.page.friendscene;

import java.util.Hashtable;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.page.Friend;

/** フレンド情報 */
public class FriendInfo extends GuiDialog
{
	/** テクスチャ公開名 */
	public String textureName = "friend_info_set";

	/**
	 * @param layout ページ
	 * @param objectFactory オブジェクトファクトリ
	 * @param actions アクションリスト
	 */
	public FriendInfo(LayoutManager.Layout layout, ObjectFactory objectFactory, Hashtable<String, GuiAction> actions)
	{
		super(layout, objectFactory, actions);
	}

	@Override
	public void Show()
	{
		// フレンド取得
		Friend friendState = (Friend) App.GetState();
		jp.brilavia.toarupuz.model.FriendInfo friendInfo = friendState.getCurrentFriend();

		// 既存のテクスチャ削除
		TextureManager.getInstance().DeleteTexture(textureName);

		// リーダーカードを取得
		CardInfo leaderCard = friendInfo.getUser().getLeader();

		// Only one texture is requested, the leader's main texture, filed under textureName;
		// assign later looks the part up by the same two names.
		TextureMessage message = new TextureMessage(textureName, leaderCard.getMainTextureName());
		TextureManager.getInstance().LoadTextures(new Action.A0()
		{
			@Override
			public void Exec()
			{
				// The callback runs after loading finishes; if the app has left the Friend state
				// by then, the cast in assign would fail, so it returns without showing.
				if (!(App.GetState() instanceof Friend)) return;
				// 情報設定
				assign();
				// FriendInfo.super.Show reaches GuiDialog's Show rather than this override, which
				// would start another texture load.
				FriendInfo.super.Show();
			}
		}, message);
	}

	/** 読み込んだ情報を設定する */
	private void assign()
	{
		// フレンド取得
		Friend friendState = (Friend) App.GetState();
		// The friend is read again here instead of being passed in, so the values come from the
		// state as it is when the load callback runs.
		jp.brilavia.toarupuz.model.FriendInfo friendInfo = friendState.getCurrentFriend();

		// リーダーカードを取得
		CardInfo leaderCard = friendInfo.getUser().getLeader();

		// 情報設定
		Text.SetText("friendname", friendInfo.getUser().getName());
		// Number and label are joined directly, e.g. rank 12 gives "ランク12".
		Text.SetText("rank", "ランク" + friendInfo.getUser().getRank());
		Text.SetText("leadercardname", "リーダー " + leaderCard.getCharacterName() + "レベル" +  leaderCard.getRank());
		Text.SetText("attack", "攻撃力 " + leaderCard.getAttack() + " HP " + leaderCard.getHp());
		Text.SetText("userid", "ユーザID " + friendInfo.getUser().getUserId());
		Text.SetText("msg", "本当に解除しますか？");

		// The texture set and part names must match the TextureMessage built in Show, or the
		// lookup will not find the loaded picture.
		TexturePart texturePart = TextureManager.getInstance().getTexturePart(textureName,
				friendInfo.getUser().getLeader().getMainTextureName());
		// "cardpict" is looked up in the Friend state's stored objects, not in this dialog.
		friendState.getStoredObject("cardpict").SetTextureWithNewSprite(texturePart);
	}
}
