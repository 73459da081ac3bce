/*
 * A static image placed behind other objects, with a default priority of -99. It reports every
 * touch and tap as handled, and passes touch positions to an optional callback.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class Background extends Static2DObject implements TouchListener
{

	private Action.A1<Vector2> onTouch;
	
	public Background(LayoutManager.Layout layout)
	{
		super(layout);
		// A layout priority of 0 is treated as unset and replaced by -99, which keeps the image at
		// the back.
		SetPriority(layout.getPri() == 0 ? -99 : layout.getPri());
	}
	public Background(boolean bCenter, Vector2 vecPos, Vector2 vecSize, TexturePart texture)
	{
		super(bCenter, vecPos, vecSize, texture);
		SetPriority(-99);
	}
	public Background(TexturePart texture)
	{
		super(false, Vector2.Zero, Const.SCREEN_SIZE, texture);
		SetPriority(-99);
	}

	public void SetOnTouch(Action.A1<Vector2> act) {
		onTouch = act;
	}
	@Override
	public boolean Touch(Vector2 pt)
	{
		if(onTouch != null) {
			onTouch.Exec(pt);
		}
		return true;
	}
	@Override
	public boolean Tap(Vector2 vecPos)
	{
		return true;
	}
	
}
