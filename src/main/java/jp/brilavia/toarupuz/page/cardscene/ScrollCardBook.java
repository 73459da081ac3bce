/*
 * Shows a paged grid of card thumbnails that can be swiped sideways, with pager buttons, a sort
 * panel and, in two scenes, numbered selection badges. The constructor requests a UI texture set,
 * and its completion callback runs CreateObject, which builds the fixed controls and then calls
 * refresh. refresh queues init on the game thread; init fetches one page from GameApi, requests
 * that page's thumbnails into a second texture set, and createCardObjects then swaps a freshly
 * built card group in for the old one. Update turns scroll and fling gestures into a horizontal
 * shift of the card group and turns the page once the shift passes half of pageWidth. Page, sort
 * and loading state are shared between UI callbacks and game-thread tasks, and the public mutators
 * are synchronized.
 */
package jp.brilavia.toarupuz.page.cardscene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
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
import jp.brilavia.toarupuz.GameConst;
import jp.brilavia.toarupuz.lib.GameApi;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.CardListInfo;
import jp.brilavia.toarupuz.model.User;
import jp.brilavia.toarupuz.model.UserStatus;

public class ScrollCardBook extends Object2DGroup {

    /**
     * Cards per page; with six columns in getCardPos they fill five rows, and getPageNum divides
     * the total count by this value.
     */
    public static final int PAGE_CARD_NUM = 30;
    public static final int CARD_SIZE = 85;

    /**
     * Column count used by getCardPos to split a slot index into column (i % 6) and row (i / 6).
     */
    private static final int CardNumX = 6;
    private static final int CardNumY = 6;

    /**
     * Capacity of selectedIds and selectedNumbers, and the number of badge images n1..n10 loaded
     * for the sell and select scenes.
     */
    public static final int SELL_MAX = 10;

    private static final int PagerFontSize = 32;

    private static final int CardCountFontSize = 22;

    private static final String backButtonImageName = "_common/btn_triangle_back.png";
    private static final String nextButtonImageName = "_common/btn_triangle_next.png";
    private static final String sellButtonImageName = "_common/btn_positive.png";
    private static final String closeName = "_common/btn_back.png";

    private static final Vector2 TabSize = new Vector2(83, 46);
    private static final Vector2 TabBasePos = new Vector2(55, 345);
    /**
     * Horizontal step between tabs: the tab width plus a 7 px gap, i.e. 90.
     */
    private static final Vector2 TabDiff = new Vector2(TabSize.x + 7, 0);

    private static final Vector2 PagerTextPos = new Vector2(Const.SCREEN_CENTER.x, 876);

    private static final Vector2 CardCountTextPos = new Vector2(121, 302);

    private final static Vector2 PrevButtonPos = new Vector2(55,848);
    private final static Vector2 PrevButtonSize = new Vector2(50,57);

    private final static Vector2 NextButtonPos = new Vector2(535,848);
    private final static Vector2 NextButtonSize = new Vector2(50,57);

    private static final Vector2 SortButtonPos = new Vector2(380, 275);
    private static final Vector2 SortButtonSize = new Vector2(225 , 52);

    private static final Vector2 SortButtonTextPos = new Vector2(475, 301);

    private static final Vector2 SorterBgPos = new Vector2(41 , 329);
    private static final Vector2 SorterBgSize = new Vector2(538 , 563);

    private static final int SorterButtonFontSize = 22;
    private static final Vector2 SorterButtonSize = new Vector2(217, 63);
    private static final Vector2 SorterButtonDiff = new Vector2(261, 83);
    private static final Vector2 SorterButtonBasePos = new Vector2(75, 394);

    private static final Vector2 CardPosDiff = new Vector2(88, 88);
    private static final Vector2 CardBasePos = new Vector2(55, 405);

    /**
     * Off-state tab images indexed by element; restoreSortType uses the same index, so the array
     * order defines the element numbers, and its length sizes tabButtons.
     */
    private static final String[] tabNames = {
            "_common/btn_elements00off.png",
            "_common/btn_elements01off.png",
            "_common/btn_elements02off.png",
            "_common/btn_elements04off.png",
            "_common/btn_elements03off.png",
            "_common/btn_elements05off.png",
    };

    /**
     * On-state tab images in the same index order as tabNames.
     */
    private static final String[] tabOnNames = {
            "_common/btn_elements00.png",
            "_common/btn_elements01.png",
            "_common/btn_elements02.png",
            "_common/btn_elements04.png",
            "_common/btn_elements03.png",
            "_common/btn_elements05.png",
    };

    private final static String pagenationImageName = "_common/bg_pagenation.png";
    private final static String sortButtonImageName = "_common/btn_pulldown.png";

    private final static String sortUnselectedButtonImageName = "_common/btn_normal.png";
    private final static String sortSelectedButtonImageName = "_common/btn_normal_on_sort.png";
    private final static String usingName = "card/p3_list/using.png";

    private static final String SORT_BG_NAME = "card/p3_sorter/bg_black.png";

    /**
     * Loops index sortTexts, sortButtons and sortSelectedButtons with i < SORT_NUM, so this must
     * match the length of sortTexts.
     */
    public final static int SORT_NUM = 10;

    /**
     * Labels of the sort options; selectedSortNumber indexes this array and setSortText shows the
     * chosen entry.
     */
    public static final String sortTexts[] = {
            "ランク低い順",
            "ランク高い順",
            "レアリティ低い順",
            "レアリティ高い順",
            "コスト低い順",
            "コスト高い順",
            "HP高い順",
            "攻撃高い順",
            "最近入手した順",
            "カード図鑑順",
    };

    private final static String rcardImageName = "card/p3-3_zukan/card.png";

    /**
     * Holds the pager buttons, pager background and the two texts; it is filled in CreateObject
     * and then added to this group.
     */
    private final Object2DGroup localObjects = new Object2DGroup(true);
    private final Object2D tabButtons[] = new Object2D[tabNames.length];

    private Text pageText;
    private Object2DGroup cards;
    private Text cardCountText;
    private TextButton sellButton;

    private TextButton materialSelectButton;
    /**
     * One-based: hasPrevious tests page >= 2 and hasNext compares against getPageNum.
     */
    private int page = 1;
    /**
     * Index of the current tab, restored from the units digit of a stored sort value.
     */
    private int element = 0;

    private final ObjectFactory objectFactory;

    private final SceneManager sceneManager;
    private final Scene scene;
    private final int sortType;

    private final LayoutManager.Layout layout;
    /**
     * Swipe distance scale: Update turns the page once the offset passes pageWidth/2, e.g. 260 px
     * for a 640-wide layout (640/2 + 200 = 520).
     */
    private final float pageWidth;

    private ImageButton sort;
    private Text sortText;
    /**
     * When true, Update stops after the base update and skips all scroll handling.
     */
    private volatile boolean showingDetail = false;
    /**
     * Current horizontal offset applied to the card group; moveX is the per-frame change added to
     * it.
     */
    private float scrollX = 0.0f;
    private float moveX = 0.0f;
    private int selectedSortNumber = 0;
    /**
     * Set by Sort and restoreSortType, cleared by showSort; hideSort reloads the list only when it
     * is set.
     */
    private boolean sortUpdated = false;
    private Static2DObject sortBg;
    private TextButton sortButtons[] = new TextButton[SORT_NUM];
    private TextButton sortSelectedButtons[] = new TextButton[SORT_NUM];

    private Action.A1<CardInfo> onSelect;
    /**
     * One marker per grid slot, created in CreateObject and added to a page's group by
     * isProtected.
     */
    private Static2DObject using[] = new Static2DObject[PAGE_CARD_NUM];

    public List<CardInfo> sellList;

    private CardListInfo cardListInfo;
    /**
     * True from refresh until init returns; Update and Draw show the loading indicator meanwhile.
     * init returns before the thumbnail load finishes.
     */
    private boolean cardLoading;

    private int selectedCount = 0;
    /**
     * Card ids of the selected cards in selection order; only the first selectedCount entries
     * count, and selectedNumbers[i] is the badge for selectedIds[i].
     */
    private long[] selectedIds = new long[SELL_MAX];
    private Static2DObject[] selectedNumbers = new Static2DObject[SELL_MAX];
    private CardDetail cardDetail;

    /**
     * Set holding the current page's thumbnails; init deletes and reloads it on each page change,
     * while uiTextureName holds the static UI images.
     */
    private final String textureName;
    private final String uiTextureName;

    public ScrollCardBook(LayoutManager.Layout layout, ObjectFactory objectFactory, SceneManager sceneManager){
        super(layout, objectFactory);
        this.objectFactory = objectFactory;

        // Fixed at 3, which makes restoreSortType read the getSortType3 slot of UserStatus.
        this.sortType = 3;

        // Two corner points, (20,0) and (620,1136), passed as the draw context's mask; the band is
        // 600 px wide.
        float mask[] = {
                20, 0,
                20 + 600, 0 + 1136,
        };
        getDrawContext().setMask(mask);

        // The final fields are assigned before LoadTextures, which reads scene and uiTextureName
        // and gives this instance to the loader's callback.
        synchronized (this) {
            this.sceneManager = sceneManager;
            this.scene = sceneManager.GetScene();
            this.layout = layout;
            // Example: a layout width of 640 gives 320 + 200 = 520.
            this.pageWidth = layout.getWidth()/2.0f + 200.0f;
            this.textureName = scene.getName() + "_scroll_set";
            this.uiTextureName = scene.getName() + "_ui_set";

            LoadTextures();
        }
    }

    /**
     * Gathers every UI image name into one request under uiTextureName. Each call requests the set
     * again and, on completion, runs CreateObject again.
     */
    public void LoadTextures(){
        TextureManager textureManager = TextureManager.getInstance();
        List<String> textures = new ArrayList<String>();

        textures.add(pagenationImageName);
        textures.add(backButtonImageName);
        textures.add(nextButtonImageName);
        textures.add(closeName);
        for(String s : tabNames){
            textures.add(s);
        }
        for(String s : tabOnNames){
            textures.add(s);
        }

        textures.add(sortUnselectedButtonImageName);
        textures.add(sortSelectedButtonImageName);
        textures.add(usingName);
        textures.add(sortButtonImageName);
        textures.add(SORT_BG_NAME);

        // Only these two scenes need the badge images and the sell button image; init and
        // createCardObjects test the same scene names before touching selectedNumbers.
        if(scene.getName().equals("p3-2-3_Cardselllist") || scene.getName().equals("p3-4-1_Cardselect")){
            for(int i = 1; i <= SELL_MAX; i++) {
                textures.add("card/p3-2-3_Cardselllist/n" + i + ".png");
            }

            textures.add(sellButtonImageName);
        }
        // Placeholder image that createCardObjects uses for null entries in the page list.
        textures.add(rcardImageName);

        TextureMessage message = new TextureMessage(uiTextureName,
                textures.toArray(new String[textures.size()]));
        // CreateObject runs only after the whole set has loaded, so its getTexturePart lookups
        // find their images.
        textureManager.LoadTextures(
                new Action.A0() {
                    @Override
                    public void Exec() {
                        ScrollCardBook.this.CreateObject();
                    }
                },
                message);
    }

    /**
     * Looks up the instance stored under "scrollbook" in the app state and reloads its textures;
     * it does nothing when no ScrollCardBook is stored there.
     */
    public static void refreshScrollCard() {
        Object2D obj = App.GetState().getStoredObject("scrollbook");
        if (obj != null && obj instanceof ScrollCardBook) {
            ScrollCardBook scrollCard = (ScrollCardBook) obj;
            scrollCard.LoadTextures();
        }
    }

    /**
     * Builds the fixed controls from the loaded UI texture set and ends with refresh, which loads
     * the first page.
     */
    private void CreateObject(){
        TextureInfo uiTexture = TextureManager.getInstance().getTexture(uiTextureName);

        // ページ移動ボタン
        {
            ImageButton button = new ImageButton(uiTexture.getTexturePart(backButtonImageName),PrevButtonPos,PrevButtonSize,false,new GuiAction() {
                @Override
                public Boolean Exec(Object2D self, Vector2 touch) {
                    ScrollCardBook.this.back();
                    return true;
                }
            });
            button.SetPriority(7);
            localObjects.Add(button);
        }
        {
            ImageButton button = new ImageButton(uiTexture.getTexturePart(nextButtonImageName),NextButtonPos,NextButtonSize,false,new GuiAction() {
                @Override
                public Boolean Exec(Object2D self, Vector2 touch) {
                    ScrollCardBook.this.next();
                    return true;
                }
            });
            button.SetPriority(8);
            localObjects.Add(button);
        }

        {
            Static2DObject obj = new Static2DObject(
                    true,
                    PagerTextPos,
                    new Vector2(384, 61),
                    uiTexture.getTexturePart(pagenationImageName));
            localObjects.Add(obj);
        }

        // ページャーのテキスト
        {
            pageText = new Text("", PagerTextPos, PagerFontSize, GameConst.TextColorWhite, true);
            pageText.SetPriority(9);
            localObjects.Add(pageText);
        }

        // カードの所持枚数のテキスト
        {
            cardCountText = new Text("", CardCountTextPos, CardCountFontSize, GameConst.TextColorWhite, true);
            cardCountText.SetPriority(10);
            localObjects.Add(cardCountText);
        }

        // The group is added only after all its children are in place.
        Add(localObjects);

        TexturePart texturePart = uiTexture.getTexturePart(sortButtonImageName);
        // The pulldown opens the sort panel through showSort.
        sort = new ImageButton(texturePart, SortButtonPos, SortButtonSize, false, new GuiAction() {
            @Override
            public Boolean Exec(Object2D self, Vector2 touch) {
                ScrollCardBook.this.showSort();
                return true;
            }
        });
        sort.SetPriority(9);
        sortText = new Text("", SortButtonTextPos, 18.0f, GameConst.TextColorWhite, true);
        sortText.SetPriority(10);

        // The panel background stays hidden until showSort activates it.
        sortBg = new Background(false, SorterBgPos, SorterBgSize, uiTexture.getTexturePart(SORT_BG_NAME));
        sortBg.SetPriority(50);
        sortBg.SetActive(false);
        Add(sortBg);

        // Each option has two buttons at the same place, a normal one and a highlighted one, both
        // calling Sort with the same index; refreshSort activates one of each pair.
        for(int i = 0; i < SORT_NUM; i++){
            final int sortNumber = i;
            GuiAction action = new GuiAction() {
                @Override
                public Boolean Exec(Object2D self, Vector2 touch) {
                    ScrollCardBook.this.Sort(sortNumber);
                    return true;
                }
            };

            // Two options per row, e.g. i = 3 gives column 1, row 1: (261, 83) + (75, 394) = (336,
            // 477); ten options fill five rows.
            Vector2 pos = new Vector2(i%2, i/2).Multiply(SorterButtonDiff).Add(SorterButtonBasePos);
            Vector2 size = SorterButtonSize;

            TexturePart texturePartUnselectedButton = uiTexture.getTexturePart(sortUnselectedButtonImageName);
            sortButtons[i] = new TextButton(texturePartUnselectedButton, pos, size, sortTexts[i], SorterButtonFontSize, GameConst.TextColorBlack, action);
            this.sortButtons[i].SetPriority(55);
            this.sortButtons[i].SetActive(false);
            this.Add(sortButtons[i]);

            TexturePart texturePartselectedButton = uiTexture.getTexturePart(sortSelectedButtonImageName);
            sortSelectedButtons[i] = new TextButton(texturePartselectedButton, pos, size, sortTexts[i], SorterButtonFontSize, GameConst.TextColorBlack, action);
            this.sortSelectedButtons[i].SetPriority(55);
            this.sortSelectedButtons[i].SetActive(false);
            this.Add(sortSelectedButtons[i]);
        }

        // Markers start inactive and are not added to the group here; isProtected activates and
        // adds the one for a protected card's slot.
        for(int i = 0; i < PAGE_CARD_NUM; i++) {
            Static2DObject object;

            object = new Static2DObject(
                    false,
                    getCardPos(i),
                    new Vector2(CARD_SIZE, CARD_SIZE),
                    uiTexture.getTexturePart(usingName));
            object.SetPriority(85);
            using[i] = object;
        }

        refresh();
    }

    /**
     * A stored value packs the sort number in its tens digit and the element in its units digit,
     * e.g. 73 gives element 3 and sort 7. An unknown sortType leaves the value at 0, so element 0
     * and sort 0.
     */
    private void restoreSortType(int sortType) {
        int readSelected = 0;
        UserStatus userStatus = User.GetCurrentUser().getUserStatus();
        switch (sortType) {
            case 0: readSelected = userStatus.getSortType0(); break;
            case 1: readSelected = userStatus.getSortType1(); break;
            case 2: readSelected = userStatus.getSortType2(); break;
            case 3: readSelected = userStatus.getSortType3(); break;
        }
        element = readSelected % 10;
        for(int e = 0; e < tabNames.length; e++) {
            tabButtons[e].SetActive(true);
        }
        // The current tab is the one deactivated; all the others are active.
        tabButtons[element].SetActive(false);
        selectedSortNumber = readSelected / 10;
        refreshSort();
        // With sortUpdated set, hideSort resets page to 1 and queues a refresh, and the refresh
        // call that follows queues another.
        sortUpdated = true;
        hideSort();
        refresh();
    }


    /**
     * Records the chosen option, highlights it, then closes the panel; because sortUpdated is set,
     * hideSort returns to page 1 and reloads.
     */
    private void Sort(int sortNumber)
    {
        selectedSortNumber = sortNumber;
        refreshSort();
        sortUpdated = true;
        hideSort();
    }

    /**
     * Runs on the game thread via refresh and performs a blocking API call.
     */
    private void init() {
        try {
            TextureManager textureManager = TextureManager.getInstance();

            // Badges are hidden before a reload; createCardObjects shows them again for cards on
            // the new page.
            if(scene.getName().equals("p3-2-3_Cardselllist") || scene.getName().equals("p3-4-1_Cardselect")){
                for(int i = 0; i < SELL_MAX; i++){
                    selectedNumbers[i].SetActive(false);
                }
            }

            for(int i = 0; i < PAGE_CARD_NUM; i++) {
                using[i].SetActive(false);
            }
            // The old page is hidden until the new thumbnails are ready; the load callback
            // activates the new group.
            if (cards != null) {
                cards.SetActive(false);
            }

            // The previous page's thumbnails are deleted only after a first load, when
            // cardListInfo is set; on the first call there is nothing to delete.
            if (cardListInfo != null) {
                textureManager.DeleteTexture(textureName);
            }

            // An ApiException is rethrown as a RuntimeException; refresh's finally still clears
            // cardLoading.
            cardListInfo = GameApi.GetInstance().GetCardBookList(page);

            // 表示するカードを設定
            final List<CardInfo> info = cardListInfo.getInfo();

            // ダウンロードするカードの画像名のリストを作成
            Set<String> texturetNames = new HashSet<String>();
            // A set is used so a thumbnail shared by several entries is requested once; null
            // entries need no download.
            for(CardInfo card : info){
                if(card != null){
                    texturetNames.add(card.getThumbnailTextureName());
                }
            }

            // 並べるカードの画像を読み込む
            TextureMessage message = new TextureMessage(textureName, texturetNames.toArray(new String[texturetNames.size()]));
            // Once the thumbnails are loaded, the card objects are built and cards, now the new
            // group, is activated.
            textureManager.LoadTextures(
                    new Action.A0() {
                        @Override
                        public void Exec() {
                            ScrollCardBook.this.createCardObjects(info);
                            ScrollCardBook.this.cards.SetActive(true);
                        }
                    }, message);

            // Runs right after the load request is queued, not after it completes.
            setSortText();
        } catch (ApiException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a new group with one thumbnail and one number text per list entry, in list order, at
     * slots 0, 1, 2, and so on; null entries get the placeholder image and "No.???".
     */
    private void createCardObjects(final List<CardInfo> info) {
        TextureManager textureManager = TextureManager.getInstance();

        String sceneName = scene.getName();

        // カードの配置位置を算出
        int i = 0;
        Object2DGroup newCards = new Object2DGroup(true);
        for (final CardInfo card : info) {
            // The null check comes first, so isProtected never receives null; its call also adds
            // the slot's marker to newCards.
            final boolean isProtected = card != null && isProtected(i, newCards, card);

            // カードを追加
            TexturePart part;
            if (card == null) {
                part = textureManager.getTexture(uiTextureName).getTexturePart(rcardImageName);
            } else {
                part = textureManager.getTexturePart(textureName, card.getThumbnailTextureName());
            }

            ThumbnailCard object = new ThumbnailCard(
                    part,
                    getCardPos(i), CARD_SIZE, -1, new GuiAction() {
                @Override
                public Boolean Exec(Object2D self, Vector2 touch) {
                    ScrollCardBook.this.OnTouchThumbnail(card, isProtected);
                    return true;
                }
            });
            object.SetPriority(4);
            newCards.Add(object);

            // カードのNo
            String cardNo;
            if (card != null) {
                cardNo = "No." + card.getCardMasterId();
            } else {
                cardNo = "No.???";
            }
            Text number = new Text(
                    cardNo,
                    getCardPos(i).Add(42, 75),
                    20, GameConst.TextColorWhite,true);
            number.SetPriority(5);
            newCards.Add(number);

            // 次のカード位置へ
            i++;
        }

        // The badges are repositioned, then added to the new group; these scenes rely on
        // sellButton or materialSelectButton for enabling.
        if(sceneName.equals("p3-2-3_Cardselllist")){
            refreshSellNumber();
            for(int j = 0; j < SELL_MAX; j++){
                newCards.Add(selectedNumbers[j]);
            }
        } else if(sceneName.equals("p3-4-1_Cardselect")) {
            refreshMaterialSelectNumber();
            for(int j = 0; j < SELL_MAX; j++){
                newCards.Add(selectedNumbers[j]);
            }
        }

        // Swaps the new group in for the old one; on the first load cards is still null.
        Replace(cards, newCards);
        cards = newCards;

        // Shows e.g. "2/5" for page 2 of 5.
        pageText.SetText(page + "/" + getPageNum());

        cardCountText.SetText("収集枚数" + cardListInfo.getGatheredCount() + "枚");
    }

    private void OnTouchThumbnail(CardInfo card, boolean isProtected) {
    }

    /**
     * Linear scan of the page's protected ids; on the first match it activates slot i's marker,
     * adds it to newCards and returns true.
     */
    private boolean isProtected(int i, Object2DGroup newCards, CardInfo card) {
            for(long id :cardListInfo.getProtectedCardIds()){
            if(card.getCardId() == id){
                using[i].SetActive(true);
                newCards.Add(using[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets cardLoading on the caller's thread, then queues init; the finally clears the flag even
     * when init throws.
     */
    public void refresh() {
        cardLoading = true;
        App.gameThread.Offer(new Runnable() {
            @Override
            public void run() {
                try {
                    ScrollCardBook.this.init();
                } finally {
                    ScrollCardBook.this.cardLoading = false;
                }
            }
        });
    }

    /**
     * Hides every badge, then, for each selected id, scans the current page and moves badge i to
     * the slot where that card is. A selected card not on this page keeps its badge hidden.
     * Example: a match at index 7 goes to getCardPos(7) = (143, 493).
     */
    private void refreshNumber(){
        for(int i = 0; i < SELL_MAX; i++){
            selectedNumbers[i].SetActive(false);
        }

        for(int i = 0; i < selectedCount; i++){
            int j = 0;
            for(CardInfo card : cardListInfo.getInfo()){
                if(card.getCardId() == selectedIds[i]){
                    selectedNumbers[i].SetPos(this.getCardPos(j));
                    selectedNumbers[i].SetActive(true);
                }
                j++;
            }
        }
    }

    private void refreshSellNumber(){
        refreshNumber();

        // Selling is possible only once at least one card is selected.
        sellButton.setEnabled(selectedCount >= 1);
    }

    private void refreshMaterialSelectNumber(){
        refreshNumber();

        materialSelectButton.setEnabled(selectedCount >= 1);
    }

    /**
     * 前のページバターン
     */
    public synchronized void back() {
        if (this.hasPrevious()) {
            this.setPage(this.page - 1);
        }
    }

    /**
     * 次のページバターン
     */
    public synchronized void next() {
        if (this.hasNext()) {
            this.setPage(this.page + 1);
        }
    }

    /**
     * No range check here; back and next check hasPrevious and hasNext first, and changeElement
     * passes 1.
     */
    protected void setPage(int page) {
        this.page = page;
        this.refresh();
    }

    /**
     * A new element resets the view to the first page.
     */
    public synchronized void changeElement(int element) {
        this.element = element;
        this.setPage(1);
    }

    public synchronized void showDetail(CardInfo info) {
        // TODO 実装
    }

    protected void setSortText() {
        this.sortText.SetText(sortTexts[selectedSortNumber]);
    }

    protected void refreshSort()
    {
        for(int i = 0; i < SORT_NUM; i++) {
            if (this.selectedSortNumber == i) {
                this.sortButtons[i].SetActive(false);
                this.sortSelectedButtons[i].SetActive(true);
            } else {
                this.sortButtons[i].SetActive(true);
                this.sortSelectedButtons[i].SetActive(false);
            }
        }
    }

    /**
     * Clears sortUpdated so that closing the panel without choosing an option does not reload.
     */
    public synchronized void showSort() {
        sortBg.SetActive(true);
        this.refreshSort();
        this.sortUpdated = false;
    }

    public synchronized void hideSort() {
        for (int i = 0; i < SORT_NUM; i++) {
            this.sortSelectedButtons[i].SetActive(false);
            this.sortButtons[i].SetActive(false);
        }
        this.sortBg.SetActive(false);

        // Reloads from page 1 only when an option was chosen while the panel was open.
        if(sortUpdated){
            this.page = 1;
            setSortText();
            this.refresh();
        }
    }

    /**
     * Rounds up: 61 cards give (61 + 29) / 30 = 3 pages; a count of 0 or less still gives 1 page.
     * Reads cardListInfo, which is set by init.
     */
    public int getPageNum() {
        int cardCount = this.cardListInfo.getCount();
        if (cardCount <= 0) return 1;
        return (cardCount + PAGE_CARD_NUM - 1) / PAGE_CARD_NUM;
    }

    public boolean hasNext() {
        return this.page < getPageNum();
    }

    public boolean hasPrevious() {
        return this.page >= 2;
    }

    /**
     * Example: i = 7 gives column 1, row 1, so (88, 88) + (55, 405) = (143, 493).
     */
    private Vector2 getCardPos(int i) {
        int x = i%CardNumX;
        int y = i/CardNumX;
        return new Vector2(x,y).Multiply(CardPosDiff).Add(CardBasePos);
    }

    @Override
    public void Update(){
        if(!IsActive())return;
        // Nothing moves until the first page has been built.
        if(cards == null) return;

        super.Update();

        if (cardLoading) {
            App.GetState().GetObjManager().UpdateLoading();
        }

        if(showingDetail){
            return;
        }

        UserOperations ope = App.GetActivity().getUserOperations();
        // Gestures made while inactive or during scene loading are discarded, and the offset is
        // reset so the grid sits centered when handling resumes.
        if (!IsActive() || !scene.isLoaded()) {
            ope.resetScrollTrigger();
            ope.resetFlingTrigger();
            moveX = 0.0f;
            scrollX = 0.0f;
            return;
        }

        {
            // Without a touch, moveX pulls scrollX back toward 0: scrollX 80 gives -80/8 - 5 =
            // -15. The clamp stops overshoot: scrollX 4 would give -5.5 and is clamped to -4; at
            // scrollX 0 the step is clamped to 0.
            if (ope.isTouchFlag()) {
                // 押してる
                moveX = 0.0f;
            } else if (this.scrollX > 0.0f) {
                // 左に押し出した
                moveX = -this.scrollX / 8 - 5.0f;
                if (-moveX > scrollX) {
                    moveX = -this.scrollX;
                }
            } else {
                // 右に押し出した
                moveX = -this.scrollX / 8 + 5.0f;
                if (moveX > -scrollX) {
                    moveX = -this.scrollX;
                }
            }

            // A fling or scroll replaces the spring-back velocity; both triggers are reset so each
            // gesture is applied once. The two gestures use opposite sign conventions for vel.
            if (ope.isFlingTrigger()){
                float vel = ope.getVel().x;
                moveX = vel * 0.02f;

                ope.resetScrollTrigger();
                ope.resetFlingTrigger();
            } else if (ope.isScrollTrigger()) {
                float vel = ope.getVel().x;
                moveX = -vel * 2;

                ope.resetScrollTrigger();
                ope.resetFlingTrigger();
            }

            // Damping, then any step of 1 px or less is dropped so the motion settles, e.g. -15
            // becomes -14.7 and is applied.
            moveX *= 0.98f;

            if (Math.abs(moveX) > 1) {
                this.scrollX += moveX;
            } else {
                moveX = 0.0f;
            }

            // Dragging left past half of pageWidth goes forward and dragging right goes back, but
            // only when that page exists; otherwise the spring-back continues. The offset is
            // zeroed because the new page starts centered.
            if (this.scrollX + moveX < -pageWidth/2 && this.hasNext()) {
                this.next();
                this.moveX = 0.0f;
                this.scrollX = 0.0f;
            } else if (this.scrollX + moveX > pageWidth/2 && this.hasPrevious()) {
                this.back();
                this.moveX = 0.0f;
                this.scrollX = 0.0f;
            }

            // The shift is applied only to the card group, so the pager, tabs and sort controls
            // stay fixed.
            this.cards.getDrawContext().setPosShift(new Vector2(this.scrollX, 0.0f));
        }
    }

    /**
     * Children are drawn with shader 0, and the previous shader is restored afterwards.
     */
    @Override
    public void Draw(GLRenderer renderer){
        int shader = renderer.getShader();
        renderer.ChangeShader(0);
        super.Draw(renderer);
        renderer.ChangeShader(shader);

        // The loading indicator is drawn over the grid while a page is being fetched.
        if (cardLoading) {
            App.GetState().GetObjManager().DrawLoading(renderer);
        }
    }

    public void setOnSelect(Action.A1<CardInfo> onSelect) {
        this.onSelect = onSelect;
    }
}
