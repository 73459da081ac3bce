/*
 * Draws one puzzle drop as a sprite and animates it as the board model changes. Static layout
 * values from InitLayout and the colour-to-texture map filled by SetDrop must be set before
 * Create, because construction and every position conversion read them. Each instance wraps a Drop
 * and always derives its resting screen position from the drop's board position. Callers start
 * put-down, swap, remove or drag behaviour and set a state; Update then runs that state each
 * frame, waits for the animation to end and returns the sprite to its resting cell through
 * UPDATE_POS.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.util.HashMap;
import java.util.Map;

import jp.ralvavex.puzzdex.R;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Curve;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.SpriteAnimation;
import jp.brilavia.puzzle.Board;
import jp.brilavia.puzzle.Change;
import jp.brilavia.puzzle.Drop;

public class ObjectDrop extends Object2D
{
  /**
   * Shared by all instances and by the static conversions; null until InitLayout runs.
   */
  public static Vector2 DropBasePos;
  public static Vector2 DropSize;
  public static Vector2 halfSize;
  public static String textureName;
  
  private static final int EXPANSANIM_EXPANSION_FRAME = 10;
  private static final float EXPANSANIM_EXPANSION_MAX = 3.0F;
  private static final int EXPANSANIM_REDUCTION_FRAME = 4;
  private static final float EXPANSANIM_REDUCTION_MAX = 0.75F;
  private static final int EXPANSANIM_ALPHA_SUB_FRAME = 10;
  private static final float EXPANSANIM_ALPHA_SUB_MAX = 0.05F;
  
  private static final int REDUCTANIM_EXPANSION_FRAME = 3;
  private static final float REDUCTANIM_EXPANSION_MAX = 1.5F;
  private static final int REDUCTANIM_REDUCTION_FRAME = 7;
  private static final float REDUCTANIM_ALPHA_SUB_MAX = 0.5F;
  private static final int REDUCTANIM_ALPHA_SUB_FRAME = 7;
  
  public static final int FADE_FRAME = 2;
  private static final int PUT_DOWN_FRAME = 3;
  private static final float SELECTED_SCALE = 1.3F;
  private static final float SELECTED_ALPHA = 0.7F;
  private MOVE_DIRECTION fixedDir;
  private float boardTop;
  private boolean swapBase;
  private boolean isOnMove;
  private OBJ_DROP_STATE objDropState;
  private Drop drop;
  /**
   * Keyed by drop colour; the constructor asserts the drop's colour is present, and UpdateCol
   * looks it up again when the colour changes.
   */
  public static final Map<Integer, TexturePart> cols = new HashMap<>();
  /**
   * Passed to every SpriteAnimation as its split argument, together with frame 0.
   */
  private static final Vector2 split = new ReadOnlyVector2(4.0F, 1.0F);
  /**
   * Kept separately so SetSpriteColor can change the RGB tint without losing the current alpha.
   */
  private float alpha;
  
  /**
   * Private; instances come from Create, which turns the drop's board position into the starting
   * screen position.
   */
  private ObjectDrop(Drop drop, Vector2 pos, int col) {
    super(true);
    this.boardTop = (DropBasePos.getY() - 5.0F * DropSize.getY());
    this.swapBase = false;
    this.isOnMove = false;
    this.objDropState = OBJ_DROP_STATE.IS_ON_WAIT;
    this.alpha = 1.0F;
    SetPriority(2);
    updatePriotity();
    assert (cols.containsKey(col)) : ("Col not found:" + col);
    TexturePart texturePart = cols.get(col);
    assert (texturePart != null);
    SpriteAnimation sprite = new SpriteAnimation(texturePart, pos, DropSize, Vector2.E, 0.0F, true, split, 0);
    
    SetSprite(sprite);
    
    this.drop = drop;
  }

  public static void InitLayout(LayoutManager.Layout baseDrop)
  {
    DropSize = baseDrop.getSize();
    DropBasePos = baseDrop.getPos();
    halfSize = new MutableVector2(DropSize).Divide(2.0F);
    textureName = baseDrop.getTextureName();
  }
  
  /**
   * Frame counts and targets are literals here. Reduction grows from 1 to 1.5 over 3 frames, then
   * shrinks to 0 while fading to 0.5 over 7 more, 10 frames in all. Expansion grows from 0 to 3
   * while fading to 0.05, both over 10 frames.
   */
  public static Animation CreateRemoveAnimation(REMOVE_TYPE removeType)
  {
    Animation animation = null;
    switch (removeType) {
    case REDUCTION_ANIMATION: {
      Animation animExpansion = new Scale(1.0F, 1.5F, 3L);
      Animation animReduction = new Scale(1.5F, 0.0F, 7L);
      Animation animFadeOut = new FadeAlpha(1.0F, 0.5F, 7L);
      Animation animMix = Animation.Merge(animReduction, animFadeOut);
      animation = Animation.Join(animExpansion, animMix);
      break;
    }
    case EXPANSION_ANIMATION: {
      Animation animExpansion = new Scale(0.0F, 3.0F, 10L);
      Animation animFadeOut = new FadeAlpha(1.0F, 0.05F, 10L);
      animation = Animation.Merge(animExpansion, animFadeOut);
      break;
    }
    // SPIN_ANIMATION and JUMPING_ANIMATION build nothing, so callers receive null for them.
    default:
      break;
    }
    

    return animation;
  }
  

  public static ObjectDrop Create(Drop drop)
  {
    assert (DropBasePos != null);
    Vector2 pos = BoardPosToGLPos(drop.GetPos());
    int col = drop.GetCol();
    ObjectDrop objDrop = new ObjectDrop(drop, pos, col);
    return objDrop;
  }
  
  public static void SetDrop(int col, TexturePart texturePart) {
    cols.put(col, texturePart);
  }
  
  /**
   * Returns the centre of a cell. Columns grow rightward and rows grow downward from the cell at
   * base + halfSize. With base (0,0) and size (100,100), x=3, y=2 gives (50+200, 50-100) =
   * (250,-50).
   */
  public static Vector2 BoardPosToGLPos(int pos) { int x = Board.Pos2X(pos);
    int y = Board.Pos2Y(pos);
    return new MutableVector2(DropBasePos).Add(halfSize).Add(DropSize.getX() * (x - 1), -DropSize.getY() * (y - 1));
  }
  
  /**
   * Inverse of BoardPosToGLPos, truncating toward zero. (250,-50) with base (0,0) and size 100
   * gives (2.5,-0.5), so x=(int)3.5=3 and y=(int)(2-(-0.5))=2. Row y is 2-by because screen y
   * falls as the row number rises.
   */
  public static int GLPosToBoardPos(Vector2 pos)
  {
    MutableVector2 boardPos = new MutableVector2(pos).Subtract(DropBasePos).Divide(DropSize);
    int x = (int)(1.0F + boardPos.x);
    int y = (int)(2.0F - boardPos.y);
    return Board.XY2Pos(x, y);
  }
  
  public static boolean IsHorizonal(MOVE_DIRECTION move) {
    return (move == MOVE_DIRECTION.MOVE_RIGHT) || (move == MOVE_DIRECTION.MOVE_LEFT);
  }
  
  public void SetPutDown(Change.DropChange change)
  {
    SetObjDropState(OBJ_DROP_STATE.IS_ON_PUT_DOWN);
    Vector2 oldPos = BoardPosToGLPos(change.GetOldPos());
    Vector2 newPos = GetRegularPos();
    // Three frames per cell fallen, with a minimum of three. A fall of two rows gives 3*2=6
    // frames, and a zero-distance put-down still gets 3.
    int frames = (int)(3.0F * Math.max(1.0F, Math.abs(oldPos.Diff(newPos).getY()) / DropSize.getY()));
    
    Animation anim = new Move(oldPos, newPos, frames);
    anim.setEase(Animation.EASING.EASE_OUT_BOUNCE);
    SetAnimation(anim);
  }
  
  /**
   * Animates from the neighbouring cell toward this drop's current resting cell along an 8-frame
   * curve. Horizontal moves use vertical ±350 vectors and vertical moves use horizontal ones, so
   * the arcs of the swapped pair bow away from each other. The state is not changed here.
   */
  public void SetMove(int newPos, MOVE_DIRECTION move)
  {
    Animation anim = null;
    if ((move == MOVE_DIRECTION.MOVE_LEFT) | (move == MOVE_DIRECTION.MOVE_RIGHT)) {
      anim = new Curve(
        BoardPosToGLPos(AdjustNewPos(newPos, move)), new ReadOnlyVector2(0.0F, 350.0F), 
        GetRegularPos(), new MutableVector2(0.0F, -350.0F), 8);
    }
    else if ((move == MOVE_DIRECTION.MOVE_UP) | (move == MOVE_DIRECTION.MOVE_DOWN)) {
      anim = new Curve(
        BoardPosToGLPos(AdjustNewPos(newPos, move)), new ReadOnlyVector2(-350.0F, 0.0F), 
        GetRegularPos(), new MutableVector2(350.0F, 0.0F), 8);
    }
    anim.setEase(Animation.EASING.EASE_OUT4);
    SetAnimation(anim);
  }
  
  /**
   * Returns the cell one step from curPos in the given direction. NONE throws.
   */
  private int AdjustNewPos(int curPos, MOVE_DIRECTION move)
  {
    switch (move) {
    case MOVE_RIGHT: 
      curPos = Board.Ri(curPos);
      break;
    case MOVE_LEFT: 
      curPos = Board.Lf(curPos);
      break;
    case MOVE_UP: 
      curPos = Board.Up(curPos);
      break;
    case MOVE_DOWN: 
      curPos = Board.Dw(curPos);
      break;
    default: 
      throw new RuntimeException();
    }
    return curPos;
  }
  
  public void SetRemoveAnimation(Animation anim) {
    SetAnimation(anim);
    SetObjDropState(OBJ_DROP_STATE.IS_ON_REMOVE);
  }
  
  /**
   * Only changes state; the IS_ON_REMOVE branch of Update then hides and deactivates the sprite.
   */
  public void SetRemoveAnimation() {
    SetObjDropState(OBJ_DROP_STATE.IS_ON_REMOVE);
  }
  
  public void removeAnimation() {}
  
  @Override
  public void Update()
  {
    super.Update();
    
    Vector2 regularPos = GetRegularPos();
    // Runs after super.Update, so its checks see whether the animation has finished this frame.
    switch (this.objDropState) {
    case IS_ON_FADE: 
      if (!IsAnimation()) {
        this.objDropState = OBJ_DROP_STATE.UPDATE_POS;
      }
      break;
    // Snaps to the resting cell and clears everything a move, drag or removal may have changed,
    // then settles in IS_ON_WAIT.
    case UPDATE_POS: 
      SetPos(regularPos);
      
      SetScale(new ReadOnlyVector2(1.0F, 1.0F));
      SetColorRGBA(1.0F, 1.0F, 1.0F, 1.0F);
      SetAlpha(1.0F);
      
      SetAnimation(null);
      SetRot(0.0F);
      SetActive(true);
      this.objDropState = OBJ_DROP_STATE.IS_ON_WAIT;
      break;
    // Keeps the sprite on its cell even if the drop's board position changed without an animation.
    case IS_ON_WAIT: 
      if (!IsAnimation()) {
        SetPos(regularPos);
      }
      break;
    // The move sound plays once, on the frame the swap curve ends.
    case IS_ON_MOVE: 
      if (!IsAnimation()) {
        SoundManager.getInstance().playSE(R.raw.se06_panel_move);
        this.objDropState = OBJ_DROP_STATE.UPDATE_POS;
      }
      break;
    // Applied every frame while in this state, so a removed drop stays invisible and inactive
    // until its state changes.
    case IS_ON_REMOVE: 
      SetScale(Vector2.Zero);
      SetAlpha(0.0F);
      
      SetActive(false);
      break;
    case IS_ON_PUT_DOWN: 
      if (!IsAnimation()) {
        this.objDropState = OBJ_DROP_STATE.UPDATE_POS;
      }
      break;
    // IS_ON_SELECTED and IS_ON_ANIMATION do nothing here; in IS_ON_SELECTED the touch handler from
    // Selected sets the position.
    default:
      break;
    }
  }
  
  private Vector2 GetRegularPos()
  {
    return BoardPosToGLPos(this.drop.GetPos());
  }
  
  /**
   * Registers a global drag handler that moves this drop to the touch point. The handler stays
   * registered after Released, but it moves the drop only while the state is IS_ON_SELECTED.
   */
  public void Selected()
  {
    this.fixedDir = null;
    this.swapBase = false;
    this.objDropState = OBJ_DROP_STATE.IS_ON_SELECTED;
    App.GetActivity().getUserOperations().SetOnMove(new Action.A1<Vector2>()
    {
      @Override
      public void Exec(Vector2 touchPos) {
        if (objDropState == OBJ_DROP_STATE.IS_ON_SELECTED) {
          float x = touchPos.getX();
          float y = touchPos.getY();
          // Clamps to cell centres. With size 100, y stays between base.y-350 (row 5) and
          // base.y+50 (row 1), and x stays between base.x+50 (column 1) and base.x+550 (column 6).
          if (touchPos.getY() < DropBasePos.getY() - DropSize.getY() * 3.5F) {
            y = DropBasePos.getY() - DropSize.getY() * 3.5F;
          }
          if (touchPos.getY() > DropBasePos.getY() + ObjectDrop.halfSize.getY()) {
            y = DropBasePos.getY() + ObjectDrop.halfSize.getY();
          }
          if (touchPos.getX() < DropBasePos.getX() + ObjectDrop.halfSize.getX()) {
            x = DropBasePos.getX() + ObjectDrop.halfSize.getX();
          }
          if (touchPos.getX() > DropBasePos.getX() + DropSize.getX() * 5.5F) {
            x = DropBasePos.getX() + DropSize.getX() * 5.5F;
          }
          
          ObjectDrop.this.SetPos(new ReadOnlyVector2(x, y));
        }
      }
    });
    SetScale(new ReadOnlyVector2(SELECTED_SCALE, SELECTED_SCALE));
    SetColorAlpha(SELECTED_ALPHA);
  }
  

  /**
   * Same as Selected, but the drag first applies a per-turn limit that keeps the drop within 10
   * units of fixed board cells. Turns other than 1 to 5 get no extra limit.
   */
  public void Selected(int turn)
  {
    this.fixedDir = null;
    this.swapBase = false;
    this.objDropState = OBJ_DROP_STATE.IS_ON_SELECTED;
    
    App.GetActivity().getUserOperations().SetOnMove(new Action.A1<Vector2>()
    {
      @Override
      public void Exec(Vector2 touchPos) {
        float x = touchPos.getX();
        float y = touchPos.getY();
        

        // Board cell numbers are passed through BoardPosToGLPos, so these limits follow the
        // layout.
        switch (turn) {
        case 1: {
          float stdy = ObjectDrop.BoardPosToGLPos(25).getY();
          if (touchPos.getY() > stdy + 10.0F)
            y = stdy + 10.0F;
          if (touchPos.getY() < stdy - 10.0F)
            y = stdy - 10.0F;
          break;
        }
        case 2: 
        case 3: {
          float stdy = ObjectDrop.BoardPosToGLPos(45).getY();
          float stdLx = ObjectDrop.BoardPosToGLPos(45).getX();
          float stdRx = ObjectDrop.BoardPosToGLPos(46).getX();
          if (touchPos.getY() > stdy + 10.0F)
            y = stdy + 10.0F;
          if (touchPos.getY() < stdy - 10.0F)
            y = stdy - 10.0F;
          if (touchPos.getX() > stdRx + 10.0F)
            x = stdRx + 10.0F;
          if (touchPos.getX() < stdLx - 10.0F)
            x = stdLx - 10.0F;
          break;
        }
        case 4: {
          float stdy = ObjectDrop.BoardPosToGLPos(36).getY();
          float stdLx = ObjectDrop.BoardPosToGLPos(34).getX();
          float stdRx = ObjectDrop.BoardPosToGLPos(36).getX();
          if (touchPos.getY() > stdy + 10.0F)
            y = stdy + 10.0F;
          if (touchPos.getY() < stdy - 10.0F)
            y = stdy - 10.0F;
          if (touchPos.getX() > stdRx + 10.0F)
            x = stdRx + 10.0F;
          if (touchPos.getX() < stdLx - 10.0F)
            x = stdLx - 10.0F;
          break;
        }
        // Holds x to one column and lets y run from 10 below cell 42's centre to 10 above cell
        // 18's centre.
        case 5: {
          float stdx = ObjectDrop.BoardPosToGLPos(42).getX();
          float stdy1 = ObjectDrop.BoardPosToGLPos(42).getY();
          float stdy2 = ObjectDrop.BoardPosToGLPos(18).getY();
          if (touchPos.getY() > stdy2 + 10.0F)
            y = stdy2 + 10.0F;
          if (touchPos.getY() < stdy1 - 10.0F)
            y = stdy1 - 10.0F;
          if (touchPos.getX() > stdx + 10.0F)
            x = stdx + 10.0F;
          if (touchPos.getX() < stdx - 10.0F) {
            x = stdx - 10.0F;
          }
          break;
        }
        default:
          break;
        }
        // These checks test the raw touch, not the limited value, so once the touch leaves the
        // board the board edge replaces the turn's limit.
        if (objDropState == OBJ_DROP_STATE.IS_ON_SELECTED) {
          if (touchPos.getY() < DropBasePos.getY() - DropSize.getY() * 3.5F) {
            y = DropBasePos.getY() - DropSize.getY() * 3.5F;
          }
          if (touchPos.getY() > DropBasePos.getY() + ObjectDrop.halfSize.getY()) {
            y = DropBasePos.getY() + ObjectDrop.halfSize.getY();
          }
          if (touchPos.getX() < DropBasePos.getX() + ObjectDrop.halfSize.getX()) {
            x = DropBasePos.getX() + ObjectDrop.halfSize.getX();
          }
          if (touchPos.getX() > DropBasePos.getX() + DropSize.getX() * 5.5F) {
            x = DropBasePos.getX() + DropSize.getX() * 5.5F;
          }
          
          ObjectDrop.this.SetPos(new ReadOnlyVector2(x, y));
        }
      }
    });
    SetScale(new MutableVector2(SELECTED_SCALE, SELECTED_SCALE));
    SetColorAlpha(SELECTED_ALPHA);
  }
  
  public void FixDir(MOVE_DIRECTION dir) {
    this.fixedDir = dir;
  }
  
  public void SetSwapBase() {
    this.swapBase = true;
  }
  
  public MOVE_DIRECTION GetFixedDir() {
    return this.fixedDir;
  }
  
  /**
   * The next Update sees UPDATE_POS and snaps the drop back to its cell, including after a drag.
   */
  public void Released() {
    this.objDropState = OBJ_DROP_STATE.UPDATE_POS;
    SetScale(new MutableVector2(1.0F, 1.0F));
    SetColorAlpha(1.0F);
  }
  
  public boolean IsOnMove() {
    return this.isOnMove;
  }
  
  public Drop GetDrop() {
    return this.drop;
  }
  
  public void SetObjDropState(OBJ_DROP_STATE state) {
    this.objDropState = state;
  }
  
  public OBJ_DROP_STATE GetObjDropState() {
    return this.objDropState;
  }
  
  @Override
  public void SetScale(Vector2 argScale)
  {
    super.SetScale(argScale);
  }
  
  /**
   * Goes through super.SetColorAlpha, so the stored alpha and the drawn alpha stay equal.
   */
  public void SetAlpha(float argAlpha) {
    this.alpha = argAlpha;
    super.SetColorAlpha(this.alpha);
  }
  
  public float GetAlpha() {
    return this.alpha;
  }
  
  /**
   * Applies one grey level to all three channels and keeps the stored alpha.
   */
  public void SetSpriteColor(float argColor)
  {
    SetColorRGBA(argColor, argColor, argColor, this.alpha);
  }
  
  /**
   * Same visual reset as the UPDATE_POS branch of Update, but it leaves the position and state
   * unchanged.
   */
  public void Reset() {
    SetScale(new MutableVector2(1.0F, 1.0F));
    SetColorRGBA(1.0F, 1.0F, 1.0F, 1.0F);
    
    SetAnimation(null);
    
    SetRot(0.0F);
    
    SetActive(true);
  }
  

  /**
   * Call after the drop's colour changes; it reads the colour from the drop and reuses the
   * existing sprite.
   */
  public void UpdateCol()
  {
    int col = this.drop.GetCol();
    TexturePart texturePart = cols.get(col);
    GetSprite().SetTexturePart(texturePart);
  }
  
  public enum MOVE_DIRECTION
  {
    MOVE_LEFT, MOVE_RIGHT, MOVE_UP, MOVE_DOWN, NONE;
    
    private MOVE_DIRECTION() {}
  }
  
  public static enum OBJ_DROP_STATE { IS_ON_FADE, IS_ON_MOVE, IS_ON_REMOVE, IS_ON_PUT_DOWN, IS_ON_SELECTED, IS_ON_ANIMATION, IS_ON_WAIT, UPDATE_POS;
    
    private OBJ_DROP_STATE() {}
  }
  
  public static enum REMOVE_TYPE { REDUCTION_ANIMATION, 
    EXPANSION_ANIMATION, 
    SPIN_ANIMATION, 
    JUMPING_ANIMATION;
    
    private REMOVE_TYPE() {}
  }
}
