/*
 * Models a match-three drop board of 8 columns by 7 rows, stored as a flat array where position =
 * y * 8 + x and "up" means a higher index. The outer ring is wall cells of colour 999, leaving a 6
 * by 5 playable interior whose drops get weighted random colours from the quest's colour rates. A
 * turn runs CheckBreak to collect runs of three or more into merged Broken groups and score
 * combos. Remove then lifts broken drops above the board and colours them against the fall that
 * TestFill predicts, and Fill commits that fall. Colour 6 matches any colour when wildcards are
 * enabled, and an attached Puzzle, when set, is told after each stage.
 */
package jp.brilavia.puzzle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.model.QuestMaster;
import jp.ralvavex.puzzdex.page.gamescene.Puzzle;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;

public class Board {
	public static final int BoardSizeX = 8;
	public static final int BoardSizeY = 7;
	/**
	 * Equals BoardSizeX * BoardSizeY; ACTIVE_DROPS is the 6 by 5 interior left once the wall ring
	 * is taken away.
	 */
	public static final int BOARD_LENGTH = 56;
	public static final int BreakSize = 3;
	public static final int ACTIVE_DROPS = 30;

	/**
	 * Orders groups by their lowest position, so groups starting in lower rows, then further left,
	 * come first.
	 */
	private static final Comparator<Broken> sorter = new Comparator<Broken>() {
		@Override
		public int compare(Broken arg0, Broken arg1) {
			return arg0.GetMinPos() - arg1.GetMinPos();
		}
	};

	/**
	 * Reused across CheckBreak calls; CheckBreak returns this very list, so the next call clears
	 * and refills it.
	 */
	private final List<Broken> brokenList = new ArrayList<Broken>();
	/**
	 * Indexed by position and includes the walls; Remove leaves null gaps here that Fill closes.
	 */
	private final Drop[] board;
	/**
	 * Holds every non-wall drop created by InitBoard; Drop objects are reused rather than
	 * recreated, so colour counts and ChangeColor work on this set.
	 */
	private final Collection<Drop> drops;
	/**
	 * 1 for wall cells on the outer ring, 0 for interior cells; set only by InitBoard.
	 */
	private final int[] map;
	private final Random rand;
	private final Collection<Drop> newDrops;
	/**
	 * Per column, how many drops Remove took out; TestFill and Fill lower the refills by stack[x]
	 * + 1 rows.
	 */
	private final int[] stack;
	/**
	 * Running total of broken drops per colour index 0 to 6.
	 */
	private final int[] brokenCount;
	private Puzzle puzzle;
	private boolean prepared = false;
	/**
	 * combo keeps counting across cascades until ResetCombo, and maxCombo records its peak.
	 */
	private int maxCombo = 0, combo = 0, point = 0;
	private int turnLimit = 0;
	private Date timeLimit;
	private Exception lastException = null;
	private volatile boolean fever = false;
	/**
	 * Per-colour multipliers; entry i scales the rate for colour i + 1 and is changed by
	 * RateChange.
	 */
	private float[] colChangeRate = { 1f, 1f, 1f, 1f, 1f, 1f, 1f };
	private final QuestMaster questMaster;
	private int turn = 0;

	/**
	 * Colour picked for the first of the paired tutorial cells so the second can reuse it; -1 when
	 * none is pending.
	 */
	private int tutorialNoUserColor = -1;

	/**
	 * Builds and colours fresh drops, leaving the board prepared but without a Puzzle; SetPuzzle
	 * attaches one later.
	 */
	public Board(QuestMaster questMaster) {
		assert questMaster != null;

		this.board = new Drop[BOARD_LENGTH];
		this.drops = new ArrayList<Drop>();
		this.map = new int[BOARD_LENGTH];
		this.rand = new Random();
		this.stack = new int[BoardSizeX];
		this.newDrops = new ArrayList<Drop>();
		this.brokenCount = new int[7];
		this.questMaster = questMaster;

		Init(true);
	}

	/**
	 * True when the cell holds a drop of col or when either side is colour 6; out-of-range
	 * positions and empty cells count as no match.
	 */
	private static boolean IsColor(final Drop[] targetBoard, final int pos, final int col) {
		boolean ret = false;

		if ((pos >= 0) && (targetBoard.length > pos)) {
			final Drop drop = targetBoard[pos];
			if (drop != null) {
				if (drop.GetCol() == col) {
					ret = true;
				} else if ((col == 6) || (drop.GetCol() == 6)) {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Example: x 3, y 2 gives 2 * 8 + 3 = 19; Pos2X and Pos2Y turn 19 back into 3 and 2.
	 */
	public static int XY2Pos(final int xPos, final int yPos) {
		return yPos * BoardSizeX + xPos;
	}

	public static int Pos2X(final int pos) {
		return pos % BoardSizeX;
	}

	public static int Pos2Y(final int pos) {
		return pos / BoardSizeX;
	}

	/**
	 * Row difference of two positions in one column: (25 - 9) / 8 = 2.
	 */
	private static int DiffV(final int p1, final int p2) {
		return (p2 - p1) / Board.BoardSizeX;
	}

	private static int DiffH(final int p1, final int p2) {
		return p2 - p1;
	}

	/**
	 * Returns the highest position of the same-colour run going up from p. If p is colour 6, the
	 * run's colour comes from the first non-wildcard above it, or p is returned when wildcards are
	 * off; the wall colour 999 matches nothing, which ends both scans.
	 */
	private static int FindTop(final Drop[] targetBoard, int p, final boolean enableWildcard) {
		int col = targetBoard[p].GetCol();

		int colP = p;
		while (col == 6) {
			if (!enableWildcard) {
				return p;
			}
			colP = Up(colP);
			col = targetBoard[colP].GetCol();
		}

		// Only wildcards up to the wall, so there is no colour to match and no run.
		if (col == 999) {
			return p;
		}

		while (true) {
			final int nextP = Up(p);
			assert nextP < BOARD_LENGTH;

			final int nextCol = targetBoard[nextP].GetCol();
			if (nextCol == col || (enableWildcard && nextCol == 6)) {
				p = nextP;
			} else {
				return p;
			}
		}
	}

	/**
	 * Same scan as FindTop, moving right instead of up; the right wall column ends it.
	 */
	private static int FindRight(final Drop[] targetBoard, int p, final boolean enableWildcard) {
		int col = targetBoard[p].GetCol();

		int colP = p;
		while (col == 6) {
			if (!enableWildcard) {
				return p;
			}
			colP = Ri(colP);
			col = targetBoard[colP].GetCol();
		}

		if (col == 999) {
			return p;
		}

		while (true) {
			final int nextP = Ri(p);
			assert nextP < BOARD_LENGTH;

			final int nextCol = targetBoard[nextP].GetCol();
			if (nextCol == col || (enableWildcard && nextCol == 6)) {
				p = nextP;
			} else {
				return p;
			}
		}
	}

	// y座標を一つ上げる
	public static int Up(final int pos) {
		return Up(pos, 1);
	}

	// y座標をnum上げる
	public static int Up(final int pos, final int num) {
		return num * BoardSizeX + pos;
	}

	// y座標を一つ下げる
	public static int Dw(final int pos) {
		return Dw(pos, 1);
	}

	// y座標をnum下げる
	public static int Dw(final int pos, final int num) {
		return pos - num * BoardSizeX;
	}

	// x座標を一つ下げる
	public static int Lf(final int pos) {
		return Lf(pos, 1);
	}

	// x座標をnum下げる
	public static int Lf(final int pos, final int num) {
		return pos - num;
	}

	// x座標を一つ上げる
	public static int Ri(final int pos) {
		return Ri(pos, 1);
	}

	// x座標をnum上げる
	public static int Ri(final int pos, final int n) {
		return pos + n;
	}

	/**
	 * Compares pos1 with the four neighbours of pos2 by index arithmetic alone.
	 */
	public static boolean IsAdjoined(final int pos1, final int pos2) {
		return ((pos1 == Up(pos2)) || (pos1 == Dw(pos2)) || (pos1 == Lf(pos2)) || (pos1 == Ri(pos2)));
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	public void NextStep() {
		ResetCombo();
	}

	/**
	 * Recolours the existing drops instead of creating new ones; prepared is false meanwhile, so
	 * moves and checks throw.
	 */
	public void Reset() {
		prepared = false;
		Init(false);
	}

	/**
	 * Clears counters and the time limit, then builds or recolours the board; prepared becomes
	 * true only at the end.
	 */
	private void Init(final boolean createNewDrops) {
		maxCombo = 0;
		combo = 0;
		timeLimit = null;
		for (int i = 0; i < brokenCount.length; i++) {
			brokenCount[i] = 0;
		}
		turnLimit = 0;
		fever = false;

		if (createNewDrops) {
			InitBoard();
		} else {
			ResetBoard();
		}
		BoardTest.DumpBoard(this, "Init");

		final int COL_MAX = 6;

		for (int i = 0; i <= COL_MAX; i++) {
			brokenCount[i] = 0;
		}
		point = 0;

		CheckBoard();

		prepared = true;
	}

	/**
	 * Marks the border as walls and creates one Drop per cell with interior drops uncoloured (-1),
	 * then colours them with rates (1, 0). That gives weight 0 to any colour with exactly two
	 * matching cells directly below or to the left, so a fresh board avoids ready-made runs of
	 * three.
	 */
	private void InitBoard() {
		for (int pos = 0; pos < BOARD_LENGTH; pos++) {
			final int x = Pos2X(pos);
			final int y = Pos2Y(pos);
			map[pos] = (((x != 0) && (x != (BoardSizeX - 1)) && (y != 0) && (y != (BoardSizeY - 1))) ? 0 : 1);
		}

		for (int i = 0; i < board.length; i++) {
			final int col;
			if (map[i] == 1) {
				col = 999;
			} else {
				col = -1;
			}
			final Drop drop = new Drop(col, i);
			board[i] = drop;

			if (col != 999) {
				drops.add(drop);
			}
		}

		DetermineColor(board, 1, 0);

		// The dump runs only when assertions are enabled, since the whole call sits inside the
		// assert.
		assert new Action.F0<Boolean>(){

			@Override
			public Boolean Exec() {
				BoardTest.DumpBoard(Board.this,"AfterInitBoard");
				return true;
			}}.Exec();
	}

	/**
	 * Walls (999) and colour-0 cells keep their colour; every other drop becomes -1 and is
	 * recoloured.
	 */
	private void ResetBoard() {
		for (final Drop drop : board) {
			if ((drop.GetCol() != 999) && (drop.GetCol() != 0)) {
				drop.SetCol(-1);
			}
		}
		DetermineColor(board, 1, 0);
	}

	/**
	 * Allowed only after Init has finished.
	 */
	public void SetPuzzle(final Puzzle puzzle) {
		if (!prepared) {
			throw new IllegalStateException();
		}
		this.puzzle = puzzle;
	}

	/**
	 * マップ上のドロップの色を決定する 未決定(col=-1)のドロップがない場合何もしない
	 * 
	 * @param onExistRate1
	 *            : 片側にのみ存在する色についての色出現率
	 * @param onExistRate2
	 *            : 2つ続いて存在する色についての色出現率
	 */
	private void DetermineColor(final Drop[] targetBoard, final float onExistRate1, final float onExistRate2) {
		// Weights for colours 1 to 6 are the quest rates times colChangeRate; index 0 stays 0, so
		// colour 0 is never picked.
		final List<Integer> colRate = questMaster.getColRate();
		assert colRate.size() > 0;

		final int[] cols = new int[7];
		for (int i = 0; (i < colRate.size()) && (i < 7); i++) {
			cols[i + 1] = (int) (colRate.get(i) * colChangeRate[i]);
		}

		// Fever removes colours 4 and 5 from newly coloured drops.
		if (fever) {
			// フィーバー中であることを考慮
			cols[4] = 0;
			cols[5] = 0;
		}

		// Cells are visited from position 0 upwards, so the cells below and to the left are
		// already coloured when each cell is decided.
		for (int i = 0; i < targetBoard.length; i++) {
			DetermineColor(targetBoard, cols, i, onExistRate1, onExistRate2);
		}
	}

	private int CountColor(final int col) {
		int count = 0;

		for (final Drop drop : drops) {
			if (drop.GetCol() == col) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 
	 * @param pos
	 *            色を決定するドロップの座標
	 */
	private void DetermineColor(final Drop[] targetBoard, final int[] cols, final int pos, final float onExistRate1,
			final float onExistRate2) {
		assert cols.length > 0;

		final Drop drop = targetBoard[pos];
		if ((drop == null) || (drop.GetCol() != -1)) {
			return; // 色決定済み
		}

		// Per-cell copy, so this cell's adjustments do not carry into the weights for the next
		// cell.
		final int[] adjusted = cols.clone();

		for (int col = 0; col < cols.length; col++) {
			// 色出現率が0の場合
			if (adjusted[col] == 0) {
				continue;
			}

			// Cells not yet coloured hold -1, which matches only when col is the wildcard 6.
			final boolean down1 = IsColor(targetBoard, Dw(pos, 1), col);
			final boolean down2 = IsColor(targetBoard, Dw(pos, 2), col);
			final boolean down3 = IsColor(targetBoard, Dw(pos, 3), col);
			final boolean left1 = IsColor(targetBoard, Lf(pos, 1), col);
			final boolean left2 = IsColor(targetBoard, Lf(pos, 2), col);
			final boolean left3 = IsColor(targetBoard, Lf(pos, 3), col);

			/** 下または左に同じ色がちょうど2つ続いている場合 */
			final boolean exist2 = ((down1 && down2 && !down3) || (left1 && left2 && !left3));
			/** 下または左に同じ色が1つだけあり、団子にならない場合 */
			final boolean exist1 = !exist2 && (((down1 && !down2) || (left1 && !left2)) && !(down1 && left1 && IsColor(
					targetBoard, Lf(Dw(pos)), col)));

			// With rates (1, 0) from InitBoard, a colour with exactly two matches below or to the
			// left gets weight 0; with (1, 1) from Remove every weight stays as it was.
			adjusted[col] = (int) (exist2 ? onExistRate2 : (exist1 ? onExistRate1 : 1)) * adjusted[col];
		}

		// No more wildcards are dealt once two or more are on the board.
		adjusted[6] *= CalcWildcardRate();

		final int col = DetermineNextColorFor(adjusted);
		drop.SetCol(col);

		// チュートリアル用の特殊処理
		if ((puzzle != null) && puzzle.getGame().getQuestInfo().getTutorial()) {
			tutorialColors(drop, turn, pos);
		}
	}

	/**
	 * Weighted pick: draws r in [0, sum) and subtracts each weight until r goes negative. Example:
	 * weights {0, 2, 3, 1} sum to 6; r = 3 gives 3, then 1, then -2 at colour 2. A weight of 0 is
	 * never picked.
	 */
	private int DetermineNextColorFor(final int[] colRate) {
		int colSum = 0;
		assert colRate.length > 0;

		for (final int rate : colRate) {
			colSum += rate;
		}
		assert colSum > 0;

		int r = rand.nextInt(colSum);
		for (int col = 0; col < colRate.length; col++) {
			r -= colRate[col];
			if (r < 0) {
				return col;
			}
		}

		throw new RuntimeException("Out of bounds:" + r);
	}

	/**
	 * Exchanges two drops and updates each drop's own position; does nothing if either cell is a
	 * wall, colour 0 or empty.
	 */
	public void Swap(final int from, final int to) {
		if (!prepared) {
			throw new IllegalStateException("Loading");
		}
		assert from < BOARD_LENGTH;
		assert to < BOARD_LENGTH;

		if (CanMove(from) && CanMove(to)) {
			final Drop tmp = board[from];
			board[from] = board[to];
			board[to] = tmp;
			board[from].Swap(from);
			board[to].Swap(to);
		}
	}

	public void StartTimer() {
		if ((timeLimit != null) && (turnLimit > 0)) {
		}
	}

	/**
	 * Takes the run going right and the run going up from every movable cell and merges
	 * overlapping groups. Each resulting group then raises combo by one, adds its points and
	 * counts its drops per colour.
	 */
	public Collection<Broken> CheckBreak(final boolean enableWildcard) {
		BoardTest.DumpBoard(this, "BeforeCheckBreak");

		if (!prepared) {
			throw new IllegalStateException("Loading");
		}

		for (final Drop drop : drops) {
			drop.ResetChange();
		}
		brokenList.clear();
		for (int p = 0; p < board.length; p++) {
			if (CanMove(p)) {
				final Broken b = CheckBreak(p, enableWildcard);
				MergeBroken(b);
			}
		}

		// combo is not reset here, so cascades in the same turn continue the numbering until
		// NextStep.
		for (final Broken broken : brokenList) {
			broken.SetCombo(++combo);
			final int p = broken.GetPoint();
			AddPoint(p);

			final int col = broken.GetCol();
			brokenCount[col] += broken.GetCount();
		}

		if (maxCombo < combo) {
			maxCombo = combo;
		}

		// A board driven on its own (BoardTest) has no puzzle scene to tell.
		if (puzzle != null) {
			puzzle.BreakDrop();
		}
		BoardTest.DumpBoard(this, "AfterCheckBreak");

		return brokenList;
	}

	/**
	 * The grown group is taken out and merged again, so groups linked through a third one end up
	 * as a single group.
	 */
	private void MergeBroken(final Broken b) {
		if (b.IsEmpty()) {
			return;
		}

		final Broken target = FindMergeTarget(b);
		if (target == null) // まだ無かった場合
		{
			brokenList.add(b);
		} else {
			brokenList.remove(target);
			target.Merge(b);
			MergeBroken(target);
		}
	}

	private Broken FindMergeTarget(final Broken b) {
		for (final Broken broken : brokenList) {
			if (broken.CanMerge(b)) {
				return broken;
			}
		}

		return null;
	}

	/**
	 * Puts the run to the right and the run upward from pos, each only when three or more long,
	 * into one Broken; the Broken stays empty if neither qualifies.
	 */
	private Broken CheckBreak(final int pos, final boolean enableWildcard) {
		Broken b = new Broken();

		return !CanMove(pos) ? b : FindBrokenV(FindBrokenH(b, pos, enableWildcard), pos, enableWildcard);
	}

	/**
	 * 破壊されたドロップを消去する(マップ上の対応する座標にnullをセット)。
	 * 
	 * @return 消去したドロップの個数
	 */
	public int Remove() {
		if (!prepared) {
			throw new IllegalStateException("Loading");
		}

		// stack must start at zero; it becomes the per-column removal count for TestFill and Fill.
		for (int i = 0; i < stack.length; i++) {
			stack[i] = 0;
		}
		newDrops.clear();

		for (final Drop drop : board) {
			assert drop != null;
			if (drop.IsBroken()) {
				board[drop.GetPos()] = null;

				final int x = drop.GetX();
				final int newY = stack[x] + BoardSizeY;
				stack[x]++;
				final int newPos = XY2Pos(x, newY); // 一番上より上
				drop.Reset(-1, newPos);

				newDrops.add(drop);
			}
		}

		// Colouring on the simulated layout makes each new drop's neighbours below and to the left
		// the drops it will actually land beside.
		final Drop[] tmpBoard = TestFill();
		DetermineColor(tmpBoard, 1, 1);

		if (puzzle != null) {
			puzzle.NewDrops();
		}
		BoardTest.DumpBoard(this, "AfterRemove");

		return newDrops.size();
	}

	private float CalcWildcardRate() {
		final int wildcardCount = CountColor(6);

		if (wildcardCount >= 2) { // wildcardが2つ以上
			return 0f;
		}
		return 1f;
	}

	/**
	 * Scans each column bottom up, counting gaps, and moves each movable drop down by the gaps
	 * below it; then the lifted drops fall stack[x] + 1 rows into the top of their column.
	 * Puzzle.Filled is called even if this throws.
	 */
	public void Fill() {
		int pos = 0;

		try {
			for (int x = 0; x < BoardSizeX; x++) {
				int space = 0;
				for (int y = 0; y < BoardSizeY; y++) {
					pos = XY2Pos(x, y); // 自身の現状の座標
					final Drop drop = board[pos];
					if (drop == null) {
						space++;
					} else if (CanMove(pos)) {
						if (space > 0) {
							drop.Drop(space);
						}
						// Clearing the old slot before writing the new one keeps a drop that did
						// not move (space 0) in place.
						board[pos] = null;
						board[drop.GetPos()] = drop;
					}
				}

			}

			for (final Drop drop : newDrops) {
				final int x = drop.GetX();
				// Example: two drops removed from a column sit at rows 7 and 8; falling 3 puts
				// them at rows 4 and 5, the top two interior rows under the wall at row 6.
				drop.Drop(stack[x] + 1);
				board[drop.GetPos()] = drop;
			}
			newDrops.clear();

			CheckBoard();
		} finally {
			BoardTest.DumpBoard(this, "AfterFill");

			if (puzzle != null) {
				puzzle.Filled();
			}
		}
	}

	/**
	 * @return board drop落下のシミュレーション
	 */
	public Drop[] TestFill() {
		// Leaves the board untouched; walls and empty cells stay null in the copy, which IsColor
		// treats as no match.
		final Drop[] tmpBoard = new Drop[board.length];

		for (int x = 0; x < BoardSizeX; x++) {
			int space = 0;
			for (int y = 0; y < BoardSizeY; y++) {
				final int pos = XY2Pos(x, y);
				final Drop drop = board[pos];

				if (drop == null) {
					space += 1;
				} else {
					if (CanMove(pos)) {
						final int newPos = Dw(pos, space);
						tmpBoard[newPos] = drop;
					}
				}
			}
		}

		for (final Drop drop : newDrops) {
			final int x = drop.GetX();
			final int newPos = Dw(drop.GetPos(), stack[x] + 1);
			tmpBoard[newPos] = drop;
		}

		return tmpBoard;
	}

	public Drop[] GetBoard() {
		return board;
	}

	/**
	 * Walls, colour-0 drops and empty cells can neither move nor break; throws before Init
	 * completes.
	 */
	public boolean CanMove(final int p) {
		boolean ret = false;

		if (!prepared) {
			throw new IllegalStateException("Loading");
		}

		if (board[p] != null) {
			final int col = board[p].GetCol();
			ret = ((col != 999) && (col != 0) && (map[p] != 1));
		}

		return ret;
	}

	/**
	 * Adds the vertical run only when it spans BreakSize or more; p 9 with top 25 gives (25 - 9) /
	 * 8 + 1 = 3 drops.
	 */
	private Broken FindBrokenV(final Broken b, final int p, final boolean enableWildcard) {
		final int top = FindTop(board, p, enableWildcard);

		if (DiffV(p, top) + 1 >= BreakSize) {
			for (int i = p; i <= top; i = Up(i)) {
				b.Add(board[i]);
			}
		}

		return b;
	}

	/**
	 * Same test for the run to the right; p 10 with its end at 12 gives 12 - 10 + 1 = 3 drops.
	 */
	private Broken FindBrokenH(final Broken b, final int p, final boolean enableWildcard) {
		final int ri = FindRight(board, p, enableWildcard);

		if (DiffH(p, ri) + 1 >= BreakSize) {
			for (int i = p; i <= ri; i = Ri(i)) {
				b.Add(board[i]);
			}
		}

		return b;
	}

	/**
	 * Sorted copy; the list itself keeps merge order.
	 */
	public Broken[] GetBroken() {
		final Broken[] ret = brokenList.toArray(new Broken[brokenList.size()]);
		Arrays.sort(ret, sorter);
		return ret;
	}

	private void AddPoint(final int p) {
		point += p;
	}

	public int GetPoint() {
		return point;
	}

	public int GetMaxCombo() {
		return maxCombo;
	}

	public void ResetCombo() {
		combo = 0;
	}

	public boolean Prepared() {
		return prepared;
	}

	public boolean HasError() {
		return lastException != null;
	}

	/**
	 * Returns the live array, so callers see later updates.
	 */
	public int[] GetBrokenCount() {
		return brokenCount;
	}

	public int getCombo() {
		return combo;
	}

	/**
	 * Recolours every playable drop of beforecol and always notifies the Puzzle, so one must be
	 * set.
	 */
	public void ChangeColor(final int beforecol, final int aftercol) {
		for (final Drop drop : drops) {
			if (drop.GetCol() == beforecol) {
				drop.SetCol(aftercol);
			}
		}
		puzzle.OnChangeColor();
	}

	public void ResetRateChange() {
		for (int i = 0; i < colChangeRate.length; i++) {
			colChangeRate[i] = 1;
		}
	}

	/**
	 * elem is a 1-based colour index; changes multiply, so two changes of 0.5 give 0.25 until
	 * ResetRateChange.
	 */
	public void RateChange(final int elem, final float rate) {
		colChangeRate[elem - 1] = colChangeRate[elem - 1] * rate;
	}

	/**
	 * チュートリアルにおいて盤面を特定盤面にする関数
	 */
	private void tutorialColors(final Drop drop, final int turn, final int pos) {
		final Chara buddy = puzzle.getGame().GetChara(1);
		final int buddycolor = buddy.getCharaInfo().getElement();
		Random random = new Random(System.currentTimeMillis());
		int r = (random.nextInt(5) + 1);

		switch (turn) {
		case 1:
			switch (pos) {
			case 25:
				drop.SetCol(2);
				break;
			case 26:
				if (tutorialNoUserColor != -1 && tutorialNoUserColor != buddycolor) {
					drop.SetCol(tutorialNoUserColor);
					tutorialNoUserColor = -1;
				} else {
					while (r == buddycolor) {
						random = new Random(System.currentTimeMillis());
						r = (random.nextInt(5) + 1);
					}
					tutorialNoUserColor = r;
					drop.SetCol(r);
				}
				break;
			case 27:
				drop.SetCol(5);
				break;
			case 28:
				drop.SetCol(3);
				break;
			case 29:
				drop.SetCol(2);
				break;
			case 30:
				drop.SetCol(3);
				break;
			case 33:
				drop.SetCol(buddycolor);
				break;
			case 34:
				drop.SetCol(buddycolor);
				break;
			case 35:
				while (r == buddycolor || r == 4) {
					random = new Random(System.currentTimeMillis());
					r = (random.nextInt(5) + 1);
				}
				drop.SetCol(r);
				break;
			case 36:
				drop.SetCol(6);
				break;
			case 37:
				drop.SetCol(4);
				break;
			case 38:
				drop.SetCol(5);
				break;
			case 41:
				drop.SetCol(1);
				break;
			case 42:
				if (tutorialNoUserColor != -1 && tutorialNoUserColor != buddycolor) {
					drop.SetCol(tutorialNoUserColor);
					tutorialNoUserColor = -1;
				} else {
					while (r == buddycolor) {
						random = new Random(System.currentTimeMillis());
						r = (random.nextInt(5) + 1);
					}
					tutorialNoUserColor = r;
					drop.SetCol(r);
				}
				break;
			case 43:
				drop.SetCol(2);
				break;
			case 44:
				drop.SetCol(4);
				break;
			case 45:
				drop.SetCol(1);
				break;
			case 46:
				drop.SetCol(2);
				break;
			}
			break;
		case 4:
			switch (pos) {
			case 26:
				drop.SetCol(1);
				break;
			case 33:
				drop.SetCol(1);
				break;
			case 34:
				drop.SetCol(buddycolor);
				break;
			case 35:
				drop.SetCol(2);
				break;
			case 41:
				drop.SetCol(buddycolor);
				break;
			case 42:
				while (r == buddycolor) {
					random = new Random(System.currentTimeMillis());
					r = (random.nextInt(5) + 1);
				}
				drop.SetCol(r);
				break;
			case 43:
				drop.SetCol(buddycolor);
				break;
			}
			break;
		}
	}

	public void AddTurn() {
		turn++;
	}

	public void InitTurn() {
		turn = 0;
	}

	public int getTurn() {
		return turn;
	}

	/**
	 * 盤面にnullのドロップが含まれていないかのチェックを行う.
	 */
	public void CheckBoard() {
		// nullのドロップがないかを確認
		for (final Drop drop : board) {
			if (drop == null) {
				Log.e("Board", "board contains null drop.");
				break;
			}
		}
	}
}
