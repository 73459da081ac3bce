/*
 * Shows the cards from the latest gacha draw as a scrolling list of rows. InitializeObject shows
 * the header and footer, marks the scene not loaded, and collects the thumbnail names of every
 * drawn card. It then clears the scroll and replaces the texture set named by TEXTURE_NAME. Once
 * the textures arrive, it builds one row per card from the item layout that the factory's Create
 * captured, fills each row, and marks the scene loaded. A single-card draw also opens the card
 * detail view at once.
 */
package jp.ralvavex.puzzdex.page.gachascene;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.Card;
import jp.ralvavex.puzzdex.page.Gacha;
import jp.ralvavex.puzzdex.page.cardscene.CardDetail;
import jp.ralvavex.puzzdex.page.cardscene.ThumbnailCard;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;

public class GachaResult extends Scene {

	/**
	 * Texture set holding this scene's thumbnails; it is deleted and reloaded on each
	 * initialization, and each ThumbnailCard reads its part from it through setCard.
	 */
	private static final String TEXTURE_NAME = "gacha_result_set";
	// スクロールに表示するカードセットの間隔
	private static final Vector2 DIFF = new ReadOnlyVector2(0.0f, 130.0f);
	/**
	 * Template for one result row, stored by the factory's Create when it meets
	 * "p4-2_gacharesult_item"; CreateRepeat in the load callback depends on it being set by then.
	 */
	private LayoutManager.Layout layout;
	private Gacha gacha;

	public GachaResult(Gacha gacha) {
		super("p4-2_gacharesult", gacha);
		this.gacha = gacha;
	}

	@Override
	public void InitializeObject() {
		super.InitializeObject();
		MypageHeader.UpdateUser();
		MypageHeader.ShowHeader(true);
		MyPageFooter.ShowFooter(true);
		// Keeps the scene flagged as not loaded until the texture callback ends with
		// setLoaded(true).
		this.setLoaded(false);

		// ガチャ結果から必要なテクスチャパーツ名をセットに格納
		final List<CardInfo> infos = gacha.getGachaResult();
		assert null != infos;
		// A HashSet drops duplicate names, so drawing the same card three times asks for its
		// thumbnail file once.
		HashSet<String> files = new HashSet<String>();
		for (CardInfo info : infos) {
			files.add(info.getThumbnailTextureName());
		}

		((ScrollGroup) getStoredObject("p4-2_gacharesult_scroll")).Clear();

		TextureManager textureManager = TextureManager.getInstance();
		TextureMessage textureMessage = new TextureMessage(TEXTURE_NAME, files.toArray(new String[files.size()]));
		// The old set is deleted first so thumbnails from an earlier draw are not kept under the
		// same name.
		textureManager.DeleteTexture(TEXTURE_NAME);
		// Rows are built only inside this callback, because setCard looks up parts in
		// TEXTURE_NAME, which exist only after loading.
		textureManager.LoadTextures(new Action.A0() {
			public void Exec() {
				// Makes one row per CardInfo from the stored layout, each offset by DIFF (130
				// units further down), and passes the row and its info to the action below.
				Collection<Object2D> objects = getObjectFactory().CreateRepeat(layout, infos, DIFF,
						new Action.A2<Object2D, Object>() {
							public void Exec(Object2D target, Object data) {
								ComposedButton group = (ComposedButton) target;
								final CardInfo info = (CardInfo) data;
								// A null entry still gets a row, but the row gets no touch handler
								// and no filled fields.
								if (info != null) {
									// カードの詳細
									group.SetOnTouch(new GuiAction() {
										@Override
										public Boolean Exec(Object2D target, Vector2 position) {
											((CardDetail) getStoredObject("p3-3-1_Carddetails")).Show(info);

											return true;
										}
									});

									// Children are matched by name, and each gets one field of
									// info; for example, cost 3 shows "コスト:3".
									group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
										public void Exec(Object2D item) {
											String name = item.getName();
											if (name != null) {
												if (name.equals("card_pic")) {
													try {
														((ThumbnailCard) item).setCard(info, TEXTURE_NAME);
														((ThumbnailCard) item).OnLongPressShowDetail();
														((ThumbnailCard) item).OnTouchShowDetail();
													} catch (FileNotFoundException e) {
														// A missing thumbnail part is only logged, and the
														// row stays without a picture and without its detail
														// handlers.
														Log.e("Texture", e);
													}
												}

												if (name.equals("cardname")) {
													((IText) item).SetText(info.getCardName());
												}
												if (name.equals("cardcost")) {
													((IText) item).SetText("コスト:" + info.getCost());
												}
												if (name.equals("cardelement")) {
													((IText) item).SetText("属性:"
															+ Card.getElementName(info.getElement()));
												}
												if (name.equals("cardattack")) {
													((IText) item).SetText("攻撃力:" + info.getAttack());
												}
												if (name.equals("cardhp")) {
													((IText) item).SetText("HP:" + info.getHp());
												}

											}

										}
									});
								}
							}
						});
				((ScrollGroup) getStoredObject("p4-2_gacharesult_scroll")).AddAll(objects);

				// カードが1枚しか出なかった時詳細を表示
				if (1 == gacha.getGachaResult().size()) {
					final CardInfo info = gacha.getGachaResult().get(0);
					((CardDetail) getStoredObject("p3-3-1_Carddetails")).Show(info);
				}

				// Set only after every row is in the scroll and any single-card detail is shown.
				setLoaded(true);
			}
		}, textureMessage);
	}

	@Override
	public boolean canCache() {
		// Reports the scene as not cacheable, since its content changes with every draw.
		return false;
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		// Wraps the parent factory so that a few layouts are handled here and all others are
		// delegated to it.
		ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// Copies this factory's context into the parent before any delegation, so objects
				// the parent creates share it.
				parent.context = this.context;
				Object2D object;

				String layoutName = layout.getLayoutName();
				if (layoutName.equals("p4-2_gacharesult_item")) {
					// Returning null keeps the row template out of the scene; it is only
					// remembered for CreateRepeat.
					GachaResult.this.layout = layout;
					return null;
				} else if (layoutName.equals("card_pic")) {
					object = ThumbnailCard.createPlaceHolder(layout);
				} else if (layoutName.equals("p3-3-1_Carddetails")) {
					// CardDetail receives this wrapping factory, so its own children go through
					// the same overrides.
					object = new CardDetail(this, GachaResult.this);
				} else {
					object = parent.Create(layout);
				}
				return object;
			}

		};
	}

}
