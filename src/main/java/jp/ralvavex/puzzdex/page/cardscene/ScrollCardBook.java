/*
 * Shows a paged, sideways-swipeable grid of card thumbnails for a card book screen, with page
 * arrows, page and collected-count text, and a sort picker overlay. The constructor loads a shared
 * UI texture set, and its callback builds the fixed controls and then calls refresh. refresh
 * queues init on the game thread; init fetches one page of card data, loads its thumbnails into a
 * second texture set, and builds a fresh card group in that load's callback. Update turns touch
 * scrolls and flings into a horizontal shift of the card group and turns the page once the shift
 * passes half of pageWidth. The cardLoading flag is read by refresh, setPage, Update and Draw: it
 * blocks new loads and page changes while set, and it shows the loading indicator.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardListInfo;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

public class ScrollCardBook extends Object2DGroup {
	public static final int CARD_SIZE = 85;
	/**
	 * Thirty slots per page, laid out by getCardPos as 6 columns by 5 rows.
	 */
	public static final int PAGE_CARD_NUM = 6 * 5;
	/**
	 * Equals the number of entries in sortTexts; each sort button pair indexes into it.
	 */
	public static final int SORT_NUM = 10;
	/**
	 * Sizes the selection arrays, and matches the n1 to n10 badge images that LoadTextures adds in
	 * the sell and select scenes.
	 */
	public static final int SELL_MAX = 10;
	private static final int PagerFontSize = 32;
	private static final int CardCountFontSize = 22;

	private static final String pagenationImageName = "_common/bg_pagenation.png";
	private static final String backButtonImageName = "_common/btn_triangle_back.png";
	private static final String nextButtonImageName = "_common/btn_triangle_next.png";
	private static final String closeName = "_common/btn_back.png";
	private static final String usingName = "card/p3_list/using.png";
	private static final Vector2 PagerTextPos = new ReadOnlyVector2(
			Const.SCREEN_CENTER.getX(), 876);
	private static final Vector2 CardCountTextPos = new ReadOnlyVector2(121, 302);
	private static final Vector2 PrevButtonPos = new ReadOnlyVector2(55, 848);
	private static final Vector2 PrevButtonSize = new ReadOnlyVector2(50, 57);
	private static final Vector2 NextButtonPos = new ReadOnlyVector2(535, 848);
	private static final Vector2 NextButtonSize = new ReadOnlyVector2(50, 57);
	private static final Vector2 SortButtonPos = new ReadOnlyVector2(380, 275);
	private static final Vector2 SortButtonSize = new ReadOnlyVector2(225, 52);
	private static final Vector2 SortButtonTextPos = new ReadOnlyVector2(475, 301);
	private static final String sortButtonImageName = "_common/btn_pulldown.png";
	private static final String sortUnselectedButtonImageName = "_common/btn_normal.png";
	private static final String sortSelectedButtonImageName = "_common/btn_normal_on_sort.png";
	private static final String SORT_BG_NAME = "card/p3_sorter/bg_black.png";
	private static final String rcardImageName = "card/p3-3_zukan/card.png";
	private static final String cardNoName = "card/p3-3_zukan/zukan_number_text.png";
	private static final String cardNumberName = "card/p3-3_zukan/zukan_number_number.png";
	private static final String unknownName = "card/p3-3_zukan/zukan_number_questionmark.png";
	private static final Vector2 SorterBgPos = new ReadOnlyVector2(41, 329);
	private static final Vector2 SorterBgSize = new ReadOnlyVector2(538, 563);
	private static final Vector2 SorterButtonSize = new ReadOnlyVector2(217, 63);
	private static final Vector2 SorterButtonDiff = new ReadOnlyVector2(261, 83);
	private static final Vector2 SorterButtonBasePos = new ReadOnlyVector2(75, 394);
	private static final Vector2 CardPosDiff = new ReadOnlyVector2(88, 88);
	private static final Vector2 CardBasePos = new ReadOnlyVector2(55, 405);
	private static final String sellButtonImageName = "_common/btn_positive.png";

	/**
	 * Both tab arrays are added in full to the UI texture set in LoadTextures, and each index
	 * pairs with the same index in tabOnNames.
	 */
	private static final String[] tabNames = { 
		"_common/btn_elements00off.png",
		"_common/btn_elements01off.png", 
		"_common/btn_elements02off.png",
		"_common/btn_elements04off.png", 
		"_common/btn_elements03off.png",
		"_common/btn_elements05off.png" };
	private static final String[] tabOnNames = {
			"_common/btn_elements00.png", 
			"_common/btn_elements01.png",
			"_common/btn_elements02.png", 
			"_common/btn_elements04.png",
			"_common/btn_elements03.png", 
			"_common/btn_elements05.png" };
	public static final String[] sortTexts = { "ランク低い順", "ランク高い順",
		"レアリティ低い順", "レアリティ高い順", "コスト低い順", "コスト高い順", "HP高い順", "攻撃高い順",
		"最近入手した順", "カード図鑑順" };
	
	private final int sortType = 3;
	private static final Vector2 cardNoPos = new MutableVector2(0, 0);
	private static final Vector2 cardNoSize = new MutableVector2(34, 20);
	/**
	 * The number sits just right of the 34-wide "No." label, and the question mark is 51 wide, the
	 * width of three 17-wide digits (3 × 17 = 51).
	 */
	private static final Vector2 cardNumberPos = new MutableVector2(cardNoSize.getX(),0);
	private static final Vector2 cardNumberNameSize = new MutableVector2(17,20);
	private static final Vector2 unknownPos = new MutableVector2(cardNoSize.getX(),0);
	private static final Vector2 unknownSize = new MutableVector2(51,20);

	private final Scene scene;
	private final float pageWidth;
	/**
	 * Holds the arrows, the pager background and both texts, so CreateObject can clear and refill
	 * them as one child.
	 */
	private final Object2DGroup localObjects = new Object2DGroup(true);

	/**
	 * Holds only the current page's thumbnails; init deletes it and loads it again on every page
	 * change, while uiTextureName keeps the fixed UI images.
	 */
	private final String textureName;
	private final String uiTextureName;
    private final Object2D[] tabButtons = new Object2D[tabNames.length];

	/**
	 * One-based; hasPrevious needs at least 2, and hasNext compares against getPageNum.
	 */
	private int page = 1;
	private int element = 0;

	/**
	 * While true, Update returns before any scroll handling.
	 */
	private volatile boolean showingDetail = false;
	/**
	 * scrollX is the card group's current sideways offset in pixels, and moveX is the change
	 * applied on each Update.
	 */
	private float scrollX = 0, moveX = 0;

	private CardListInfo cardListInfo;
	private Text pageText;
	private Text cardCountText;
	private Object2DGroup cards;
	private ImageButton sort;
	private Text sortText;
	private Static2DObject sortBg;
	private int selectedSortNumber = 0;
	/**
	 * Set by Sort and cleared by showSort; hideSort reads it to decide whether to go back to page
	 * 1 and reload.
	 */
	private boolean sortUpdated = false;
	
	private TextButton[] sortButtons = new TextButton[SORT_NUM];
	private TextButton[] sortSelectedButtons = new TextButton[SORT_NUM];
	/**
	 * One overlay per grid slot, placed at that slot's position; init hides every overlay before
	 * each page load.
	 */
	private Static2DObject[] using = new Static2DObject[PAGE_CARD_NUM];
	
	// 選択されたカードのIDを保存する
	private int selectedCount = 0;
	/**
	 * Parallel to selectedNumbers; only the first selectedCount entries hold ids.
	 */
	private long[] selectedIds = new long[SELL_MAX];
	private Static2DObject[] selectedNumbers = new Static2DObject[SELL_MAX];
	private boolean cardLoading;

	public ScrollCardBook(LayoutManager.Layout layout, ObjectFactory factory,
			SceneManager sceneManager) {
		super(layout,factory);

		// Limits drawing of this group to the given region, so cards shifted sideways by scrolling
		// are cut off at its edges.
		getDrawContext().setMask(new float[] { 20, 0, 620, 1136 });

		// Locks the same monitor as back, next, showSort and hideSort, which are synchronized on
		// this object.
		synchronized (this) {
			scene = sceneManager.GetScene();
			// The swipe threshold is half of this value; a 640-wide layout gives 520, so a page
			// turns after about 260 px of drag.
			pageWidth = layout.getWidth()/2f+200;
			// Both texture set names come from the scene name, so each scene gets its own sets.
			textureName = scene.getName() + "_scroll_set";
			uiTextureName = scene.getName() + "_ui_set";
			LoadTextures();
		}
	}

	/**
	 * Loads asynchronously, so no controls exist until CreateObject runs in the callback; a second
	 * call rebuilds every object.
	 */
	public void LoadTextures() {
		TextureManager tMgr = TextureManager.getInstance();
		ArrayList<String> files = new ArrayList<String>();
		files.add(pagenationImageName);
		files.add(backButtonImageName);
		files.add(nextButtonImageName);
		files.add(closeName);
		for (String s : tabNames) {
			files.add(s);
		}
		for (String s : tabOnNames) {
			files.add(s);
		}
		files.add(sortUnselectedButtonImageName);
		files.add(sortSelectedButtonImageName);
		files.add(usingName);

		files.add(sortButtonImageName);
		files.add(SORT_BG_NAME);
		
		files.add(cardNoName);
		files.add(cardNumberName);
		files.add(unknownName);

		// Only these two scenes load the selection badges and the sell button image.
		if (scene.getName().equals("p3-2-3_Cardselllist") || scene.getName().equals("p3-4-1_Cardselect")) {
			for(int i=1;i<=SELL_MAX;i++) {
				files.add("card/p3-2-3_Cardselllist/n" + i + ".png");
			}
			files.add(sellButtonImageName);
		}
		files.add(rcardImageName);

		TextureMessage message = new TextureMessage(uiTextureName, files.toArray(new String[files.size()]));
		
		// Any FileNotFoundException from building the objects is reported through App.Exception
		// and is not thrown out of the callback.
		tMgr.LoadTextures(new Action.A0() {
			@Override
			public void Exec() {
				try {
					CreateObject();
				} catch (FileNotFoundException e) {
					App.Exception(e);
				}
			}
		}, message);
	}
	
	/**
	 * Looks up the object stored under "scrollbook" in the app state and, if it is a
	 * ScrollCardBook, reloads its textures, which rebuilds the whole book.
	 */
	public static void refreshScrollCard() {
		Object2D b = App.GetState().getStoredObject("scrollbook");
		if (b != null && b instanceof ScrollCardBook) {
			ScrollCardBook s = ((ScrollCardBook) b);
			s.LoadTextures();
		}
	}

	//オブジェクトの作成
	private void CreateObject() throws FileNotFoundException {
		// Removes every child, including the previous card group, before the controls are rebuilt.
		Clear();
		localObjects.Clear();
		TextureInfo ui = TextureManager.getInstance().getTexture(uiTextureName);

		// ページ戻る
        ImageButton back = new ImageButton(
        		ui.getTexturePart(backButtonImageName),
				PrevButtonPos, PrevButtonSize, false, new GuiAction() {
					@Override
					public Boolean Exec(Object2D own, Vector2 pos) {
						back();
						return true;
					}
				});
        back.SetPriority(7);
        localObjects.Add(back);

		// ページ送り
		ImageButton next = new ImageButton(
				ui.getTexturePart(nextButtonImageName),
				NextButtonPos, NextButtonSize, false, new GuiAction() {
					@Override
					public Boolean Exec(Object2D own, Vector2 pos) {
						next();
						return true;
					}
				});
        next.SetPriority(8);
		localObjects.Add(next);
		
		localObjects.Add(new Static2DObject(true, PagerTextPos, new MutableVector2(384,61), ui.getTexturePart(pagenationImageName)));

		// ページテキスト
		pageText = new Text("", PagerTextPos, PagerFontSize, GameConst.TextColorWhite, true);
		pageText.SetPriority(9);
		localObjects.Add(pageText);

		cardCountText = new Text("", CardCountTextPos, CardCountFontSize, GameConst.TextColorWhite, true);
		cardCountText.SetPriority(10);
		localObjects.Add(cardCountText);
		
		Add(localObjects);

		TexturePart sortButtonIcon = ui.getTexturePart(sortButtonImageName);
		sort = new ImageButton(sortButtonIcon, SortButtonPos, SortButtonSize, false, new GuiAction() {
			@Override
			public Boolean Exec(Object2D own, Vector2 pos) {
				showSort();
				return true;
			}
		});
		sort.SetPriority(9);

		sortText = new Text("", SortButtonTextPos, 18, GameConst.TextColorWhite, true);
		sortText.SetPriority(10);

		// The sorter starts hidden, and showSort makes it visible.
		sortBg = new Background(false, SorterBgPos, SorterBgSize, ui.getTexturePart(SORT_BG_NAME));
		sortBg.SetPriority(50);
		sortBg.SetActive(false);
		Add(sortBg);

		// Each option gets two buttons at the same position with the same action, one with the
		// plain look and one with the selected look; refreshSort shows one of each pair.
		for(int i=0;i<SORT_NUM;i++) {
			final int sortNumber = i;
			GuiAction action = new GuiAction() {
				@Override
				public Boolean Exec(Object2D own, Vector2 pos) {
					Sort(sortNumber);
					return true;
				}
			};

			// Two columns, for example i=3 gives (1,1) × (261,83) + (75,394) = (336,477).
			Vector2 pos = new MutableVector2(i%2,i/2).Multiply(SorterButtonDiff).Add(SorterButtonBasePos);
			Vector2 size = SorterButtonSize;
			
			TexturePart unselectedButtonIcon = ui.getTexturePart(sortUnselectedButtonImageName);
			sortButtons[i] = new TextButton(unselectedButtonIcon, pos, size, sortTexts[i], 22, GameConst.TextColorBlack, action);
			sortButtons[i].SetPriority(55);
			sortButtons[i].SetActive(false);
			Add(sortButtons[i]);

			TexturePart selectedButtonIcon = ui.getTexturePart(sortSelectedButtonImageName);
			sortSelectedButtons[i] = new TextButton(selectedButtonIcon, pos, size, sortTexts[i], 22, GameConst.TextColorBlack, action);
			sortSelectedButtons[i].SetPriority(55);
			sortSelectedButtons[i].SetActive(false);
			Add(sortSelectedButtons[i]);
		}
		
		// Uses getCardPos, so each overlay lines up with its card slot.
		for(int i=0;i<PAGE_CARD_NUM;i++) {
			Static2DObject u = new Static2DObject(false, getCardPos(i), new MutableVector2(CARD_SIZE,CARD_SIZE), ui.getTexturePart(usingName));
			u.SetPriority(85);
			using[i] = u;
		}

		// Runs only after the controls exist, because init and createCardObjects write to
		// pageText, cardCountText and sortText.
		refresh();
	}


	//ソート
	private void Sort(int n) {
		// Stores the choice and marks the sort as changed, so the hideSort call below goes back to
		// page 1 and reloads.
		selectedSortNumber = n;
		refreshSort();
		sortUpdated = true;

		hideSort();
	}
	
	//カードの初期化
	private void init() {
		// Runs on the game thread through refresh. An ApiException is wrapped in a
		// RuntimeException, and refresh's finally block still clears cardLoading.
		try {
			TextureManager tMgr = TextureManager.getInstance();
			// 選択状態か
			if (scene.getName().equals("p3-2-3_Cardselllist") || scene.getName().equals("p3-4-1_Cardselect")) {
				// ナンバーを全て隠す
				for(int i=0;i<selectedNumbers.length;i++) {
					selectedNumbers[i].SetActive(false);
				}
			}
			for(int i=0;i<using.length;i++) {
				using[i].SetActive(false);
			}
			
			// Hides the old cards during the load; the new group becomes visible in the load
			// callback.
			if (cards != null) cards.SetActive(false);
			
			// The thumbnail set exists only after a first fetch, so nothing is deleted before the
			// first page load.
			if (cardListInfo != null) {
				tMgr.DeleteTexture(textureName);
			}
			cardListInfo = GameApi.GetInstance().GetCardBookList(page);			
			List<CardInfo> infos = cardListInfo.getInfo();
			final List<CardInfo> infos2 = infos;
			HashSet<String> files = new HashSet<String>();
			// The HashSet drops duplicate thumbnail names, and null entries (unknown cards) add
			// nothing.
			for (CardInfo ci : infos) if (ci!=null) files.add(ci.getThumbnailTextureName());

			TextureMessage msg = new TextureMessage(textureName, files.toArray(new String[files.size()]));

			tMgr.LoadTextures(new Action.A0() {
				@Override
				public void Exec() {
					try {
						createCardObjects(infos2);
						// 初期化された後にカードを表示する
						cards.SetActive(true);
					} catch (FileNotFoundException e) {
						App.Exception(e);
					}
				}
			}, msg);
			
			// Runs right after the load is queued, without waiting for the thumbnails.
			setSortText();

		} catch (ApiException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Builds the new group in list order. A null entry becomes a placeholder card marked "???",
	 * and any other entry becomes a thumbnail that opens its detail on tap or long press. If any
	 * of the three badge images is missing, the label falls back to plain text.
	 */
	private void createCardObjects(List<CardInfo> infos) throws FileNotFoundException {
		TextureManager tMgr = TextureManager.getInstance();
		int i = 0;
		Object2DGroup nCards = new Object2DGroup(true);
		for(CardInfo ci:infos) {
			Object2D card;
			if (ci == null) {
				TexturePart c = tMgr.getTexture(uiTextureName).getTexturePart(rcardImageName);
				card = new ThumbnailCard(
						c, getCardPos(i), CARD_SIZE, 0, null);
			} else {
				card = new ThumbnailCard(
						ci, textureName, getCardPos(i), CARD_SIZE, null);
				((ThumbnailCard)card).OnTouchShowDetail();
				((ThumbnailCard)card).OnLongPressShowDetail();
			}
			card.SetPriority(4);
			nCards.Add(card);

			TexturePart cardNo = tMgr.getTexture(uiTextureName).getTexturePart(cardNoName);
			TexturePart cardNumber = tMgr.getTexture(uiTextureName).getTexturePart(cardNumberName);
			TexturePart unknown = tMgr.getTexture(uiTextureName).getTexturePart(unknownName);
			MutableVector2 pos = new MutableVector2(getCardPos(i)); 
			if (ci != null) {
				if (cardNo == null || cardNumber == null || unknown == null) {
					String no = "No."+ci.getCardMasterId();
					Text t = new Text(no,getCardPos(i).Add(42, 75),20,GameConst.TextColorWhite, true);
					t.SetPriority(5);
					nCards.Add(t);
				} else {
					Static2DObject no = new Static2DObject(false, pos, cardNoSize, cardNo);
					no.SetPriority(5);
					nCards.Add(no);
					// Draws the card master id with cardNumber digit images sized 17×20, placed
					// right after the "No." label.
					jp.brilavia.opengl.object.Number num = new jp.brilavia.opengl.object.Number(3,0,pos.Add(cardNumberPos), cardNumber, cardNumberNameSize, true, false);
					num.SetNum(ci.getCardMasterId());
					num.SetPriority(5);
					nCards.Add(num);
				}

			} else {
				if (cardNo == null || cardNumber == null || unknown == null) {
					String no = "No.???";
					Text t = new Text(no,getCardPos(i).Add(42, 75),20,GameConst.TextColorWhite, true);
					t.SetPriority(5);
					nCards.Add(t);
				} else {
					Static2DObject no = new Static2DObject(false, pos, cardNoSize, cardNo);
					no.SetPriority(5);
					nCards.Add(no);
					Static2DObject unknownStatic = new Static2DObject(false, pos.Add(unknownPos), unknownSize, unknown);
					unknownStatic.SetPriority(5);
					nCards.Add(unknownStatic);
				}
			}
			
			// Counts every entry, including nulls, so slot positions follow the list index.
			i += 1;
		}
		// Swaps the new group in for the old one; on the first load, cards is still null.
		Replace(cards, nCards);
		cards = nCards;
		// For example, page 2 of 4 shows "2/4".
		pageText.SetText(page+"/"+getPageNum());
		cardCountText.SetText("収集枚数"+cardListInfo.getGatheredCount()+"枚");
	}

	// オブジェクトの更新
	public void refresh() {
		// A call made while a load is pending is dropped. The finally block clears the flag even
		// if init throws.
		if(!cardLoading) {
			cardLoading = true;
			App.gameThread.Offer(new Runnable() {
				@Override
				public void run() {
					try {
						init();
					} finally {
						cardLoading = false;
					}
				}
			});
		}
	}
	
	// 全ナンバーを隠し、スクロールされた後もカードに追従させる
	private void refreshNumber() {
		// For each stored selection, scans the current page and moves the matching number badge to
		// slot j, so the badge follows its card's grid position.
		for(int i=0;i<selectedNumbers.length;i++) {
			selectedNumbers[i].SetActive(false);
		}
		
		for(int i=0;i<selectedCount;i++) {
			int j = 0;
			for(CardInfo ci : cardListInfo.getInfo()) {
				if (ci.getCardId() == selectedIds[i]) {
					selectedNumbers[i].SetPos(getCardPos(j));
					selectedNumbers[i].SetActive(true);
				}
				j++;
			}
		}
	}

	/**
	 * Bounds are checked here, and setPage also ignores requests while loading, so taps made
	 * during a load are lost.
	 */
	public synchronized void back() {
		if (hasPrevious())
			setPage(page - 1);
	}

	public synchronized void next() {
		if (hasNext())
			setPage(page  + 1);
	}

	protected void setPage(int page) {
		if(!cardLoading) {
			this.page = page;
			refresh();
		}
	}
	
	protected void setSortText() {
		// selectedSortNumber always lies between 0 and 9, because it is set only from the loop
		// index in CreateObject.
		sortText.SetText(sortTexts[selectedSortNumber]);
	}

	protected void refreshSort() {
		for(int i=0;i<SORT_NUM;i++) {
			if (selectedSortNumber == i){
				sortButtons[i].SetActive(false);
				sortSelectedButtons[i].SetActive(true);
			} else {
				sortButtons[i].SetActive(true);
				sortSelectedButtons[i].SetActive(false);				
			}
		}
	}

	// ソートを表す画像とボタンを表示する
	public synchronized void showSort() {
		sortBg.SetActive(true);
		refreshSort();
		sortUpdated = false;
	}

	// ソートを表す画像とボタンを隠す
	public synchronized void hideSort() {
		// Hides both button variants of every option; the page resets only if Sort ran since
		// showSort.
		for(int i=0;i<SORT_NUM;i++) {
			sortSelectedButtons[i].SetActive(false);
			sortButtons[i].SetActive(false);
		}
		sortBg.SetActive(false);
		if (sortUpdated) {
			page = 1;
			setSortText();
			refresh();
		}
	}

	/**
	 * Ceiling division: 0 cards gives 1 page, and 61 cards gives (61 + 29) / 30 = 3. Needs
	 * cardListInfo, which exists only after the first fetch.
	 */
	public int getPageNum() {
		int card_num = cardListInfo.getCount();
		return card_num<=0?1:(card_num + (PAGE_CARD_NUM - 1)) / PAGE_CARD_NUM;
	}

	public boolean hasNext() {
		return page < getPageNum();
	}

	public boolean hasPrevious() {
		return page >= 2;
	}

	private MutableVector2 getCardPos(int i) {
		// For example, i=7 lies in column 1, row 1, giving (88,88) + (55,405) = (143,493).
		return new MutableVector2(i%6,i/6).Multiply(CardPosDiff).Add(CardBasePos);
	}

	@Override
	public void Update() {
		if (!IsActive()) {
			return;
		}
		if (cards == null)
			return;

		// Children update before the detail and scroll checks, so they still animate while a
		// detail is shown.
		super.Update();//こっちで全オブジェクトを更新している
		if(cardLoading) App.GetState().GetObjManager().UpdateLoading();
		if (showingDetail) {
			return;//選択したカードの詳細を表示するので以降の処理を中断
		}

		UserOperations ui = App.GetActivity().getUserOperations();

		// When the finger is up, moveX pulls scrollX back toward 0 by one eighth plus 5 px,
		// without overshooting. For example, scrollX=80 gives −15, scaled by 0.98 to −14.7, which
		// leaves 65.3. At scrollX=0 the clamp holds it at 0.
		if (IsActive() && scene.isLoaded()) {//表示したときに横方向に流れる
			if (ui.isTouchFlag()) {
				moveX = 0;
			} else if (scrollX > 0) {
				moveX = -scrollX / 8 - 5;
				if (-moveX > scrollX)
					moveX = -scrollX;
			} else {
				moveX = -scrollX / 8 + 5;
				if (moveX > -scrollX)
					moveX = -scrollX;
			}

			// A fling overrides the spring with 0.02 × velocity, and a drag uses −2 × velocity.
			// Both triggers are reset so each gesture is used only once.
			if (ui.isFlingTrigger()) {
				moveX = ui.getVel().getX() * 0.02f;
				ui.resetScrollTrigger();
				ui.resetFlingTrigger();
			} else if (ui.isScrollTrigger()) {
				moveX = ui.getVel().getX() * -2f;
				ui.resetScrollTrigger();
				ui.resetFlingTrigger();
			}
			moveX *= 0.98f;
			if (Math.abs(moveX) > 1) {
				scrollX += moveX;
			} else
				moveX = 0;

			// A leftward shift past half of pageWidth goes to the next page and a rightward one to
			// the previous page. The offset resets so the new page starts centered; with no page
			// in that direction, the spring pulls the cards back.
			if (scrollX + moveX < -pageWidth / 2 && hasNext()) {
				next();
				moveX = 0;
				scrollX = 0;
			} else if (scrollX + moveX > pageWidth / 2 && hasPrevious()) {
				back();
				moveX = 0;
				scrollX = 0;
			}
			// Only the card group moves; the arrows, texts and sorter stay fixed.
			cards.getDrawContext().setPosShift(
					new MutableVector2(scrollX, 0));
		}
		else {
			// While the scene is not loaded, pending gestures are discarded and the offset resets.
			ui.resetScrollTrigger();
			ui.resetFlingTrigger();
			moveX = 0;
			scrollX = 0;
		}
	}

	@Override
	public void Draw(GLRenderer renderer) {
		// Saves the current shader, draws the children with shader 0, and restores the saved one;
		// the loading indicator is drawn afterwards, over everything else.
		int i = renderer.getShader();
		renderer.ChangeShader(0);
		
		super.Draw(renderer);
		renderer.ChangeShader(i);
		
		if(cardLoading) App.GetState().GetObjManager().DrawLoading(renderer);
	}

}
