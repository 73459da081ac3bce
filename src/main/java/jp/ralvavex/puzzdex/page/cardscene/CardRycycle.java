/*
 * Confirmation panel for recycling cards into medals. show() reads the sell list from the Medal
 * state, loads its thumbnails under one texture set, lays them out in a grid and states the total
 * medal count. The sell button sends every listed card id to the game API on the game thread and
 * hides the panel at once. hide() removes the thumbnails, frees the textures and returns to the
 * medal list scene. show() must run before hide(), because hide() walks the cards array that
 * show() fills.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.Medal;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

public class CardRycycle extends Object2DGroup {
	protected static final String SellTextureName = "card_recycle_set";
	private static final Vector2 CardSize = new MutableVector2(100, 100);// 通常サイズ.
	private static final Vector2 CardBasePos = new MutableVector2(56, 307);// 表示開始座標.
	private static final Vector2 CardPosDiff = new MutableVector2(106, 106);// 隣接・次の行とのピクセル差.
	private static final jp.brilavia.opengl.GridLayout GridLayout = new jp.brilavia.opengl.GridLayout(5, CardPosDiff , CardBasePos);
	protected ThumbnailCard[] cards;
	protected List<CardInfo> cardInfos;
	protected final SceneManager sceneManager;
	protected final Scene scene;
	public CardRycycle(SceneManager sm) {
		super(true);
		sceneManager = sm;
		scene = sceneManager.GetScene();
		CreateObject();
	}
	private void CreateObject(){
		// 売却ボタン
		TextButton.SetOnTouch("btn_sell",
				new GuiAction() {

					@Override
					public Boolean Exec(Object2D obj, Vector2 pos) {
						// The request runs on the game thread while hide() runs right away, so the
						// scene change does not wait for the API; an ApiException is rethrown
						// unchecked there.
						App.gameThread.Offer(new Runnable() {
							@Override
							public void run() {
								try {
									long cardids[] = new long[cardInfos.size()];
									for (int i = 0; i < cardids.length; i++) {
										cardids[i] = cardInfos.get(i).getCardId();
									}
									GameApi.GetInstance().RecycleCard(cardids);
									MypageHeader.UpdateUser();
								} catch (ApiException e) {
									throw new RuntimeException(e);
								}
							}
						});
						hide();
						return true;
					}
				});
	}

	/**
	 * 初期化
	 */
	public void show() {
		// The scene is marked not loaded until the texture callback finishes, and that callback
		// sets it back even after a FileNotFoundException.
		scene.setLoaded(false);
		cardInfos = ((Medal) App.GetState()).getSellList();
		TextureManager textureManager = TextureManager.getInstance();
		textureManager.DeleteTexture(SellTextureName);
		// A set keeps each texture name once, so cards sharing a thumbnail load it once; null
		// entries add no name.
		Set<String> files = new HashSet<String>();
		for (CardInfo cardInfo : cardInfos) {
			if(cardInfo!=null){
				files.add(cardInfo.getThumbnailTextureName());
			}
		}
		TextureMessage message = new TextureMessage(SellTextureName,files.toArray(new String[files.size()])
				);
		textureManager.LoadTextures(new Action.A0() {
			
			@Override
			public void Exec() {
				try{
				int price = 0;
				int size = cardInfos.size();
				cards = new ThumbnailCard[size];
				for (int i = 0; i < size; i++) {
					Vector2 pos = GridLayout.getPos(i);
					CardInfo cardinfo = cardInfos.get(i);
					
					ThumbnailCard card = new ThumbnailCard(cardinfo,SellTextureName,pos,85,null);
					card.OnTouchShowDetail();
					card.OnLongPressShowDetail();
					cards[i]=card;
					cards[i].SetPriority(51);
					Add(cards[i]);
					// The total is the sum of each card's master recycle base; for example, bases
					// 10, 10 and 30 give 50.
					price += cardinfo.getCardMaster().getRecycleMedalGainBase();
				}
				String txt ="カナミンメダル"+Integer.toString(price)+"枚と交換しますか？";
				Text.SetText("txt", txt);
				SetActive(true);
				}catch (FileNotFoundException e) {
					App.Exception(e);
				}
				scene.setLoaded(true);
			}
		}, message);
	}

	public void hide() {
		SetActive(false);
		for (ThumbnailCard obj : cards) {
			Remove(obj);
		}
		TextureManager.getInstance().DeleteTexture(
				SellTextureName);
		sceneManager.ChangeScene("p30_card_medal_list");
	}

	/**
	 * Clears all children and frees the texture set without changing scene.
	 */
	public void delObj() {
		// オブジェクトリスト
		Clear();
		// テクスチャの削除
		
		TextureManager.getInstance().DeleteTexture(
				SellTextureName);
	}

}
