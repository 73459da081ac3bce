/*
 * Records the last thing that happened to a drop: broken, moved down, or swapped, with the two
 * move kinds keeping the position the drop held before. Drop creates these in Brake, Drop and
 * Swap; no subclass here returns ChangeNone.
 */
package jp.brilavia.puzzle;

public abstract class Change {
  
  public enum ChangeType
  {
    ChangeNone,
    ChangeBreak,
    ChangeDrop,
    ChangeSwap,
  } 
  public abstract ChangeType GetChangeType();
  
  public static class BrakeChange extends Change
  {
    public ChangeType GetChangeType()
    {
      return ChangeType.ChangeBreak;
    }
  }
  public static class DropChange extends Change
  {
    private final int oldPos;
    public DropChange(int _val)
    {
      oldPos = _val;
    }
  
    public ChangeType GetChangeType()
    {
      return ChangeType.ChangeDrop;
    }
  
    public int GetOldPos()
    {
      return oldPos;
    }
  }
  public static class Swap extends Change
  {
    private final int oldPos;
  
    public Swap(int _val)
    {
      oldPos = _val;
    }
  
    public ChangeType GetChangeType()
    {
      return ChangeType.ChangeSwap;
    }
  
    public int GetOldPos()
    {
      return oldPos;
    }
  } 
}
