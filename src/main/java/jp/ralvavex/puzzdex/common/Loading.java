/*
 * Builds a loading overlay from parts of the "splash_set" texture. It has a looping spinner made
 * from frames icon_loading00 to icon_loading17, and a hint group holding a board, an animated
 * komoe sprite and a text sprite that cycles through frames hint00 to hint15. When a part is
 * missing, its frame is skipped if the lookup returns null, or the error is logged on
 * FileNotFoundException, so the animations get only the frames that were found. On each Update the
 * hint group is shown only while the app state or its current scene has not finished initializing.
 */
package jp.ralvavex.puzzdex.common;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.SceneBasedState;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.SpriteAnimateObject;
import jp.brilavia.opengl.object.SpriteAnimation;
import jp.brilavia.opengl.object.Static2DObject;

public class Loading extends Object2DGroup {

  public static final int LOADING_INTERVAL = 3;
  public static final Vector2 ICON_SIZE = new ReadOnlyVector2(255, 53);
  private static final Vector2 ICON_POS = new ReadOnlyVector2(320, 723);
  private final Vector2 KomoePos = new ReadOnlyVector2(480, 496f + 1);
  /**
   * Half of 272 by 452, so the sprite is shown at 136 by 226.
   */
  private final Vector2 KomoeSize = new ReadOnlyVector2(272 / 2, 452 / 2);

  /**
   * The two arrays are parallel: each frame number, 0 to 4, stays within the 5 by 1 division given
   * to SpriteAnimation and is held for the matching length. One loop is 25+20+3+15+5+45+10+15 =
   * 138.
   */
  private final int KomoeFrames[] = { 0, 2, 4, 3, 1, 0, 1, 0 };
  private final int KomoeLength[] = { 25, 20, 3, 15, 5, 45, 10, 15 };

  private final Vector2 BoardPos = new ReadOnlyVector2(86, 423);
  private final Vector2 BoardSize = new ReadOnlyVector2(462, 267);

  private final Vector2 TextPos = new ReadOnlyVector2(153, 508);
  private final Vector2 TextSize = new ReadOnlyVector2(326, 124);

  private static final int HINT_TEXT_INTERVAL = 90;

  private final Object2DGroup hint;
  private final ArrayList<TexturePart> hintTextTextures;

  public Loading() {
    super(true);

    final TextureInfo splashSet = TextureManager.getInstance().getTexture("splash_set");

    final ArrayList<TexturePart> loadingTextures = new ArrayList<TexturePart>();
    // Up to 18 frames are found, and the array passed below may be shorter than that, or even
    // empty.
    for (int idx = 0; idx < 18; idx++) {
      TexturePart part;
      try {
        part = splashSet.getTexturePart(String.format("icon_loading%02d", idx));
        if (part != null) {
          loadingTextures.add(part);
        }
      } catch (final FileNotFoundException e) {
        Log.e("Texture", e);
      }
    }

    final SpriteAnimateObject icon_loading = new SpriteAnimateObject(true, ICON_POS, ICON_SIZE, loadingTextures.toArray(new TexturePart[loadingTextures.size()]));
    icon_loading.Start(0, true, LOADING_INTERVAL);
    Add(icon_loading);

    hint = new Object2DGroup(true);

    try {
      final TexturePart boardTexturePart = splashSet.getTexturePart("board");
      hint.Add(new Static2DObject(false, BoardPos, BoardSize, boardTexturePart));
    } catch (final FileNotFoundException e) {
      Log.e("Texture", e);
    }
    try {
      final SpriteAnimation komoe = new SpriteAnimation(splashSet.getTexturePart("komoe"), KomoePos, KomoeSize, new ReadOnlyVector2(5, 1));
      komoe.Start(KomoeFrames, KomoeLength, true);
      hint.Add(new Static2DObject(komoe));
    } catch (final FileNotFoundException e) {
      Log.e("Texture", e);
    }

    hintTextTextures = new ArrayList<TexturePart>();
    // The hint text advances through whatever hint frames were found, every HINT_TEXT_INTERVAL
    // (90).
    for (int idx = 0; idx < 16; idx++) {
      try {
        final TexturePart part = splashSet.getTexturePart(String.format("hint%02d", idx));
        if (part != null) {
          this.hintTextTextures.add(part);
        }
      } catch (final FileNotFoundException e) {
        Log.e("Texture", e.getClass().getName(), e);
      }
    }
    final SpriteAnimateObject hintText = new SpriteAnimateObject(false, TextPos, TextSize, hintTextTextures.toArray(new TexturePart[hintTextTextures.size()]));
    hintText.Start(0, true, HINT_TEXT_INTERVAL);
    hint.Add(hintText);

    Add(hint);
  }

  @Override
  public void Update() {
    Animation();
    checkAnimationFinished();
    final State state = App.GetState();
    // hints stay visible until the current scene has finished initializing
    final boolean showHint = (state == null || !state.isInitialized() || !(state instanceof SceneBasedState) || !((SceneBasedState) state).getSceneManager().GetScene().IsInitialized());
    // Only an initialized SceneBasedState with an initialized current scene hides the hint. A null
    // state, or any initialized state that is not scene-based, keeps the hint shown.
    hint.SetActive(showHint);
    super.Update();
  }

}
