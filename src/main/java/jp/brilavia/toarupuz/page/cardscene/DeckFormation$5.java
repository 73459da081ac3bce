/*
 * The fetched decks are passed to DeckFormation$5$1 so they are applied only after their
 * thumbnails load; an API failure instead logs the error and switches to the menu state.
 */
package jp.brilavia.toarupuz.page.cardscene;

import java.util.HashSet;
import java.util.List;

import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.toarupuz.lib.GameApi;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.Deck;
import jp.brilavia.toarupuz.model.User;

// GameAPIからデッキを取得し、必要なテクスチャを読み込む
class DeckFormation$5 implements Runnable
{
	final DeckFormation formation;
	final TextureManager textureManager;
	DeckFormation$5(DeckFormation formation, TextureManager textureManager) {
		super();
		this.formation = formation;
		this.textureManager = textureManager;
	}
	
	@Override public void run()
	{
		try
		{
			final List tmpDecks = GameApi.GetInstance().GetDecks();
			// The deck id is used directly as a list index, so it must lie within the fetched deck
			// list.
			final int deckId = User.GetCurrentUser().getUserStatus().getDeckId();
			User.GetCurrentUser().setDeck(((Deck)tmpDecks.get(deckId)).getCards());
			
			// A set removes duplicate thumbnails shared by several decks; empty deck slots are
			// null and are skipped.
			final HashSet<String> keys = new HashSet<String>();
			keys.add("card/p3-3_zukan/card.png");
			
			for (Deck currentDeck : (List<Deck>)tmpDecks)
			{
				for (CardInfo card : (List<CardInfo>)currentDeck.getCards())
				{
					if (card == null) continue;
					keys.add(card.getThumbnailTextureName());
				}
			}
			
			// All collected keys are loaded as one texture group named deck_dyn.
			final TextureMessage tm = new TextureMessage("deck_dyn", keys.toArray(new String[keys.size()]));
			
			this.textureManager.LoadTexturesDirect(new DeckFormation$5$1(this, tmpDecks, deckId), tm);
		}
		catch (ApiException e)
		{
			// エラー処理
			Log.e("WebAPI", e.getMessage(), e);
			App.SetState("menu");
		}
	}
}
