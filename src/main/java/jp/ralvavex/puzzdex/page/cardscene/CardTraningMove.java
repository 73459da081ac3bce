/*
 * Plays a card-training result sequence over three slides. First the base card drops in and
 * shrinks, and the material-card thumbnails fly into a grid, turn into food sprites and vanish in
 * a white flash; later slides show a next button and before/after stats. InitializeObject advances
 * in stages over repeated calls: a background fetch of the updated card, then a texture atlas
 * build whose callback binds sprites and sets textureLoaded, then object setup. Update drives
 * everything from curSlide and frame. cardCount, counted while the atlas is built, sizes every
 * per-card loop and shifts the late frame triggers.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.CardTraning2;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.SlideShow;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.anim.Sleep;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class CardTraningMove extends SlideShow
{
    /**
     * Atlas name passed to TextureMessage and DeleteTexture; the load callback looks the atlas up
     * by the same literal, so both must change together.
     */
    private static final String texName = "cardtraning_set";

    /**
     * Full-screen flash overlay built in CreateObject; it stays null if the white texture fails to
     * load.
     */
    private Object2D whiteObject;

    /**
     * Base-card entrance: a Move from (120,636) to (120,200) over 7, a 30-long Sleep, then a Merge
     * of a Move to (220,100) and a Scale from 1.0 to 0.5, both lasting 7.
     */
    private Animation MainVisualAnimation = Animation.Join(
                    new Move(new MutableVector2(120.0f, 636.0f),
                    new MutableVector2(120.0f, 200.0f), 7), new Sleep(30),
                    Animation.Merge(
                                    new Move(new MutableVector2(120.0f, 200.0f),
                                                    new MutableVector2(220.0f, 100.0f), 7), new Scale(new MutableVector2(
                                                    1.0f, 1.0f), new MutableVector2(0.5f, 0.5f), 7)));
    /**
     * The entrance's last step in reverse: from (220,100) at scale 0.5 back to (120,200) at scale
     * 1.0, used just before the flash.
     */
    private Animation mvBack =
                    Animation.Merge(
                                    new Move(new MutableVector2(220.0f, 100.0f),
                                                    new MutableVector2(120.0f, 200.0f), 7), new Scale(new MutableVector2(0.5f,
                                                    0.5f), new MutableVector2(1.0f, 1.0f), 7));
    /**
     * Alpha from 0 to 1 over 2, then from 1 to 0 over 1; the white overlay plays it after a
     * 10-long Sleep.
     */
    private Animation Flash = Animation.Join(new FadeAlpha(0.0f, 1.0f, 2), new FadeAlpha(1.0f, 0.0f, 1));
    /**
     * Five pulses, each a scale from 0 to 1 and back with every half lasting 15. It is set on all
     * ten foods during init and merged into showFoods.
     */
    private Animation ghost = Animation.Join(
                    new Scale(0.0f, 1.0f, 15), new Scale(1.0f, 0.0f, 15),
                    new Scale(0.0f, 1.0f, 15), new Scale(1.0f, 0.0f, 15),
                    new Scale(0.0f, 1.0f, 15), new Scale(1.0f, 0.0f, 15),
                    new Scale(0.0f, 1.0f, 15), new Scale(1.0f, 0.0f, 15),
                    new Scale(0.0f, 1.0f, 15), new Scale(1.0f, 0.0f, 15));

    private CardTraning2 CardTraning;
    /**
     * Number of non-null material cards, recounted by textureLoad; victim and food objects
     * 1..cardCount are the ones animated.
     */
    private int cardCount = 0;

    public CardTraningMove(CardTraning2 menu)
    {
        // Registers this slideshow under id "p3-4-2" and keeps the owning CardTraning2, which
        // supplies the base, before and material cards.
        super("p3-4-2", menu, new PagePath("cardtraning", "p3-4_Cardtraning2", null));
        CardTraning = menu;
    }

    @Override
    protected void CreateObject()
    {
        super.CreateObject();
        // Slide indices follow this order: 0 is the training animation, 1 the result and 2 the
        // detailed result, matching the curSlide cases in Update.
        setSlide(getStoredObject("p3-4-2_cardTraining"),
                getStoredObject("p3-4-2_cardResult"),
                getStoredObject("p3-4-2-1_Cardtrainingresult"));

        try
        {
            TexturePart texturePartWhite = TextureManager.getInstance().getTexturePart(
                                                                                       "splash_set", "white");
            // Centered at (320,568) with size 640x1136, so it covers the whole 640x1136 layout.
            whiteObject = new Static2DObject(true, new MutableVector2(640 / 2.0f, 1136 / 2.0f),
                                             new MutableVector2(640, 1136), texturePartWhite);
            whiteObject.SetPriority(90);
            Add(whiteObject);
        }
        catch (FileNotFoundException e)
        {
            // On a missing texture the failure is only logged and whiteObject stays unset.
            Log.e("Texture", e);
        }
    }

    @Override
    public void Update()
    {
        super.Update();
        switch (curSlide)
        {
        case 0:
            // Fixed cases win over default, so a trigger computed in default that lands on 5, 60,
            // 80 or 90 never fires there.
            switch (frame)
            {
            case 5:
            {
                Object2D mainVisual = getStoredObject("target");
                mainVisual.SetActive(true);
                mainVisual.SetAnimation(MainVisualAnimation);
            }
                break;
            case 60: //プレイヤーカードの表示
                showCards();
                break;
            case 80: //カード交換＝食材置き換え
                cardsChange();
                break;
            case 90: //食材の表示
                showFoods();
                break;
            // The late triggers shift by 9 frames per card. With 3 cards: mvBack at 117, flash at
            // 131, next slide at 137. With 0 cards the 90 trigger is taken by case 90, so mvBack
            // never runs, but the flash at 104 and the slide change at 110 still do.
            default:
                //破裂
                if (frame == cardCount * 9 + 90)
                {
                    getStoredObject("target").SetAnimation(mvBack);
                }

                // Fires 14 frames after mvBack starts, when its 7-long merge has had time to
                // finish.
                if (frame == cardCount * 9 + 90 + 14)
                {
                    foodDelete();
                    whiteObject.SetActive(true);
                    // Alpha is zeroed first so the overlay stays invisible during the 10-long
                    // Sleep before Flash.
                    whiteObject.SetColorAlpha(0);
                    whiteObject.SetAnimation(Animation.Join(new Sleep(10), Flash));
                    getStoredObject("gold_paint").SetActive(true);
                    getStoredObject("gold_paint").SetAnimation(Animation.Join(new FadeAlpha(0.0f, 1.0f, 10), new FadeAlpha(1.0f, 0.0f, 10)));
                    // The target fades out and back in over 20 frames in total, in step with
                    // gold_paint, masking the card under the flash.
                    getStoredObject("target").SetAnimation(Animation.Join(new FadeAlpha(1.0f, 0.0f, 10), new FadeAlpha(0.0f, 1.0f, 10)));
                }
                if (frame == cardCount * 9 + 90 + 20)
                {
                    nextSlide();
                }
                break;
            }
            break;

        case 1:
            switch (frame)
            {
            case 5:
                getStoredObject("btn_next").SetActive(true);
                break;
            }
            break;
        case 2:
            switch (frame)
            {
            case 5:
                getStoredObject("btn_next").SetActive(true);
                // The before/after texts are hidden during init and are revealed only on the third
                // slide.
                changeBAText(true);
                break;
            }
            break;
        }
    }

    private CardInfo cardInfo = null;
    private boolean loadingCard = false;
    private boolean textureLoaded = false;
    private boolean textureLoading = false;
    @Override
    public void InitializeObject()
    {
        // カード情報取得 → テクスチャ読み込み → 初期化 の順に段階的に進める
        App.GetState().setAllowReentrant(false);

        // Each call does at most one stage and then returns. cardInfo, loadingCard, textureLoading
        // and textureLoaded track which stage is pending, and the next call picks up from there.
        if (cardInfo == null)
        {
            if (!loadingCard)
            {
                loadingCard = true;
                // The card is fetched on the game thread. This method sees the result only when
                // cardInfo becomes non-null on a later call.
                App.gameThread.Offer(new Runnable(){
                                                @Override
                                                public void run()
                                                {
                                                    try
                                                    {
                                                        cardInfo = GameApi.GetInstance().GetCard(CardTraning.getBaseCard().getCardId());
                                                    }
                                                    catch (ApiException e)
                                                    {
                                                        // ApiException is checked, and Runnable.run cannot
                                                        // throw it, so it is rethrown unchecked on the game
                                                        // thread.
                                                        throw new RuntimeException(e);
                                                    }
                                                }
                                            });
            }
        }
        else
        {
            if (!textureLoaded)
            {
                if (!textureLoading)
                {
                    // Set before textureLoad so later calls do not start a second load while the
                    // callback is still pending.
                    textureLoading = true;
                    textureLoad();
                }
            }
            else
            {
                // 監視処理終了
                textureLoading = false;
                // All flags are reset so the next entry into this page repeats the fetch and the
                // load.
                textureLoaded = false;
                loadingCard = false;
                super.InitializeObject();

                // Every ten victim and food objects are hidden, whatever cardCount is. Only the
                // first cardCount are shown again later.
                getStoredObject("target").SetActive(false);
                int i;
                for (i = 0; i < 10; i++)
                {
                    getStoredObject("victim" + (i + 1)).SetActive(false);
                }
                for (i = 0; i < 10; i++)
                {
                    getStoredObject("food" + (i + 1)).SetActive(false);
                    getStoredObject("food" + (i + 1)).SetAnimation(ghost);
                }
                whiteObject.SetActive(false);
                getStoredObject("gold_paint").SetActive(false);
                getStoredObject("btn_next").SetActive(false);
                // Must run before cardInfo is cleared on the next line, because it reads the
                // fetched card's stats.
                SetBAStatus();
                cardInfo = null;
                changeBAText(false);

                // The footer is hidden for the sequence. The finish action restores it and clears
                // the chosen material cards.
                MyPageFooter.ShowFooter(false);
                setOnFinish(new Action.A0(){
                                            @Override
                                            public void Exec()
                                            {
                                                MyPageFooter.ShowFooter(true);
                                                CardTraning.clearMaterialCard();
                                            }
                                   });
            }
        }

    }

    //食材を下げる
    private void foodDelete()
    {
        for(int i = 0; i < cardCount; i++)
        {
            final Object2D food = getStoredObject("food" + (i + 1));
            // Shader switched from the 4 set in showCards and showFoods to 2 for the dissolve.
            food.SetShader(2);
            // Shrinks from 1.0 to 0.5 while fading out, both over 3. The finish action deactivates
            // the food so it cannot reappear.
            Animation anim = Animation.Merge(new Scale(new MutableVector2(1.0f, 1.0f), new MutableVector2(0.5f, 0.5f), 3), new FadeAlpha(1.0f, 0.0f, 3));
            anim.setOnFinish(new Action.A0(){
                                        @Override
                                        public void Exec()
                                        {
                                            food.SetActive(false);
                                        }
            });
            food.SetAnimation(anim);
        }
    }

    private void showFoods()
    {
        for (int i = 0; i < cardCount; i++)
        {
            Object2D food = getStoredObject("food" + (i + 1));
            // Each food's fade-in is offset by 5 per index, so food 3 waits 10. The ghost pulse is
            // merged in.
            food.SetAnimation(Animation.Merge(new Sleep((i * 5)), new FadeAlpha(0.0f, 1.0f, 10), ghost));
            food.SetShader(4);
        }
    }


    private void cardsChange()
    {
        for (int i = 0; i < cardCount; i++)
        {
            final Object2D vic = getStoredObject("victim" + (i + 1));
            final Object2D food = getStoredObject("food" + (i + 1));
            // Staggered by 5 per card. The card grows to 1.5 over 2, then collapses horizontally
            // to width 0 over 5 while fading over 3. On finish the victim is swapped for its food
            // at the same index.
            Animation anim = Animation.Join(new Sleep((i * 5)),
                                            new Scale(new MutableVector2(1.0f, 1.0f), new MutableVector2(1.5f, 1.5f), 2),
                                            Animation.Merge(new Scale(new MutableVector2(1.5f, 1.5f), new MutableVector2(0.0f, 1.5f), 5), new FadeAlpha(1.0f, 0.0f, 3)));
            anim.setOnFinish(new Action.A0() {
                                            @Override
                                            public void Exec()
                                            {
                                                vic.SetActive(false);
                                                food.SetActive(true);
                                            }
                                      });
            vic.SetAnimation(anim);
            vic.SetActive(true);
        }
    }

    private void showCards()
    {
        for(int i = 0; i < cardCount; i++)
        {
            Object2D vic = getStoredObject("victim" + (i + 1));
            // Cards fly from a bottom row into a 5-column grid, and each row waits 10 more than
            // the last. For i=7 (column 2, row 1): wait 10, move from (320,986) to (320,700) over
            // 6 while fading in.
            vic.SetAnimation(Animation.Join(new Sleep((i / 5) * 10),
                                   Animation.Merge(new Move(new ReadOnlyVector2((i % 5) * 80 + 160, 986),
                                                  new MutableVector2((i % 5) * 120 + 80, (i / 5) * 190 + 510), 6),
                                             new FadeAlpha(0.0f, 1.0f, 6))));
            vic.SetActive(true);
            vic.SetShader(4);
        }
    }



    private void SetBAStatus()
    {
        //Before
        CardInfo beforeData = CardTraning.getBeforeData();
        // Before stats come from the owning page's stored data; the after stats below come from
        // the card fetched in InitializeObject.
        Number.SetNum("text_before_cost", beforeData.getCardMaster().getCost());
        Text.SetText("text_before_goodness", CardInfo.getGoodnessString(beforeData.getGoodness()));
        Text.SetText("text_before_rank", String.format("%d/%d", beforeData.getRank(), beforeData.getMaxRank()));
        Number.SetNum("text_before_attack", beforeData.getAttack());
        Number.SetNum("text_before_hp", beforeData.getHp());
        Text.SetText("text_before_nextrank", String.format("%d", beforeData.getNextExp()));

        //After
        Text.SetText("text_after_charaname", cardInfo.getCardName());
        Number.SetNum("text_after_cost", cardInfo.getCardMaster().getCost());
        Text.SetText("text_after_goodness", CardInfo.getGoodnessString(cardInfo.getGoodness()));
        Text.SetText("text_after_rank", String.format("%d/%d", cardInfo.getRank(), cardInfo.getMaxRank()));
        Number.SetNum("text_after_attack", cardInfo.getAttack());
        Number.SetNum("text_after_hp", cardInfo.getHp());
        Text.SetText("text_after_nextrank", String.format("%d", cardInfo.getNextExp()));
    }

    private void changeBAText(boolean b)
    {
        // Toggles the same twelve cost, goodness, rank, attack, hp and next-rank texts that
        // SetBAStatus fills, for both sides.
        getStoredObject("text_before_cost").SetActive(b);
        getStoredObject("text_before_goodness").SetActive(b);
        getStoredObject("text_before_rank").SetActive(b);
        getStoredObject("text_before_attack").SetActive(b);
        getStoredObject("text_before_hp").SetActive(b);
        getStoredObject("text_before_nextrank").SetActive(b);

        getStoredObject("text_after_cost").SetActive(b);
        getStoredObject("text_after_goodness").SetActive(b);
        getStoredObject("text_after_rank").SetActive(b);
        getStoredObject("text_after_attack").SetActive(b);
        getStoredObject("text_after_hp").SetActive(b);
        getStoredObject("text_after_nextrank").SetActive(b);

    }

    private void textureLoad()
    {
        final CardInfo baseCard = CardTraning.getBaseCard();
        ArrayList<String> files = new ArrayList<String>();
        // Atlas order is the base card's main texture, six copies of the gauge image, then one
        // thumbnail for each non-null material card.
        files.add(baseCard.getMainTextureName());
        // Reset here because this count is what every later per-card loop and Update timing uses.
        cardCount = 0;
        for(int count = 0; count < 6; count++)
        {
            files.add("_common/header/bg_gaugemax_stamina.png");
        }
        for (CardInfo card : CardTraning.getMaterialCards())
        {
            if (card == null) continue;
            cardCount++;
            String thumbnail = card.getThumbnailTextureName();
            if(thumbnail == null)
            {
                // A non-null material card without a thumbnail stops the load with an
                // AssertionError.
                throw new java.lang.AssertionError();
            }
            files.add(thumbnail);
        }
        TextureMessage tm = new TextureMessage(texName, files.toArray(new String[files.size()]));
        final TextureManager textureManager = TextureManager.getInstance();
        // Any previous atlas of this name is dropped so the new one holds the current card set.
        textureManager.DeleteTexture(texName);
        textureManager.LoadTextures(new Action.A0() {
                                                @Override
                                                public void Exec()
                                                {
                                                    try
                                                    {
                                                        TextureInfo texture = textureManager.getTexture("cardtraning_set");
                                                        TexturePart baseCardTexturePart = texture.getTexturePart(baseCard.getMainTextureName());
                                                        State state = App.GetState();
                                                        // The same base-card sprite goes on the target, main
                                                        // and card objects.
                                                        state.getStoredObject("target").SetTextureWithNewSprite(baseCardTexturePart);
                                                        state.getStoredObject("main").SetTextureWithNewSprite(baseCardTexturePart);
                                                        state.getStoredObject("card").SetTextureWithNewSprite(baseCardTexturePart);
                                                        int count = 0;
                                                        for (CardInfo card : CardTraning.getMaterialCards())
                                                        {
                                                            if (card == null) continue;
                                                            // Incremented before use, so the first non-null card
                                                            // gets victim1. This matches the i+1 naming the
                                                            // animation methods use.
                                                            count ++;
                                                                    String thumbnailTextureName = card.getThumbnailTextureName();
                                                                    assert(thumbnailTextureName != null);
                                                                    TexturePart texturePart = texture.getTexturePart(thumbnailTextureName);
                                                                    assert(texturePart != null);
                                                                    getStoredObject("victim" + count).SetTextureWithNewSprite(texturePart);
                                                        }
                                                    }
                                                    catch (FileNotFoundException e)
                                                    {
                                                        App.Exception(e);
                                                    }
                                                    // Set even after a FileNotFoundException has been
                                                    // reported, so InitializeObject still moves on to
                                                    // its final stage.
                                                    textureLoaded = true;
                                                }
                                        }, tm);
    }

}
