/*
 * Shows a paged, horizontally scrollable grid of card thumbnails for several card scenes, with
 * element tabs, a sort picker, page arrows and, in the selling, medal and material-selection
 * scenes, a numbered multi-select of up to SELL_MAX cards. Construction starts loading the UI
 * textures, and CreateObject builds the controls in the loader's callback; it then calls
 * restoreSortType, which applies the saved element and sort and starts the first fetch. refresh
 * queues init on the game thread. init asks GameApi for one page and reloads the thumbnail
 * textures, and its callback rebuilds the card group through createCardObjects. Update turns drags
 * and flings into a shift of that group and turns the page once the shift passes half of
 * pageWidth. The shared cardLoading flag makes setPage and refresh do nothing until the current
 * page's thumbnails are built.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardListInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserStatus;
import jp.ralvavex.puzzdex.page.Card;
import jp.ralvavex.puzzdex.page.CardEvolution2;
import jp.ralvavex.puzzdex.page.CardTraning2;
import jp.ralvavex.puzzdex.page.Medal;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GridLayout;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.State;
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

/**
 * Direct children are localObjects, the sort background, the 2 * SORT_NUM sort buttons and the
 * current cards group, which is swapped as a whole for each page.
 */
public class ScrollCard extends Object2DGroup {
	
	private static final String sortButtonImageName = "_common/btn_pulldown.png";
	private static final Vector2 SortButtonPos = new ReadOnlyVector2(380, 275);
	private static final Vector2 SortButtonSize = new ReadOnlyVector2(225, 52);
	private static final Vector2 SortButtonTextPos = new ReadOnlyVector2(475, 301);
	private static final String nextButtonImageName = "_common/btn_triangle_next3.png";
	private static final Vector2 NextButtonPos = new ReadOnlyVector2(495, 849);
	private static final Vector2 NextButtonSize = new ReadOnlyVector2(94, 59);
	private static final String backButtonImageName = "_common/btn_triangle_back3.png";
	private static final Vector2 PrevButtonPos = new ReadOnlyVector2(45, 849);
	private static final Vector2 PrevButtonSize = new ReadOnlyVector2(94, 59);
	private static final String sellButtonImageName = "_common/btn_enter_positive.png";
	private static final String pagenationImageName = "_common/bg_pagenation.png";
	private static final Vector2 PagerBgSize = new ReadOnlyVector2(384, 48);
	/**
	 * The pager background and the page text share this position, so the text sits centred on the
	 * background.
	 */
	private static final Vector2 PagerTextPos = new ReadOnlyVector2(Const.SCREEN_CENTER.getX(), 874);
	private static final int PagerFontSize = 34;
	private static final Vector2 CardCountTextPos = new ReadOnlyVector2(121, 302);
	private static final int CardCountFontSize = 22;

	/**
	 * Off-state tab images; the list index, not the digits in the file names, is the element value
	 * passed to changeElement and sent to the API.
	 */
	private static final String[] tabNames = new String[]{
		"_common/btn_elements00off.png",
		"_common/btn_elements01off.png",
		"_common/btn_elements02off.png",
		"_common/btn_elements04off.png",
		"_common/btn_elements03off.png",
		"_common/btn_elements05off.png"
	};
	
	/**
	 * On-state images, each drawn under the tab button at the same place; hiding the selected
	 * tab's button lets this image show through.
	 */
	private static final String[] tabOnNames = new String[]{
		"_common/btn_elements00.png",
		"_common/btn_elements01.png",
		"_common/btn_elements02.png",
		"_common/btn_elements04.png",
		"_common/btn_elements03.png",
		"_common/btn_elements05.png"
	};
	
	private static final Vector2 TabSize = new ReadOnlyVector2(83, 46);
	private static final Vector2 TabBasePos = new ReadOnlyVector2(55, 345);
	/**
	 * Tab i sits at TabBasePos + i * TabDiff, so tab 2 is at (235, 345).
	 */
	private static final Vector2 TabDiff = new ReadOnlyVector2(90, 0);
	
	private static final String sortSelectedButtonImageName = "_common/btn_normal_on_sort.png";
	private static final String sortUnselectedButtonImageName = "_common/btn_normal.png";
	private static final Vector2 SorterButtonSize = new ReadOnlyVector2(217, 63);
	private static final Vector2 SorterButtonDiff = new ReadOnlyVector2(261, 83);
	private static final Vector2 SorterButtonBasePos = new ReadOnlyVector2(75, 394);
	private static final int SorterButtonFontSize = 22;
	private static final Vector2 SorterBgSize = new ReadOnlyVector2(538, 563);
	private static final Vector2 SorterBgPos = new ReadOnlyVector2(41, 329);
	private static final String SORT_BG_NAME = "card/p3_sorter/bg_black.png";

	/**
	 * Sizes selectedCards and selectedNumbers, and matches the badge images n1 to n10 loaded for
	 * the selection scenes.
	 */
	public static final int SELL_MAX = 10;
	public static final int CARD_SIZE = 85;
	/**
	 * Cards per page; getPageNum divides by it, and it sizes the per-slot using overlays.
	 */
	public static final int PAGE_CARD_NUM = 30;
	
	/**
	 * The index into this array is selectedSortNumber, which is sent to the API and shown on the
	 * sort button.
	 */
	public static final String[] sortTexts = {"ランク低い順","ランク高い順","レアリティ低い順","レアリティ高い順","コスト低い順","コスト高い順","HP高い順","攻撃高い順","最近入手した順","カード図鑑順"};
	
	public static final int SORT_NUM = sortTexts.length ;
	
	/**
	 * Each sort type picks which saved UserStatus slot restoreSortType reads, and it is also
	 * passed to every list request.
	 */
	public static final int SortTypeBaseCard = 0;
	public static final int SortTypeMaterials = 1;
	public static final int SortTypeDeck= 2;
	public static final int SortTypeList = 3;
	
	private static final String usingName = "card/p3_list/using.png";
	private static final String charaUsingName = "card/p3_list/chara_using.png";
	private static final String costOverName = "card/p3_list/cost_over.png";
	private static final String closeName =  "_common/btn_back.png";
	
	private final ObjectFactory objectFactory;
	/**
	 * One protection overlay per grid slot, reused across pages; createCardObjects re-adds only
	 * the ones whose card is protected.
	 */
	private Static2DObject []using = new Static2DObject[PAGE_CARD_NUM];
	/**
	 * Sized 10, the length of sortTexts; each index holds an unselected and a selected button at
	 * the same spot, and refreshSort shows one of the pair.
	 */
	private TextButton []sortButtons = new TextButton[10];
	private TextButton []sortSelectedButtons = new TextButton[10];
	private Text sortText;
	private Text pageText;
	private Static2DObject sortBg;
	private Text cardCountText;
	private Object2DGroup cards;
	/**
	 * Maps a slot index on the page to a screen position; thumbnails, using overlays and selection
	 * badges all go through it, so they line up.
	 */
	private final GridLayout gridLayout = new GridLayout(6, new ReadOnlyVector2(88, 88), new ReadOnlyVector2(55, 405));
	/**
	 * Holds the fixed controls; CreateObject clears and refills it each time it runs.
	 */
	private final Object2DGroup localObjects = new Object2DGroup(true);
	private ImageButton sellButton;
	private final Scene scene;
	/**
	 * Half of this is the drag distance that turns a page; with a layout width of 640 it is 520,
	 * so a page turns past 260.
	 */
	private final float pageWidth;

	/**
	 * Result of the last list request; it stays null until the first init, and getPageNum,
	 * refreshNumber and the default protection check read it.
	 */
	private CardListInfo cardListInfo;
	
	/**
	 * Texture set for the page's thumbnails, deleted and reloaded on every init; uiTextureName
	 * holds the control images.
	 */
	private final String textureName;
	private final String uiTextureName;
	private final SceneManager sceneManager;
	/**
	 * Set by refresh and cleared only in the thumbnail-load callback; while it is true, setPage
	 * and refresh do nothing and Draw shows the loading indicator.
	 */
	private boolean cardLoading;
	/**
	 * Written by changeElement on the UI side and read by the load callback, so a tab change made
	 * during a load reloads page 1 once that load finishes.
	 */
	private volatile boolean elementPending;
	/**
	 * The default check returns the using overlay texture for cards whose id is in the protected
	 * list, or null otherwise. A failed texture lookup is logged and counts as not protected.
	 */
	private Action.F1<TexturePart, CardInfo> protectionChecker = new Action.F1<TexturePart, CardInfo>() {
		@Override
		public TexturePart Exec(CardInfo cardInfo) {
			
			TexturePart result = null;
			
			List<Long> usingCards = cardListInfo.getProtectedCardIds();
			
			if(usingCards.contains(cardInfo.getCardId())){
				
				try {
					result = TextureManager.getInstance().getTexturePart(uiTextureName, usingName);
				} catch (FileNotFoundException e) {
					Log.e("Texture", e);
				}
				
			}
			
			return result;
		}
	};

/**
 * Indexed by element; the current element's button is kept inactive so its on-state image shows.
 */
private final Object2D[] tabButtons = new Object2D[tabNames.length];

	/**
	 * Page numbers start at 1; hasPrevious and getPageNum rely on that.
	 */
	private int page = 1;
	private int element = 0;
	
	//show detail情報でスクロール止める時true
	private volatile boolean showingDetail = false;
	
	/**
	 * scrollX is the current horizontal offset of the card group; moveX is the change applied in
	 * one Update.
	 */
	private float scrollX = 0;
	private float moveX = 0;

	/**
	 * sortUpdated tells hideSort whether the picker changed the sort and a reload is needed.
	 */
	private int selectedSortNumber = 0;
	private boolean sortUpdated = false;
	/**
	 * When set, a thumbnail tap calls this instead of any scene-specific handler.
	 */
	private Action.A1<CardInfo> onSelect;

	/**
	 * Selected cards are packed from index 0 with no gaps; selectedCount is the number filled, and
	 * slot i gets badge number i + 1.
	 */
	private int selectedCount = 0;
	private CardInfo []selectedCards = new CardInfo[SELL_MAX];
	private final int sortType;
	private Static2DObject[] selectedNumbers = new Static2DObject[SELL_MAX];
	private ImageButton materialSelectButton;
	
	/**
	 * sortType must be one of the SortType constants to pick a saved sort; any other value falls
	 * back to element 0 and sort 0.
	 */
	public ScrollCard(LayoutManager.Layout layout,
			ObjectFactory objectFactory, SceneManager sceneManager,int sortType) {
		super(layout, objectFactory);
		
		this.objectFactory = objectFactory;
		this.sortType = sortType;
		
		//scroll操作領域の設定
		getDrawContext().setMask(new float[]{20, 0, 620, 1136});
		
		synchronized (this) {
			this.sceneManager = sceneManager;
			scene = sceneManager.GetScene();
			// Set once from the layout width; Update compares scrollX with half of it.
			pageWidth = layout.getWidth() / 2 + 200;
			textureName = scene.getName() + "_scroll_set";
			uiTextureName = scene.getName() + "_ui_set";
			
			// Loading is asynchronous, so the controls exist only after the callback has run
			// CreateObject.
			LoadTextures();
		}
	}

	/**
	 * Rebuilds the controls of the ScrollCard stored under "scroll" in the current state; it does
	 * nothing when no such object is stored.
	 */
	public static void refreshScrollCard() {
		final Object2D obj = App.GetState().getStoredObject("scroll");
		if(obj != null && obj instanceof ScrollCard){
			ScrollCard scrollCard = (ScrollCard) obj;
			scrollCard.LoadTextures();
		}
	}
	
	/**
	 * Collects every control image into one texture set named uiTextureName; CreateObject runs
	 * only after the whole set has loaded.
	 */
	public void LoadTextures() {
		

		final TextureManager textureManager = TextureManager.getInstance();
		ArrayList<String> filenames = new ArrayList<String>();
		filenames.add(pagenationImageName);
		filenames.add(backButtonImageName);
		filenames.add(nextButtonImageName);
		filenames.add(closeName);
		Collections.addAll(filenames, tabNames);
		Collections.addAll(filenames,tabOnNames);
		filenames.add(sortUnselectedButtonImageName);
		filenames.add(sortSelectedButtonImageName);
		filenames.add(usingName);
		filenames.add(costOverName);
		filenames.add(charaUsingName);
		filenames.add(sortButtonImageName);
		filenames.add(SORT_BG_NAME);
		// These are the same scenes for which CreateObject builds the numbered selection UI, so
		// the badge and button images are loaded only where they are used.
		if (scene.getName().equals("p3-2-3_Cardselllist") || scene.getName().equals("p3-4-1_Cardselect") || scene.getName().equals("p30_card_medal_list")) {
			for (int i = 1; i <= SELL_MAX; i++) {
				filenames.add("card/p3-2-3_Cardselllist/n" + i + ".png");	
			}
			filenames.add(sellButtonImageName);
		}
		
		final TextureMessage message = new TextureMessage(uiTextureName,
				filenames.toArray(new String[filenames.size()]));

			textureManager.LoadTextures(new Action.A0() {
				@Override
				public void Exec() {
					try {
						// Rebuilding happens in the load callback because CreateObject fetches
						// texture parts that exist only after loading.
						CreateObject();
					} catch (FileNotFoundException e) {
						App.Exception(e);
					}
				}
			}, message);
	}
	
	/**
	 * Must run on the update thread. Every call rebuilds all controls from scratch, which is what
	 * lets refreshScrollCard run it again.
	 */
	private synchronized void CreateObject() throws FileNotFoundException{
		assert App.CheckUpdateThread();

		// Removes every child, including the current cards group and the sort controls, all of
		// which are recreated below or on the next page load.
		Clear();
		localObjects.Clear();

		TextureInfo uiTextureInfo = TextureManager.getInstance().getTexture(uiTextureName);
		
		ImageButton backButton = new ImageButton(uiTextureInfo.getTexturePart(backButtonImageName), PrevButtonPos, PrevButtonSize, false, new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D handler, Vector2 pos) {
				back();
				return true;
			}
		});
		backButton.SetPriority(7);
		localObjects.Add(backButton);
		
		ImageButton nextButton = new ImageButton(uiTextureInfo.getTexturePart(nextButtonImageName), NextButtonPos, NextButtonSize, false, new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D handler, Vector2 pos) {
				next();
				return true;
			}
		});
		nextButton.SetPriority(8);
		localObjects.Add(nextButton);

		// The pager background has no priority set, so the page text at priority 9 is drawn over
		// it.
		localObjects.Add(new Static2DObject(true, PagerTextPos, PagerBgSize, uiTextureInfo.getTexturePart(pagenationImageName)));

		pageText = new Text("", PagerTextPos, PagerFontSize, GameConst.TextColorWhite, true);
		pageText.SetPriority(9);
		localObjects.Add(pageText);

		cardCountText = new Text("", CardCountTextPos, CardCountFontSize, GameConst.TextColorWhite, true);
		cardCountText.SetPriority(10);
		localObjects.Add(cardCountText);

		// タブ
		for (int i = 0 ; i < tabNames.length ; i++) {
			// Copied into a final local so each tab's callback keeps its own element number.
			final int ele = i;
			TexturePart textureName = uiTextureInfo.getTexturePart(tabNames[i]);
			// For i = 1 this yields (145, 345).
			MutableVector2 pos = new MutableVector2(TabDiff).Multiply(i).Add(TabBasePos);
			// The on-state image at priority ele, just under the button at ele + 1, so it is
			// visible only when the button is hidden.
			Static2DObject statObje = new Static2DObject(false, pos, TabSize, uiTextureInfo.getTexturePart(tabOnNames[i]));
			statObje.SetPriority(ele);
			localObjects.Add(statObje);
			
			ImageButton tabButton = new ImageButton(textureName, pos, TabSize, false, new GuiAction() {
				@Override
				public Boolean Exec(Object2D handler, Vector2 pos) {
					changeElement(ele);
					return true;
				}
			});
			
			tabButton.SetPriority(ele + 1);
			localObjects.Add(tabButton);
			tabButtons[ele] = tabButton;

		}

		// The sort button and text added to localObjects below still appear, because the group
		// itself is already attached.
		Add(localObjects);
		
		TexturePart sortButtonTexturePart = uiTextureInfo.getTexturePart(sortButtonImageName);
		ImageButton sortButton = new ImageButton(sortButtonTexturePart, SortButtonPos, SortButtonSize, false, new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D handler, Vector2 pos) {
				showSort();
				return true;
			}
		});
		sortButton.SetPriority(9);
		localObjects.Add(sortButton);
		
		sortText = new Text("", SortButtonTextPos, 18, GameConst.TextColorWhite, true);
		sortText.SetPriority(10);
		localObjects.Add(sortText);
		
		
		
		// Hidden until showSort; priority 50 puts it over the grid, and the sort buttons at 55 sit
		// on top of it.
		sortBg = new Background(false, SorterBgPos, SorterBgSize, uiTextureInfo.getTexturePart(SORT_BG_NAME));
		sortBg.SetPriority(50);
		sortBg.SetActive(false);
		Add(sortBg);

		final String sceneName = scene.getName();
		for (int i = 0; i < SORT_NUM; i++) {
			final int sortNum = i;
			// The unselected and selected buttons of a pair share this callback, so tapping either
			// picks the same sort.
			GuiAction callBackObject = new GuiAction() {
				@Override
				public Boolean Exec(Object2D handler, Vector2 pos) {
					Sort(sortNum);
					return true;
				}
			};
			// Lays the buttons out in two columns; for i = 3 the grid cell (1, 1) is scaled per
			// axis by SorterButtonDiff and offset, giving (336, 477).
			Vector2 sortPos = new MutableVector2(i % 2, i / 2).Multiply(SorterButtonDiff).Add(SorterButtonBasePos);
			Vector2 sortSize = SorterButtonSize;

			TexturePart texturePartUnselectedButton = uiTextureInfo.getTexturePart(sortUnselectedButtonImageName);
			sortButtons[i] = new TextButton(texturePartUnselectedButton, sortPos, sortSize,
					sortTexts[i], SorterButtonFontSize, GameConst.TextColorBlack, callBackObject);
			sortButtons[i].SetPriority(55);
			sortButtons[i].SetActive(false);
			Add(sortButtons[i]);
			TexturePart texturePartselectedButton = uiTextureInfo.getTexturePart(sortSelectedButtonImageName);
			sortSelectedButtons[i] = new TextButton(texturePartselectedButton, sortPos, sortSize,
					sortTexts[i], SorterButtonFontSize, GameConst.TextColorBlack, callBackObject);
			sortSelectedButtons[i].SetPriority(55);
			sortSelectedButtons[i].SetActive(false);
			Add(sortSelectedButtons[i]);

			
		}	

		for (int i = 0; i < PAGE_CARD_NUM; i++) {
			// Overlays are created hidden and not attached here; createCardObjects adds only the
			// ones it needs to the card group.
			Static2DObject obj = new Static2DObject(false, gridLayout.getPos(i), new MutableVector2(CARD_SIZE, CARD_SIZE), uiTextureInfo.getTexturePart(usingName));
			obj.SetPriority(85);
			using[i] = obj;
		}

		String sceneName2 = sceneName;
		if(sceneName2.equals("p3-1_deckformation")){
			sceneName2 += "2";
		}
		// The sell and medal scenes share one selection UI; they differ only in the next scene and
		// in which sum refreshSellNumber shows.
		if(sceneName2.equals("p3-2-3_Cardselllist") || sceneName2.equals("p30_card_medal_list")){
			CreateObjectForP3_2_3_CardSellList(uiTextureInfo);
		}else if(sceneName2.equals("p3-4-1_Cardselect")){
			CreateObjectForP3_4_1_CardSelect(uiTextureInfo);
		}
		
		// Runs last because it toggles tab buttons created above and, through hideSort, starts the
		// first fetch.
		restoreSortType(sortType);
	}

	/**
	 * Builds the material badges and a decision button that starts disabled until
	 * refreshMaterialSelectNumber sees at least one selection.
	 */
	private void CreateObjectForP3_4_1_CardSelect(
			TextureInfo uiTextureInfo) throws FileNotFoundException {
		for (int i = 0; i < SELL_MAX; i++) {
			// Badge i shows number i + 1; it waits hidden at (0, 0) until refreshNumber moves it
			// onto its card.
			Static2DObject number = new Static2DObject(false, new MutableVector2(0, 0), new MutableVector2(85, 85), uiTextureInfo.getTexturePart("card/p3-2-3_Cardselllist/n" + (i + 1) + ".png"));
			number.SetPriority(60);
			number.SetActive(false);
			selectedNumbers[i] = number;
		}
		
		

		
		TexturePart decisionTextureName = uiTextureInfo.getTexturePart(sellButtonImageName);
		ImageButton deicisionButton = new ImageButton(decisionTextureName, new MutableVector2(405, 901), new MutableVector2(181, 61), false, new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D handler, Vector2 pos) {
				
				// Requires the current state to be CardTraning2; earlier materials are cleared
				// before the new array, nulls included, is handed over.
				CardTraning2 evolutionComplete = (CardTraning2) App.GetState();
				evolutionComplete.clearMaterialCard();
				evolutionComplete.setMaterialCard(selectedCards);
				evolutionComplete.ChangeScene("p3-4_Cardtraning2");
				
				
				return true;
			}
		});

		deicisionButton.SetPriority(69);
		deicisionButton.setEnabled(false);
		localObjects.Add(deicisionButton);
		this.materialSelectButton = deicisionButton;
		
	}

	private void CreateObjectForP3_2_3_CardSellList(
			TextureInfo uiTextureInfo) throws FileNotFoundException {
		for (int i = 0; i < SELL_MAX; i++) {
			Static2DObject number = new Static2DObject(false, new MutableVector2(0, 0), new MutableVector2(85, 85), uiTextureInfo.getTexturePart("card/p3-2-3_Cardselllist/n" + (i + 1) + ".png"));
			number.SetPriority(60);
			number.SetActive(false);
			selectedNumbers[i] = number;
		}

		
		TexturePart sellTextureName = uiTextureInfo.getTexturePart(sellButtonImageName);
		// Pressing hands the chosen cards to a Card or Medal state and then switches to the
		// confirmation scene that matches this scene's name.
		ImageButton sellButton = new ImageButton(sellTextureName, new MutableVector2(405, 901), new MutableVector2(181, 61), false, new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D handler, Vector2 pos) {
				
				final State state = App.GetState();
				List<CardInfo> sellList = new ArrayList<CardInfo>();
				// The array is fixed-size with empty slots at the end, so nulls are dropped before
				// the list is handed on.
				for (CardInfo i : selectedCards) {
					if(i != null){
						sellList.add(i);
					}
				}
				if(state instanceof Card){
					Card cardState = (Card) state;
					cardState.setSellList(sellList);
				}
				if(state instanceof Medal){
					Medal cardState = (Medal) state;
					cardState.setSellList(sellList);
				}
				if (scene.getName().equals("p3-2-3_Cardselllist")) {
					sceneManager.ChangeScene("p3-2-4_Cardsetsell");
				}
				if (scene.getName().equals("p30_card_medal_list")) {
					sceneManager.ChangeScene("p30_card_medal_confirm");
				}
				
				return true;
			}
		});

		sellButton.SetPriority(69);
		sellButton.setEnabled(false);
		localObjects.Add(sellButton);
		this.sellButton = sellButton;
	}

	/**
	 * The saved value packs sort * 10 + element: 73 gives element 3 and sort 7. It sets
	 * sortUpdated so that hideSort fetches the first page.
	 */
	private void restoreSortType(int _sortType){
		int savedSortType = 0 ; 
		
		final UserStatus userStatus = User.GetCurrentUser().getUserStatus();
		switch(_sortType){
		case SortTypeBaseCard:
			savedSortType = userStatus.getSortType0();
			break;
		case SortTypeMaterials:
			savedSortType = userStatus.getSortType1();
			break;
		case SortTypeDeck:
			savedSortType = userStatus.getSortType2();
			break;
		case SortTypeList:
			savedSortType = userStatus.getSortType3();
			break;
		}
		
		int elemNo = savedSortType % 10;
		element = elemNo;
		for (int i = 0; i < tabNames.length; i++)
			tabButtons[i].SetActive(true);
		// The saved element's tab is hidden so its on-state image shows, matching what
		// changeElement does.
		tabButtons[elemNo].SetActive(false);
		int sortValue = savedSortType / 10 ;
		selectedSortNumber = sortValue;
		// The sort picker is hidden at this point, so this call changes no buttons; hideSort below
		// does the work.
		refreshSort();
		sortUpdated = true;
		hideSort();
		
	}
	
	/**
	 * Choosing the current sort again only closes the picker; only a different choice makes
	 * hideSort reload from page 1.
	 */
	private void Sort(int ordinal) {
		sortUpdated = selectedSortNumber != ordinal;
		selectedSortNumber = ordinal;
		refreshSort();
		hideSort();
	}


	/**
	 * Runs on the game thread through refresh. It hides the old page, fetches the list for the
	 * scene, reloads the thumbnails, and leaves cardLoading set until the callback clears it. An
	 * ApiException is rethrown unchecked.
	 */
	private void init() {
		
		try {
			// Cleared before the fetch, so only a tab change made while this load runs triggers
			// the follow-up reload.
			elementPending = false;
			final TextureManager textureManager = TextureManager.getInstance();
			if(scene.getName().equals("p3-2-3_Cardselllist") || scene.getName().equals("p3-4-1_Cardselect") || scene.getName().equals("p30_card_medal_list")){
				for (int i = 0; i < SELL_MAX; i++) {
					selectedNumbers[i].SetActive(false);
				}
			}
			// Every overlay is hidden; createCardObjects shows again only those of protected cards
			// on the new page.
			for (int i = 0; i < PAGE_CARD_NUM; i++) {
				using[i].SetActive(false);
			}
			if (cards != null)
				cards.SetActive(false);
			
			// The evolution base list, the medal recycle list and the general card list come from
			// different API calls; every other scene uses GetCardList.
			if(scene.getName().equals("p3-5-2_baseCardlist")){
				cardListInfo = GameApi.GetInstance().GetEvoBase(page, element,
						selectedSortNumber,sortType);
			} else if (scene.getName().equals("p30_card_medal_list")) {
				cardListInfo = GameApi.GetInstance().GetCardRecycleList(page, element,
						selectedSortNumber,sortType);
			} else 
			{
				cardListInfo = GameApi.GetInstance().GetCardList(page, element,
						selectedSortNumber,sortType);
			}
			final List<CardInfo> infos = cardListInfo.getInfo();
			Set<String> thumbnailImageNameListFromInfo = DeckUtils.extractThumbnailsWithCardInfo(infos);
			
			final TextureMessage message = new TextureMessage(textureName,
					thumbnailImageNameListFromInfo.toArray(new String[thumbnailImageNameListFromInfo.size()]));
			// The old page's set is deleted first because the new one is loaded under the same
			// name.
			textureManager.DeleteTexture(textureName);
			textureManager.LoadTexturesDirect(new Action.A0() {
				@Override
				public void Exec() {
					try {
						createCardObjects(infos);
						// cardLoading is cleared only after the new cards are shown, so a pending
						// tab change can now pass setPage's guard.
						cards.SetActive(true);
						cardLoading = false;
						if (elementPending) {
							setPage(1);
						}
					} catch (FileNotFoundException e) {
						App.Exception(e);
					}
				};
			}, message);
			
			
			// The sort label updates right away, before the thumbnails arrive.
			setSortText();
			
		} catch (ApiException e1) {
			throw new RuntimeException(e1);
		}
		
	}

	/**
	 * The position of a card in infos is its grid slot and its using overlay index, so a page may
	 * hold at most PAGE_CARD_NUM cards.
	 */
	private void createCardObjects(final List<CardInfo> infos)
			throws FileNotFoundException {
		final String sceneName = scene.getName();
		int thumbnailCount = 0;
		
		Object2DGroup newCards = new Object2DGroup(true);
		
		for (final CardInfo info : infos) {
			
			TexturePart useTexturePart = protectionChecker.Exec(info);
			if(useTexturePart != null){
				using[thumbnailCount].SetTexture(useTexturePart);
				using[thumbnailCount].SetActive(true);
				newCards.Add(using[thumbnailCount]);
			}
			
			// A protected card still gets a thumbnail; the flag only makes the sell and material
			// handlers ignore taps on it.
			final boolean cannot = useTexturePart != null;
			
			GuiAction callBackObject = new GuiAction() {
				@Override
				public Boolean Exec(Object2D handler, Vector2 pos) {
					OnTouchThumbnail(info,cannot);
					return true;
				}
			};
			
			ThumbnailCard obj = new ThumbnailCard(info, textureName, gridLayout.getPos(thumbnailCount), CARD_SIZE, callBackObject);
			
			// In scene p3-2 a plain tap also opens the detail view; elsewhere only a long press
			// does.
			if(sceneName.equals("p3-2")){
				obj.OnTouchShowDetail();
				obj.OnLongPressShowDetail();
			}else{
				obj.OnLongPressShowDetail();
			}
			
			obj.SetPriority(4);
			newCards.Add(obj);
			thumbnailCount++;

		}
		
		// Badge positions are recomputed for the new page, and the badges move into the new group
		// because the old group is being replaced.
		if(sceneName.equals("p3-2-3_Cardselllist") || sceneName.equals("p30_card_medal_list")){
			refreshSellNumber();
			for (int i = 0; i < SELL_MAX; i++) {
				newCards.Add(selectedNumbers[i]);
			}
		}else if(sceneName.equals("p3-4-1_Cardselect")){
			refreshMaterialSelectNumber();
			for (int i = 0; i < SELL_MAX; i++) {
				newCards.Add(selectedNumbers[i]);
			}
		}
		
		// Swaps the old group for the new one among this group's children; on the first page cards
		// is still null.
		Replace(cards, newCards);
		
		cards = newCards;

		// Shows e.g. "2/4" for page 2 of 4.
		pageText.SetText(page + "/" + getPageNum());
		cardCountText.SetText(cardListInfo.getCount() + "/"	+ User.GetCurrentUser().getUserStatus().getCardLimit());
	}

	/**
	 * onSelect, when set, takes every tap; otherwise the scene name picks the handler, and a tap
	 * in any other scene does nothing.
	 */
	private void OnTouchThumbnail(final CardInfo info, final boolean isProtected) {
		
		if(onSelect != null){
			onSelect.Exec(info);
			return;
		}
		
		final String sceneName = scene.getName();
		if(sceneName.equals("p3-2-3_Cardselllist") || sceneName.equals("p30_card_medal_list")){
			onTouchThumbnailSellList(info, isProtected);
		}else if(sceneName.equals("p3-4-1_Cardselect")){
			onTouchThumbnailTrainingMaterials(info, isProtected);
		}else if(sceneName.equals("p3-4-3_baseCardlist")){
			onTouchThumbnailTrainingBase(info);
		}else if(sceneName.equals("p3-5-2_baseCardlist")){
			onTouchThumbnailEvolutionBase(info);
		}else if(sceneName.equals("p3-1-1_Cardselect")){
			onTouchThumbnailDeck(info);
		}
		
	}
	
	

	/**
	 * Requires the current state to be Card; the tapped card goes with the switch to the deck
	 * formation scene.
	 */
	private void onTouchThumbnailDeck(CardInfo info) {
		((Card)App.GetState()).ChangeScene("p3-1_deckformation2",info);
	}
	private void onTouchThumbnailEvolutionBase(CardInfo info) {
		CardEvolution2 evolution = (CardEvolution2) App.GetState();
		
		evolution.setBaseCard(info);
		
	}

	/**
	 * The base is set only if the card is not already a material, but the scene switch back
	 * happens either way.
	 */
	private void onTouchThumbnailTrainingBase(CardInfo info) {
		CardTraning2 traning = (CardTraning2) App.GetState();
		
		if(!traning.isMaterialCard(info)){
			traning.setBaseCard(info);
		}
		
		traning.ChangeScene("p3-4_Cardtraning2");
		
	}

	/**
	 * Toggles a material. Removing shifts later slots left: with [A, B, C] and a tap on B the
	 * array becomes [A, C, null], the count becomes 2, and badges 1 and 2 move to A and C.
	 */
	private void onTouchThumbnailTrainingMaterials(CardInfo info,boolean isProtected) {
		if(isProtected)
			return;

		CardTraning2 traning = (CardTraning2) App.GetState();
		
		// The current base card cannot also be chosen as a material.
		if(traning.isBaseCard(info)){
			return;
		}
		
		synchronized (this) {
			long infoId  = info.getCardId();
			int findIndex = -1;
			for (int i = 0; i < SELL_MAX; i++) {
				if(selectedCards[i] != null && selectedCards[i].getCardId() == infoId){
					findIndex = i;
				}
			}
			
			if(findIndex >= 0){//外す
				for (int i = findIndex; i < SELL_MAX - 1; i++) {
					selectedCards[i] = selectedCards[i + 1];
				}
				selectedCards[SELL_MAX - 1] = null;
				selectedCount--;
			}else{//選択枠内で空きがあるなら追加
				// Once SELL_MAX cards are chosen, taps on unselected cards do nothing.
				if(selectedCount < SELL_MAX){
					selectedCards[selectedCount++] = info;
				}
			}
			
			refreshMaterialSelectNumber();
		}
	}

	
	/**
	 * Same toggle as for materials, without the base-card check, then refreshes the sell badges
	 * and totals.
	 */
	private void onTouchThumbnailSellList(CardInfo info,boolean isProtected) {
		if(isProtected)
			return;

		synchronized (this) {
			long infoId  = info.getCardId();
			int findIndex = -1;
			for (int i = 0; i < SELL_MAX; i++) {
				if(selectedCards[i] != null && selectedCards[i].getCardId() == infoId){
					findIndex = i;
				}
			}
			
			if(findIndex >= 0){//外す
				for (int i = findIndex; i < SELL_MAX - 1; i++) {
					selectedCards[i] = selectedCards[i + 1];
				}
				selectedCards[SELL_MAX - 1] = null;
				selectedCount--;
			}else{//選択枠内で空きがあるなら追加
				if(selectedCount < SELL_MAX){
					selectedCards[selectedCount++] = info;
				}
			}
			
			refreshSellNumber();
		}
	}
	
	public Action.F1<TexturePart, CardInfo> getProtectionChecker() {
		return protectionChecker;
	}

	/**
	 * 使用中のカードの判別処理を変更します。
	 * @param protectionChecker
	 */
	public void setProtectionChecker(Action.F1<TexturePart, CardInfo> protectionChecker) {
		this.protectionChecker = protectionChecker;
	}

	/**
	 * cardLoading is set before queuing, so repeated calls before the page is built queue only one
	 * init.
	 */
	public void refresh() {
		if (!cardLoading) {
			cardLoading = true;
			
			App.gameThread.Offer(new Runnable() {
				
				@Override
				public void run() {
					init();
					
				}
			});
		}
	}
	
	/**
	 * For each selected slot, looks up the card among the current page's infos and places that
	 * slot's badge on its grid cell. Cards picked on other pages keep their badge hidden; a
	 * selected card 5th on the page puts badge n1 at gridLayout.getPos(4) if it is slot 0.
	 */
	private void refreshNumber(){
		for (int i = 0; i < SELL_MAX; i++) {
			selectedNumbers[i].SetActive(false);
		}
		for (int i = 0; i < selectedCount; i++) {
			int index = 0;
			for (CardInfo infoFromList : cardListInfo.getInfo()) {
				
				if(selectedCards[i] != null && infoFromList.getCardId() == selectedCards[i].getCardId() ){
					selectedNumbers[i].SetPos(gridLayout.getPos(index));
					selectedNumbers[i].SetActive(true);
				}
				
				index++;
			}
		}
		
	}
	
	/**
	 * Sums cover every selected card, including those picked on other pages; the sell scene sums
	 * prices and the medal scene sums recycle medal gains, and both are shown under the "price"
	 * name.
	 */
	private void refreshSellNumber(){
		refreshNumber();
		sellButton.setEnabled(selectedCount >= 1);
		
		if("p3-2-3_Cardselllist".equals(scene.getName())){
			
			int priceSum = 0;
			
			for (int i = 0; i < SELL_MAX; i++) {
				if (selectedCards[i] != null) {
					priceSum += selectedCards[i].getPrice();
				}
			}
			
			
			jp.brilavia.opengl.object.Number.SetNum("price", priceSum);
			Text.SetText("price_txt", "" + priceSum);
		}else if("p30_card_medal_list".equals(scene.getName())){
			
			int priceSum = 0;
			
			for (int i = 0; i < SELL_MAX; i++) {
				if (selectedCards[i] != null) {
					priceSum += selectedCards[i].getCardMaster().getRecycleMedalGainBase();
				}
			}
			
			
			jp.brilavia.opengl.object.Number.SetNum("price", priceSum);
			Text.SetText("price_txt", "" + priceSum);
			
		}
	}

	/**
	 * Exp and cost come from the CardTraning2 state; int += double truncates each step, so 10 plus
	 * 2.5 gives 12.
	 */
	private void refreshMaterialSelectNumber(){
		refreshNumber();

		materialSelectButton.setEnabled(selectedCount >= 1);
		
		if("p3-4-1_Cardselect".equals(scene.getName())){
			
			int priceSum = 0;
			
			int expSum = 0;
			
			final State state = App.GetState();
			
			if(state instanceof CardTraning2){
				CardTraning2 cardTraning2 = (CardTraning2) state;
				for (int i = 0; i < SELL_MAX; i++) {
					if (selectedCards[i] != null) {
						double gainExp = cardTraning2
								.GetMaterialExp(selectedCards[i]);
						expSum += gainExp;
					}
				}
				
				jp.brilavia.opengl.object.Number.SetNum("gain_exp", expSum);
				Text.SetText("gain_exp_txt", "" + expSum);
				
				priceSum = cardTraning2.getCardTraningCost(selectedCards);
				

				jp.brilavia.opengl.object.Number.SetNum("price", priceSum);
				Text.SetText("price_txt", "" + priceSum);
			}
			
		}
	}
	
	public synchronized void back() {
		if (hasPrevious()) {
			setPage(page - 1);
		}
	}
	
	public synchronized void next() {
		if (hasNext()) {
			setPage(page + 1);
		}
	}

	/**
	 * Ignored while a page is loading; changeElement sets elementPending for that reason.
	 */
	protected void setPage(int page) {
		if (!cardLoading) {
			this.page = page;
			refresh();
		}
	}

	/**
	 * The new element is recorded even if the load it asks for is refused; the follow-up reload
	 * then fetches it.
	 */
	public synchronized void changeElement(int ele) {
		element = ele;
		for (int i = 0; i < tabNames.length; i++)
			tabButtons[i].SetActive(true);
		tabButtons[ele].SetActive(false);
		elementPending = true;
		setPage(1);
	}

	protected void setSortText() {
		sortText.SetText(sortTexts[selectedSortNumber]);
	}
	
	/**
	 * Changes buttons only while the picker is open; when it is closed, hideSort keeps every sort
	 * button hidden.
	 */
	protected void refreshSort(){
		if (sortBg.IsActive()) {
			for (int i = 0; i < SORT_NUM; i++) {
				if(selectedSortNumber == i){
					sortButtons[i].SetActive(false);
					sortSelectedButtons[i].SetActive(true);
				}else{
					sortButtons[i].SetActive(true);
					sortSelectedButtons[i].SetActive(false);
				}
			}
		} 
	}
	
	/**
	 * sortUpdated is reset so that closing the picker without a new choice does not reload.
	 */
	public synchronized void showSort() {
		sortBg.SetActive(true);
		refreshSort();
		sortUpdated = false;
	}

	/**
	 * After a real sort change the list restarts at page 1.
	 */
	public synchronized void hideSort() {
		for (int i = 0; i < SORT_NUM; i++) {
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
	 * Requires a loaded cardListInfo; rounds up, so 30 cards give 1 page, 31 give 2, and 0 gives
	 * 1.
	 */
	public int getPageNum() {
		int cardsLimit = cardListInfo.getCount();
		if (cardsLimit <= 0) {
			//0でページ1
			return 1;
		} else {
			return ((cardsLimit - 1) / PAGE_CARD_NUM) + 1;
		}
	}
	
	public boolean hasNext() {
		return page < getPageNum();
	}
	
	public boolean hasPrevious() {
		return 1 < page;
	}
	
	/**
	 * Children are drawn with shader 0 and the caller's shader is restored afterwards; the loading
	 * indicator is drawn over the cards.
	 */
	@Override
	public void Draw(GLRenderer renderer) {
		
		final int shader = renderer.getShader();
		renderer.ChangeShader(0);
		super.Draw(renderer);
		renderer.ChangeShader(shader);
	
		if(cardLoading){
			App.GetState().GetObjManager().DrawLoading(renderer);
		}
		
	}

	/**
	 * Each frame eases scrollX back toward 0 when not touched, replaces the velocity with a fling
	 * or scroll input, damps it, and turns the page once the offset passes half of pageWidth.
	 */
	@Override
	public void Update() {
		// Nothing runs until the first page's card group exists.
		if (!IsActive() || cards == null)
			return;
		
		super.Update();
		
		if(cardLoading){
			App.GetState().GetObjManager().UpdateLoading();
		}

		if (showingDetail)
			return;

		UserOperations userOperations = App.GetActivity().getUserOperations();
		// A scene that is not loaded drops pending gestures and any offset, so nothing is replayed
		// later.
		if (!IsActive() || !scene.isLoaded()) {
			userOperations.resetScrollTrigger();
			userOperations.resetFlingTrigger();
			moveX = 0;
			scrollX = 0;
			return;
		}

		if (userOperations.isTouchFlag()) {
			moveX = 0;
		} else {
			// Spring back: at scrollX 80 the step is -15, capped so it never passes 0; at scrollX
			// 0 the capped step is 0.
			if (scrollX > 0) {
				moveX = -scrollX / 8 - 5;
				if(-moveX > scrollX){
					moveX = -scrollX;
				}
			} else {
				moveX = -scrollX / 8 + 5;
				if(moveX > -scrollX){
					moveX = -scrollX;
				}
			}
		}
		if (userOperations.isFlingTrigger()) {
			// A fling sets the velocity from the gesture speed, while a drag uses -2 times it;
			// both triggers are reset so each gesture is used once.
			moveX = userOperations.getVel().getX() * 0.02f;
			userOperations.resetScrollTrigger();
			userOperations.resetFlingTrigger();
		} else if (userOperations.isScrollTrigger()) {
			moveX = -2.0f * userOperations.getVel().getX();
			userOperations.resetScrollTrigger();
			userOperations.resetFlingTrigger();
		}

		// Damping; any step of 1 or less stops movement, so the offset settles instead of
		// creeping.
		moveX *= 0.98f;
		
		if(Math.abs(moveX) > 1){
			scrollX += moveX;
		}else{
			moveX = 0;
		}
		
		
		// Turning a page resets the offset, so the new page starts in place; at the first or last
		// page the offset just springs back.
		if (scrollX + moveX < -pageWidth / 2 && hasNext()){
				next();
				moveX = 0;
				scrollX = 0;
				
		}else if(scrollX + moveX > pageWidth / 2 && hasPrevious()){
				back();
				moveX = 0;
				scrollX = 0;			
		}
		
		// Only the card group is shifted; the tabs, arrows and pager stay fixed.
		cards.getDrawContext().setPosShift(new MutableVector2(scrollX, 0));
		
	}
	
	public void setOnSelect(Action.A1<CardInfo> onSelect) {
		this.onSelect = onSelect;
	}

	/**
	 * Requires a built page; removes the cards and frees this page's thumbnail textures.
	 */
	public void delObj() {
		cards.Clear();
		TextureManager textureManager = TextureManager.getInstance();
		textureManager.DeleteTexture(textureName);
	}


}
