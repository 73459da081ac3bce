/*
 * Shows a card's details in a dialog, with a dimming backdrop, the card image loaded as its own
 * texture, its stats and skills as text, the highest rarity it can reach by evolution, and a voice
 * button when the card has a voice. Show marks the scene as not loaded, queues the rarity lookup
 * on the game thread, replaces any earlier detail texture and then runs assign, which fills the
 * texts and marks the scene loaded again. Tapping the card or the zoom button flips showMainCard
 * and enlarges or shrinks the card, saving its position in defpos so Close can put it back.
 * getObjectFactory renames some layout objects with a carddetail_ prefix, and assign and Close
 * find them under those names.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.ralvavex.puzzdex.InitJson;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.EvolutionMap;
import jp.brilavia.android.CacheManager;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneBasedState;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class CardDetail extends GuiDialog {

	/**
	 * Set true by Show and false by Close, and also readable and writable through isShow and
	 * setShow.
	 */
	private boolean isShow = false;
	/**
	 * True while the card is enlarged; assign resets it to false and each zoom tap flips it.
	 */
	private boolean showMainCard = false;
	/**
	 * Prefix for the per-card texture names; master id 1203 gives "card_detail_set1203".
	 */
	protected static final String detailTextureName = "card_detail_set";
	/**
	 * Full-screen dimming layer, active only while the card is enlarged.
	 */
	private Background cardBackBg = null;
	/**
	 * Card position saved just before enlarging; Show clears it so Close moves the card only if it
	 * was enlarged since then.
	 */
	private Vector2 defpos;
	/**
	 * Main texture path of the last card shown, compared in Show to tell when the same image is
	 * requested again.
	 */
	private String loadFileName = null;
	private ImageButton cardMainTextureButton = null;
	/**
	 * Master id of the card on display, read by setVoice callbacks and deleteMainTexture.
	 */
	private int masterId;

	/**
	 * Builds the dimming backdrop from the "white" part of splash_set; if that part can't be found
	 * the stack trace is printed and part stays null.
	 */
	public CardDetail(LayoutManager.Layout layout, ObjectFactory factory) {
		super(layout, factory, new HashMap<>());

		TexturePart part = null;
		try {
			part = TextureManager.getInstance().getTexturePart("splash_set",
					"white");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		cardBackBg = new Background(true, Const.SCREEN_CENTER,
				Const.SCREEN_SIZE, part);
		// Black at 60% alpha, so the page behind stays visible but darkened.
		cardBackBg.SetColorRGBA(0, 0, 0, 0.6f);
		cardBackBg.SetActive(false);
		cardBackBg.SetPriority(29);
		Add(cardBackBg);
		isShow = false;
	}

	public CardDetail(ObjectFactory objectFactory, Scene scene) {
		// Default layout for page "p3-3-1_Carddetails" under the given scene's name, sized 640 by
		// 1136.
		this(new LayoutManager.Layout(scene.getName(), 50,
				"p3-3-1_Carddetails", "", "", 0, 0,
				640.0f, 1136.0f, "", "", null, null),
				objectFactory);
	}

	private String createTextureName(CardInfo nowInfo) {
		return detailTextureName + nowInfo.getCardMasterId();
	}

	private String createTextureName(int masterId) {
		return detailTextureName + masterId;
	}

	public void Show(CardInfo cardInfo) {
		// The voice button stays hidden until setVoice finds a voice for this card.
		Object2D.SetActive("btn_voice", false); //ボイスボタンをまだ表示しない
		defpos = null;
		isShow = true;
		State s = App.GetState();
		if (s instanceof SceneBasedState){
			SceneBasedState sb = (SceneBasedState) s;
			// The scene counts as not loaded until act_assign sets it back to true after the
			// texture is ready.
			sb.getSceneManager().GetScene().setLoaded(false);
		}
		final CardInfo info = cardInfo;

		// Looks up the maximum rarity on the game thread with the current cache revision; with no
		// matching entry the text shows -1, and on an IOException only a log line is written.
		App.gameThread.Offer(new Runnable() {

			@Override
			public void run() {
				long rev = App.cacheRev;
				try {
					List<EvolutionMap> evolutionMapArray = CacheManager
							.getInstance().downloadEvolutionMap(rev);
					int maxRarity = SearchMaxRarity(info, evolutionMapArray);
					Text.SetText("num_maxrarity", maxRarity + "");
				} catch (IOException e) {
					Log.e("CacheEvolutionMap", e);
				}

			}
		});
		// 開いた際にテキストを設定する
		final Action.A0 act_assign = new Action.A0() {
			public void Exec() {
				State s = App.GetState();
				if (s instanceof SceneBasedState){
					SceneBasedState sb = (SceneBasedState) s;
					sb.getSceneManager().GetScene().setLoaded(true);
					Object2D.SetActive("btn_voice", false);
					State st = App.GetState();
					if (st instanceof SceneBasedState){
						SceneBasedState sbt = (SceneBasedState) st;
						// Voices are looked up only when the current scene is "p3-2" or
						// "p3-3_zukan".
						if(sbt.getSceneManager().GetScene().getName().equals("p3-2") || sbt.getSceneManager().GetScene().getName().equals("p3-3_zukan")){
							setVoice();
						}
					}
				}
				try {
					assign(info);
				} catch (FileNotFoundException e) {
					App.Exception(e);
				}
			}
		};

		// テクスチャを作成する
		String mainTextureName = info.getMainTextureName();	// 新規テクスチャのパスを取得する


		// 前回と同じテクスチャのときには、すぐに情報をセットする
		if (loadFileName != null && loadFileName.equals(mainTextureName)) {
			// Same image as last time, so the texts are filled at once; act_assign still runs
			// again after the reload below.
			act_assign.Exec();
		}
		loadFileName = mainTextureName;

		masterId = info.getCardMasterId();	// 現在表示されるカードのIDを記録しておく

		TextureMessage tm = new TextureMessage(createTextureName(info),
				mainTextureName);
		// Deleting every texture under the prefix before loading keeps a single card detail
		// texture registered at a time.
		TextureManager.getInstance().DeleteStartWith(detailTextureName);
		TextureManager.getInstance().LoadTextures(new Action.A0() {

			public void Exec() {
				// Runs once the new texture is loaded, so assign can look it up by name.
				act_assign.Exec();
			}
		}, tm);
		super.Show();
	}

	/**
	 * このカードが進化を経て到達できる最高レアリティを求める
	 *
	 * @param cardInfo カード情報
	 * @param evolutionMapArray 進化マップ
	 * @return 最高レアリティ
	 */
	private int SearchMaxRarity(CardInfo cardInfo,
			List<EvolutionMap> evolutionMapArray) {
		// Linear search that takes the first map whose base equals the card's id; id 1203 with a
		// map entry of base 1203 and max rarity 5 returns 5, and with no match it logs and returns
		// -1.
		int cardMasterId = cardInfo.getCardMasterId();
		for (EvolutionMap map : evolutionMapArray) {
			int baseId = map.getBase();
			if (cardMasterId == baseId) {
				return map.getMaxRarity();
			}
		}
		Log.e("EvolutionMap", "該当するCardMasterIdを見つけられませんでした");
		return -1;
	}

	/**
	 * 表示中のカードにボイスがあれば、ボイスボタンを有効にする
	 */
	private void setVoice(){
		// Compares masterId, written as a US-locale decimal, with each id in the voice list; for
		// 1203 it matches "1203" and requests "sound2*android*cardVoice*1203.wav". When the bytes
		// arrive, the voice button is given a touch action that plays them and is made active.
		// masterId is read only when the callback runs.
		getVoicePlayList(new Action.A1<String[]>() {
			@Override
			public void Exec(String[] cardIds) {
				for (String cardId : cardIds) {
					if (String.format(Locale.US, "%d", masterId).equals(cardId)) {
						String soundName = String.format(Locale.US, "sound2*android*cardVoice*%d.wav", masterId);
						SoundManager.getInstance().loadSoundWithServer(soundName, new Action.A1<byte[]>() {
							@Override
							public void Exec(final byte[] bytes) {
								ImageButton voiceButton = (ImageButton) App.GetState().getStoredObject("btn_voice");
								if (voiceButton != null) {
									voiceButton.SetOnTouch(new GuiAction() {
										@Override
										public Boolean Exec(Object2D obj, Vector2 pos) {
											SoundManager.getInstance().playVoice(bytes, true);
											return true;
										}
									});
									voiceButton.SetActive(true);
								}
							}
						});
					}
				}
			}
		});
	}

	private void getVoicePlayList(final Action.A1<String[]> act){
		// On the GameApi queue, fetches the "voiceDlOption" file for the highest version and
		// keeps, from each line starting with "cardVoice", the text after the first "/", so
		// "cardVoice/1203/..." yields "1203". On an I/O error it logs and never calls act.
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi gameApi) throws ApiException {
				try {
					File file = gameApi.GetInformation("voiceDlOption", InitJson
							.GetInstance().GetMaxVersion());
					List<String> names = new ArrayList<String>();
					String line = null;
					try (BufferedReader br = new BufferedReader(
							new FileReader(file.getPath()))) {
						br.ready();

						while ((line = br.readLine()) != null) {
							if(line.startsWith("cardVoice")){
								names.add(line.split("/")[1]);
							}
						}
					}

					act.Exec(names.toArray(new String[names.size()]));
				} catch (FileNotFoundException e) {
					Log.e("サウンド読み込みエラー",e);
				} catch (IOException e) {
					Log.e("サウンド読み込みエラー",e);
				}
			}
		});
	}

	/*
	 * マウスクリックの判定。 IsActiveがtrueの場合のみ判定。
	 */
	@Override
	public boolean IsContain(Vector2 pos) {
		// Any position counts as inside while the dialog is active.
		return IsActive();
	}

	/**
	 * ダイアログを閉じ、カードの表示を元に戻す。
	 */
	@Override
	public void Close() {
		// Stops any playing voice, shrinks the card if it is enlarged, restores the saved position
		// and hides the voice button.
		ImageButton card = (ImageButton) App.GetState().getStoredObject(
				"carddetail_card");

		//サウンド停止
		SoundManager.getInstance().stopVoice();

		// The backdrop is active only while the card is enlarged, so this shrinks the card only
		// from that state.
		if (cardBackBg.IsActive()) {
			setShowDetailAnimation(card);
		}
		if (defpos != null) {
			// Also sets the position directly, so the card is back in place even though the shrink
			// animation has not finished.
			card.SetPos(defpos);
		}
		super.Close();
		Object2D.SetActive("btn_voice", false);
		isShow = false;
	}

	/**
	 * パラメータをセットする。
	 *
	 * @throws FileNotFoundException
	 */
	private void assign(CardInfo nowInfo) throws FileNotFoundException {

		TextureManager textureManager = TextureManager.getInstance();
		// Gets the texture registered by Show under the prefix plus this card's id, then the part
		// named by the main texture path.
		TextureInfo texture = textureManager
				.getTexture(createTextureName(nowInfo));
		TexturePart texturePart = texture.getTexturePart(nowInfo
				.getMainTextureName());
		// Each new card starts at normal size.
		showMainCard = false;
		Object2D obj = App.GetState().getStoredObject("carddetail_card");

		if (obj != null && obj instanceof ImageButton) {
			ImageButton card = (ImageButton) obj;
			// The card and the zoom button share one toggle, so tapping either flips the same
			// state.
			SetZoomAction(card);
			ImageButton buttonZoom = (ImageButton)App.GetState().getStoredObject("btn_zoomcard");
			if(buttonZoom != null){
				SetZoomAction(buttonZoom);
			}
			card.SetTextureWithNewSprite(texturePart);

			// 情報をセットする。
			Text.SetText("text_cardname", nowInfo.getCardName());
			Text.SetText("text_rank", String.format("%d/%d", nowInfo.getRank(),
					nowInfo.getMaxRank()));
			jp.brilavia.opengl.object.Number.SetNum("carddetail_text_attack",
					nowInfo.getAttack());
			jp.brilavia.opengl.object.Number.SetNum("carddetail_text_hp", nowInfo.getHp());
			Text.SetText("text_nextrank", String.format("%d/%d", nowInfo.getExp(),
					nowInfo.getMaxExp()));
			jp.brilavia.opengl.object.Number.SetNum("carddetail_text_cost",
					nowInfo.getCardMaster().getCost());
			Text.SetText(
					"text_goodness",
					CardInfo.getGoodnessString(nowInfo.getGoodness()));

			Text.SetText("text_specialskill", nowInfo.getSpecialSkillName());
			IText textSpecialskillDetail = Text.getText("text_specialskill_detail");
			textSpecialskillDetail.SetText(nowInfo.getSpecialSkillDetail());

			Text.SetText("text_feverskill", nowInfo.getFeverSkillName());
			IText textFeverskillDetail = Text.getText("text_feverskill_detail");
			textFeverskillDetail.SetText(nowInfo.getFeverSkillDetail());

			String turn;
			// "なし" means no special skill, so the turn count is shown as "ー".
			if(!nowInfo.getSpecialSkillName().equals("なし")){
				turn = nowInfo.getSpecialSkillTurn() + "";
			}else{
				turn = "ー";
			}

			Text.SetText("num_specialskillturn", turn);

			//親密度の表示
			float friendnessPercent = nowInfo.getFriendness() / 500F * 100F;
			Text.SetText("text_friendness", (int)friendnessPercent + "%");
			Object2D friendnessIcon = App.GetState().getStoredObject("friendness_icon");
			TextureInfo cardTexture = TextureManager.getInstance().getTexture("common");

				if(friendnessPercent < 10){
					friendnessIcon.SetActive(false);
				}else if(friendnessPercent < 20){
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love1.png"));
				}else if(friendnessPercent < 30){
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love2.png"));
				}else if(friendnessPercent < 40){
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love3.png"));
				}else if(friendnessPercent < 50){
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love4.png"));
				}else if(friendnessPercent < 60){
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love5.png"));
				}else if(friendnessPercent < 70){
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love6.png"));
				}else if(friendnessPercent < 80){
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love7.png"));
				}else if(friendnessPercent < 90){
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love8.png"));
				}else if(friendnessPercent < 100){
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love9.png"));
				}else{
					friendnessIcon.SetActive(true);
					friendnessIcon.SetTexture(cardTexture.getTexturePart("card/p3_detail/icon_love10.png"));
				}
		}
	}

	private void SetZoomAction(ImageButton button){
		// No minimum interval, so quick taps each toggle the zoom.
		button.setMinClickInterval(0);
		button.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
				showMainCard = !showMainCard;
				ImageButton card = (ImageButton) App.GetState().getStoredObject(
						"carddetail_card");
				if (showMainCard) {
					setShowCardAnimation(card);
				} else {
					setShowDetailAnimation(card);
				}
				return true;
			}
		});
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * カードを大きく表示するためのアニメーションを設定する
	 *
	 * @param card
	 */
	public void setShowCardAnimation(ImageButton card) {
		// Saves a read-only copy of the position in defpos, then moves the card by (0, 100) while
		// scaling it from 1 to 2.2, both merged with duration 6.
		cardBackBg.SetActive(true);
		defpos = new ReadOnlyVector2(card.GetPos());
		MutableVector2 nextPos = new MutableVector2(card.GetPos());
		nextPos.Add(0, 100);
		Animation anim = Animation.Join(Animation.Merge(
				new Move(card.GetPos(), nextPos, 6),
				new Scale(1, 2.2f, 6)));

		card.SetAnimation(anim);
	}

	/**
	 * 大きく表示したカードを元の大きさに戻すアニメーションを設定する
	 *
	 * @param card カード
	 */
	private void setShowDetailAnimation(ImageButton card) {
		// The reverse of setShowCardAnimation: moves back to defpos while scaling from 2.2 to 1
		// over the same duration.
		cardBackBg.SetActive(false);

		Animation anim = Animation.Join(Animation
				.Merge(new Move(card.GetPos(), defpos, 6), new Scale(2.2f, 1, 6)));
		card.SetAnimation(anim);
	}

	/**
	 * カードの画像を破棄する。
	 */
	public void deleteMainTexture() {
		// Deletes only the texture named for the current masterId, and only if it is registering.
		TextureManager textureManager = TextureManager.getInstance();
		if (textureManager
				.isTextureRegistering(createTextureName((masterId)))) {
			textureManager.DeleteTexture(createTextureName(masterId));
		}
	}

	/**
	 * 一部のObject2DのLayoutNameを、carddetail_<名前>に変更する。
	 * カード詳細ページのカード画像はImageButtonとして生成する。
	 */
	@Override
	protected ObjectFactory getObjectFactory(final ObjectFactory obj) {
		// Wraps the parent factory. On the detail page, "card" becomes an ImageButton named
		// "carddetail_card". Attack, hp, cost and "card" on other pages are only renamed and then
		// built by the parent. A null factory is returned as it is.
		if (obj!=null) {
			final ObjectFactory parent = super.getObjectFactory(obj);
			return new ObjectFactory(parent.getActionFactory()) {

				public Object2D Create(LayoutManager.Layout layout) {
					// Passes this factory's context to the parent before it creates the object.
					parent.context = context;
					String layoutName = layout.getLayoutName();
					if (layout.getPageName().equals("p3-3-1_Carddetails") && layoutName.equals("card")) {
						layout.setLayoutName("carddetail_card");
						ImageButton button = new ImageButton(layout, null);
						cardMainTextureButton = button;
						return button;
					} else if(layoutName.equals("text_attack")){
						layout.setLayoutName("carddetail_text_attack");
					}else if(layoutName.equals("text_hp")){
						layout.setLayoutName("carddetail_text_hp");
					}else if(layoutName.equals("text_cost")){
						layout.setLayoutName("carddetail_text_cost");
					}else if(layoutName.equals("card")){
						layout.setLayoutName("carddetail_card");
					}
					return parent.Create(layout);
				}

			};
		} else {
			return obj;
		}
	}
}
