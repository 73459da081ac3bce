/*
 * Prepares the gacha top screen from the current user's status. Friend points set how many draws
 * the multi-draw button offers and whether single draws are enabled. The ticket count enables or
 * disables the ticket button and fills its text, and low gold redirects the paid buttons' touches
 * to Shop.ShortOfStone. Finally it starts loading the recent-results list.
 */
package jp.ralvavex.puzzdex.page.gachascene;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Gacha;
import jp.ralvavex.puzzdex.page.Shop;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

public class GachaTopScene extends Scene {

	private Gacha gacha;

	@Override
	public int getBGM() {
		return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
	}

	public GachaTopScene(Gacha gacha) {
		super("p4_gacha", gacha);
		this.gacha = gacha;
	}

	@Override
	public void InitializeObject() {
		super.InitializeObject();
		User u = User.GetCurrentUser();
		int freind_p = u.getUserStatus().getFriendPoint();
		// フレンドPで引ける回数（上限10回）
		int gacha_cnt = Math.max(0, Math.min(freind_p / 200, 10));
		setGachaCount("btn_normal10", gacha_cnt);

		// 表示関係
		// ガチャチケットの枚数
		int ticket = u.getUserStatus().getGachaTicket();
		// A zero or negative count disables the ticket button and shows a no-tickets message in
		// place of a count.
		if (ticket <= 0) {
			IButton ticket_btn = (IButton) getStoredObject("gacha_by_ticket");
			ticket_btn.setEnabled(false);
			Text.SetText("txt_ticket_count", "ガチャチケットがありません");
		} else {
			Text.SetText("txt_ticket_count", String.format("所持ガチャチケット:%d", ticket));
		}

		// ガチャ ボタン系の処理
		// できない場合処理 0回の単発ガチャボタンに入力をOFF、テキスト表示
		if (gacha_cnt <= 0) {
			// Under 200 points no draw is possible, so the single-draw button is disabled and the
			// shortage text is shown.
			IButton iButton = (IButton) getStoredObject("btn_normal1");
			iButton.setEnabled(false);
			getStoredObject("txt_gacha_short").SetActive(true);
		} else {
			getStoredObject("txt_gacha_short").SetActive(false);
		}
		// 所持フレンドP表示テキストの書き込み
		Text.SetText("friend_p", String.format("所持フレンドP:%1$,3d", freind_p), 0, GameConst.TextColorWhite);

		// ゴールドが足りない場合はショップへ誘導する
		int gold_p = User.GetCurrentUser().getUserStatus().getGoldPoint();
		// Below 5 gold, btn_gacha's touch is replaced to send the user to the shop; otherwise its
		// existing handler stays.
		if (gold_p < 5) {
			IButton btnGacha = (IButton) getStoredObject("btn_gacha");
			btnGacha.SetOnTouch(new GuiAction() {
				@Override
				public Boolean Exec(Object2D target, Vector2 position) {
					Shop.ShortOfStone();
					return true;
				}
			});
		}

		IButton btnConformPremiumTen = (IButton) getStoredObject("btn_gacha_premium_ten");
		// The premium ten button may be absent, hence the null check; it needs 45 gold before the
		// shop redirect is skipped.
		if (null != btnConformPremiumTen && gold_p < 45) {
			btnConformPremiumTen.SetOnTouch(new GuiAction() {
				@Override
				public Boolean Exec(Object2D target, Vector2 position) {
					Shop.ShortOfStone();
					return true;
				}
			});
		}

		RecentGacha recentGacha = (RecentGacha) getStoredObject("p4_gachanews_item");
		// Starts the asynchronous fetch and texture load; the list fills in later.
		recentGacha.LoadTexture();
	}

	private void setGachaCount(String layoutname, int count) {

		TextButton btnNormal10 = TextButton.getTextButton(layoutname);

		// 1回以下の時は連続ガチャボタンを無効にし、10連として表示する
		if (count <= 1) {
			btnNormal10.setEnabled(false);
			// A count of 0 or 1 still labels the disabled button "10連" rather than showing the
			// real count.
			count = 10;
		}

		btnNormal10.SetText(count + "連", 28.0f, App.TextSettings.ButtonTextColor);

		ActionFactory af = new ActionFactory();
		// The count is appended after "1|"; for example, count 7 yields
		// "go:gacha/p4-1_gacha_anim?1|7".
		btnNormal10.SetOnTouch(af.getAction(layoutname, "go:gacha/p4-1_gacha_anim?1|" + count));
	}
}
