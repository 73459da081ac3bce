/*
 * Deck selection scene shown before a mission. Its object factory turns deck card slots into
 * thumbnail placeholders and keeps the deck skill row layout for later repeats. InitializeObject
 * loads thumbnails for the helper leader and all user decks on the game thread, then shows the
 * current deck. assignDeck fills the slots, hands the cards to the quest, checks for duplicate
 * characters and rebuilds the skill list; buttons and flings step through decks with wrap-around.
 */
package jp.brilavia.toarupuz.page.questscene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.toarupuz.GameConst;
import jp.brilavia.toarupuz.lib.DeckUtils;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.Deck;
import jp.brilavia.toarupuz.model.DeckSkillMaster;
import jp.brilavia.toarupuz.model.Helper;
import jp.brilavia.toarupuz.model.User;
import jp.brilavia.toarupuz.page.Quest;
import jp.brilavia.toarupuz.page.cardscene.ThumbnailCard;

/**
 * ミッションをする前段階のデッキ選択画面
 * p2-1-4
 */
public class SelectDeck extends Scene {
	private Quest quest;
	private static final String TEXTURE_NAME = "chara";
	/**
	 * Vertical step between repeated deck skill rows.
	 */
	private static final Vector2 diff = new Vector2(0, 50);
	/**
	 * Layout of one deck skill row. The factory captures it instead of building it, and assignDeck
	 * repeats it once per active skill, so it must be set before the first assignDeck.
	 */
	private LayoutManager.Layout layoutGrpDeckSkill;
	/**
	 * All decks of the current user, loaded on the game thread and indexed by deck id in
	 * assignDeck.
	 */
	private List<Deck> allDeck;
	/**
	 * Deck id currently shown, kept within 0 to 4 by assignDeck.
	 */
	private int currentDeckId;

	public SelectDeck(Quest quest) {
		super("p2-1-4_selectDeck", quest);
		this.quest = quest;
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();
		// Sets a line margin of -5 on the font of the duplicate-character notice.
		Text.getText("txt_card_double").getFont().setLineMargin(-5);
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();

		HashMap<String, GuiAction> actions = new HashMap<String, GuiAction>();
		actions.put("sp:prev", new GuiAction() {
			@Override
			public Boolean Exec(Object2D a1, Vector2 a2) {
			assignDeck(currentDeckId - 1); return true; 
			}
		});
		actions.put("sp:next", new GuiAction() {
			@Override
			public Boolean Exec(Object2D a1, Vector2 a2) {
			assignDeck(currentDeckId + 1); return true; 
			}
		});
		ActionFactory af = new ActionFactory(actions );
		ObjectFactory of = new ObjectFactory(af) {
			@Override
			public Object2D Create(jp.brilavia.opengl.LayoutManager.Layout lm) {
				// Copies this factory's context into the parent so that parent.Create works with
				// the same context.
				parent.context = context;//hack
				Object2D r = null;
				lm.getPageName();
				String layoutName = lm.getLayoutName();
				// Layouts named with the pict_deckcard prefix become thumbnail placeholders, which
				// assignDeck later fills by name, pict_deckcard0 to pict_deckcard8.
				if (layoutName.startsWith("pict_deckcard")) {
					r = ThumbnailCard.createPlaceHolder(lm);
				} else if (layoutName.equals("p2-1-4_grp_deckskill")) {
					// The skill row template is stored rather than created, so Create returns null
					// for it.
					layoutGrpDeckSkill = lm;
				} else {
					r = parent.Create(lm);
				}
				return r;
			}
		};
		return of;
	}

	@Override
	public void InitializeObject() {
		super.InitializeObject();
		// Both notices start hidden; assignDeck sets their state once textures are loaded.
		Object2D.SetActive("txt_leader", false);
		Object2D.SetActive("txt_card_double", false);
		// Loading runs on the game thread, and the deck is assigned only in the completion
		// callback, after allDeck is set and the thumbnails exist.
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				TextureManager texManager = TextureManager.getInstance();
				HashSet<CardInfo> allCards = new HashSet<CardInfo>();
				Helper helper = quest.getHelper();
				if (helper!= null) allCards.add(helper.getLeader());
				allDeck = User.GetCurrentUser().getAllDeck();
				for (Deck d : allDeck) {
					allCards.addAll(d.getCards());
				}
				// Drops the previous texture of this name before loading the new set.
				texManager.DeleteTexture(TEXTURE_NAME);
				texManager.LoadTextureDirect(TEXTURE_NAME, allCards, new Action.F1<String, Object>() {
					@Override
					public String Exec(Object a1) {
						// Null entries map to a null texture name.
						return a1 != null ? ((CardInfo) a1).getThumbnailTextureName() : null;
					}
				}, new Action.A0() {
					@Override
					public void Exec() {
						assignDeck(User.GetCurrentUser().getUserStatus().getDeckId());
					}
				});
			}
		});
	}
	
	/**
	 * Wraps the id into 0 to 4 for five decks, so -1 becomes 4 and 5 becomes 0. Slot 0 of the card
	 * list holds the helper leader or null, followed by the deck's cards.
	 */
	protected void assignDeck(int deckId) {
		while (deckId < 0) deckId += 5;
		while (deckId >= 5) deckId -=5;
		currentDeckId = deckId;
		ArrayList<CardInfo> cards = new ArrayList<CardInfo>();
		Helper helper = quest.getHelper();
		if (helper != null) cards.add(helper.getLeader());
		else cards.add(null);
		assert allDeck != null;
		assert allDeck.get(deckId) != null;
		cards.addAll(allDeck.get(deckId).getCards());
		quest.setSelectedDeck(deckId, cards);
		
		boolean isDoubleDeck = false;
		HashSet<Integer> check = new HashSet<Integer>();
		// Walks all nine slots, 0 to 8. Slots past the end of the list get null, so their
		// thumbnails are cleared.
		for (int i = 0; i <= 8; i++) {
			CardInfo card = cards.size() <= i ? null : cards.get(i);
			// Only the own cards are checked: the helper in slot 0 may share a character.
			if (card != null && i > 0) {
				int sid = card.getCharacterMasterId();
				if (check.contains(sid)) isDoubleDeck = true;
				check.add(sid);
			}
			ThumbnailCard.setCard("pict_deckcard" + i, card, TEXTURE_NAME);
			// Slot 1 is the deck leader. Without one, the challenge button is disabled and the
			// leader notice is shown.
			if (i == 1) {
				IButton btn = (IButton) quest.getStoredObject("btn_challenge");
				btn.setEnabled(card != null);
				Object2D.SetActive("txt_leader", card==null);
			}
		}
		Object2D.SetActive("txt_card_double", isDoubleDeck);
		// A duplicate overrides the leader check: the challenge button stays disabled and only the
		// duplicate notice is shown.
		if (isDoubleDeck) {
			Object2D.SetActive("txt_leader", false);
			IButton btn = (IButton) quest.getStoredObject("btn_challenge");
			btn.setEnabled(false);
		}
		
		DeckSkillMaster[] skills = DeckUtils.getActiveDeckSkill(cards);
		Text.SetText("deckskill_name", "デッキスキル", 0, GameConst.TextColorWhite);
		Text.SetText("deckskill_count", "発動数:"+skills.length, 0, GameConst.TextColorWhite);
		// The skill rows are rebuilt from scratch on every deck change.
		final Object2DGroup group = (Object2DGroup) getStoredObject("grp_skills");
		group.Clear();
		// Creates one row per active skill, each offset by diff. The binder fills the nodes named
		// skill_name and skill_effect.
		group.AddAll(getObjectFactory().CreateRepeat(layoutGrpDeckSkill, Arrays.asList(skills), diff, new Action.A2<Object2D, Object>() {
			@Override
			public void Exec(Object2D a1, Object a2) {
				final Object2DGroup group = (Object2DGroup) a1;
				final DeckSkillMaster skill = (DeckSkillMaster) a2;
				group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
					@Override
					public void Exec(Object2D a1) {
						final String name = a1.getName();
						if (name.equals("skill_name")) {
							((IText) a1).SetText(skill.getSkillName());
						}
						if (name.equals("skill_effect")) {
							((IText) a1).SetText(skill.getDescription());
						}
					}
				});
			}
		}));
		Object2D.SetActive("no_skills", skills.length == 0);
		
		// Index 0 sums HP bonuses (effect type 2) and index 1 sums attack bonuses (type 1); other
		// types are ignored. For example, type 2 skills of 10 and 5 show HP:+15%.
		int aphp[] = {0,0};
		for (DeckSkillMaster skill : skills) {
			int type = skill.getSkillEffectType();
			if (type == 1) aphp[1] += skill.getSkillEffect();
			if (type == 2) aphp[0] += skill.getSkillEffect();
		}
		Text.SetText("deckskill_HP", "HP:+"+aphp[0]+"%");
		Text.SetText("deckskill_Attack", "Attack:+"+aphp[1]+"%");
		// Shows the deck number counted from 1, e.g. id 2 shows デッキ3 (3/5).
		Text.SetText(
				"deck_number", 
				String.format("デッキ%d (%d/5)", deckId + 1, deckId + 1), 
				0, 
				GameConst.TextColorWhite);
	}
	
	@Override
	public void Update() {
		super.Update();
		UserOperations operations = App.GetActivity().getUserOperations();
		// A fling with negative x velocity goes to the next deck and positive x velocity to the
		// previous one; zero changes nothing. Resetting the trigger makes one fling move one deck.
		if (operations.isFlingTrigger()) {
			Vector2 vel = operations.getVel();
			if (vel.x < 0) assignDeck(currentDeckId + 1);
			if (vel.x > 0) assignDeck(currentDeckId - 1);
			operations.resetFlingTrigger();
		}
	}

	@Override
	public int getBGM() {
		return jp.brilavia.toarupuz.R.raw.bgm01_maintheme;
	}
}
