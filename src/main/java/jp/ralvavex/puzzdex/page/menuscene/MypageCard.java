/*
 * A card sprite centred on its layout box and tilted by a random angle when built. A touch sets a
 * vertical offset, which then shrinks on each update.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import java.io.FileNotFoundException;
import java.util.Random;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.SpriteNormal;

public class MypageCard extends Object2D implements TouchListener{
	private static final float SHAKE_AMOUNT = 10;
	private static final double PI2 = Math.PI*2;
	private static final double ANGLE_UNIT = 0.06981317216036778;
	private static final float SHIFT_DAMPING = 0.99f;

	private final float phase;
	private float shiftY = 0;
	
	public MypageCard(final LayoutManager.Layout l) {
		super(true);
		
		try
		{
			final TexturePart t = l.getTexturePart();

			SetSprite(new SpriteNormal(t, true, (new MutableVector2(l.getSize())).Divide(2).Add(l.getPos()), l.getSize()));
			SetPriority(l.getPri());
		}
		catch(FileNotFoundException e) { Log.e("Texture", e); }
		
		Random rand = new Random();
		// Random tilt in [-π/6, π/6): nextFloat in [0, 1) minus 0.5, divided by 3, times π.
		SetRot((float)(Math.PI * (rand.nextFloat()-0.5)/3));
		double x = rand.nextFloat();
		phase = (float)(PI2 * x);
	}

	@Override
	public void Update() {
		super.Update();
		
		// Multiplying by 0.99 each update shrinks a touch's 100 to about 36.6 after 100 updates.
		shiftY *= SHIFT_DAMPING;
	}
	
	@Override
	public void Draw(GLRenderer renderer) {
		super.Draw(renderer);
	}

	@Override
	public boolean Touch(Vector2 touchPos) {
		shiftY = 100;
		return true;
	}
	
	@Override
	public boolean Tap(Vector2 position) {
		// Taps are not consumed, unlike touches.
		return false;
	}
}
