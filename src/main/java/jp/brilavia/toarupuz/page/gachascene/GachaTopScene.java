/*
 * Sets up the gacha top screen from the current user's status. Friend points decide the multi-draw
 * count and whether the single draw is enabled. The ticket count sets the ticket button and its
 * label. When gold points are below 5, the gem gacha button's touch is replaced with the shop's
 * shortage notice.
 */
package jp.brilavia.toarupuz.page.gachascene;

import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;
import jp.brilavia.toarupuz.GameConst;
import jp.brilavia.toarupuz.model.User;
import jp.brilavia.toarupuz.page.Gacha;
import jp.brilavia.toarupuz.page.Shop;

public class GachaTopScene extends Scene {

	/**
	 * 基点のステート
	 */
	private Gacha gacha;

	/**
	 * @param baseState
	 */
	public GachaTopScene(Gacha baseState) {
		// Uses the fixed layout "p4_gacha".
		super("p4_gacha", baseState);

		// 基点のステートを保持
		gacha = baseState;
	}

	public void InitializeObject() {
		super.InitializeObject();

		// ユーザーの情報を取得
		final User user = User.GetCurrentUser();
		int friendPoint = user.getUserStatus().getFriendPoint();

		// 連発回数を設定
		int gasyaNum = Math.max(0, Math.min(friendPoint/200, 10));
		setGachaCount("btn_normal10", gasyaNum);

		int gachaTicket = user.getUserStatus().getGachaTicket();
		// With zero or fewer tickets the ticket button is disabled and the label says no tickets
		// are held.
		if (gachaTicket <= 0) {
			// ガチャチケットが無い場合は 表示を変える
			IButton ticketGacha = (IButton) getStoredObject("gacha_by_ticket");
			ticketGacha.setEnabled(false);
			Text.SetText("txt_ticket_count", "ガチャチケットがありません");
		} else {
			// 所持のチケット数を表示する
			Text.SetText("txt_ticket_count", String.format("所持ガチャチケット:%d", gachaTicket));
		}

		// フレンドのP数が足りてないときのガチャの出来る回数
		if (gasyaNum <= 0) {
			// ガチャを引けない場合はボタンを殺す
			IButton ticketGacha = (IButton) getStoredObject("btn_normal1");
			// gasyaNum is 0 when friend points are under 200, so the single draw is disabled and
			// the shortage text is shown.
			ticketGacha.setEnabled(false);

			// 文字を表示する
			getStoredObject("txt_gacha_short").SetActive(true);
		} else {
			// ガチャを引ける場合は表示しない
			getStoredObject("txt_gacha_short").SetActive(false);
		}

		// 所持のP数を表示する
		Text.SetText("friend_p", String.format("所持フレンドP:%1$,3d", friendPoint), 0, GameConst.TextColorWhite);

		// 宝石の数が足りてない場合は ガチャのボタンをショップボタンに変更する
		if(User.GetCurrentUser().getUserStatus().getGoldPoint() < 5) {
			// Replaces the button's touch action with the shortage announcement instead of
			// starting a draw.
			IButton btnGachaLack = (IButton)this.getStoredObject("btn_gacha");
			btnGachaLack.SetOnTouch(new GuiAction() {
				public Boolean Exec(Object2D me, Vector2 pos) {

					// 宝石が足りてないのアナウンスを読み込ませる
					Shop.ShortOfStone();

					return true;
				}
			});
		}
	}

	/**
	 * 回数を設定して、アクションを設定する。
	 * @param layoutname
	 * @param handle
	 */
	private void setGachaCount(
		String layoutname,
		int handle) {

		// 連発ガチャのボタンの部品にアクセス
		TextButton bt = TextButton.getTextButton(layoutname);
		// A count of 0 or 1 disables the button and shows 10. For example, 350 points gives 1, and
		// the button reads "10連" disabled; 800 gives "4連".
		if (handle <= 1) {
			// ボタンを無効に
			bt.setEnabled(false);
			handle = 10;
		}

		// テキストを設定
		bt.SetText(handle + "連", 28f, App.TextSettings.ButtonTextColor);

		// アクションを設定
		ActionFactory af = new ActionFactory();
		// The touch action is still set and carries the count, e.g.
		// "go:gacha/p4-1_gacha_anim?1|4".
		bt.SetOnTouch(af.getAction(layoutname, "go:gacha/p4-1_gacha_anim?1|" + handle));
	}

	@Override
	public int getBGM() {
		return jp.brilavia.toarupuz.R.raw.bgm01_maintheme;
	}


}
