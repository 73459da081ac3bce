/*
 * Maps a card to an overlay texture from the scene's "_ui_set" texture set, chosen by the
 * formation's checkCard result; a null return means no overlay.
 */
package jp.brilavia.toarupuz.page.cardscene;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.toarupuz.model.CardInfo;

class DeckFormation$3 implements Action.F1<TexturePart, CardInfo>
{
	final DeckFormation formation;
	DeckFormation$3(DeckFormation formation) {
		super();
		this.formation = formation;
	}
	
	@Override public TexturePart Exec(CardInfo target)
	{
		TexturePart texture = null;
		// For example, a result of 2 gives cost_over.png and 1 gives chara_using.png; 0 returns
		// null, and any other value is logged and also returns null.
		final int check = DeckFormation.checkCard(this.formation, target);
		switch (check)
		{
		case 0:
			break;
		case 1:
			texture = TextureManager.getInstance().getTexturePart(this.formation.getName() + "_ui_set", "card/p3_list/chara_using.png");
			break;
		case 2:
			texture = TextureManager.getInstance().getTexturePart(this.formation.getName() + "_ui_set", "card/p3_list/cost_over.png");
			break;
		default:
			Log.e("Deck", "Unknown ProtectionReason:" + check);
			break;
		}
		return texture;
	}
}
