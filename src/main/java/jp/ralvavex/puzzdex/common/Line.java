/*
 * Draws an additive, half-transparent sprite that starts at scale 0 and flashes at random. Each
 * Update counts down a timer of 50 to 79 updates (nextInt(30) + 50). When the timer runs out, the
 * sprite turns to a random angle and plays two joined 5-step scales: x grows from 0 to 1, then
 * shrinks from 2 to 0, with y kept at 1.
 */
package jp.ralvavex.puzzdex.common;

import java.util.Random;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.Static2DObject;

public class Line extends Static2DObject {

  private static final int INTERVAL = 30;

  private final Random random = new Random();

  private int sleep;

  public Line(final LayoutManager.Layout layout) {
    super(layout, true);
    SetRot((float) (Math.PI * 2 * random.nextFloat()));
    sleep = random.nextInt(INTERVAL) + 50;
    SetRenderModeAdditional(true);
    SetScale(0);
    SetColorAlpha(0.5f);
    SetRenderModeAdditional(true);
  }

  @Override
  public void Update() {
    sleep--;
    if (sleep <= 0) {
      sleep = random.nextInt(INTERVAL) + 50;
      SetRot((float) (Math.PI * 2 * random.nextFloat()));
      SetAnimation(Animation.Join(
          new Scale(new ReadOnlyVector2(0, 1), new ReadOnlyVector2(1, 1), 5),
          new Scale(new ReadOnlyVector2(2, 1), new ReadOnlyVector2(0, 1), 5)));
    }
    super.Update();
  }

}
