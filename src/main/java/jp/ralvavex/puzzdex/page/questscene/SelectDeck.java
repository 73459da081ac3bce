/*
 * Lets the player pick one of five deck slots, indexed 0 to 4, for a quest. assignDeck wraps the
 * requested index into that range and builds a card list: the quest helper's leader (or null) in
 * slot 0, then the deck's cards. It stores that list in the Quest and refreshes the screen from
 * it: the nine slot thumbnails, the fever texts, the missing-leader and duplicate-character
 * warnings, the challenge and skill buttons, and the deck skill rows with their HP and attack
 * totals. Decks change through the "sp:prev" and "sp:next" actions registered in getObjectFactory
 * and through horizontal flings seen in Update. The custom factory only captures the two
 * deck-skill templates without drawing them, so assignDeck depends on CreateObject having run
 * first.
 */
package jp.ralvavex.puzzdex.page.questscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.Deck;
import jp.ralvavex.puzzdex.model.DeckSkillMaster;
import jp.ralvavex.puzzdex.model.Helper;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Quest;
import jp.ralvavex.puzzdex.page.cardscene.ThumbnailCard;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

public class SelectDeck extends Scene {

    public SelectDeck(Quest parent) {
        super("p2-1-4_selectDeck", parent);

        this.quest = parent;
    }

    private Quest quest;

    @Override
    protected void CreateObject() {
        super.CreateObject();

        Text.getText("txt_card_double").getFont().setLineMargin(-5.0F);

        // Both warnings start hidden and the skill button disabled. assignDeck then sets them to
        // match the deck it shows.
        Object2D.SetActive("txt_leader", false);
        Object2D.SetActive("txt_card_double", false);
        ((IButton) quest.getStoredObject("btn_skill")).setEnabled(false);

    }

    @Override
    protected ObjectFactory getObjectFactory() {
        final ObjectFactory parent = super.getObjectFactory();
        ActionFactory actionFactory = parent.getActionFactory();

        new HashMap<String, GuiAction>();

        // Prev and next pass currentDeckId minus or plus one. Because assignDeck wraps the index,
        // prev from deck 0 shows deck 4 and next from deck 4 shows deck 0.
        actionFactory.registerAction("sp:prev", new GuiAction() {
            @Override
            public Boolean Exec(Object2D target, Vector2 position) {
                assignDeck(currentDeckId - 1);

                return true;
            }
        });
        actionFactory.registerAction("sp:next", new GuiAction() {

            @Override
            public Boolean Exec(Object2D target, Vector2 position) {
                assignDeck(currentDeckId + 1);

                return true;
            }
        });

        // The returned factory hands every layout to the parent factory except the deck card slots
        // and the two deck-skill templates.
        return new ObjectFactory(actionFactory) {
            @Override
            public Object2D Create(LayoutManager.Layout layout) {
                Object2D d = null;
                // Copies this factory's context into the parent before any delegated Create call.
                parent.context = context;
                String layoutName = layout.getLayoutName();
                // The slot layouts pict_deckcard0 to pict_deckcard8 become ThumbnailCard
                // placeholders, which assignDeck fills through setCard.
                if (layoutName.startsWith("pict_deckcard")) {
                    d = ThumbnailCard.createPlaceHolder(layout);
                } else if (layoutName.equals("p2-1-4_grp_deckskill")) {
                    // テンプレートだけ作って何も描画を行わない
                    layoutGrpDeckSkill = layout;
                    // The template's size becomes diff, the step handed to CreateRepeat between
                    // deck skill rows.
                    diff = new ReadOnlyVector2(layout.getSize());

                } else if (layoutName.equals("p2-1-4_grp_deckskill_thumnail")) {
                    // テンプレートだけ作って何も描画を行わない
                    layoutGrpDeckSkillThumnail = layout;

                } else {
                    d = parent.Create(layout);
                }
                return d;
            }
        };
    }

    @Override
    public void InitializeObject() {
        super.InitializeObject();

        // カウンタ初期化
        if (IsInitialized()) {

            // Shows the deck whose id is stored in the current user's status.
            assignDeck(User.GetCurrentUser().getUserStatus().getDeckId());

            Object2D.SetActive("txt_leader", false);
            Object2D.SetActive("txt_card_double", false);
            ((IButton) quest.getStoredObject("btn_skill")).setEnabled(false);

        }
    }

    /**
     * Always between 0 and 4 once assignDeck has run past its wrapping step.
     */
    private int currentDeckId;

    /**
     * Captured by the factory during CreateObject and null before then. The thumbnail template is
     * null-checked before use; the row template is not.
     */
    private LayoutManager.Layout layoutGrpDeckSkill;
    private LayoutManager.Layout layoutGrpDeckSkillThumnail;

    /**
     * Shows the deck at the given index, wrapped into 0 to 4. The skill button stays disabled
     * while the screen is rebuilt and is enabled again only at the very end.
     */
    protected void assignDeck(int deckId) {
        // Does nothing while quest.isEntering() is true, so the index, the stored selection and
        // the screen all stay unchanged.
        if (quest.isEntering())
            return;
        // ボタン無効化
        ((IButton) quest.getStoredObject("btn_skill")).setEnabled(false);

        // Brings any index into 0 to 4. For example, -1 becomes 4, 5 becomes 0, and 7 becomes 2.
        while (deckId < 0) {
            deckId += 5;
        }
        while (deckId >= 5) {
            deckId -= 5;
        }
        this.currentDeckId = deckId;

        ArrayList<CardInfo> cards = new ArrayList<CardInfo>();

        // --------------------------------------
        // リーダー設定
        // --------------------------------------
        Helper helper = this.quest.getHelper();
        // Slot 0 always exists: it holds the helper's leader, or null when no helper is chosen, so
        // the deck's own cards start at index 1.
        if (helper != null) {
            cards.add(helper.getLeader());
        } else {
            cards.add(null);
        }

        // ----------------------------------------
        // 各スロットのカード配置処理
        // ----------------------------------------

        List<Deck> allDeck = this.quest.getAllDeck();
        Deck adeck = allDeck.get(deckId);

        assert (adeck != null);
        List<CardInfo> deckCards = adeck.getCards();
        cards.addAll(deckCards);
        // The Quest receives the full list, helper first, before any display work.
        quest.setSelectedDeck(deckId, cards);

        HashSet<Integer> characters = new HashSet<Integer>();
        boolean isDuplicate = false;

        // Covers all nine slots, 0 to 8. Indexes past the end of a shorter list are treated as
        // null, so leftover thumbnails are cleared.
        for (int i = 0; i <= 8; i++) {
            CardInfo cardInfo;
            if (cards.size() <= i)
                cardInfo = null;
            else
                cardInfo = cards.get(i);

            // Only the own cards are checked: the helper in slot 0 may share a character.
            if (cardInfo != null && i > 0) {
                int characterMasterId = cardInfo.getCharacterMasterId();
                // For example, if the cards at indexes 2 and 5 share a character id, the second
                // one seen sets isDuplicate.
                if (characters.contains(characterMasterId)) {
                    isDuplicate = true;
                }
                characters.add(characterMasterId);
            }

            try {
                // A missing texture is only logged, and the loop goes on to the other slots.
                ThumbnailCard.setCard("pict_deckcard" + i, cardInfo, "chara");
                ((ThumbnailCard) getStoredObject("pict_deckcard" + i)).OnLongPressShowDetail();

            } catch (FileNotFoundException e) {
                Log.e("Texture", e);
            }

            // リーダーへのフィードバック
            // fever
            if (i == 0) {
                // Slot 0 is the helper. Its fever skill fills the help_fever texts, or they are
                // blanked when there is no helper.
                if (cardInfo != null) {
                    Text.SetText("help_fever_name", cardInfo.getFeverSkillName());
                    Text.SetText("help_fever_effect", cardInfo.getFeverSkillDetail());
                } else {
                    Text.SetText("help_fever_name", "");
                    Text.SetText("help_fever_effect", "");
                }
            }

            // Slot 1 is the deck's own leader. Challenge is enabled only when it exists; otherwise
            // the txt_leader warning is shown.
            if (i == 1) {
                if (cardInfo != null) {
                    Text.SetText("leader_fever_name", cardInfo.getFeverSkillName());
                    Text.SetText("leader_fever_effect", cardInfo.getFeverSkillDetail());

                } else {
                    Text.SetText("leader_fever_name", "");
                    Text.SetText("leader_fever_effect", "");
                }

                IButton button = (IButton) quest.getStoredObject("btn_challenge");
                if (cardInfo != null) {
                    button.setEnabled(true);
                    Object2D.SetActive("txt_leader", false);
                } else {
                    button.setEnabled(false);
                    Object2D.SetActive("txt_leader", true);
                }
            }
        }

        // A duplicate overrides the leader check. The challenge button is disabled even when a
        // leader exists, and the leader warning is hidden so only the duplicate message shows.
        Object2D.SetActive("txt_card_double", isDuplicate);
        if (isDuplicate) {
            Object2D.SetActive("txt_leader", false);
            IButton button = (IButton) quest.getStoredObject("btn_challenge");
            button.setEnabled(false);
        }

        // deckSkills uses every card, while startDeckSkill uses only the first six (the helper
        // plus five deck cards). subList needs at least six entries, so the deck must supply at
        // least five, nulls included.
        DeckSkillMaster[] deckSkills = DeckUtils.getActiveDeckSkill(cards);
        DeckSkillMaster[] startDeckSkill = DeckUtils.getActiveDeckSkill(new ArrayList<CardInfo>(cards.subList(0, 6)));

        Text.SetText("deckskill_name", "デッキスキル", 0, GameConst.TextColorWhite);
        // The count shown is for the first-six-card skills, not for the full list.
        Text.SetText("deckskill_count", "発動数:" + startDeckSkill.length, 0, GameConst.TextColorWhite);

        // The skill group is emptied and refilled on every call, so rows from the previous deck do
        // not pile up.
        Object2DGroup group = (Object2DGroup) getStoredObject("grp_skills");
        group.Clear();

        // Builds one row per active deck skill from the captured template, each offset by diff.
        // Each row is then filled with the skill's texts and character thumbnails.
        group.AddAll(getObjectFactory()
                .CreateRepeat(layoutGrpDeckSkill, Arrays.<Object>asList(deckSkills), this.diff,
                        new Action.A2<Object2D, Object>() {

                            @Override
                            public void Exec(Object2D item, Object value) {
                                final Object2DGroup group = (Object2DGroup) item;
                                final DeckSkillMaster skill = (DeckSkillMaster) value;
                                group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {

                                    @Override
                                    public void Exec(Object2D node) {
                                        String name = node.getName();

                                        if (name.equals("skill_name")) {
                                            ((IText) node).SetText(skill.getSkillName());
                                        }

                                        if (name.equals("skill_effect")) {
                                            ((IText) node).SetText(skill.getDescription());
                                        }
                                    }
                                });

                                final List<Integer> charas = new ArrayList<Integer>();
                                // Only positive character ids get a thumbnail; zero and negative
                                // entries are dropped.
                                for (int c : skill.getChara()) {
                                    if (c > 0)
                                        charas.add(c);
                                }

                                // Thumbnails are added only when the factory captured their
                                // template.
                                if (layoutGrpDeckSkillThumnail != null) {

                                    group.AddAll(getObjectFactory().CreateRepeat(layoutGrpDeckSkillThumnail, charas,
                                            layoutGrpDeckSkillThumnail.getSize(), new Action.A2<Object2D, Object>() {

                                                @Override
                                                public void Exec(Object2D thumb, Object value) {
                                                    Object2DGroup group = (Object2DGroup) thumb;
                                                    final int characterId = (Integer) value;
                                                    group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {

                                                        @Override
                                                        public void Exec(Object2D o) {
                                                            String name = o.getName();
                                                            if (name.equals("skill_pict")) {
                                                                try {
                                                                    // Loads the texture "deck_skill_thumb/<id>.png" from
                                                                    // the "chara" textures. Unlike the slot thumbnails,
                                                                    // a missing file here is rethrown as a
                                                                    // RuntimeException.
                                                                    TexturePart part = TextureManager.getInstance()
                                                                            .getTexturePart("chara", "deck_skill_thumb/" + characterId + ".png");
                                                                    o.SetTextureWithNewSprite(part);

                                                                } catch (FileNotFoundException e) {
                                                                    throw new RuntimeException(e);
                                                                }
                                                            }
                                                            if (name.equals("sub_frame")) {
                                                                // 同じキャラが7枚目以降の位置にいる場合だけ枠を表示する
                                                                // まず検索
                                                                int found = -1;
                                                                // Checks positions 1 to 8, which are list indexes 0
                                                                // to 7, and the first match decides. A character at
                                                                // index 6 gives found 7, so the frame is shown; at
                                                                // index 2 it gives found 3, so the frame is hidden.
                                                                // With no match, the frame is left unchanged.
                                                                for (int i = 1; i <= 8; i++) {
                                                                    if ((cards.size() >= i) && (cards.get(i - 1) != null)) {
                                                                        CardInfo card = cards.get(i - 1);

                                                                        int cid = card.getCharacterMasterId();
                                                                        if (cid == characterId) {
                                                                            found = i;
                                                                            o.SetActive(found > 6);
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }));
                                }
                            }
                        }));

        // The "no skills" marker appears only when no deck skill is active across all the cards.
        Object2D.SetActive("no_skills", deckSkills.length == 0);

        int hp = 0;
        int ap = 0;
        // Adds type 1 effects to attack and type 2 effects to HP; other types are ignored. For
        // example, two type 1 skills with effects 10 and 5 show "Attack:+15%".
        for (DeckSkillMaster skill : startDeckSkill) {

            int skillEffectType = skill.getSkillEffectType();
            if (skillEffectType == 1)
                ap += skill.getSkillEffect();
            if (skillEffectType == 2)
                hp += skill.getSkillEffect();

        }

        Text.SetText("deckskill_HP", "HP:+" + hp + "%");
        Text.SetText("deckskill_Attack", "Attack:+" + ap + "%");

        // The index is zero-based, so it is shown plus one: deck index 2 displays as number 3.
        Text.SetText("deck_number", String.format("デッキ%d (%d/5)", deckId + 1, deckId + 1), 0, GameConst.TextColorWhite);

        // ボタン有効化
        ((IButton) quest.getStoredObject("btn_skill")).setEnabled(true);
    }

    /**
     * Step between deck skill rows, taken from the size of the row template.
     */
    private Vector2 diff;

    @Override
    public void Update() {
        super.Update();

        // タッチ操作処理
        UserOperations userOperations = App.GetActivity().getUserOperations();
        // Does nothing unless a fling was flagged, and the flag is reset only after it is handled,
        // so each fling moves by at most one deck.
        if (!userOperations.isFlingTrigger())
            return;

        Vector2 vel = userOperations.getVel();
        // A fling with negative horizontal velocity goes to the next deck, and a positive one to
        // the previous deck. A purely vertical fling only clears the flag.
        if (vel.getX() < 0) {
            assignDeck(currentDeckId + 1);
        }
        if (vel.getX() > 0) {
            assignDeck(currentDeckId - 1);
        }
        userOperations.resetFlingTrigger();
    }

    @Override
    public int getBGM() {
        return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
    }

}
