/*
 * Card training scene: it shows the base card's stats and image plus a grid of material slots
 * taken from the training state, and lets the user reset, confirm training, or pick the base or a
 * material card. The constructor registers two loaders: one refetches the base card from the API
 * by id, and one builds a texture set from the base card's main texture and the material
 * thumbnails. CreateObject reads the state and stops when there is no valid base card or its load
 * is not ready. getObjectFactory registers the named actions and captures the template layouts;
 * InitializeObject fills the texts and builds the image buttons. hide deletes the texture set
 * before scene changes.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Set;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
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
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class CardTraning extends Scene {
	/**
	 * Negative line margin pulls the wrapped lines of the skill detail texts closer together.
	 */
	private static final float LINE_MARGIN = -4.0f;
	/**
	 * Shared by the texture loader, every getTexturePart call and hide.
	 */
	public static final String textureName = "cardtraning_set";
	private jp.ralvavex.puzzdex.page.CardTraning state;
	private Object2DGroup group;
	private IButton traningButton;
	private LayoutManager.Layout baseImageLayout;
	private LayoutManager.Layout materialImageLayout;


	private final LoadOnceTextures cardTextureLoader = new LoadOnceTextures() {

		@Override
		protected TextureMessage[] getTextureMessages(GameApi api)
				throws ApiException {
			final CardInfo[] materialCards = state.getMaterialCards();
			final Set<String> files = DeckUtils
					.extractThumbnailsWithCardInfo(Arrays
							.asList(materialCards));
			final CardInfo baseCard = state.getBaseCard();

			if (baseCard != null) {
				files.add(baseCard.getMainTextureName());
			}
			// With no material thumbnails and no base card the set is empty and null is returned,
			// so no texture message is produced; otherwise one message carries all files.
			return files.size() == 0 ? null
					: new TextureMessage[] { new TextureMessage(textureName,
							files.toArray(new String[files.size()])) };
		}
	};

	private final LoadOnce<CardInfo> baseCardLoader = new LoadOnceFromApi<CardInfo>() {
		@Override
		protected void loader(GameApi api) throws ApiException {
			// Needs a non-null base card; CreateObject checks this before calling load.
			long cardId = state.getBaseCard().getCardId();

			CardInfo cardInfo = api.GetCard(cardId);
			setResult(cardInfo);
		}
	};

	public CardTraning(String prevPageName, State state) {
		super(prevPageName, state);
		addToLoad(baseCardLoader);
		addToLoad(cardTextureLoader);
	}

	@Override
	protected void CreateObject() {
		// Cached in a field read by the loaders and every action, so CreateObject must run before
		// any of them.
		state = (jp.ralvavex.puzzdex.page.CardTraning)App.GetState();
		// A master id of zero or less counts as no base card; nothing is built.
		if(state.getBaseCard() == null || state.getBaseCard().getCardMasterId() <= 0){
			return;
		}

		// Returning here skips the parent's object creation, so group, the layouts and
		// traningButton stay unset.
		if(!baseCardLoader.load()){
			return;
		}
		super.CreateObject();
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		final ActionFactory actionFactory = parent.getActionFactory();

		actionFactory.registerAction("reset:cardtraning/p3-4_Cardtraning",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D obj, Vector2 pos) {
						state.clear();
						return true;
					}
				});

		actionFactory.registerAction("ok:cardtraning/p3-4-2",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D obj, Vector2 pos) {
						// Training runs only when the state allows it; its callback refreshes the
						// user and then changes scene. The touch is consumed either way.
						if (state.isCardTraningEnable()) {
							state.CardTraning(new Action.A0() {

								@Override
								public void Exec() {
									User.UpdateUser();
									state.ChangeScene("p3-4-2");
								}
							});
						}
						return true;
					}
				});

		actionFactory.registerAction("go:cardtraning/p3-4-3_baseCardlist",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D obj, Vector2 pos) {
						// Frees the texture set before leaving for the base card list.
						hide();
						state.ChangeScene("p3-4-3_baseCardlist");
						return true;
					}
				});

		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// The parent factory gets this factory's context so objects it creates for other
				// names share it.
				parent.context = this.context;
				final String name = layout.getLayoutName();

				final Object2D obj;

				if (name.equals("maxexp")) {
					obj = jp.brilavia.opengl.object.Number.CreateBySystemFont(8, 0, layout, GameConst.TextColorWhite);
				} else if (name.equals("attack")) {
					obj = jp.brilavia.opengl.object.Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if (name.equals("hp")) {
					obj = jp.brilavia.opengl.object.Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if (name.equals("cost")) {
					obj = jp.brilavia.opengl.object.Number.CreateBySystemFont(3, 0, layout, GameConst.TextColorWhite);
				} else if (name.equals("specialskilldetail")
						|| name.equals("feverskilldetail")) {
					// Skill details wrap lines; updateText reapplies the text after the font
					// margin changes.
					Text temp = CreateText(layout);
					temp.setBreakLine(true);
					temp.getFont().setLineMargin(LINE_MARGIN);
					temp.updateText();
					obj = temp;
				} else if (name.equals("material_group")) {
					// Holds the base image and material buttons; InitializeObject clears and
					// refills it.
					group = new Object2DGroup(layout, this);
					obj = group;
				}else if (name.equals("cardpict")) {
                    // The cardpict and material_image layouts serve as templates: their own
                    // objects stay inactive while InitializeObject builds ImageButtons from their
                    // position and size.
                    baseImageLayout = layout;
                    obj = super.Create(layout);
                    obj.SetActive(false);
				} else if (name.equals("material_image")) {
				    materialImageLayout = layout;
                    obj = super.Create(layout);
                    obj.SetActive(false);
				} else if (name.equals("btn_traning_enter")) {
                    obj = super.Create(layout);
                    // Starts disabled; only InitializeObject enables it when the state allows
                    // training.
                    traningButton = (IButton)obj;
                    traningButton.setEnabled(false);
				} else {
					obj = parent.Create(layout);
				}

				return obj;
			}
		};
	}


	public void InitializeObject() {
		if(state.getBaseCard() == null){return;}
		super.InitializeObject();
		// Stops when the parent did not finish initializing.
		if (!IsInitialized()) {
			return;
		}

		final CardInfo baseCard = state.getBaseCard();
		final CardInfo[] materialCards = state.getMaterialCards();

		Text.SetText("rank", String.format("%d/%d", baseCard.getRank(), baseCard.getMaxRank()));
		// Breaks the name after each "]", e.g. "[A]B" becomes "[A]\nB".
		Text.SetText("cardname", baseCard.getCardName().replace("]", "]\n"));
		jp.brilavia.opengl.object.Number.SetNum("maxexp", baseCard.getMaxExp());
		jp.brilavia.opengl.object.Number.SetNum("attack", baseCard.getAttack());
		jp.brilavia.opengl.object.Number.SetNum("hp", baseCard.getHp());
		jp.brilavia.opengl.object.Number.SetNum("cost", baseCard.getCardMaster().getCost());
		Text.SetText("goodness", CardInfo.getGoodnessString(baseCard
				.getGoodness()));
		Text.SetText("specialskillname", baseCard.getSpecialSkillName());
		Text.SetText("specialskilldetail", baseCard.getSpecialSkillDetail());
		Text.SetText("feverskillname", baseCard.getFeverSkillName());
		Text.SetText("feverskilldetail", baseCard.getFeverSkillDetail());

		// Cost 0 is shown when there are no materials or the first slot is empty; otherwise the
		// state supplies it.
		if(materialCards == null || materialCards[0] == null){
			Text.SetText("price", "必要通貨：0");
		}else{
			Text.SetText("price", "必要通貨：" + state.getCardTraningCost());
		}

		group.Clear();
		final TextureManager tm = TextureManager.getInstance();
		try {

			TexturePart part = tm.getTexturePart(textureName, baseCard.getMainTextureName());

            // The base image button reuses the base card list action, so tapping it hides this
            // scene and opens that list.
            GuiAction action = getObjectFactory().getAction("cardpict", "go:cardtraning/p3-4-3_baseCardlist");
            final Static2DObject cardpict = new ImageButton(part,
                    baseImageLayout.getPos(), baseImageLayout.getSize(), false, action);
            cardpict.SetActive(true);
            group.Add(cardpict);
		} catch (FileNotFoundException e) {
			App.Exception(e);
		}

		assignMaterials(materialCards);
		
		state.getCardTraningCost();
		if(state.isCardTraningEnable()){
		    traningButton.setEnabled(true);
		}

	}

	/**
	 * One button per slot: filled slots show the card thumbnail, and empty slots use the template
	 * layout's image. Each button hides this scene, records its slot index in the state and opens
	 * the card selection scene.
	 */
	private void assignMaterials(final CardInfo[] materialCards) {
		if(materialCards == null){
			return;
		}
		final TextureManager tm = TextureManager.getInstance();

		for (int i = 0; i < materialCards.length; i++) {
			final ImageButton temp;
			final CardInfo materialCard = materialCards[i];

			// Copy of the loop index captured by the anonymous action.
			final int selectedMaterial = i;
			final GuiAction action = new GuiAction() {

				@Override
				public Boolean Exec(Object2D obj, Vector2 pos) {
					hide();
					state.setSelectedMaterial(selectedMaterial);
					state.ChangeScene("p3-4-1_Cardselect");
					return false;
				}
			};

			if (materialCard != null) {

				try {
					TexturePart part = tm.getTexturePart(textureName, materialCard.getThumbnailTextureName());
					temp = new ImageButton(
							part,
							materialImageLayout.getPos(),
							materialImageLayout.getSize(), false, action);
				} catch (FileNotFoundException e) {
					// A missing texture skips only this slot; later slots are still placed.
					App.Exception(e);
					continue;
				}
			} else {
				temp = new ImageButton(materialImageLayout, action);
			}
			// Five slots per row at 91 px steps: slot 7 sits at column 2, row 1, i.e. offset (182,
			// 91) from the template position.
			temp.SetPos(new MutableVector2(temp.GetPos()).Add((i % 5) * 91, (i / 5) * 91));
			temp.SetPriority(10);
			temp.SetActive(true);
			group.Add(temp);
		}
	}

	public void hide() {
		CardInfo baseCard = state.getBaseCard();
		CardInfo[] materialCards = state.getMaterialCards();

		// When neither a base card nor a first material is set, the texture is left in place.
		if (baseCard == null && materialCards[0] == null) {
			return;
		}

		final TextureManager tm = TextureManager.getInstance();
		tm.DeleteTexture(textureName);
	}

}
