/*
 * Runs the second tutorial sequence as a 21-slide scripted show: Update drives each slide by its
 * index (curSlide) and a frame counter. It covers the dialogue, a free gacha, the invite-code
 * screen and the walk to the first quest. The static staticSlide value survives the trip to the
 * gacha scene, so that init resumes at slide 7 when the scene is rebuilt. While the player must
 * press one specific button, the talk panel fades out, a full-screen noTouchObject is turned on,
 * and a hint marker is moved onto the target. Invite entry hands work to the game thread and
 * returns results through the update and UI threads.
 */
package jp.ralvavex.puzzdex.page.topscene;

import android.text.ClipboardManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.AreaInfo;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.QuestMaster;
import jp.ralvavex.puzzdex.model.User;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.SlideShow;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

/**
 * お助けスライドレイヤー
 */
public class secondSlide extends SlideShow {

	/** スライドの保存用 */
	private static int staticSlide = -1;

	/**
	 * One Animation instance per effect, shared by every object it is applied to; the fades run
	 * alpha between 1 and 0 with a duration argument of 20.
	 */
	private Animation FadeOut = new FadeAlpha(1.0f, 0.0f, 20);
	private Animation FadeIn = new FadeAlpha(0.0f, 1.0f, 20);
	/**
	 * SlideOut moves content from the origin to x = -640 and SlideIn brings it from x = 640 to the
	 * origin, so the two together swap one 640-wide background for the next.
	 */
	private Animation SlideOut = new Move(new MutableVector2(0, 0), new MutableVector2(-640, 0), 30);
	private Animation SlideIn = new Move(new MutableVector2(640, 0), new MutableVector2(0, 0), 30);

	/**
	 * Denominator of the page label; setPage reaches 11 only on slide 20, the last one.
	 */
	private static final int PAGE_MAX = 11;

	/** 操作不可 */
	private Background noTouchObject = null;

	/** ガチャボタン */
	private IButton btnGacha = null;

	/** 現在のページ */
	private int pageCount = 4;

	/**
	 * The PagePath passed to the base class points at the menu's mypage.
	 */
	public secondSlide(Tutorial game) {
		super("tutorialScene2_set", game, new PagePath("menu", "mypage", null));
	}

	/**
	 * 保存されたスライドを取得
	 */
	public static int getStaticSlide() {
		// -1 means no slide has been saved; init treats any other value as a slide to resume at.
		return staticSlide;
	}

	/**
	 * スライドを保存.
	 */
	public static void setStaticSlide(int staticSlide) {
		// Slide 6 stores 7 here before switching to the gacha scene, so the next init resumes
		// after the gacha.
		secondSlide.staticSlide = staticSlide;
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();

		// The 21 entries are slides 0 to 20; Update has a case for each, and indices 18 to 20 use
		// the quest screen set.
		setSlide(
			getStoredObject("secondSlide_set"), // 0
			getStoredObject("secondSlide_set"), // 1
			getStoredObject("secondSlide_set"), // 2
			getStoredObject("secondSlide_set"), // 3
			getStoredObject("secondSlide_set"), // 4
			getStoredObject("secondSlide_set"), // 5
			getStoredObject("secondSlide_set"), // 6
			getStoredObject("secondSlide_set"), // 7
			getStoredObject("secondSlide_set"), // 8
			getStoredObject("secondSlide_set"), // 9
			getStoredObject("secondSlide_set"), // 10
			getStoredObject("secondSlide_set"), // 11
			getStoredObject("secondSlide_set"), // 12
			getStoredObject("secondSlide_set"), // 13
			getStoredObject("secondSlide_set"), // 14
			getStoredObject("secondSlide_set"), // 15
			getStoredObject("secondSlide_set"), // 16
			getStoredObject("secondSlide_set"), // 17
			getStoredObject("tutorial_quest_set"),
			getStoredObject("tutorial_quest_set"),
			getStoredObject("tutorial_quest_set")
		);

		// The blocker is centered at (320, 568) with size 640 x 1136, so it spans x 0 to 640 and y
		// 0 to 1136. If the texture file is missing, only a log entry is written and noTouchObject
		// stays null.
		try {
			TexturePart white = TextureManager.getInstance().getTexturePart("splash_set", "white");
			noTouchObject = new Background(true, new MutableVector2(320, 568),
					new MutableVector2(640, 1136), white);
			// It starts fully transparent and inactive, so it only blocks input and never shows;
			// the slides switch it on and off.
			noTouchObject.SetPriority(0);
			noTouchObject.SetColorAlpha(0);
			noTouchObject.SetActive(false);
			Add(noTouchObject);
		} catch (FileNotFoundException e) {
			Log.e("Texture", e);
		}

	}

	/**
	 * All per-entry setup lives in init so the base InitializeObject runs after staticSlide has
	 * been adjusted.
	 */
	@Override public void InitializeObject() {

		init();
	}

	private void init() {
		// A card count other than exactly 1 forces a resume at slide 7, the point just after the
		// tutorial gacha. For example, a count of 2 jumps there even if staticSlide was -1.
		if (User.GetCurrentUser().getCardCount() != 1) {
			if (staticSlide != 7) {
				staticSlide = 7;
			}
		}

		// The base initialization runs after staticSlide is settled and before any stored object
		// is restyled here.
		super.InitializeObject();

		// Restores full opacity on the talk objects, since FadeOut ends at alpha 0 and a resumed
		// scene would otherwise start invisible.
		setTalkAlpha(1.0f);

		getStoredObject("navi_index2").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("navi_mikoto2").SetColorRGBA(1.0f, 1.0f, 1.0f, 1f);
		getStoredObject("tuto_bg2").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		// 最初はそのまま表示
		getStoredObject("tuto_bg2").SetPos(new ReadOnlyVector2(0, 0));
		getStoredObject("gacha_bg").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		// The gacha background waits off-screen at x = 640 until slide 4 slides it in, or until
		// the slide-7 resume places it at the origin.
		getStoredObject("gacha_bg").SetPos(new ReadOnlyVector2(640, 0));

		getStoredObject("bg_tutorial_invite").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		// The invite and quest backgrounds stay hidden until slides 10, 13 and 18 to 20 reveal
		// them.
		getStoredObject("bg_tutorial_invite").SetActive(false);

		getStoredObject("quest_bg").SetActive(false);
		getStoredObject("area_bg").SetActive(false);
		getStoredObject("order_bg").SetActive(false);
		getStoredObject("quest_bg").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("area_bg").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("order_bg").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("quest_button").SetActive(false);
		getStoredObject("area_button").SetActive(false);
		getStoredObject("order_button").SetActive(false);
		// The three quest-flow buttons are wired here but kept inactive; slides 18, 19 and 20
		// enable them one at a time.
		final IButton QuestButton = (IButton)getStoredObject("quest_button");
		final IButton AreaButton = (IButton)getStoredObject("area_button");
		final IButton OrderButton = (IButton)getStoredObject("order_button");
		// The quest and area buttons only advance the show, from slide 18 to 19 and from 19 to 20.
		QuestButton.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
				nextSlide();
				return true;
			}
		});
		AreaButton.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
				nextSlide();
				return true;
			}
		});
		
		OrderButton.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
				// 遷移
				App.gameThread.Offer(new Runnable() {

					@Override
					public void run() {
						try {
							// Runs on the game thread because it is an API call; the first quest
							// of the first active area returned becomes the argument of the quest
							// friend-selection state. An ApiException goes to App.Exception and no
							// transition happens.
							List<AreaInfo> area = GameApi.GetInstance().GetActiveArea(200000);
							QuestMaster quest = area.get(0).getAreaMaster().getQuests().get(0);
							App.SetState("quest", "tutorial_selectFriend",quest);
						} catch (ApiException e) {
							App.Exception(e);
						}
					}
				});
				return true;
			}
		});
		getStoredObject("quest_name").SetActive(false);
		getStoredObject("quest_stamina").SetActive(false);
		// Fixed labels for the tutorial quest card, shown only when slide 20 activates them.
		Text.SetText("quest_name", "チュートリアル", 0 , GameConst.TextColorWhite);
		Text.SetText("quest_stamina", "消費ST:0", 0 , GameConst.TextColorWhite);

		// 保存されたスライドがある場合はそこから再開
		switch(staticSlide) {
			// Resume point after the gacha: the gacha screen is placed directly at the origin with
			// no slide animation, the tutorial background is hidden, and the page label shows 5.
			case 7:
				getStoredObject("navi_index2").SetActive(true);
				getStoredObject("navi_mikoto2").SetActive(true);
				getStoredObject("gacha_bg").SetPos(new MutableVector2(0, 0));
				getStoredObject("tuto_bg2").SetActive(false);
				Text.SetText("navi_text2",
						"どう？\nこうやってガチャを回せば、\nどんどん仲間を増やせるって訳。",
						0, GameConst.TextColorWhite);
				setPage(5);
				break;
			// A fresh start greets the player by the name stored on the current user.
			default:
				Text.SetText("navi_text2",
						"へぇ、"+User.GetCurrentUser().getName()+"って言うのね。\n"
						+ "私は御坂美琴よ。\n"
						+ "よろしくね！",
						0, GameConst.TextColorWhite);

				break;
		}
		// EditText calls must run on the UI thread, so the field is cleared, set to numeric input
		// and hidden there.
		UIManager.Queue(new Runnable() {

			@Override
			public void run() {
				// キーボード登録
				MainActivity activity = (MainActivity)App.GetActivity();
				activity.GetEditText().setText("");
				activity.GetEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				activity.ShowEditText(false);
			}
		});

		// 招待チェック
		setInputBtn(User.GetCurrentUser().getInvitedBy() != 0);
		// The invite widgets stay hidden until slide 12 shows them.
		changeInvite(false);

		// The saved slide is applied only when curSlide is still 0, so a position already reached
		// is not overwritten.
		if (staticSlide != -1) {
			// 最初
			if (curSlide == 0) {
				curSlide = staticSlide;
			}
		}

		// Every entry starts with input unblocked, even when resuming at slide 7.
		noTouchObject.SetActive(false);

		// ボタンを一度消す
		btnGacha = ((IButton)(getStoredObject("btn_gacha")));
		// The gacha button stays hidden until slide 5 confirms the player's name; pressing it
		// moves to slide 6, which opens the gacha scene.
		getStoredObject("btn_gacha").SetActive(false);
		btnGacha.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
				nextSlide();
				return true;
			}
		});

		// page_next2 is shown later by setTalkActive and made to blink by Update.
		getStoredObject("page_next2").SetActive(false);
		getStoredObject("touch_here2").SetActive(false);

		getStoredObject("navi_name_index2").SetActive(true);
		getStoredObject("navi_name_mikoto2").SetActive(true);

		// ページ設定
		if (staticSlide != 7) {
			// Slides 0 to 4 share page 4; the slide-7 resume already set page 5 above, and this
			// check avoids overwriting it.
			setPage(4);
		}

		Object2D objSetPlayerName = getStoredObject("player_name");
		MutableVector2 pos = new MutableVector2(objSetPlayerName.GetPos());
		// The offset is added to the name label's current position, moving it 640 to the right of
		// where it was.
		objSetPlayerName.SetPos(pos.Add(640, 0));
		setTalkActive(true);
	}

	/**
	 * Updates the stored number and the "n / 11" label together; for example, setPage(9) shows "9
	 * / 11".
	 */
	private void setPage(int i){
		pageCount = i;
		Text.SetText("text_page2", String.format("%d / %d", pageCount, PAGE_MAX));
	}

	@Override
	public void DeleteObject() {
		// The edit text is cleaned up on the UI thread first. Only then is the base deletion
		// queued on the update thread, so the keyboard is hidden before the scene's objects go
		// away.
		UIManager.Queue(new Runnable() {

			@Override
			public void run() {
				MainActivity activity = (MainActivity)App.GetActivity();
				activity.GetEditText().clearComposingText();
				activity.ShowEditText(false);
				App.updateThread.Offer(new Runnable() {
					@Override
					public void run() {
						secondSlide.super.DeleteObject();
					}
				});
			}
		});
	}

	@Override
	public void Update() {
		super.Update();

		// Checked on every update: once the user is no longer in tutorial mode, the scene leaves
		// for mypage no matter which slide is showing.
		if (!User.GetCurrentUser().isTutorial()) {
			App.SetState("menu", "mypage" , null);
		} else {

			// Toggles the next-page marker every 20 frames, giving a blink with a 40-frame period;
			// slides that wait for a button hide it again each frame.
			if (frame % 20 == 0) {
				getStoredObject("page_next2").SetActive(!getStoredObject("page_next2").IsActive());
			}
			// Each slide fires its one-time actions when frame equals 5, or another fixed frame,
			// and leaves other frames alone.
			switch (curSlide) {
				case 0:
					// 最初は何もしない
					switch (frame) {
						default:
							break;
					}
					break;
				case 1:
					switch (frame) {
						case 5:
							switchTalkCharacter(navi_chara.index);
							Text.SetText("navi_text2",
									"私の名前はインデックスなんだよ！\n"
											+ "仲良くしてくれると嬉しいな。",
									0, GameConst.TextColorWhite);
							break;
						default:
							break;
					}
					break;
				case 2:
					switch (frame) {
						case 5:
							switchTalkCharacter(navi_chara.mikoto);
							Text.SetText("navi_text2",
									"そうだ。……ねぇアンタ。\n"
											+ "ガチャを引いてみたくない？\n"
											+ "特別に一回だけ引かせてあげるわよ?",
									0, GameConst.TextColorWhite);
							break;
						default:
							break;
					}
					break;
				case 3:
					switch (frame) {
						case 5:
							switchTalkCharacter(navi_chara.index);
							Text.SetText("navi_text2",
								"ガチャなら知ってるかも!\n"
								+"確か、回すと仲間が増えるんだよね!", 0,
								GameConst.TextColorWhite);
							break;
						default:
							break;
					}
					break;
				case 4:
					// ガチャの説明
					switch (frame) {
					case 5:
						switchTalkCharacter(navi_chara.mikoto);
						Text.SetText("navi_text2",
								"そうそう。\nそれじゃ、さっそくやってみましょうか。\n"
										+"『ガチャる』ボタンを押してみて。", 0,
										GameConst.TextColorWhite);
						// Slide 4 moves the page label to 5 and swaps the tutorial background out
						// and the gacha background in with the shared slide animations.
						setPage(5);
						getStoredObject("tuto_bg2").SetAnimation(SlideOut);
						getStoredObject("gacha_bg").SetAnimation(SlideIn);
						getStoredObject("gacha_bg").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
						break;
					default:
						break;
					}
					break;
				// Slide 5 keeps the blinking marker off, points the hint at (320, 495), fades the
				// talk out and blocks input. At frame 20 it shows the gacha button, but only once
				// the name check passes.
				case 5:

					getStoredObject("page_next2").SetActive(false);

					switch (frame) {
						case 5:
							getStoredObject("touch_here2").SetActive(true);
							getStoredObject("touch_here2").SetPos(new ReadOnlyVector2(320, 495));
							setTalkAnimation(FadeOut);
							noTouchObject.SetActive(true);
							break;
						case 20:

							nameInputCheck(new Action.A0() {
								@Override
								public void Exec() {
									getStoredObject("btn_gacha").SetActive(true);
								}
							});
							break;
						default:
							break;
					}
					break;
				case 6:
					getStoredObject("page_next2").SetActive(false);
					switch (frame) {
					// Saving 7 before the transition is what makes the rebuilt scene resume after
					// the gacha; "3|1" is passed unchanged to the gacha state.
					case 5:
						// 遷移
						staticSlide = 7;
						App.SetState("gacha", "tutorialGacha", "3|1");
						break;
					default:
						break;
					}
					break;
				case 7:
					switch (frame) {
						// Frames 0 to 2 hide the talk panel while the resumed scene settles. At
						// frame 5 the name is checked again, and only on success is input restored
						// and the talk faded back in.
						case 0:
						case 1:
						case 2:
							setTalkActive(false);
							break;
						case 5:
							nameInputCheck(new Action.A0() {
								@Override
								public void Exec() {
									// 操作範囲戻す
									setTalkActive(true);
									getStoredObject("touch_here2").SetActive(false);
									getStoredObject("page_next2").SetActive(true);
									noTouchObject.SetActive(false);
									getStoredObject("gacha_bg").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
									setTalkAnimation(FadeIn);
								}
							});
							break;
						default:
							break;
					}
					break;
				case 8:
					// ガチャの画面
					switch(frame) {
						// Slide 8 reactivates the tutorial background that the resume path hid and
						// slides it back over the gacha screen.
						case 5:
							getStoredObject("tuto_bg2").SetActive(true);
							getStoredObject("tuto_bg2").SetAnimation(SlideIn);
							getStoredObject("gacha_bg").SetAnimation(SlideOut);

							setPage(6);

							switchTalkCharacter(navi_chara.index);
							Text.SetText("navi_text2", "自分でガチャを回したい場合は\n"
									+"『ゲコ太メダル』や『フレンドP』、\n"
									+"『ガチャチケット』で回せるんだよ!", 0,
									GameConst.TextColorWhite);
							break;
					default:
						break;
					}
					break;
				case 9:
					switch (frame) {
					case 5:
						switchTalkCharacter(navi_chara.mikoto);
						Text.SetText("navi_text2", "……と、そうだ。\n"
								+"パズデックスをやってる友達が\n"
								+"いる場合は招待コードの入力ができるわ。", 0,
								GameConst.TextColorWhite);
						break;
					default:
						break;
					}
					break;
				case 10:
					switch (frame) {
					case 5:
						getStoredObject("tuto_bg2").SetAnimation(SlideOut);
						getStoredObject("bg_tutorial_invite").SetAnimation(SlideIn);
						getStoredObject("bg_tutorial_invite").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
						getStoredObject("bg_tutorial_invite").SetActive(true);
						setPage(7);
						break;
					// The second line of slide 10 appears at frame 30, after the 30-step slide-in
					// started at frame 5 has had time to finish.
					case 30:
						switchTalkCharacter(navi_chara.index);
						Text.SetText("navi_text2", "招待コードを入力すると、\n"
								+"良いものが貰えるんだよね！", 0,
								GameConst.TextColorWhite);
						break;
					default:
						break;
					}
					break;
				case 11:
					switch (frame) {
					case 5:
						switchTalkCharacter(navi_chara.mikoto);
						Text.SetText("navi_text2", "ちなみに、\n"
								+"招待コードは後でも入力できるわ。\n"
								+"焦って入力しなくても、大丈夫って訳ね。", 0,
								GameConst.TextColorWhite);
						break;
					default:
						break;
					}
					break;
				case 12:
					// ユーザID表示
					getStoredObject("page_next2").SetActive(false);
					// The talk fades out and input is blocked at frame 5. At frame 20 the invite
					// panel, keyboard, own ID and count are shown; its next button then leads to
					// slide 13.
					if (frame == 5) {
						noTouchObject.SetActive(true);
						setTalkAnimation(FadeOut);
					}
					if (frame ==  20) {
						// 招待へ
						getStoredObject("bg_tutorial_invite").SetActive(true);
						ShowEditText(true);
						activeInvite();
						changeInvite(true);
					}

					// 招待IDをタップしたらコピー
					UserOperations trigger = App.GetActivity().getUserOperations();
					// While the invite screen is up, a tap inside the own-ID text copies the
					// invite code to the clipboard on the UI thread and shows a toast; the tap
					// trigger is reset first.
					if (trigger.isTapTrigger()) {
						Vector2 pos = trigger.getLastPos();
						if (getStoredObject("txt_myid").IsContain(pos)) {
							trigger.resetTapTrigger();

							UIManager.Queue(new Runnable() {
								@Override
								public void run() {
									// クリップボードに登録
									ClipboardManager cm = (ClipboardManager)App.GetActivity().getSystemService(App.GetActivity().CLIPBOARD_SERVICE);
									int code = User.GetCurrentUser().getInviteCode();
									cm.setText(Integer.toString(code));
									Toast.makeText(App.GetActivity(), "招待コードをクリップボードにコピーしました", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

					break;
				case 13:
					// 招待コード終了
					switch(frame) {
						// Slide 13 undoes slide 12: keyboard hidden, input unblocked, talk faded
						// in, invite widgets hidden, and the quest background slid in over the
						// invite background.
						case 5:
							// キーボードを消す
							ShowEditText(false);
							// 消す
							noTouchObject.SetActive(false);
							setTalkAnimation(FadeIn);
							changeInvite(false);
							getStoredObject("bg_tutorial_invite").SetActive(true);
							getStoredObject("quest_bg").SetActive(true);
							getStoredObject("bg_tutorial_invite").SetAnimation(SlideOut);
							getStoredObject("quest_bg").SetAnimation(SlideIn);
							Text.SetText("navi_text2", "さて、と。説明も大体終わったし、\n"
									+"そろそろ頃合いかしらね。", 0,
									GameConst.TextColorWhite);

							setPage(8);
							break;
						default:
							break;
					}

					break;
				case 14:
					switch (frame) {
					case 5:
						switchTalkCharacter(navi_chara.index);
						Text.SetText("navi_text2",
								"あとはあなた自身の力で\n"
								+"『クエスト』を進んで行ってね！\n"
								+"そうすれば、\n"
								+"きっと色んな人に会えるかも！",
								0, GameConst.TextColorWhite);
						break;
					default:
						break;
					}

					break;
				case 15:
					switch (frame) {
					case 5:
						switchTalkCharacter(navi_chara.mikoto);
						Text.SetText("navi_text2",
								"これで説明は本当におしまいよ。\n"
								+"最後まで聞いてくれてありがとね。",
								0, GameConst.TextColorWhite);
						break;
					default:
						break;
					}

					break;
				case 16:
					switch (frame) {
					case 5:
						switchTalkCharacter(navi_chara.index);
						Text.SetText("navi_text2",
								"あなたに耳寄りな情報かも。\n"
								+"友達と一緒に遊ぶと、色々と有利だから\nおすすめなんだよ！",
								0, GameConst.TextColorWhite);
						break;
					default:
						break;
					}

					break;
				case 17:
					// The deck is read on every frame of slide 17, not only at frame 5; its first
					// card decides which farewell line is shown.
					List<CardInfo> deck = User.GetCurrentUser().getDeck();
					CardInfo cardInfo = deck.get(0);
					switch (frame) {
					case 5:
						switchTalkCharacter(navi_chara.mikoto);
						// When the first deck card's character name matches this text, the other
						// navigator portrait is hidden so only one character stays on screen.
						if (cardInfo.getCharacterName().equals("御坂美琴")) {
							Text.SetText("navi_text2",
									"……そう言えば、アンタって、\n"
											+ "私を選んでくれたのよね？\n"
											+ "…その、これから一緒に頑張りましょう。",
									0, GameConst.TextColorWhite);

							getStoredObject("navi_index2").SetActive(false);
						} else {
							Text.SetText("navi_text2",
									"それじゃ、ここでお別れね。\n"
										+ "また会いましょう！",
									0, GameConst.TextColorWhite);
						}
						getStoredObject("quest_bg2").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
						break;
					default:
						break;
					}
					break;
				case 18:
					getStoredObject("page_next2").SetActive(false);
					switch (frame) {
						case 5:
							// Slides 18 to 20 walk the player through the quest screens. Each one
							// hides the blinking marker, moves the hint to the next button
							// (185,625, then 260,525, then 320,240) and enables only that button.
							// The last button starts the quest.
							setPage(9);
							getStoredObject("touch_here2").SetActive(true);
							getStoredObject("touch_here2").SetPos(new ReadOnlyVector2(185, 625));
							setTalkAnimation(FadeOut);
							getStoredObject("quest_bg2").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
							getStoredObject("quest_bg2").SetActive(true);
							noTouchObject.SetActive(true);
							// The quest button is the only control enabled here; pressing it moves
							// the show to slide 19.
							getStoredObject("quest_button").SetActive(true);
							break;
						default:
							break;
					}
					break;
				case 19:
					getStoredObject("page_next2").SetActive(false);
					switch (frame) {
						case 5:
							setPage(10);
							getStoredObject("touch_here2").SetPos(new MutableVector2(260, 525));
							getStoredObject("quest_bg2").SetActive(false);
							getStoredObject("quest_button").SetActive(false);
							getStoredObject("area_bg").SetActive(true);
							getStoredObject("area_button").SetActive(true);
							break;
						default:
							break;
					}
					break;
				case 20:
					getStoredObject("page_next2").SetActive(false);
					switch (frame) {
						case 5:
							setPage(11);
							getStoredObject("touch_here2").SetPos(new MutableVector2(320, 240));
							getStoredObject("area_bg").SetActive(false);
							getStoredObject("area_button").SetActive(false);
							getStoredObject("order_bg").SetActive(true);
							// The order button, unlike the other two, does not advance the show;
							// it starts the tutorial quest through the game thread.
							getStoredObject("order_button").SetActive(true);
							getStoredObject("quest_name").SetActive(true);
							getStoredObject("quest_stamina").SetActive(true);
							break;
						default:
							break;
					}
					break;
			default:
				break;

		}
			// 招待ID表示のクリックチェック
		UserOperations trigger = App.GetActivity().getUserOperations();
		// This copy check runs after the slide switch on every slide while the tutorial is active,
		// not only on slide 12.
		if (trigger.isTapTrigger()) {
			Vector2 pos = trigger.getLastPos();
			if (getStoredObject("txt_myid").IsContain(pos)) {
				trigger.resetTapTrigger();

				UIManager.Queue(new Runnable() {
					@Override
					public void run() {
						// クリップボードに登録
						ClipboardManager cm = (ClipboardManager)App.GetActivity().getSystemService(App.GetActivity().CLIPBOARD_SERVICE);
						int code = User.GetCurrentUser().getInviteCode();
						cm.setText(Integer.toString(code));
						Toast.makeText(App.GetActivity(), "招待コードをクリップボードにコピーしました", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		}
		}
	@Override
	public int getBGM() {

		// The main theme resource is used for the whole scene.
		return R.raw.bgm01_maintheme;
	}

	/**
	 * All eight invite-screen widgets are shown or hidden together; slide 12 shows them and init
	 * and slide 13 hide them.
	 */
	private void changeInvite(boolean show) {
		getStoredObject("banner").SetActive(show);
		getStoredObject("bg_invite").SetActive(show);
		getStoredObject("bg_inviteid01").SetActive(show);
		getStoredObject("bg_myid").SetActive(show);
		getStoredObject("btn_input").SetActive(show);
		getStoredObject("invite_count").SetActive(show);
		getStoredObject("txt_myid").SetActive(show);
		getStoredObject("btn_next").SetActive(show);
	}

	private void activeInvite() {
		User user = User.GetCurrentUser();
		setInputBtn(user.getInvitedBy() != 0);

		// 招待ID
		Text.SetText("txt_myid", "あなたの招待ID:"+user.getInviteCode(), 0, GameConst.TextColorBlack);
		// 招待回数更新
		setInviteCount(user.getInviteCount(), user.getMaxInviteCount());

		// The next button on the invite panel advances to slide 13, which tears the panel down.
		IButton btnNext = (IButton)getStoredObject("btn_next");
		btnNext.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(final Object2D sender, final Vector2 pos) {
				nextSlide();
				return true;
			}
		});
	}

	/**
	 * 招待ボタン
	 */
	private void setInputBtn(boolean active) {
		// Here active means a code has already been entered. The button is disabled in that case,
		// and the text box is switched off and filled on the UI thread. Otherwise the button is
		// enabled and wired to enterCode.
		final IButton btn = (IButton)getStoredObject("btn_input");
		if (btn == null) {
			Log.e("storedObject", "btn_input not found.");
		} else {
			btn.setEnabled(!active);
			if (!active) {
				btn.SetOnTouch(new GuiAction() {
					@Override
					public Boolean Exec(final Object2D sender, final Vector2 pos) {
						enterCode();
						return true;
					}
				});
			} else {
				UIManager.Queue(new Runnable() {
					@Override public void run() {
						EditText textBox = ((MainActivity)App.GetActivity()).GetEditText();
						textBox.setEnabled(false);
						textBox.setText("入力済み");
					}
				});
			}
		}
	}

	/**
	 * Shows the used and maximum invite counts; for example, 2 and 5 give "招待回数 2/5".
	 */
	private void setInviteCount(int cur, int max) {
		Text.SetText("invite_count", String.format("招待回数 %d/%d", cur, max), 0, GameConst.TextColorWhite);
	}

	protected void enterCode() {
		final MainActivity activity = (MainActivity)App.GetActivity();
		final EditText textBox = activity.GetEditText();
		String text = textBox.getText().toString();
		// Codes of 5 characters or fewer are rejected at once; for example, "12345" opens the
		// invalid-code dialog without any network call.
		if (text == null || text.length() <= 5) {
			// 短すぎて話にならんですよ
			InvalidateCode();
		} else {
			// 送る
			final String code = text;
			// The loading state is set and the keyboard hidden before the request; setLoaded(true)
			// in the finally block ends the loading state on every path.
			setLoaded(false);
			ShowEditText(false);
			App.gameThread.Offer(new Runnable() {
				@Override
				public void run() {
					 // Lengths above 10 are rejected on the game thread without calling the API,
					 // so only 6 to 10 characters reach InviteEnterCode. For example, an
					 // 11-character code ends in InvalidateCode.
					 try {
						// 長すぎるコードは無効
						if (code.length() > 10) {
							throw new GameException("InvalidCode");
						}
						GameApi.GetInstance().InviteEnterCode(code);
						// 入力完了
						App.updateThread.Offer(new Runnable() {
							@Override
							public void run() {
								final String body = activity.getString(R.string.invite_result_body);
								final String title = activity.getString(R.string.invite_result_title);
								// On success, closing the dialog locks the input button as used,
								// shows the text box again and advances past the invite screen.
								CommonDialog.ShowDialog(title, body, new Action.A0() {

									@Override
									public void Exec() {
										setInputBtn(true);
										ShowEditText(true);
										nextSlide();
									}
								});
							}
						});
					} catch (final ApiException e) {
						// API failures go to the app's exception handler and the keyboard comes
						// back for another try.
						App.updateThread.Offer(new Runnable() {
							@Override
							public void run() {
								App.Exception(e);
								ShowEditText(true);
							}
						});
					} catch (final GameException e) {
						App.updateThread.Offer(new Runnable() {
							@Override
							public void run() {
								String message = e.getMessage();
								Log.w("Invite", message, e);
								InvalidateCode();
							}
						});
					} finally {
						setLoaded(true);
					}
				}
			});
		}
	}

	private void nameInputCheck(final Action.A0 action) {
		// Input stays blocked while the user record is refreshed on the game thread. On failure
		// the blocker is left on, because the scene is about to leave.
		noTouchObject.SetActive(true);
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {

				User.UpdateUser();
				// If the name still equals the placeholder, registration failed. Closing the
				// dialog sends the player to the first tutorial scene with slide 32 saved for it
				// to resume at.
				if (User.GetCurrentUser().getName().equals("チュートリアル中")) {
					// 名前の登録に失敗した場合、名前入力画面に戻す
					CommonDialog.ShowDialog("エラー", "名前の登録に失敗しました。\n名前入力画面に戻ります。", new Action.A0() {
						@Override
						public void Exec() {
							setTalkActive(false);
							firstSlide.setStaticSlide(32);
							PagePath path = new PagePath("Tutorial", "tutorialScene_set", null);
							App.SetState(path);
						}
					});
				} else {
					noTouchObject.SetActive(false);

					// The action runs on the game thread, after the blocker is released.
					action.Exec();
				}
			}
		});

	}

	private void InvalidateCode() {

		// The keyboard is hidden while the dialog is up and shown again when it closes.
		ShowEditText(false);
		String body = App.GetActivity().getString(R.string.invite_invalid_code);
		CommonDialog.ShowDialog("確認", body, new Action.A0() {
			@Override
			public void Exec() {
				ShowEditText(true);
			}
		});
	}
	/**
	 * Queues the activity's show or hide on the UI thread, so it can be called from the game or
	 * update thread.
	 */
	private void ShowEditText(final boolean show){
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				((MainActivity)App.GetActivity()).ShowEditText(show);
			}
		});
	}

	/** 画面に表示してるキャラ */
	public enum navi_chara {
		/** インデックス */index,
		/** 美琴ちゃん */mikoto,
	}

	private void switchTalkCharacter(navi_chara chara){
		// Lights the speaker at 1.0 and dims the other portrait to 0.5, showing only the speaker's
		// name plate.
		if (chara == navi_chara.index) {
			getStoredObject("navi_name_index2").SetActive(true);
			getStoredObject("navi_name_mikoto2").SetActive(false);
			getStoredObject("navi_index2").SetColorRGBA(1.0f, 1.0f, 1.0f, 1f);
			getStoredObject("navi_mikoto2").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		}
		if (chara == navi_chara.mikoto) {
			getStoredObject("navi_name_index2").SetActive(false);
			getStoredObject("navi_name_mikoto2").SetActive(true);
			getStoredObject("navi_index2").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
			getStoredObject("navi_mikoto2").SetColorRGBA(1.0f, 1.0f, 1.0f, 1f);
		}

	}

	/**
	 * 会話表示の切り替え
	 */
	private void setTalkActive(boolean bool) {
		// The seven talk objects are toggled as a group; setTalkAlpha and setTalkAnimation act on
		// the same seven.
		getStoredObject("navi_index2").SetActive(bool);
		getStoredObject("navi_mikoto2").SetActive(bool);
		getStoredObject("navi_text2").SetActive(bool);
		getStoredObject("panel2").SetActive(bool);
		getStoredObject("navi_name_index2").SetActive(bool);
		getStoredObject("navi_name_mikoto2").SetActive(bool);
		getStoredObject("page_next2").SetActive(bool);
	}
	private void setTalkAlpha(float alpha) {
		getStoredObject("navi_index2").SetColorAlpha(alpha);
		getStoredObject("navi_mikoto2").SetColorAlpha(alpha);
		getStoredObject("navi_text2").SetColorAlpha(alpha);
		getStoredObject("panel2").SetColorAlpha(alpha);
		getStoredObject("navi_name_index2").SetColorAlpha(alpha);
		getStoredObject("navi_name_mikoto2").SetColorAlpha(alpha);
		getStoredObject("page_next2").SetColorAlpha(alpha);
	}

	/**
	 * Every talk object receives the same Animation instance, so they fade in step.
	 */
	private void setTalkAnimation(Animation anim) {
		getStoredObject("navi_index2").SetAnimation(anim);
		getStoredObject("navi_mikoto2").SetAnimation(anim);
		getStoredObject("navi_text2").SetAnimation(anim);
		getStoredObject("panel2").SetAnimation(anim);
		getStoredObject("navi_name_index2").SetAnimation(anim);
		getStoredObject("navi_name_mikoto2").SetAnimation(anim);
		getStoredObject("page_next2").SetAnimation(anim);
	}
}
