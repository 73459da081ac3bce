/*
 * Groups drops into one broken set, tracking the lowest position among them, a combo number and
 * the score that combo earns. Add and Merge are the ways drops enter, and both point each drop's
 * broken link back at this set so Drop.GetBroken finds the group. CanMerge decides whether two
 * sets should be joined, and GetCenterPos searches outward from minPos through the member
 * positions.
 */
package jp.brilavia.puzzle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Broken {
  private int minPos;
  public final Set<Drop> drops;
  // コンボ数
  private int combo;

  // 破片獲得スコアの計算方法
  public static final double POINT_COMBO_POWER = 1.1;
  public static final int POINT_COMBO_THRESH = 5; 
  public static final int POINT_BASE	= 100;
  public static final int POINT_ADD = 10;	 

  public Broken()
  {
    drops = new HashSet<Drop>();
    // Starts at 56, so any drop at a lower position replaces it on Add or Merge.
    minPos = 56;
  }
  public void Merge(Broken _valBk)
  {
    drops.addAll(_valBk.drops);
    // Re-points the absorbed drops at this set without recording a new change, unlike Add, which
    // goes through Drop.Brake.
    for(Drop drop : _valBk.drops)
    {
      if(drop.GetPos() < minPos)
        minPos = drop.GetPos();
      drop.SetBroken(this);
    }
  }
  public boolean IsEmpty()
  {
    return drops.size() == 0;
  }
  public void Add(Drop _drop)
  {
    _drop.Brake(this);
    if(_drop.GetPos() < minPos)
      minPos = _drop.GetPos();
    drops.add(_drop);
  }
  public boolean CanMerge(Broken _valBrk)
  {
    // Both sets must be non-empty, since GetCol reads the first element.
    if(this.GetCol() != _valBrk.GetCol())
      return false;
    
    for(Drop thisDrop : this.drops)
    {
      for(Drop thatDrop : _valBrk.drops)
      {
        if(thisDrop == thatDrop) return true;
        if(thisDrop.IsAdjoined(thatDrop)) return true;
      }
    }
  
    return false;
  }

  // ワイルドカード以外の最初の色を返す
  public int GetCol()
  {
    // Skips wildcard drops; if the set is empty or holds only wildcards, next() throws
    // NoSuchElementException.
    Iterator<Drop> it = drops.iterator();
    int col = it.next().GetCol();
    while(col == Drop.ColWildcard)
      col = it.next().GetCol();
  
    return col;
  }
  public Drop[] GetDrops()
  {
    return drops.toArray(new Drop[drops.size()]);
  }
  public int GetMinPos()
  {
    return minPos; 
  }
  public void SetCombo(int _combo)
  {
    combo = _combo;
  }
  public int GetCombo() { return combo; }
  public int GetPoint()
  {
    // Example: five drops at combo 7 give (5-3)*10+100 = 120, then 120*1.1^2 = 145.2, which the
    // compound assignment truncates to 145.
    int ret = (drops.size()-3)*POINT_ADD + POINT_BASE;
    if(combo > POINT_COMBO_THRESH)
      ret *= Math.pow(POINT_COMBO_POWER, combo - POINT_COMBO_THRESH);
    return ret;
  }
  public int GetCenterPos()
  {
    int base = Board.Ri(minPos);
    // If the position reached by Board.Ri from minPos is a member, the result is the midpoint of
    // minPos and FindRight's result; otherwise it keeps minPos's x and averages the y of minPos
    // and FindUp's result, with integer division rounding down.
    if(IsContain(base))
    {
      base = FindRight(base);
      return (minPos+base) / 2;
    }
    
    base = FindUp(minPos);
    int x = Board.Pos2X(minPos);
    int y1 = Board.Pos2Y(minPos);
    int y2 = Board.Pos2Y(base);
    int y = (y1+y2) / 2;
    return Board.XY2Pos(x, y);
  }
  private int FindRight(int _val)
  {
    int i = _val;
    // Steps until a non-member position is reached, then goes back one step with Board.Lf.
    while(IsContain(i))
      i = Board.Ri(i);
  
    return Board.Lf(i);
  }
  private int FindUp(int _val)
  {
    int i = _val;
    while(IsContain(i))
      i = Board.Up(i);
  
    return Board.Dw(i);
  }
  private boolean IsContain(int _val)
  {
    for(Drop b : drops)
    {
      if(b.GetPos() == _val)
        return true;
    }
  
    return false;
  } 
  public int GetCount()
  {
    return drops.size(); 
  }
}
