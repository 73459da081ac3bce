/*
 * Runs a light-line effect from a fixed pool of 32 LightLine children, all built on one layout
 * that is resized to 120 by 2000 and centered. StartEffect(int) chooses how many lines run by
 * rarity: none for 0 to 2, thirteen for 3, eighteen for 4, and all 32 for 5 or any other value,
 * through the no-argument StartEffect. Slots that get no SetUp are finished instead. Callers can
 * then poll IsAllFinished, stop everything with AllHide, or tint every line with
 * SetColorLightLine.
 */
package jp.ralvavex.puzzdex.common;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.object.Object2DGroup;

public class LightLineEffect extends Object2DGroup{
	
	/**
	 * Created once in the constructor with exactly 32 entries, which every hard-coded index and
	 * loop below relies on.
	 */
	LightLine[] _lines;
	
	public LightLineEffect( LayoutManager.Layout layout ) {
		super( layout );
		
		_lines = new LightLine[32];
		
		SetPriority( layout.getPri() );
		// The same layout, now 120 by 2000 and centered, is passed to every LightLine below.
		layout.setSize(new ReadOnlyVector2(120,2000));
		layout.setAlign( "center" );
		
		for( int i = 0; i < 32; ++i ){
			LightLine line = new LightLine( layout , 99999 , 0 );
			_lines[i] = line;
			Add(line );
		}
	}
	
	public void StartEffect(){
		// The first arguments run 1 to 32 in slot order, each paired with its own float, and the
		// rarity cases reuse many of these pairs packed into the lowest slots.
		_lines[0].SetUp(1, 4.1f);
		_lines[1].SetUp(2, 1.1f);
		_lines[2].SetUp(3, 5.1f);
		_lines[3].SetUp(4, 1.8f);
		_lines[4].SetUp(5, 0.9f);
		_lines[5].SetUp(6, 6.0f);
		_lines[6].SetUp(7, 0.4f);
		_lines[7].SetUp(8, 3.7f);
		_lines[8].SetUp(9, 2.5f);
		_lines[9].SetUp(10, 2.0f);
		_lines[10].SetUp(11, 3.2f);
		_lines[11].SetUp(12, 0.5f);
		_lines[12].SetUp(13, 5.84f);
		_lines[13].SetUp(14, 0.65f);
		_lines[14].SetUp(15, 1.3f);
		_lines[15].SetUp(16, 2.9f);
		_lines[16].SetUp(17, 2.4f);
		_lines[17].SetUp(18, 5.95f);
		_lines[18].SetUp(19, 2.7f);
		_lines[19].SetUp(20, 1.57f);
		_lines[20].SetUp(21, 3.0f);
		_lines[21].SetUp(22, 0.9f);
		_lines[22].SetUp(23, 4.1f);
		_lines[23].SetUp(24, 5.0f);
		_lines[24].SetUp(25, 0.35f);
		_lines[25].SetUp(26, 5.64f);
		_lines[26].SetUp(27, 3.64f);
		_lines[27].SetUp(28, 1.7f);
		_lines[28].SetUp(29, 3.27f);
		_lines[29].SetUp(30, 0.0f);
		_lines[30].SetUp(31, 5.24f);
		_lines[31].SetUp(32, 1.37f);
	}
	
	public void StartEffect( int rare ){
		
		// Only slots set up for the chosen rarity run, for example rarity 3 uses slots 0 to 12 and
		// finishes 13 to 31.
		switch( rare ){
		case 0:
		case 1:
		case 2:
			// no lines shown for the lower rarities
			for( int i = 0; i < 32; ++i )
				_lines[i].SetFinish(true);
			break;
			
		case 3:
			
			_lines[0].SetUp(6, 6.0f);
			_lines[1].SetUp(8, 3.7f);
			_lines[2].SetUp(11, 3.2f);
			_lines[3].SetUp(12, 0.5f);
			_lines[4].SetUp(14, 0.65f);
			_lines[5].SetUp(15, 1.3f);
			_lines[6].SetUp(20, 1.57f);
			_lines[7].SetUp(21, 3.0f);
			_lines[8].SetUp(25, 0.35f);
			_lines[9].SetUp(26, 5.64f);
			_lines[10].SetUp(27, 3.64f);
			_lines[11].SetUp(28, 1.7f);
			_lines[12].SetUp(31, 5.24f);
			for( int i = 13; i < 32; ++i )
				_lines[i].SetFinish(true);
			break;
		case 4:
			_lines[0].SetUp(2, 1.1f);
			_lines[1].SetUp(3, 5.1f);
			_lines[2].SetUp(4, 1.8f);
			_lines[3].SetUp(5, 0.9f);
			_lines[4].SetUp(6, 6.0f);
			_lines[5].SetUp(7, 0.4f);
			_lines[6].SetUp(8, 3.7f);
			_lines[7].SetUp(10, 2.0f);
			_lines[8].SetUp(11, 3.2f);
			_lines[9].SetUp(12, 0.5f);
			_lines[10].SetUp(13, 5.84f);
			_lines[11].SetUp(14, 0.65f);
			_lines[12].SetUp(15, 1.3f);
			// Pairs 17 and 21 here use 6.1 and 0.0, unlike the 2.4 and 3.0 in the full effect.
			_lines[13].SetUp(17, 6.1f);
			_lines[14].SetUp(19, 2.7f);
			_lines[15].SetUp(20, 1.57f);
			_lines[16].SetUp(21, 0.0f);
			_lines[17].SetUp(22, 0.9f);
			for( int i = 18; i < 32; ++i )
				_lines[i].SetFinish(true);
			break;
		case 5:
			
			// Rarity 5 and every unmatched value, negatives included, give the full 32-line
			// effect.
			StartEffect();
			
			break;
			
		default:
			StartEffect();
			break;
		}
	}
	
	public boolean IsAllFinished(){
		for( LightLine line : _lines  ){
			if( !line.IsFinished() )
				return false;
		}
		return true;
	}
	
	public void AllHide(){
		for( LightLine line : _lines  ){
			
			// A line is finished if it is still running or is still active after finishing.
			if( !line.IsFinished() || line.IsActive() )
				line.SetFinish(true);
		}
	}
	
	public void SetColorLightLine( float[] col ){
		for( LightLine line : _lines ){
			// The array needs at least four entries, read as R, G, B, A; a shorter one throws
			// ArrayIndexOutOfBoundsException.
			line.SetColorRGBA(col[0], col[1], col[2], col[3]);
		}
	}
}
