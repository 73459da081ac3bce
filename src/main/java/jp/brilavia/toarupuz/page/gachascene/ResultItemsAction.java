/*
 * An action that builds the gacha result card items from a list of card entries. It uses the
 * result scene's factory, layout and DIFF spacing, adds the items to the result scroll group, and
 * finally marks the result as loaded.
 */
package jp.brilavia.toarupuz.page.gachascene;

import java.util.Collection;
import java.util.List;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.page.Card;
import jp.brilavia.toarupuz.page.cardscene.CardDetail;
import jp.brilavia.toarupuz.page.cardscene.ThumbnailCard;

// アイテムを生成するアクションを作っておく
class ResultItemsAction implements Action.A0
{
	/**
	 * Supplies the factory, layout, stored objects and loaded flag.
	 */
	final GachaResult result;
	/**
	 * Raw list; each entry is cast to CardInfo, and null entries are allowed.
	 */
	final List infos;

	ResultItemsAction(GachaResult result, List infos)
	{
		this.result = result;
		this.infos = infos;
	}

	public void Exec() {

		final List cardInfoList = this.infos;

		// カードアイテムを一覧分生成する
		Collection<Object2D> cards;
		// One button per entry, spaced by GachaResult.DIFF.
		cards = result.getObjectFactory()
				.CreateRepeat(result.layout, cardInfoList,
						GachaResult.DIFF, new Action.A2<Object2D, Object>() {
							public void Exec(Object2D p, Object info) {
								ComposedButton item = (ComposedButton) p;

								final CardInfo infotmp = (CardInfo) info;
								// カードをタッチした時に表示する情報を設定する
								if(info != null) {
									// Tapping shows the stored "p3-3-1_Carddetails" detail view
									// for this card.
									item.SetOnTouch(new GuiAction() {
										public Boolean Exec(
												Object2D me, Vector2 pos) {
											((CardDetail) result
													.getStoredObject("p3-3-1_Carddetails"))
													.Show(infotmp);
											return true;
										}
									});

									// カード毎の設定
									item.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
										// Named children get card data; each name is checked
										// independently, and unnamed nodes are skipped.
										public void Exec(Object2D p) {
											String name = p.getName();
											if(name != null) {
												// The thumbnail comes from the "gacha_result_set"
												// texture set.
												if (name.equals("card_pic")) {
													((ThumbnailCard) p)
															.setCard(
																	infotmp,
																	"gacha_result_set");
												}
												if (name.equals("cardname")) {
													((IText) p)
															.SetText(infotmp
																	.getCardName());
												}
												if (name.equals("cardcost")) {
													((IText) p)
															.SetText("コスト:"
																	+ infotmp
																			.getCost());
												}
												if (name.equals("cardelement")) {
													((IText) p)
															.SetText("属性:"
																	+ Card
																			.getElementName(infotmp
																					.getElement()));
												}
												if (name.equals("cardattack")) {
													((IText) p)
															.SetText("攻撃力:"
																	+ infotmp
																			.getAttack());
												}
												if (name.equals("cardhp")) {
													((IText) p)
															.SetText("HP:"
																	+ infotmp
																			.getHp());
												}
											}
										}
									});
								}
							}
						});

		// スクロールグループに追加する
		ScrollGroup scroll = (ScrollGroup) result
				.getStoredObject("p4-2_gacharesult_scroll");
		// Items are added before setLoaded(true), so the loaded flag is raised only once the
		// scroll group holds every card.
		scroll.AddAll(cards);

		// カードが読み込まれた。
		result.setLoaded(true);
	}

}
