/*
 * A scene that shows one of five card decks, lets the player move between decks, and adds,
 * replaces or removes cards in each slot. The decks come from GameApi through the LoadOnce field,
 * which also loads every thumbnail into one shared texture before assign draws the deck. Tapping a
 * slot records selectedCardIndex and opens the card list, and a pick from that list passes through
 * check before SaveDeck sends the new cards. The custom ObjectFactory must build the layouts
 * first, because assign and CreateDeckSkillList use the skill layouts and the stored objects it
 * creates.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.Deck;
import jp.ralvavex.puzzdex.model.DeckSkillMaster;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserStatus;
import jp.ralvavex.puzzdex.page.Card;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

public class DeckFormation extends Scene {
	/**
	 * Placeholder image for empty slots, always added to the thumbnail texture so that empty slots
	 * can be drawn.
	 */
	private static final String EMPTY_CARD = "card/p3-3_zukan/card.png";
	/**
	 * Name of the shared dynamic texture that holds every card thumbnail and deck skill picture
	 * used on this screen.
	 */
	private static final String textureName = "deck_dyn";

	/**
	 * Loads the deck list once, and again after refresh; its result is the list that
	 * getCurrentDeck and assign index by deck id.
	 */
	private final LoadOnce<List<Deck>> decks = new LoadOnce<List<Deck>>() {

		@Override
		protected void loader() {
			// The scroll list is wired here on each load, so the stored "scroll" object must
			// already exist.
			setScrollObjects();
			// デッキに影響のあるチェック系要素を一旦無効にする.
			Object2D.SetActive("no_skills", false);
			Object2D.SetActive("no_leader", false);
			Object2D.SetActive("text_deck_cost", false);
			// The API call runs as a GameApi task; the result is published only after the
			// thumbnails are loaded, so assign never draws before its textures exist.
			GameApi.Offer(new GameApi.Task() {
				@Override
				public void Exec(GameApi gameApi) throws ApiException {
					final List<Deck> tmpDecks = gameApi.GetDecks();
					final int deckId = User.GetCurrentUser().getUserStatus().getDeckId();
					// The user's active deck is taken from the decks fetched in this call, so it
					// matches the server data.
					User.GetCurrentUser().setDeck(tmpDecks.get(deckId).getCards());
					Action.A0 onLoaded = new Action.A0() {
						@Override
						public void Exec() {
							setResult(tmpDecks);
							assign(deckId, true);
						}
					};
					// onLoaded sets the result and then draws the deck that the user status marks
					// as current.
					LoadThumbnails(tmpDecks, onLoaded);
				}
			});
		}
	};

	/**
	 * Codes returned by check; CharaUsing doubles as the answer when no deck is loaded.
	 */
	private static final int ProtectReasonNone = 0;
	private static final int ProtectReasonCharaUsing = 1;
	private static final int ProtectReasonCostOver = 2;
	/**
	 * Zero-based slot the user last tapped; slot 0 is the leader.
	 */
	private int selectedCardIndex;
	/**
	 * Starts at -1 so that the first non-forced assign of any deck still counts as a change.
	 */
	int currentDeckId = -1;
	/**
	 * Offset between repeated deck skill rows, taken from the row layout's size.
	 */
	private Vector2 diff;
	private LayoutManager.Layout layoutGrpDeckSkill;
	private LayoutManager.Layout layoutGrpDeckSkillThumnail;
	private final Card cardState;

	public DeckFormation(String newSceneName, final Card cardState) {
		super(newSceneName, cardState);
		this.cardState = cardState;
	}

	/**
	 * Rebuilds the shared thumbnail texture from every card image the decks need.
	 */
	private void LoadThumbnails(List<Deck> tmpDecks, Action.A0 onLoaded) {
		final Set<String> files = DeckUtils.extractThumbnails(tmpDecks);
		files.add(EMPTY_CARD);
		TextureManager textureManager = TextureManager.getInstance();
		TextureMessage textureMessage = new TextureMessage(textureName,
				files.toArray(new String[files.size()]));
		// The old texture is deleted before loading, so images from an earlier load do not build
		// up.
		textureManager.DeleteTexture(textureName);
		textureManager.LoadTexturesDirect(onLoaded, textureMessage);
	}

	@Override
	public int getBGM() {
		return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();
	}

	@Override
	protected void RequireReinitializeObject(Object param) {
		super.RequireReinitializeObject(param);
		ShowCardSelect(false);
		decks.refresh();
	}

	@Override
	public void InitializeObject() {
		// The rest of the setup runs only when decks.load() reports true.
		if (decks.load()) {
			super.InitializeObject();
			ShowCardSelect(false);
			showCautions();
		}
	}

	/**
	 * Shows the no-skill and no-leader warnings; the cost text is shown only when slot 0 holds a
	 * leader.
	 */
	private void showCautions() {
		boolean active = true;
		Deck deck = getCurrentDeck();
		if (null != deck) {

			List<CardInfo> cards = deck.getCards();

			Object2D.SetActive("no_skills", DeckUtils.getActiveDeckSkill(cards).length == 0);
			Object2D.SetActive("no_leader", cards.get(0) == null);
			Object2D.SetActive("text_deck_cost", cards.get(0) == null ? false : active);
		}
	}

	/**
	 * Checks whether cardInfo may go into the selected slot of the current deck, working on a copy
	 * so that the deck itself stays unchanged.
	 */
	private int check(CardInfo cardInfo) {
		int ret = ProtectReasonCharaUsing;
		Deck deck = getCurrentDeck();
		if (null != deck) {

			List<CardInfo> cards = deck.getCards();
			ArrayList<CardInfo> tmpCards = new ArrayList<CardInfo>(cards);
			// Clearing the slot first means that replacing a card with another card of the same
			// character in that same slot is not flagged as a duplicate.
			tmpCards.set(selectedCardIndex, null); // 現在登録されているカードを一旦消す.
			if (DeckUtils.isContainCharacter(tmpCards, cardInfo.getCharacterMasterId())) {
				return ProtectReasonCharaUsing;
			}

			// Cost is summed with the candidate in place; for example, a total of 52 against a
			// maximum of 50 gives CostOver.
			tmpCards.set(selectedCardIndex, cardInfo);
			int cost = DeckUtils.getCost(tmpCards);

			if (cost > User.GetCurrentUser().getUserStatus().getMaxCost()) {
				return ProtectReasonCostOver;
			}
			return ProtectReasonNone;
		}
		return ret;
	}

	// 選択した位置のカードを外す.
	private void RemoveCard(int index) {
		// Slot 0 holds the leader, so it is refused with a dialog and nothing is saved.
		if (index == 0) {
			CommonDialog.ShowDialog("確認", "リーダカードは外せません", null);
			return;
		}

		Deck deck = getCurrentDeck();
		if (null != deck) {

			ShowCardSelect(false);
			List<CardInfo> cards = deck.getCards();
			cards.set(index, null);
			SaveDeck(cards, false);
		}
	}

	/**
	 * Handles a card picked from the scroll list, shows a dialog for each blocked reason, and
	 * otherwise saves a copy of the deck with that card in the selected slot.
	 */
	protected void onSelectCard(CardInfo cardInfo) {
		int check = check(cardInfo);
		if (check == ProtectReasonCharaUsing) {
			CommonDialog.ShowDialog("確認", "デッキに同じキャラクターを\n2体以上入れることはできません。",
					null);
		}
		else if (check == ProtectReasonCostOver) {
			CommonDialog.ShowDialog("確認", "コストがオーバーします。", null);
		} else {
			Deck deck = getCurrentDeck();
			if (null != deck) {
				ShowCardSelect(false);
				List<CardInfo> cards = deck.getCards();
				ArrayList<CardInfo> newDeckCards = new ArrayList<CardInfo>(cards);
				newDeckCards.set(selectedCardIndex, cardInfo);
				SaveDeck(newDeckCards, true);
			}
		}
	}

	/**
	 * Returns null until the decks are loaded; currentDeckId must already be in 0 to 4.
	 */
	private Deck getCurrentDeck() {
		final List<Deck> result = this.decks.getResult();
		return null == result ? null : result.get(currentDeckId);
	}

	/**
	 * Sends cards for the current deck, then updates the local copy and redraws the deck.
	 */
	private void SaveDeck(final List<CardInfo> cards, final boolean requireReload) {
		// A new card needs new thumbnails, so the scene stays marked unloaded until the reload
		// finishes; a removal needs no reload.
		setLoaded(!requireReload);
		// deckId is taken now, so a deck switch during the request still saves to the deck that
		// was edited.
		final int deckId = currentDeckId;
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi gameApi) throws ApiException {
				// CostOver and NoLeader errors are only logged; any other GameException goes to
				// App.Exception, and the local update below runs in every case.
				try {
					gameApi.setDeck(deckId, cards);
				} catch (GameException e) {
					String message = e.getMessage();
					if (message.equals("CostOver")) {
						Log.d("SaveDeck", message, e);
					} else if (message.equals("NoLeader")) {
						Log.d("SaveDeck", message, e);
					} else {
						App.Exception(e);
					}
				}
				User.GetCurrentUser().getUserStatus().setDeckId(deckId);
				final List<Deck> savedDecks = DeckFormation.this.decks.getResult();
				Deck deck = null == savedDecks ? null : savedDecks.get(deckId);
				if (null != deck) {
					deck.setCards(cards);
				}
				// With a reload, the redraw and setLoaded(true) wait for the texture callback.
				if (requireReload) {
					DeckFormation.this.LoadThumbnails(DeckFormation.this.decks.getResult(),
							new Action.A0() {
								@Override
								public void Exec() {
									assign(currentDeckId, true);
									setLoaded(true);
								}
							});
				} else {
					assign(currentDeckId, true);
					setLoaded(true);
				}
			}
		});
	}

	/**
	 * デッキの内容を表示する。範囲外のデッキ番号は0-4に循環させる。
	 * 
	 * @param deckId
	 */
	protected void assign(int deckId, boolean force) {
		// force redraws even when the deck id is unchanged, as after a save.
		if (force || deckId != currentDeckId) {
			// Wraps the id into 0 to 4; for example, -1 becomes 4 and 5 becomes 0, so prev and
			// next cycle around.
			while (deckId < 0)
				deckId += 5;
			while (deckId >= 5)
				deckId -= 5;
			currentDeckId = deckId;
			Deck deck = decks.getResult().get(deckId);
			// Leader skill text comes from slot 0 and is blanked when there is no leader.
			if (deck.getCards().size() > 0 && deck.getCards().get(0) != null) {
				CardInfo cardInfo = deck.getCards().get(0);
				Text.SetText("txt_leaderskill_name", "【" + cardInfo.getFeverSkillName() + "】",
						0.0F, GameConst.TextColorWhite);
				Text.SetText("txt_leaderskill_effect", cardInfo.getFeverSkillDetail(), 0.0F,
						GameConst.TextColorWhite);
			} else {
				Text.SetText("txt_leaderskill_name", "");
				Text.SetText("txt_leaderskill_effect", "");
			}

			// Writes one count for each of the five attributes, into "att1" to "att5".
			for (int elem = 1; elem <= 5; elem++) {
				Text.SetText("att" + elem, DeckUtils.getAtt(deck, elem) + "", 0.0F,
						GameConst.TextColorWhite);
			}

			UserStatus userStatus = User.GetCurrentUser().getUserStatus();
			Text textCost = (Text) Text.getText("text_deck_cost");
			if (null != textCost) {
				textCost.SetText(String.format("デッキコスト: %d/%d",
						DeckUtils.getCost(deck), userStatus.getMaxCost()));
			}
			TextureManager textureManager = TextureManager.getInstance();

			List<CardInfo> cards = deck.getCards();

			// Thumbnail objects card_thum1 to card_thum8 map to card indices 0 to 7; a missing or
			// null card shows EMPTY_CARD.
			for (int i = 1; i <= 8; i++) {
				try {
					if (cards.size() >= i && cards.get(i - 1) != null) {
						ThumbnailCard thum = (ThumbnailCard) App.GetState().getStoredObject(
								"card_thum" + i);
						thum.setCard(cards.get(i - 1), textureName);
						thum.OnLongPressShowDetail();
					} else {
						ThumbnailCard thum = (ThumbnailCard) App.GetState().getStoredObject(
								"card_thum" + i);
						TexturePart texturePart = textureManager.getTexturePart(textureName,
								EMPTY_CARD);
						thum.setCardWithTexturePart(texturePart);
					}
				} catch (FileNotFoundException e) {
					Log.e("Texture", e);
				}
			}
			// Skill rows are cleared and rebuilt, so rows from the previous deck do not stay.
			Object2DGroup group = (Object2DGroup) getStoredObject("grp_skills");
			if (null != group) {
				group.Clear();
				CreateDeckSkillList(cards, group);
			}
			showCautions();
			// Both numbers are deckId + 1; for deckId 2 the text reads "デッキ3（3/5）".
			Text.SetText(
					"deck_number",
					String.format("デッキ%d（%d/5）", deckId + 1, (deckId + 1)),
					32.0F,
					GameConst.TextColorWhite
			);
		}
	}

	/**
	 * Builds one row per active deck skill, and inside each row one thumbnail per character the
	 * skill lists.
	 */
	private void CreateDeckSkillList(List<CardInfo> cards, Object2DGroup group) {
		final DeckSkillMaster[] deckSkills = DeckUtils.getActiveDeckSkill(cards);
		// layoutGrpDeckSkill and diff are set by the factory when it builds the deck skill layout,
		// and rows are placed diff apart.
		group.AddAll(getObjectFactory().CreateRepeat(layoutGrpDeckSkill, Arrays.asList(deckSkills),
				this.diff, new Action.A2<Object2D, Object>() {
					@Override
					public void Exec(Object2D skillNode, Object skillItem) {
						final Object2DGroup group = (Object2DGroup) skillNode;
						final DeckSkillMaster skill = (DeckSkillMaster) skillItem;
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
						// Character ids of zero or less are skipped, so they produce no thumbnail.
						final List<Integer> charas = new ArrayList<Integer>();
						for (int c : skill.getChara()) {
							if (c > 0)
								charas.add(c);
						}
						// Without the thumbnail layout, rows show only the skill name and effect.
						if (null != layoutGrpDeckSkillThumnail) {
							group.AddAll(getObjectFactory().CreateRepeat(
									layoutGrpDeckSkillThumnail, charas,
									layoutGrpDeckSkillThumnail.getSize(),
									new Action.A2<Object2D, Object>() {

										@Override
										public void Exec(final Object2D thumbnailNode,
												Object characterItem) {
											final Object2DGroup group = (Object2DGroup) thumbnailNode;
											final int characterId = (Integer) characterItem;
											group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
												@Override
												public void Exec(Object2D node) {
													String name = node.getName();
													if (name.equals("skill_pict")) {
														try {
															TexturePart part = TextureManager
																	.getInstance()
																	.getTexturePart(
																			textureName,
																			"deck_skill_thumb/"
																					+ characterId
																					+ ".png");
															node.SetTextureWithNewSprite(part);
														} catch (FileNotFoundException e) {
															throw new RuntimeException(e);
														}
													}
													// Finds the first slot holding this character and
													// activates the sub frame only when that slot is 6,
													// 7 or 8 (i > 5).
													if (name.equals("sub_frame")) {
														for (int i = 1; i <= 8; i++) {
															if (cards.size() >= i
																	&& cards.get(i - 1) != null) {
																CardInfo card = cards.get(i - 1);
																int cid = card
																		.getCharacterMasterId();
																if (cid == characterId) {
																	node.SetActive(i > 5);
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
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		// Adds handlers for previous deck, next deck and remove, then wraps the parent factory and
		// handles some layouts by name.
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = new ActionFactory();
		actionFactory.registerAction("sp:prev", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 touchPos) {
				assign(currentDeckId - 1, false);
				return true;
			}
		});
		actionFactory.registerAction("sp:next", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 touchPos) {
				assign(currentDeckId + 1, false);
				return true;
			}
		});
		actionFactory.registerAction("sp:remove", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 touchPos) {
				RemoveCard(selectedCardIndex);
				return true;
			}
		});
		// Layouts that no branch matches are passed to the parent factory, which shares this
		// factory's context.
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				Object2D ret = null;
				parent.context = this.context;
				String layoutName = layout.getLayoutName();
				// Only names exactly one character longer than "btn_deck" match; that last digit
				// is the deck number, so btn_deck3 opens deck id 2.
				if (layoutName.startsWith("btn_deck") && layoutName.length() == "btn_deckX".length()) {
					final int i = Integer
							.parseInt(layoutName.substring(layoutName.length() - 1));
					ImageButton button = parent.CreateButton(layout);
					ret = button;
					button.SetOnTouch(new GuiAction() {
						@Override
						public Boolean Exec(Object2D target, Vector2 touchPos) {
							assign(i - 1, false);
							return true;
						}
					});
				} else if (layoutName.startsWith("card_thum")) {
					// The last character of the name is the slot number, so card_thum1 selects
					// slot 0.
					final ThumbnailCard object = ThumbnailCard.createPlaceHolder(layout);
					final int i = Integer
							.parseInt(layoutName.substring(layoutName.length() - 1));

					object.SetOnTouch(new GuiAction() {
						@Override
						public Boolean Exec(Object2D target, Vector2 touchPos) {
							// The log is written before the update, so it shows the previously
							// selected slot.
							Log.v("Deck", "SelectedIndex:" + selectedCardIndex);
							DeckFormation.this.selectedCardIndex = i - 1;
							((IButton) getStoredObject("btn_remove"))
									.setEnabled(i != 1);
							ShowCardSelect(true);
							return true;
						}
					});
					ret = object;
				}
				else if (layoutName.equals("scroll")) {
					// The card picker list is built with a reference to this factory.
					ret = new ScrollCard(layout, this, DeckFormation.this.cardState
							.getSceneManager(), 2);
				} else if (layoutName.equals("p2-1-4_grp_deckskill")) {
					// The two deck skill layouts create no object here (ret stays null); they are
					// kept only as templates for CreateDeckSkillList.
					layoutGrpDeckSkill = layout;
					diff = new ReadOnlyVector2(layout.getSize());
				} else if (layoutName.equals("p2-1-4_grp_deckskill_thumnail")) {
					layoutGrpDeckSkillThumnail = layout;
				} else if (layoutName.equals("deck_number")) {
					ret = new Text("", layout, GameConst.TextColorWhite, true);
				} else if (layoutName.equals("p3-3-1_Carddetails")) {
					ret = new CardDetail(layout, this);
				} else {
					ret = parent.Create(layout);
				}
				return ret;
			}
		};
	}

	/**
	 * Refreshes the card list, then shows the picker reset to full alpha, scale 1 and the origin,
	 * or hides it; nothing happens if either object is missing.
	 */
	private void ShowCardSelect(boolean active) {
		ScrollCard.refreshScrollCard();
		Object2D cardSelect = getStoredObject("p3-1-1_Cardselect");
		Object2D scroll = getStoredObject("scroll");
		if (null != cardSelect && null != scroll) {
			if (active) {
				cardSelect.SetActive(active);
				cardSelect.SetColorAlpha(1.0F);
				cardSelect.SetScale(1.0F);
				cardSelect.SetPos(new MutableVector2(0, 0));
				scroll.SetActive(active);
			} else {
				cardSelect.Hide();
				scroll.SetActive(false);
			}
		}
	}

	@Override
	public void Update() {
		super.Update();
		UserOperations userOperations = App.GetActivity().getUserOperations();
		// A fling to the left (negative x) moves to the next deck and a fling to the right moves
		// to the previous one.
		if (userOperations.isFlingTrigger()) {
			Vector2 vel = userOperations.getVel();
			if (vel.getX() < 0) {
				assign(currentDeckId + 1, false);
			}
			if (vel.getX() > 0) {
				assign(currentDeckId - 1, false);
			}
			// The trigger is reset so that each fling changes the deck only once.
			userOperations.resetFlingTrigger();
		}

	}

	/**
	 * Connects the scroll list's pick and protection callbacks, and the remove button, to this
	 * scene.
	 */
	private void setScrollObjects() {
		final ScrollCard scrollCard = (ScrollCard) getStoredObject("scroll");
		scrollCard.setOnSelect(new Action.A1<CardInfo>() {

			@Override
			public void Exec(CardInfo selected) {
				onSelectCard(selected);
			}
		});
		// Gives each listed card an overlay image for its blocked reason.
		scrollCard.setProtectionChecker(new Action.F1<TexturePart, CardInfo>() {
			@Override
			public TexturePart Exec(CardInfo card) {
				TexturePart part = null;
				try {
					int check = check(card);
					switch (check) {
						case ProtectReasonNone:
							break;
						case ProtectReasonCharaUsing:
							part = TextureManager.getInstance().getTexturePart(
									DeckFormation.this.getName() + "_ui_set",
									"card/p3_list/chara_using.png");
							break;
						case ProtectReasonCostOver:
							part = TextureManager.getInstance().getTexturePart(
									DeckFormation.this.getName() + "_ui_set",
									"card/p3_list/cost_over.png");
							break;
						default:
							Log.e("Deck", "Unknown ProtectionReason:" + check);
					}
				} catch (FileNotFoundException e) {
					Log.e("Texture", e);
				}
				// Returns null when the card is allowed or its overlay image could not be found.
				return part;
			}
		});

		IButton btnRemove = (IButton) getStoredObject("btn_remove");
		btnRemove.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 touchPos) {
				RemoveCard(selectedCardIndex);
				return true;
			}
		});
	}

}
