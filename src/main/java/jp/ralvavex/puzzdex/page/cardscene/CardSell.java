/*
 * Shows a sell-confirmation panel for the sell list held by the current Card state, with
 * thumbnails in a grid and the summed price in a prompt. show loads every thumbnail into one
 * shared texture set, then builds the cards and marks the scene loaded inside the load callback.
 * The sell button queues the sale on the game thread and calls hide at once. hide removes the
 * thumbnails, frees the texture set and returns to the sell list scene, so it expects the cards
 * array that show's callback creates.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.Card;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GridLayout;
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

public class CardSell extends Object2DGroup {

    protected final SceneManager sceneManager;
    protected final Scene scene;

    protected List<CardInfo> cardInfos;
    protected ThumbnailCard[] cards;
    /**
     * One texture set holds all sell thumbnails; show deletes it before loading and hide deletes
     * it again, so each showing starts from a fresh set.
     */
    protected static final String SellTextureName = "card_sell_set";

    private static final Vector2 CardSize = new MutableVector2(100.0f, 100.0f);
    private static final Vector2 CardBasePos = new MutableVector2(56.0f, 307.0f);
    private static final Vector2 CardPosDiff = new MutableVector2(106.0f, 106.0f);

    /**
     * Five cells per row, each cell offset by CardPosDiff from CardBasePos.
     */
    private static final GridLayout GridLayout = new GridLayout(5, CardPosDiff, CardBasePos);

    public CardSell(SceneManager sceneManager) {
        super(true);
        this.sceneManager = sceneManager;
        this.scene = sceneManager.GetScene();
        CreateObject();
    }

    private void CreateObject() {
        // The handler is attached by the button name "btn_sell". hide runs inside the touch
        // handler while the sale runs later on the game thread, so the scene change does not wait
        // for the API result.
        TextButton.SetOnTouch("btn_sell", new GuiAction() {
            public Boolean Exec(Object2D obj, Vector2 pos) {
                App.gameThread.Offer(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Ids are read from the cardInfos field when the queued task runs; an
                            // ApiException is rethrown unchecked on the game thread.
                            long[] cardIds = new long[cardInfos.size()];
                            for (int i = 0; i < cardIds.length; i++) {
                                cardIds[i] = cardInfos.get(i).getCardId();
                            }
                            GameApi.GetInstance().SellCard(cardIds);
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

    public void show() {
        // The scene stays unloaded until the texture callback finishes; setLoaded(true) there runs
        // even when a texture lookup throws.
        scene.setLoaded(false);
        cardInfos = ((Card)App.GetState()).getSellList();

        final TextureManager textureManager = TextureManager.getInstance();


        textureManager.DeleteTexture(SellTextureName);
        // The set collapses duplicate thumbnail names, so two copies of one card request the file
        // once; null entries add no file.
        final Set<String> files = new HashSet<String>();
        for (CardInfo cardInfo : cardInfos) {
            if (cardInfo != null) {
                files.add(cardInfo.getThumbnailTextureName());
            }
        }
        final TextureMessage message =
            new TextureMessage(
                    SellTextureName,
                    files.toArray(new String[files.size()]));


        textureManager.LoadTextures(
                new Action.A0() {
                    public void Exec() {
                    
                        // For example, cards priced 300 and 500 give the prompt "800ゴールドで売却しますか？".
                        int priceSum = 0;
                        try {
                            int len = cardInfos.size();
                            cards = new ThumbnailCard[len];
                            for (int i = 0; i < len; i++) {
                                Vector2 pos = GridLayout.getPos(i);
                                CardInfo cardInfo = cardInfos.get(i);
                                ThumbnailCard thumbnailCard = new ThumbnailCard(
                                        cardInfo, SellTextureName, pos, 85.0f, null);
                                
                                thumbnailCard.OnTouchShowDetail();
                                thumbnailCard.OnLongPressShowDetail();
                                
                                cards[i] = thumbnailCard;
                                cards[i].SetPriority(51);
                                Add(cards[i]);
                                
                                priceSum += cardInfo.getPrice();
                            }
                            
                            Text.SetText("txt", Integer.toString(priceSum) + "ゴールドで売却しますか？");
                            
                            // The panel becomes active only after every thumbnail is added; a
                            // FileNotFoundException leaves it inactive.
                            SetActive(true);
                        } catch (FileNotFoundException e) {
                            App.Exception(e);
                        }
                        scene.setLoaded(true);
                    }

                }, message);
    }

    /**
     * Deactivates the panel first, then detaches each thumbnail from this group before its texture
     * set is deleted.
     */
    public void hide() {
        SetActive(false);
        for (ThumbnailCard card : cards) {
            Remove(card);
        }
        TextureManager.getInstance().DeleteTexture(SellTextureName);
        sceneManager.ChangeScene("p3-2-3_Cardselllist");
    }
}
