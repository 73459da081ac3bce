/*
 * Builds the card training screen, which shows a base card, a grid of material cards, an
 * experience and rank preview, the cost, and the action buttons. The constructor queues two
 * loaders: one fetches the base card's details from the API, and the other loads all thumbnails
 * into one texture set. CreateObject builds the layout only once a base card with a positive
 * master id is present and its loader has finished. The custom factory captures the layouts and
 * objects that later steps need. InitializeObject then places the base thumbnail and calls
 * assignMaterials, which adds up the material experience and calls SetTexts to fill the labels and
 * decide whether training is allowed. hide deletes the shared texture set before the screen moves
 * to another scene.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardRank;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.CardTraning2;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.LoadOnceTextures;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.LoopFade;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

/**
 * ここでカード強化を選択するクラスです。
 */
public class CardTraningScene2 extends Scene {
	
	/**
	 * A negative margin pulls the wrapped lines of the skill detail text closer together.
	 */
	private static final float LINE_MARGIN = -4.0f;
	
	/**
	 * Texture set that holds every thumbnail on this screen. The loader fills it, ThumbnailCard
	 * draws from it, and hide deletes it.
	 */
	public static final String textureName = "cardtraning_set";
	
	/**
	 * Assigned in CreateObject from the app's current state. The loaders and the button actions
	 * read it, so they depend on that assignment having been made.
	 */
	private CardTraning2 state;

	private Object2DGroup group;
	
	private IButton traningButton;
	private LayoutManager.Layout baseImageLayout;
	private LayoutManager.Layout materialImageLayout;
	
	/**
	 * Set by assignMaterials to true only when material slot 0 holds a card; while it is false,
	 * SetTexts shows a price of 0.
	 */
	private boolean priceCheck = false;
	
	// テクスチャ読み込みクラス
	private final LoadOnceTextures cardTextureLoader = new LoadOnceTextures() {
		
		@Override
		protected TextureMessage[] getTextureMessages(GameApi api)
				throws ApiException {

			CardInfo[] materialCards = state.getMaterialCards();
			// The Set removes duplicates, so two materials that share a thumbnail produce a single
			// texture name.
			Set<String> files = DeckUtils.extractThumbnailsWithCardInfo(Arrays.asList(materialCards));
			
			CardInfo baseCard = state.getBaseCard();
			if (baseCard != null) {
				files.add(baseCard.getThumbnailTextureName());
			}
			
			// Returns null when there is no card at all, so no texture message is sent. Otherwise
			// every name goes into one message under the shared set name.
			return files.size() == 0 ? null : new TextureMessage[] { new TextureMessage(CardTraningScene2.textureName, files.toArray(new String[files.size()])) };
		}
		
	};
	
	// 強化前のカード詳細情報を保持
	private final LoadOnce<CardInfo> baseCardLoader = new LoadOnceFromApi<CardInfo>() {
		@Override
		protected void loader(GameApi api) throws ApiException {
			// Fetches the base card again by id so the screen shows server-side details. This
			// assumes the state already holds a base card.
			long cardId = state.getBaseCard().getCardId();
			CardInfo cardInfo = api.GetCard(cardId);
			setResult(cardInfo);
		}
	};
	
	/**
	 * Set only when the constructor's State is a CardTraning2. It is used solely to report the
	 * summed material experience.
	 */
	private CardTraning2 training;
	
	public CardTraningScene2(String name, State State) {
		super(name, State);
		if(State instanceof CardTraning2){		
			training  = (CardTraning2)State;
		}
		// テクスチャ読み込み
		addToLoad(baseCardLoader);
		addToLoad(cardTextureLoader);
	}
	
	/**
	 * 基準カード情報が読み込めたらページの枠組みを作成する
	 */
	@Override
	protected void CreateObject() {
		state = (CardTraning2) App.GetState();
		// If there is no base card, the master id is 0 or less, or the loader has not finished
		// (load returns false), the frame is not built in this call.
		if (state.getBaseCard() != null && state.getBaseCard().getCardMasterId() > 0 && baseCardLoader.load()) {
			super.CreateObject();
		}
	}
	
	@Override
	protected ObjectFactory getObjectFactory() {
		ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();
		actionFactory.registerAction("reset:cardtraning/p3-4_Cardtraning2", new GuiAction() {

			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				//変数を初期化
				state.clear();
				return true;
			}
			
		});
		actionFactory.registerAction("ok:cardtraning/p3-4-2", new GuiAction(){

			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				// Every button and thumbnail is disabled before the request starts, so the
				// training call cannot be triggered twice. The callback refreshes the user and
				// opens the result scene.
				if(state.isCardTraningEnable() == true){
					SetButtonsEnable(false);
					
					//カード強化(APIを呼び出して強化した後にカード強化完了画面へ遷移)
					state.CardTraning(new Action.A0() {
						
						@Override
						public void Exec() {
							User.UpdateUser();
							//次のクラスへ → カード強化結果クラス
							state.ChangeScene("p3-4-2");
						}
					});
				}
				return true;
			}
			
		});
		actionFactory.registerAction("go:cardtraning/p3-4-3_baseCardlist", new GuiAction(){

			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				// hide runs before the scene change so the thumbnail texture set is released
				// first.
				hide();
				state.ChangeScene("p3-4-3_baseCardlist");
				return true;
			}
			
		});
		return new ObjectFactory(actionFactory){
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				
				Object2D d = null;
				// Shares this factory's context with the parent so that objects it creates resolve
				// in the same context.
				parent.context = this.context;
				String type = layout.getLayoutName();
				if (type.equals("specialskilldetail") || (type.equals("feverskilldetail"))) {
					Text text = CreateText(layout);
					text.setBreakLine(true);
					text.getFont().setLineMargin(LINE_MARGIN);
					text.updateText();
					d = text;
				}else if(type.equals("material_group")){
					group = new Object2DGroup(layout, this);
					d = group;	
				}else if(type.equals("cardpict")){ 
					// Only records the layout and returns null. The base thumbnail is built at
					// this position later, in InitializeObject.
					baseImageLayout = layout;
				}else if(type.equals("material_image")){
					// The template object is hidden; its position and width serve as the origin
					// and size of every material thumbnail.
					materialImageLayout = layout;
					d = super.Create(layout);
					d.SetActive(false);
				}else if(type.equals("btn_traning_enter")){
					d = super.Create(layout);
					traningButton = (IButton) d;
					// Starts disabled and is enabled only after the checks in SetTexts or
					// InitializeObject pass.
					traningButton.setEnabled(false);
				}else if(type.equals("bar")){
					Meter m = new Meter(layout, null, 0);
					d = m;
				}else if(type.equals("p3-3-1_Carddetails")){
					d = new CardDetail(layout,this);
				}else if(type.equals("bar2")){
					Meter m = new Meter(layout, null, 0);
					// bar shows the current experience, while bar2 blinks to preview the
					// experience after training.
					m.SetAnimation(new LoopFade(30, 1));
					d = m;
				}else{
					d = parent.Create(layout);
				}
				return d;
			}
			
		};
		
	}
	
	@Override
	public void InitializeObject() {
		// 基準カード情報が読み込めたら
		if (state.getBaseCard() != null) {
			
			super.InitializeObject();
			if (IsInitialized()) {
				final CardInfo baseCard = state.getBaseCard();
				CardInfo[] materialCards = state.getMaterialCards();
				
				// Clearing first keeps thumbnails from piling up when the screen is initialized
				// again.
				group.Clear();
				try {
					
					GuiAction act = getObjectFactory().getAction("cardpict","go:cardtraning/p3-4-3_baseCardlist");
					
					ThumbnailCard cardpict = new ThumbnailCard(baseCard, textureName, baseImageLayout.getPos(), baseImageLayout.getSize().getX(),act);	
					cardpict.OnLongPressShowDetail();
					cardpict.SetActive(true);
					group.Add(cardpict);
				} catch (FileNotFoundException e) {
					App.Exception(e);
				}
				
				// Turns the controls back on, for example after a training request disabled them.
				SetButtonsEnable(true);
				
				assignMaterials(materialCards);

				// 材料カードが一枚も配置されていないなら強化リセットを無効にする
				boolean isEmpty = true;
				// Reset is enabled if any slot holds a card; for example, [null, A, null] enables
				// it.
				if (materialCards != null) {
					for (CardInfo c : materialCards) {
						if (c != null) {
							isEmpty = false;
							break;
						}
					}
				}
				if (isEmpty) {
					ImageButton btn_reset = (ImageButton) getStoredObject("btn_traning_reset");
					if (btn_reset != null)
						btn_reset.setEnabled(false);
				} else {
					ImageButton btn_reset = (ImageButton) getStoredObject("btn_traning_reset");
					if (btn_reset != null)
						btn_reset.setEnabled(true);
				}

				state.getCardTraningCost();
				
				//カード強化可能・ランクが上限未満なら
				if(state.isCardTraningEnable() == true && baseCard.getRank() < baseCard.getMaxRank()){
					traningButton.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Toggles each named button only if it exists, plus the footer and every ThumbnailCard in the
	 * group, including ones still being added.
	 */
	private void SetButtonsEnable(final boolean b) {
		ImageButton btn_traning_enter = (ImageButton) getStoredObject("btn_traning_enter");
		if (btn_traning_enter != null)
			btn_traning_enter.setEnabled(b);
		
		ImageButton btn_traning_reset = (ImageButton) getStoredObject("btn_traning_reset");
		if (btn_traning_reset != null)
			btn_traning_reset.setEnabled(b);
		
		ImageButton btn_evolution = (ImageButton) getStoredObject("btn_evolution");
		if (btn_evolution != null)
			btn_evolution.setEnabled(b);

		ImageButton btn_back = (ImageButton) getStoredObject("p3-4_Cardtraning2.btn_back");
		if (btn_back != null)
			btn_back.setEnabled(b);
		
		ImageButton btn_change = (ImageButton) getStoredObject("btn_traning_change");
		if (btn_change != null)
			btn_change.setEnabled(b);

		MyPageFooter footerMenu = (MyPageFooter) getStoredObject("footerMenu");
		if (footerMenu != null)
			footerMenu.footerEnable(b);
		
		
		group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
			@Override
			public void Exec(Object2D o) {
				if (o instanceof ThumbnailCard) {
					ThumbnailCard t = (ThumbnailCard) o;
					t.setEnable(b);
				}
			}
		});
	}
	
	
	/**
	 * ページの各種文言をセット
	 * @param materialExp 経験値
	 */
	private void SetTexts(int materialExp) {

		final CardInfo baseCard = state.getBaseCard();
		
		// 獲得経験値
		Text.SetText("get_exp", String.format("獲得経験値：%d" , materialExp));
		
		//計算に必要な値を取得
		final List<CardRank> cardRanks = state.getCardRank();
		
		final int userRank = baseCard.getRank();
		// cardRanks is read as a cumulative table indexed by rank minus one. With sums [0, 100,
		// 250], rank 2 and exp 30 give a total of 100 + 30 = 130.
		final int userExp = cardRanks.get(userRank - 1).getExpSum();
		final int userTotalExp = userExp + baseCard.getExp();
		
		//到達ランク
		int cardGoRank = 0;
		
		//現在のランク・経験値を調べて到達ランクを出す
		int count = 0;
		// The reached rank belongs to the entry just before the first cumulative sum that exceeds
		// the total plus materials. With the table above and 50 material exp, 180 first falls
		// below 250 at index 2, so index 1's rank is used.
		for (CardRank rank : cardRanks) {
			if (rank.getExpSum() > (materialExp + userTotalExp)) {
				cardGoRank = cardRanks.get(count - 1).getRank();
				break;
			}
			count++;
		}
		
		// When no sum is exceeded (with 150 material exp, 280 exceeds every sum), the last rank in
		// the table is used. The result is then capped at the card's max rank.
		if (cardGoRank == 0) {
			cardGoRank = cardRanks.get(cardRanks.size() - 1).getRank();
		}
		
		if (cardGoRank > baseCard.getMaxRank()) {
			cardGoRank = baseCard.getMaxRank();
		}
		
		// 到達ランク
		Text.SetText("go_rank", String.format("到達ランク： %d/%d", cardGoRank, baseCard.getMaxRank()));
		
		// 経験値ゲージの設定
		final Meter meter = (Meter)getStoredObject("bar");
		meter.SetMax(baseCard.getMaxExp());
		meter.SetValueDirect(baseCard.getExp());
		
		final Meter meter2 = (Meter)getStoredObject("bar2");
		meter2.SetMax(baseCard.getMaxExp());
		// The preview value is capped at max exp, so the second bar never overflows.
		meter2.SetValueDirect(Math.min(baseCard.getExp()+ materialExp, baseCard.getMaxExp()));
		
		// カード名
		Text.SetText("cardname", baseCard.getCardName());
		// ランク
		Text.SetText("rank", String.format("%d/%d", baseCard.getRank(), baseCard.getMaxRank()));
		// 攻撃力
		jp.brilavia.opengl.object.Number.SetNum("attack", baseCard.getAttack());
		// HP
		jp.brilavia.opengl.object.Number.SetNum("hp", baseCard.getHp());
		// コスト
		jp.brilavia.opengl.object.Number.SetNum("cost", baseCard.getCardMaster().getCost());
		//現在の経験値
		Text.SetText("now_exp", String.format("現在の経験値：%d", userTotalExp));
		//NEXT経験値
		Text.SetText("maxexp", String.format("NEXT：%d/%d", Math.min((baseCard.getExp() + materialExp), baseCard.getMaxExp()),baseCard.getMaxExp()));
		
		//強化必要通貨
		if (priceCheck == true) {
			int costMoney = state.getCardTraningCost();
			Text.SetText("price", "必要通貨：" + costMoney);
		}else{
			Text.SetText("price", "必要通貨：0");
		}
		
		//現在の所持通貨
		final User user = User.GetCurrentUser();
		int myMoneyPoint = user.getUserStatus().getMoneyPoint();
		//ランクアップの限度に達している場合
		if (baseCard.getRank() >= baseCard.getMaxRank()) {
			//テキスト
			Text.SetText("maxrank","これ以上強化できません。");
			Object2D.SetActive("maxrank", true);
			// 色付け
			getStoredObject("bg_material").SetColorRGBA(0.5f, 0.5f, 0.5f, 1);
			getStoredObject("get_exp").SetColorRGBA(0.5f, 0.5f, 0.5f, 1);
			getStoredObject("price").SetColorRGBA(0.5f, 0.5f, 0.5f, 1);
			getStoredObject("go_rank").SetColorRGBA(0.5f, 0.5f, 0.5f, 1);
			//OKボタン
			traningButton.setEnabled(false);
			
		}else if(state.getCardTraningCost() > myMoneyPoint){
			//テキスト
			Text.SetText("maxrank","必要通貨が足りません。");
			Object2D.SetActive("maxrank", true);
			// 色付け
			getStoredObject("bg_material").SetColorRGBA(0.5f, 0.5f, 0.5f, 1);
			getStoredObject("get_exp").SetColorRGBA(0.5f, 0.5f, 0.5f, 1);
			getStoredObject("price").SetColorRGBA(0.5f, 0.5f, 0.5f, 1);
			getStoredObject("go_rank").SetColorRGBA(0.5f, 0.5f, 0.5f, 1);
			//OKボタン
			traningButton.setEnabled(false);
			
		}else{
			Object2D.SetActive("maxrank", false);
			
			// 色付け
			getStoredObject("bg_material").SetColorRGBA(1,1,1,1);
			getStoredObject("get_exp").SetColorRGBA(1, 1, 1, 1);
			getStoredObject("price").SetColorRGBA(1, 1, 1, 1);
			getStoredObject("go_rank").SetColorRGBA(1, 1, 1, 1);
			//OKボタン
			traningButton.setEnabled(true);
			
		}
		
	}
	
	
	/**
	 * 選択された強化カードを追加する
	 * 
	 * @param materialCards 強化に使用するカードリスト
	 */
	private void assignMaterials(final CardInfo[] materialCards) {
		// Builds one thumbnail per slot, using empty placeholders for null slots. It adds up the
		// material experience and then updates the texts and the state.
		final CardInfo baseCard = state.getBaseCard();
		
		if (materialCards != null) {
			int materialExp = 0;
			
			for (int i = 0; i < materialCards.length; i++) {

				final int selectedMaterial = i;

				CardInfo cardInfo = materialCards[i];

				ThumbnailCard cardThumb = null;
				
				GuiAction act = null;
				// A tap handler exists only below max rank. It stores the slot index and opens the
				// card select scene.
				if(baseCard.getRank() < baseCard.getMaxRank()){
					act = new GuiAction() {

						@Override
						public Boolean Exec(Object2D target, Vector2 pos) {
							hide();
							state.setSelectedMaterial(selectedMaterial);
							state.ChangeScene("p3-4-1_Cardselect");
							return false;
						}

					};
				}
				
				if (cardInfo != null) {

					try {
						cardThumb = new ThumbnailCard(cardInfo, textureName, materialImageLayout.getPos(), materialImageLayout.getSize().getX(), act);
						cardThumb.OnLongPressShowDetail();
						
						materialExp += (int)state.GetMaterialExp(cardInfo);
						
					} catch (FileNotFoundException e) {
						App.Exception(e);
						// Returning here skips SetTexts and setGetExp for the whole grid.
						return;
					}
				}
				else {
					
					try {
						
						cardThumb = new ThumbnailCard(materialImageLayout, 0, act);
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				//ランクアップの限度に達している場合 もしくは強化に必要な所持通貨が足りない場合
				final User user = User.GetCurrentUser();
				int myMoneyPoint = user.getUserStatus().getMoneyPoint();
				// While training is impossible because of max rank or too little money, the
				// thumbnails cannot be tapped.
				if (baseCard.getRank() >= baseCard.getMaxRank()  || state.getCardTraningCost() > myMoneyPoint) {
					cardThumb.setEnable(false);
				}
				// Lays out five slots per row, 91 apart. Slot 7 goes to column 2, row 1, so its
				// offset is (182, 91).
				cardThumb.SetPos(new MutableVector2(cardThumb.GetPos()).Add((i % 5) * 91, (i / 5) * 91));
				cardThumb.SetPriority(10);
				cardThumb.SetActive(true);
				
				group.Add(cardThumb);
			}
			
			// Only slot 0 decides whether the real price is shown.
			if (materialCards != null && materialCards[0] != null) {
				priceCheck = true;
			}else{
				priceCheck = false;
			}
			
			SetTexts(materialExp);
			training.setGetExp(materialExp);
		}
	}
	
	

	public void hide() {
		final CardInfo baseCard = state.getBaseCard();
		final CardInfo[] materialCards = state.getMaterialCards();

		//カードが選択されていたらテクスチャ削除
		if(baseCard != null || materialCards[0] != null ){
			TextureManager.getInstance().DeleteTexture(textureName);
		}
	}
	
}
