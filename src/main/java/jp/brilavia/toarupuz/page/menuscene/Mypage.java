/*
 * My page scene showing deck characters named pict_minichara1 and up, the leader image, a speech
 * bubble, MypageCard objects and badges for missions and presents. A custom factory from
 * getObjectFactory decides which class each layout entry becomes, taking a character from the deck
 * by the digit that ends its layout name. SelectChara swaps selection with Scale animations whose
 * finish callbacks, attached in CreateObject, set the Clear and Wait motions. InitializeObject
 * consumes the new_mission news once and tells the server without waiting for the reply.
 */
package jp.brilavia.toarupuz.page.menuscene;

import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.R;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.toarupuz.common.Chara;
import jp.brilavia.toarupuz.common.CommonDialog;
import jp.brilavia.toarupuz.common.FooterSubmenu;
import jp.brilavia.toarupuz.lib.GameApi;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.User;
import jp.brilavia.toarupuz.model.UserNews;
import jp.brilavia.toarupuz.page.Menu;

public class Mypage extends Scene {

	/**
	 * The R animations run between CharScaleDefault0 and (1, 1); both ends of the L animations are
	 * (-1, 1), so the L side keeps a negative horizontal scale throughout.
	 */
	private static final Vector2 CharScaleSelected0 = new Vector2(1, 1);
	private static final Vector2 CharScaleDefault0 = Vector2.E;
	private static final Vector2 CharScaleSelected = new Vector2(-1, 1);
	private static final Vector2 CharScaleDefault = new Vector2(-1, 1);

	private Menu menu;
	/**
	 * Layout number of the selected character; it starts at 99, but CreateObject resets it to 1,
	 * the slot ShowLeader also reads.
	 */
	private int selectedCharId = 99;
	/**
	 * The previously selected number, read by onDeselectedSetWait when a deselect animation
	 * finishes; SelectChara sets it just before selectedCharId changes.
	 */
	private int lastSelected;

	/**
	 * 小さいキャラが選択されなくなるときのアニメーション。
	 * カード側に向いているときを基準に決めている。
	 */
	private final Animation deselectedAnimationR = new Scale(CharScaleSelected0, CharScaleDefault0, 10);
	private final Animation deselectedAnimationL = new Scale(CharScaleSelected, CharScaleDefault, 10);

	/**
	 * 小さいキャラが選択されるときのアニメーション。
	 * カード側に向いているときを基準に決めている。
	 */
	private final Animation selectedAnimationR = new Scale(CharScaleDefault0, CharScaleSelected0, 10);
	private final Animation selectedAnimationL = new Scale(CharScaleDefault, CharScaleSelected, 10);

	/**
	 * Finish callback for both select animations: the newly selected character plays the Clear
	 * motion, and SelectChara has already updated selectedCharId by the time the animation ends.
	 */
	private Action.A0 onSelectedSetSkill = new Action.A0() {
		public void Exec() {
			final MypageChara chara = getChara(selectedCharId);
			chara.setMotion(Chara.Motion.Clear, null);
		}
	};

	/**
	 * Finish callback for both deselect animations, returning the former selection to the Wait
	 * motion through lastSelected.
	 */
	private Action.A0 onDeselectedSetWait = new Action.A0() {
		public void Exec() {
			getChara(lastSelected).setMotion(Chara.Motion.Wait, null);
		}
	};

	private boolean loginBonusReceiving = false;

	/**
	 * マイページコンストラクタ
	 * @param menu メニュー画面
	 */
	public Mypage(Menu menu) {
		super("mypage", menu);
		this.menu = menu;
	}

	/**
	 * 必要なテクスチャを定義する。
	 * @see TextureMessage
	 * @return 必要とするテクスチャの情報
	 */
	@Override
	protected TextureMessage[] GetRequiredTextures() {
		// Collects texture files for the first deck slots plus the leader; the HashSet drops
		// duplicates, so cards sharing a chara file load it once.
		final User user = User.GetCurrentUser();
		final List<CardInfo> deck = user.getDeck();
		// At most nine slots are scanned, e.g. a deck of 12 loads files for cards 1 to 9; null
		// slots are skipped.
		final int size = Math.min(deck.size(), 9);
		assert size > 0;

		final HashSet<String> files = new HashSet<String>();

		for (int i = 0; i < size; i++) {
			final CardInfo card = deck.get(i);
			if (card != null) {
				files.add(card.getCharaFilename());
			}
		}

		files.add(user.getLeader().getLeaderFilename());

		// All files go into one texture named chara, appended to the base requirements; the leader
		// and MypageChara both read their parts from this texture.
		final TextureMessage m = new TextureMessage("chara", files.toArray(new String[files.size()]));
		return TextureMessage.CreateArray(super.GetRequiredTextures(), m);
	}

	/**
	 * オブジェクトを生成する
	 */
	@Override
	protected void CreateObject() {
		super.CreateObject();
		// Slot 1 is the first selection.
		selectedCharId = 1;

		// Attaching the finish callbacks here links all four animation instances to this scene's
		// selection fields before any selection runs.
		selectedAnimationL.setOnFinish(onSelectedSetSkill);
		selectedAnimationR.setOnFinish(onSelectedSetSkill);
		deselectedAnimationL.setOnFinish(onDeselectedSetWait);
		deselectedAnimationR.setOnFinish(onDeselectedSetWait);
	}

	/**
	 * シーンの初期化（動作）
	 */
	@Override
	public void InitializeObject() {
		super.InitializeObject();

		// The leader, its background and the bubble start hidden, though the bubble already holds
		// character 1; btn_voice is hidden in every case.
		ShowLeader(false);
		
		final HashMap<String, UserNews> userNewsMap = User.GetCurrentUser().getUserNewsMap();
		// 新しいミッションが追加されたらお知らせする。
		// 既読通知の結果は待たない。
		final UserNews newmission = userNewsMap.get("new_mission");
		// The entry is removed locally first, so the dialog appears only once even if the server
		// read notice has not finished; a failed notice is only logged.
		if (newmission != null) {
			userNewsMap.remove("new_mission");
			App.gameThread.Offer(new Runnable() {

				@Override
				public void run() {
					try {
						GameApi.GetInstance().ReadNews("new_mission");
					} catch (final ApiException e) {
						Log.e("GameApi", e.getMessage(), e);
					}
				}
			});

			final Resources r = App.GetActivity().getResources();
			CommonDialog.ShowDialog(
					r.getString(R.string.mypage_newMissionTitle),
					r.getString(R.string.mypage_newMissionBody), null);
		}
		
		// ミッション通知
		final UserNews mission = userNewsMap.get("mission");
		// The mission badge shows only for a count above zero; a missing entry hides it.
		Object2D.SetActive("new_mission", mission != null && mission.getCount() > 0);

		// プレゼント通知
		final UserNews present = userNewsMap.get("present");
		// A missing present entry counts as 0.
		UserNews.setNews("new_present", "new_bg", present != null ? present.getCount() : 0);
	}

	private void ShowLeader(final boolean show) {
		// リーダーの表示、フキダシの表示をセットする
		final MypageChara chara = getChara(1);
		// Requires pict_minichara1 to exist, that is, a non-null first deck card; the factory
		// builds bg_fukidashi as a CharaMessage, so the cast matches.
		final CharaMessage msg = (CharaMessage) getStoredObject("bg_fukidashi");
		msg.SetChara((CardInfo) chara.getCharaInfo());
		
		Object2D.SetActive("btn_voice", false);
		Object2D.SetActive("bg_leader", show);
		Object2D.SetActive("leader", show);
		Object2D.SetActive("bg_fukidashi", show);
		Object2D.SetActive("txt_fukidashi", show);
	}
		
	/**
	 * BGMを設定
	 */
	@Override
	public int getBGM() {
		return jp.brilavia.toarupuz.R.raw.bgm01_maintheme;
	}

	/**
	 * charId is not used; position, size and priority come from the layout entry.
	 */
	private MypageChara createCharaObject(final int charId, final LayoutManager.Layout layout, final CardInfo info) {
		MypageChara chara = new MypageChara(layout.getPos(), layout.getSize(), info);
		chara.SetPriority(layout.getPri());

		return chara;
	}

	/**
	 * Ignores the request while either character is still animating, so a new selection cannot
	 * start in the middle of a swap.
	 */
	private void SelectChara(final int charId) {
		final MypageChara chara = getChara(charId);
		final MypageChara selected = getChara(selectedCharId);

		// アニメーション中は再生させない
		if (chara.IsAnimation() || selected.IsAnimation()) {
			return;
		}

		if (charId == selectedCharId) {
			// 選択状態でタッチされたときはドラッグモーションを再生する。
			chara.setMotion(Chara.Motion.Drag, null);
		} else {
			// The direction picks the animation pair: choosing 3 while 1 is selected gives the old
			// character deselectedAnimationR and the new one selectedAnimationL; a lower number
			// uses the opposite pair.
			if (charId > selectedCharId) {
				selected.SetAnimation(deselectedAnimationR);
				chara.SetAnimation(selectedAnimationL);
			} else {
				selected.SetAnimation(deselectedAnimationL);
				chara.SetAnimation(selectedAnimationR);
			}

			// 両キャラに歩行モーションを再生させる。
			selected.setMotion(Chara.Motion.Walk, null);
			chara.setMotion(Chara.Motion.Walk, null);

			// フキダシのキャラを切り替える
			final CharaMessage msg = (CharaMessage) getStoredObject("bg_fukidashi");
			msg.SetChara((CardInfo) chara.getCharaInfo());

			// lastSelected must be saved before selectedCharId changes, because the finish
			// callbacks read both fields when the animations end.
			lastSelected = selectedCharId;
			selectedCharId = charId;

			final Vibrator v = (Vibrator) App.GetActivity().getSystemService(Context.VIBRATOR_SERVICE);
			// A 3 ms vibration confirms the change.
			v.vibrate(3);
		}
	}

	private MypageChara getChara(final int charId) {
		// Looks characters up by layout name, e.g. charId 2 finds pict_minichara2; a slot the
		// factory skipped gives null.
		final Object2D obj = getStoredObject("pict_minichara" + charId);
		return (MypageChara) obj;
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		final ActionFactory actionFactory = parent.getActionFactory();

        // Registered on the parent's action factory, which the returned factory shares, so layouts
        // that name show:p6_footerSubmenu get this action.
        actionFactory.registerAction("show:p6_footerSubmenu", new GuiAction() {
            @Override
            public Boolean Exec(Object2D target, Vector2 pos) {
            	FooterSubmenu.ShowSubmenu();
            	return true;
            }
        });

		// Handles only this page's special layout names and passes every other entry to the parent
		// factory.
		final ObjectFactory fact = new ObjectFactory(actionFactory) {

			@Override
			public Object2D Create(final LayoutManager.Layout layout) {
				// Copies this factory's context onto the parent before parent.Create can be
				// reached.
				parent.context = context;
				final String type = layout.getLayoutName();
				Object2D result = null;

				// Names starting with card become MypageCard, except those starting with cardbase,
				// e.g. card3 but not cardbase1.
				if (type.startsWith("card") && !type.startsWith("cardbase")) {
					result = new MypageCard(layout);
				} else if (type.equals("bg_fukidashi")) {
					result = new CharaMessage(layout);
				} else if (type.equals("text_checktext")) {
                    // このオブジェクトは生成しない。
				} else if (type.equals("leader")) {
                    // リーダーの処理
                    layout.setTextureName("chara");

                    // リーダーのファイル
                    final User u = User.GetCurrentUser();
                    // The leader is drawn from the shared chara texture, with the leader's file as
                    // the part name, the same file GetRequiredTextures added.
                    final String leaderAdditionalFile = u.getLeader().getLeaderFilename();
                    layout.setPartName(leaderAdditionalFile);

					result = new Static2DObject(layout);
				} else if (layout.getObjType().equals("chara")) {
					// Only the last character is parsed, so a name must end in one digit from 1 to
					// 9; pict_minichara4 maps to deck index 3, and a name ending in a letter
					// throws NumberFormatException.
					final int len = type.length();
					// レイアウト名の末尾の数字がキャラの番号
					final int charId = Integer.parseInt(type.substring(len - 1));

					final User user = User.GetCurrentUser();

					final List<CardInfo> deck = user.getDeck();
					// A slot beyond the deck yields no object, e.g. charId 5 with a 4-card deck; a
					// null slot also yields none.
					if (deck.size() < charId) {
						return null;
					}

					final CardInfo card = deck.get(charId - 1);

					if (card != null) {
						result = createCharaObject(charId, layout, card);
					} else {
						result = null;
					}
				} else {
					result = parent.Create(layout);
				}
				return result;
			}
		};
		return fact;
	}
}
