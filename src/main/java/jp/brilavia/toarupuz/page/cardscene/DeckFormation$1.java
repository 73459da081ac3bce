/*
 * GUI handler that saves the formation's current cards when triggered and returns true every time.
 */
package jp.brilavia.toarupuz.page.cardscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;

class DeckFormation$1 implements GuiAction
{
	final DeckFormation formation;
	DeckFormation$1(DeckFormation formation) {
		super();
		this.formation = formation;
	}
	
	@Override public Boolean Exec(Object2D obj, Vector2 point)
	{
		// The card selection is read when the handler fires, not when it is built.
		DeckFormation.saveCards(this.formation, DeckFormation.getCurrentCards(this.formation));
		return true;
	}
}
