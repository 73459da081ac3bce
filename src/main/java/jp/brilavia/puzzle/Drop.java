/*
 * Holds one piece's colour and position, the broken set it belongs to, and a record of its last
 * change. Brake, Swap and Drop each replace that record, while Reset and ResetChange clear it.
 */
package jp.brilavia.puzzle;

public class Drop {
  public static final int ColEmpty=0;
  public static final int ColMax=6;
  /**
   * The wildcard shares the value 6 with ColMax; Broken.GetCol skips it when choosing a set's
   * colour.
   */
  public static final int ColWildcard=ColMax;
  public static final int ColBanpei=999;

	private int col;
	private int pos;
	private Broken broken = null;
	private Change change = null;
	
	public Drop(int _col, int _pos)
	{
		col = _col;
		pos = _pos;
	}
	
	public int GetX()
	{
		return Board.Pos2X(pos);
	}
	
	public int GetY()
	{
		return Board.Pos2Y(pos);
	}
	
	public int GetPos()
	{
		return pos;
	}

	public void	Brake(Broken _valBroken)
	{
		broken = _valBroken;
		change = new Change.BrakeChange();
	}
	public void Swap(int _valPos)
	{
		change = new Change.Swap(pos);
		pos = _valPos;
	}
	
	public void SetBroken(Broken _valBk)
	{
		broken = _valBk;
	}
	
	public Broken GetBroken()
	{
		return broken;
	}
	
	public int GetCol()
	{
		return col;
	}
	public void SetCol(int _val) { col = _val; }
	
	public Change GetChange()
	{
		return change;
	}

	public void Reset(int _valCol, int _valPos)
	{
		// Clearing broken also makes IsBroken false, so a reused drop starts outside any set.
		change = null;
		broken = null;
		col = _valCol;
		pos = _valPos;
	}
	public boolean IsBroken()
	{
		return broken != null;
	}
	public void Drop(int move)
	{
		// The old position is saved before moving so the DropChange can report where the drop came
		// from.
		int tmp = pos;
		pos = Board.Dw(pos, move);
		assert pos >= 0 && pos <= 56;
		change = new Change.DropChange(tmp);
	}
	private int localId=0;
	public void SetLocalId(int _val) { localId = _val; }
	public int GetLocalId() { return localId; }
	
	public void ResetChange()
	{
	  change = null;
	}
	
	public boolean IsAdjoined(Drop _valDrop)
	{
	  return Board.IsAdjoined(pos, _valDrop.GetPos());
	}
}
