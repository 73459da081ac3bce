/*
 * On-screen sprite for one puzzle drop, kept in step with a board Drop. Static layout values and a
 * colour-to-texture table map board positions and colours to GL coordinates and textures. Each
 * instance runs a small state machine in Update: callers set a state and an animation (move,
 * put-down, remove, or selected drag), and Update waits for the animation to end. The UPDATE_POS
 * step then snaps the sprite to its drop's cell with normal scale, colour and rotation and returns
 * to IS_ON_WAIT. InitLayout and SetDrop must run before Create, since construction reads DropSize,
 * DropBasePos and cols.
 */
package jp.brilavia.toarupuz.page.gamescene;

import java.util.HashMap;
import java.util.Map;

import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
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
import jp.brilavia.toarupuz.R;

public class ObjectDrop extends Object2D {
	public enum OBJ_DROP_STATE {
		IS_ON_FADE,
		IS_ON_MOVE,
		IS_ON_REMOVE,
		IS_ON_PUT_DOWN,
		IS_ON_SELECTED,
		IS_ON_ANIMATION,
		IS_ON_WAIT,
		UPDATE_POS,
	}

	/**
	 * Frames per drop height fallen in the put-down animation; see SetPutDown.
	 */
	private static final int PUT_DOWN_FRAME = 3;
	private static final float SELECTED_SCALE = 1.3f;
	private static final float SELECTED_ALPHA = 0.7f;
	public static final int FADE_FRAME = 2;

	private static final float EXPANSANIM_EXPANSION_MAX  = 3.0f;
	private static final int   EXPANSANIM_EXPANSION_FRAME = 10;

	private static final float EXPANSANIM_ALPHA_SUB_MAX  = 0.05f;
	private static final int   EXPANSANIM_ALPHA_SUB_FRAME = 10;

	private static final float REDUCTANIM_EXPANSION_MAX  = 1.5f;
	private static final int   REDUCTANIM_EXPANSION_FRAME = 3;

	private static final float EXPANSANIM_REDUCTION_MAX  = 0.75f;
	private static final int   EXPANSANIM_REDUCTION_FRAME = 4;

	private static final float REDUCTANIM_ALPHA_SUB_MAX  = 0.5f;
	private static final int   REDUCTANIM_ALPHA_SUB_FRAME = 7;

	private static final int   REDUCTANIM_REDUCTION_FRAME = 7;

	/**
	 * Passed to SpriteAnimation as the sheet split, 4 along x and 1 along y.
	 */
	private static final Vector2 split = new Vector2(4, 1);

	public static Vector2 halfSize;

	public static Vector2 DropSize, DropBasePos;

	public static String textureName;

	public enum MOVE_DIRECTION {
		MOVE_LEFT, MOVE_RIGHT, MOVE_UP, MOVE_DOWN, NONE,
	}

	public enum REMOVE_TYPE {
		REDUCTION_ANIMATION,
		EXPANSION_ANIMATION,
		SPIN_ANIMATION,
		JUMPING_ANIMATION,
	}

	/**
	 * The direction lock and swap-base flag are set by FixDir and SetSwapBase and cleared by
	 * Selected; this class only stores them for callers.
	 */
	private MOVE_DIRECTION fixedDir;

	/**
	 * Evaluated at construction, so InitLayout must already have set DropBasePos and DropSize or
	 * creating a drop throws a NullPointerException.
	 */
	private float boardTop = DropBasePos.y - 5 * DropSize.y;
	private boolean swapBase = false;
	private boolean isOnMove = false;

	private Drop drop;

	private OBJ_DROP_STATE objDropState = OBJ_DROP_STATE.IS_ON_WAIT;

	private float alpha = 1.0f;

	/**
	 * With assertions disabled, a colour missing from cols reaches SpriteAnimation as a null
	 * texture.
	 */
	private ObjectDrop(Drop drop, Vector2 pos, int col) {
		super(true);

		SetPriority(2);

		assert cols.containsKey(col) : "Col not found:" + col;
		TexturePart texture = cols.get(col);
		assert texture != null;
		SpriteAnimation sprite = new SpriteAnimation(texture, pos, DropSize, Vector2.E, 0, true, split, 0);
		SetSprite(sprite);
		this.drop = drop;
	}

	/**
	 * halfSize is half the drop size and centres sprites inside their cells.
	 */
	public static void InitLayout(LayoutManager.Layout baseDrop) {
		DropSize = baseDrop.getSize();
		DropBasePos = baseDrop.getPos();
		halfSize = new Vector2(DropSize).Divide(2);
		textureName = baseDrop.getTextureName();
	}

	/**
	 * Static table from colour id to texture, filled by SetDrop and read by the constructor and
	 * UpdateCol, shared by every drop.
	 */
	public static final Map<Integer, TexturePart> cols = new HashMap<Integer, TexturePart>();

	/**
	 * REDUCTION scales 1 to 1.5 over 3 frames, then scales 1.5 to 0 over 7 frames while alpha goes
	 * 1 to 0.5, 10 frames in all. EXPANSION scales 0 to 3 while alpha goes 1 to 0.05, both over 10
	 * frames. SPIN and JUMPING fall to default and return null.
	 */
	public static Animation CreateRemoveAnimation(REMOVE_TYPE removeType) {
		Animation join = null;
		// ドロップ削除アニメーション

		switch (removeType) {
		case REDUCTION_ANIMATION:
			// 拡大した後、縮小とフェードアウトを同時に行う
			final Animation reductA1 = new Scale(1.0f, REDUCTANIM_EXPANSION_MAX, REDUCTANIM_EXPANSION_FRAME);
			final Animation reductA2 = new Scale(REDUCTANIM_EXPANSION_MAX, 0.0f, REDUCTANIM_REDUCTION_FRAME);
			final Animation reductA3 = new FadeAlpha(1.0f, REDUCTANIM_ALPHA_SUB_MAX, REDUCTANIM_ALPHA_SUB_FRAME);
			final Animation reductA4 = Animation.Merge(reductA2, reductA3);
			join = Animation.Join(reductA1, reductA4);

			break;
		case EXPANSION_ANIMATION:
			// 拡大とフェードアウトを同時に行う
			final Animation expanA1 = new Scale(0, EXPANSANIM_EXPANSION_MAX, EXPANSANIM_EXPANSION_FRAME);
			final Animation expanA2 = new FadeAlpha(1.0f, EXPANSANIM_ALPHA_SUB_MAX, EXPANSANIM_ALPHA_SUB_FRAME);
			join = Animation.Merge(expanA1, expanA2);
			break;
		default:
			break;
		}
		return join;
	}

	public static ObjectDrop Create(Drop drop) {
		assert DropBasePos != null;
		// The sprite starts at the GL centre of the drop's board cell with the texture for the
		// drop's colour.
		Vector2 pos = BoardPosToGLPos(drop.GetPos());
		int col = drop.GetCol();
		final ObjectDrop objDrop = new ObjectDrop(drop, pos, col);
		return objDrop;
	}

	/**
	 * Columns grow rightward and rows grow downward from DropBasePos, with column 1, row 1 at the
	 * base cell's centre; for example x=3, y=2 gives DropBasePos + halfSize + (2 widths, -1
	 * height).
	 */
	public static Vector2 BoardPosToGLPos(int pos) {
		int x = Board.Pos2X(pos);
		int y = Board.Pos2Y(pos);

		return new Vector2(DropBasePos).Add(halfSize).Add(DropSize.x * (x - 1), -DropSize.y * (y - 1));
	}

	/**
	 * Inverse of BoardPosToGLPos for points inside the board: offsets are divided by the drop size
	 * and truncated. Rows use 2 minus the y offset because y falls as rows grow; row 2's centre
	 * sits half a height below the base, giving boardPos.y = -0.5 and (int)2.5 = 2.
	 */
	public static int GLPosToBoardPos(Vector2 pos) {
		Vector2 boardPos = new Vector2(pos).Subtract(DropBasePos).Divide(DropSize);

		int x = (int) (1 + boardPos.x);
		int y = (int) (2 - boardPos.y);

		return Board.XY2Pos(x, y);
	}

	public static boolean IsHorizonal(MOVE_DIRECTION move) {
		return move == MOVE_DIRECTION.MOVE_RIGHT || move == MOVE_DIRECTION.MOVE_LEFT;
	}

	public static void SetDrop(int col, TexturePart texturePart) {
		cols.put(col, texturePart);
	}

	public void SetPutDown(Change.DropChange change) {
		SetObjDropState(OBJ_DROP_STATE.IS_ON_PUT_DOWN);
		Vector2 oldPos = BoardPosToGLPos(change.GetOldPos());
		Vector2 newPos = GetRegularPos();

		// Frames scale with the distance fallen, at least one row's worth: a 3-row fall gives 3*3
		// = 9 frames, while a half-row shift still gets 3.
		final int frames = (int) (PUT_DOWN_FRAME * Math.max(1, Math.abs(new Vector2(oldPos).Diff(newPos).y) / DropSize.y));

		Animation anim = new Move(oldPos, newPos, frames);
		anim.setEase(Animation.EASING.EASE_OUT_BOUNCE);
		SetAnimation(anim);
	}

	/**
	 * Curves over 8 frames between the cell next to newPos in the move direction and this drop's
	 * own cell. The ±350 offsets lie across the line of motion, so horizontal swaps bend
	 * vertically and vertical swaps bend horizontally.
	 */
	public void SetMove(int newPos, MOVE_DIRECTION move) {
		Animation anim = null;
		final boolean isHorizonal = move == MOVE_DIRECTION.MOVE_LEFT | move == MOVE_DIRECTION.MOVE_RIGHT;
		final boolean isVertical = move == MOVE_DIRECTION.MOVE_UP | move == MOVE_DIRECTION.MOVE_DOWN;

		if (isHorizonal) {
			anim = new Curve(BoardPosToGLPos(AdjustNewPos(newPos, move)), new Vector2(0, 350), GetRegularPos(), new Vector2(0, -350), 8);
		}
		else if (isVertical) {
			anim = new Curve(BoardPosToGLPos(AdjustNewPos(newPos, move)), new Vector2(-350, 0), GetRegularPos(), new Vector2(350, 0), 8);
		}

		anim.setEase(Animation.EASING.EASE_OUT4);
		SetAnimation(anim);
	}

	/**
	 * Returns the neighbouring board position in the given direction; NONE has no neighbour and
	 * throws.
	 */
	private int AdjustNewPos(int curPos, MOVE_DIRECTION move) {
		switch (move) {
			case MOVE_RIGHT:  return Board.Ri(curPos);
			case MOVE_LEFT:   return Board.Lf(curPos);
			case MOVE_UP:     return Board.Up(curPos);
			case MOVE_DOWN:   return Board.Dw(curPos);
		}
		throw new RuntimeException();
	}

	/**
	 * When the animation ends, Update hides the drop (zero scale, zero alpha, inactive), and the
	 * following UPDATE_POS step restores it at its board cell.
	 */
	public void SetRemoveAnimation(Animation anim) {
			SetAnimation(anim);
			SetObjDropState(OBJ_DROP_STATE.IS_ON_REMOVE);
	}

	@Override
	public void Update() {
		super.Update();

		Vector2 regularPos = GetRegularPos();
		switch(objDropState ) {
		case IS_ON_FADE:
			if (!IsAnimation())
				objDropState = OBJ_DROP_STATE.UPDATE_POS;
			break;
		// Restores a normal resting sprite at the drop's current cell, clears any leftover
		// animation and hands back to IS_ON_WAIT within the same frame.
		case UPDATE_POS:
			SetPos(regularPos);
			SetScale(new Vector2(1.0f, 1.0f));
			SetColorRGBA(1.0f, 1.0f, 1.0f, 1.0f);
			SetAlpha(1.0f);
			SetAnimation(null);
			SetRot(0);
			SetActive(true);
			objDropState = OBJ_DROP_STATE.IS_ON_WAIT;
			break;
		// Keeps the sprite pinned to its cell whenever no animation runs, so a changed drop
		// position shows up without a move animation.
		case IS_ON_WAIT:
			if (!IsAnimation())
				SetPos(regularPos);
			break;
		case IS_ON_MOVE:
			if (!IsAnimation()) {
				SoundManager.getInstance().playSE(R.raw.se06_panel_move);
				objDropState = OBJ_DROP_STATE.UPDATE_POS;
			}
			break;
		case IS_ON_REMOVE:
			if (!IsAnimation()) {
				SetScale(Vector2.Zero);
				SetAlpha(0.0f);
				SetActive(false);
				objDropState = OBJ_DROP_STATE.UPDATE_POS;
			}
			break;
		case IS_ON_PUT_DOWN:
			if (!IsAnimation()) {
				objDropState = OBJ_DROP_STATE.UPDATE_POS;
			}
			break;
		}

	}

	private Vector2 GetRegularPos() {
		return BoardPosToGLPos(drop.GetPos());
	}

	/**
	 * Clears the direction lock and swap flag, enlarges and fades the sprite, and registers a drag
	 * handler that moves it only while the state is still IS_ON_SELECTED.
	 */
	public void Selected() {
		fixedDir = null;
		swapBase = false;

		objDropState = OBJ_DROP_STATE.IS_ON_SELECTED;
		App.GetActivity().getUserOperations().SetOnMove(new Action.A1<Vector2>() {
			@Override
			public void Exec(Vector2 newPos) {
				if (objDropState == OBJ_DROP_STATE.IS_ON_SELECTED) {

					// Clamps the finger, adjusting the passed vector in place, to the span between
					// the centres of columns 1 to 6 and rows 1 to 5, so the drop cannot leave the
					// board area.
					if (newPos.y < DropBasePos.y - DropSize.y * 3.5f)
						newPos.y = DropBasePos.y - DropSize.y * 3.5f;

					if (newPos.y > DropBasePos.y + halfSize.y)
						newPos.y = DropBasePos.y + halfSize.y;

					if (newPos.x < DropBasePos.x + halfSize.x)
						newPos.x = DropBasePos.x + halfSize.x;

					if (newPos.x > DropBasePos.x + DropSize.x * 5.5f)
						newPos.x = DropBasePos.x + DropSize.x * 5.5f;

					SetPos(newPos);
				}
			}
		});

		SetScale(new Vector2(SELECTED_SCALE, SELECTED_SCALE));
		SetColorAlpha(SELECTED_ALPHA);
	}

	public void FixDir(MOVE_DIRECTION dir) {
		fixedDir = dir;
	}

	public void SetSwapBase() {
		swapBase = true;
	}

	public MOVE_DIRECTION GetFixedDir() {
		return fixedDir;
	}

	/**
	 * The next Update snaps the drop back to its cell; the drag handler stays registered but
	 * ignores moves once the state leaves IS_ON_SELECTED.
	 */
	public void Released() {
		objDropState = OBJ_DROP_STATE.UPDATE_POS;
		SetScale(new Vector2(1.0f, 1.0f));
		SetColorAlpha(1.0f);
	}

	public boolean IsOnMove() {
		return isOnMove;
	}

	public Drop GetDrop() {
		return drop;
	}

	public void SetObjDropState(OBJ_DROP_STATE state) {
		this.objDropState = state;
	}

	public OBJ_DROP_STATE GetObjDropState() {
		return objDropState;
	}

	@Override
	public void SetScale(Vector2 argScale) {
		super.SetScale(argScale);
	}

	/**
	 * Only SetAlpha updates the stored alpha; the SetColorAlpha calls in Selected and Released
	 * bypass it.
	 */
	public void SetAlpha(float argAlpha) {
		alpha = argAlpha;
		super.SetColorAlpha(alpha);
	}
	public float GetAlpha() {
		return alpha;
	}

	/**
	 * Tints RGB to one grey level while keeping the stored alpha.
	 */
	public void SetSpriteColor(float argColor) {
		SetColorRGBA(argColor, argColor, argColor, alpha);
	}

	/**
	 * Same restore as UPDATE_POS, but it neither moves the sprite nor changes the state.
	 */
	public void Reset() {
		SetScale(new Vector2(1.0f, 1.0f));
		SetColorRGBA(1.0f, 1.0f, 1.0f, 1.0f);
		SetAnimation(null);
		SetRot(0);
		SetActive(true);
	}

	/**
	 * ドロップの現在の色にテクスチャを切り替え
	 */
	public void UpdateCol() {
		// Reads the same cols table filled by SetDrop; an unregistered colour yields null from the
		// map.
		int col = drop.GetCol();

		TexturePart texture = cols.get(col);
		GetSprite().SetTexturePart(texture);
	}

}
