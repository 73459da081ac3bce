/*
 * Animated experience bar for the quest result screen, drawn by moving the right edge of a
 * clipping mask. SetupMeter loads the current value, the gain and one cap per RankMaster. Update
 * then adds addValue each frame until the value reaches increaseMaxValue, the lesser of the
 * current cap and value plus gain. Reaching the cap sets the rank-up flag and advances
 * rankUpCounter, and RestartMeter starts the next segment from zero with the gain still left. Draw
 * switches to shader 0, the only case where SetContext sends the mask.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.util.List;

import jp.ralvavex.puzzdex.model.RankMaster;
import jp.ralvavex.puzzdex.model.User;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Rectangle;
import jp.brilavia.opengl.object.DrawContext;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;

public class NewExpMeterQuestResult  extends Object2DGroup
{
	private static final int INCREASE_FRAME = 30;
	private Static2DObject expMeter; //!< バーそのもの
	/**
	 * Layout position moved 1000 left; the group sits here and mask widths are measured from its
	 * x.
	 */
	private final MutableVector2 posMeter;
	private final MutableVector2 size;
	/**
	 * Per-rank caps from getNextAddExp, indexed by rankUpCounter.
	 */
	private int[] maxValue;   //!< 最大値
	private int meterValue;   //!< 現在の値
	/**
	 * Gain still to add, reduced by each step.
	 */
	private int increaseValue;//!< 増加分の値
	private int increaseMaxValue;

	private boolean increaseFinishFlag =false;//!< 増加確認用フラグ
	private boolean increaseStartFlag =false; //!< 増加開始フラグ
	private boolean isRankUpFlag=false;       //!< ランクアップフラグ

	/**
	 * Set to the number of RankMaster entries; rankUpCounter counts how many caps have been
	 * reached.
	 */
	private int numRankUp; //!< ランクアップ回数
	private boolean stopRequestFlag = false;
	private boolean noIncreaseFlag = false;
	private int addValue = 0;                                   //!< 1カウントあたりに増える経験値
	private int METER_INCREASE_VALUE = 20;
	private int rankUpCounter;
	
	
	protected Rectangle maskingAria;
	//!< コンストラクタ
	public NewExpMeterQuestResult( LayoutManager.Layout layout)
	{
		super(true);
		setDrawContext(new DrawContext());
		
		this.expMeter = new Static2DObject(layout);
		expMeter.SetPos(new MutableVector2(0f,0f));
		Add(expMeter);
		
		posMeter = new MutableVector2(layout.getPos());
		posMeter.Add(-1000,0);

		SetPos( posMeter);
		
		this.size = new MutableVector2( layout.getSize() );
		SetPriority(layout.getPri());
		
		maskingAria = new Rectangle( posMeter, new MutableVector2( posMeter ).Add(size ) );
		
		getDrawContext().setMask(maskingAria.getFloats());
		rankUpCounter = 0;

	}

	@Override
	protected void SetContext(GLRenderer gl, DrawContext context) {
		assert context != null;
		gl.SetUniform(GLRenderer.Uniform.m3Matrix, context.getMatrix()); // GPUへの指示

		// Mask uniforms are sent only under shader 0, which Draw selects; both mask slots get the
		// same rectangle.
		if(context.useMask() && gl.getShader() == 0){
			float mask[] = context.getInnerMask();
			gl.SetUniform(GLRenderer.Uniform.v4Mask0, mask);
			gl.SetUniform(GLRenderer.Uniform.v4Mask1, mask);
		}
	}

	//!< 毎フレームの更新
	public void Update()
	{
		super.Update();
		// Skips all progress, although child objects still update.
		if(noIncreaseFlag)
			return;
		if(meterValue<increaseMaxValue && rankUpCounter<numRankUp)
		{
			if(increaseStartFlag)
			{
				meterValue += addValue;
				increaseValue -= addValue;
				SetMaskPos();
			}
		}
		else
		{
			if(increaseStartFlag)
			{
				meterValue = increaseMaxValue;
				SetMaskPos();
				if(rankUpCounter<numRankUp && increaseMaxValue == maxValue[rankUpCounter])
				{
					isRankUpFlag = true;
					rankUpCounter++;
				}
				increaseStartFlag = false;
				increaseFinishFlag = true;
			}
		}
		
		// After a stop request, every frame forces the finished state and clears the rank-up flag.
		if(stopRequestFlag){
			SetMaskPos();
			increaseStartFlag=false;
			increaseFinishFlag=true;
			isRankUpFlag = false;
		}
	}

	//!< 描画
	@Override
	public void Draw(GLRenderer gl)
	{
		int shader = gl.getShader();
		gl.ChangeShader(0);
		super.Draw(gl);
		gl.ChangeShader(shader);
	}
	
	//!< 増加停止リクエストをします
	public void StopMeter()
	{
		stopRequestFlag = true;
	}

	//!< 描画・更新をするかしないか
	@Override
	public void SetActive(boolean bActive)
	{
		expMeter.SetActive(bActive);
	}


	//!< マスク位置設定関数
	private void SetMaskPos()
	{
		MutableVector2 posMaskStart = new MutableVector2(posMeter);
		if(rankUpCounter<numRankUp)
			posMaskStart.x += size.x * meterValue/maxValue[rankUpCounter];
		else
			posMaskStart.x += size.x * meterValue/User.GetCurrentUser().getUserStatus().getRankMaxExp();
		maskingAria.setPoints( 0,0,posMaskStart.x, 1136);
		getDrawContext().setMask(maskingAria.getFloats());
	}

	//!< ゲージをリセットします。
	public void ResetMeter(){
		meterValue = 0;
		SetMaskPos();
	}

	//!< 必要な情報をセットします。
	//!<	@param	meterValue 現在のメーター値
	//!<	@param	increaseValue 取得経験値
	//!<	@param	rankMasters ランクごとのメーター最大値の元になるリスト
	public void SetupMeter(int meterValue,int increaseValue,List<RankMaster> rankMasters){
		// Needs a non-empty list, or maxValue[0] below is out of range.
		this.meterValue = meterValue;
		this.increaseValue = increaseValue;
		this.rankUpCounter = 0;
		this.numRankUp = rankMasters.size();
		maxValue = new int[ numRankUp ];
		for ( int i = 0; i < rankMasters.size(); i++)
		{
			maxValue[i] = (int)rankMasters.get(i).getNextAddExp();
		}
		// Spread over INCREASE_FRAME frames: 450 exp gives 15 per frame, and below 30 the step
		// is held at 1.
		addValue = Math.max(1, increaseValue/INCREASE_FRAME);
		// E.g. value 80, gain 50 and cap 100 give 100, so this segment ends in a rank-up.
		increaseMaxValue = Math.min(maxValue[rankUpCounter],meterValue+increaseValue);
		increaseStartFlag = true;
	}

	//!< メーター値を再開させるためのメソッドです。
	public void RestartMeter(){
		meterValue = 0;
		// Continuing that example, 20 steps reach 100 and leave 30 of gain, so the next segment
		// targets min(next cap, 30).
		increaseMaxValue = Math.min(maxValue[rankUpCounter],meterValue+increaseValue);
		increaseStartFlag = true;
		isRankUpFlag = false;
	}

	//!< ランクアップしたかどうかをチェックします
	//!<	@return		ランクアップしていればtrue 　だめならfalse
	public boolean IsRankUp(){
		return isRankUpFlag;

	}
	
	//!< 現在のランクが最大ランクかどうかを返します
	//!<	@return		最大ランクであればtrue 　だめならfalse
	public boolean IsLastRank(){
		// True once every cap has been reached; getMaxValue then falls back to the user's rank max
		// exp.
		return rankUpCounter>=numRankUp;
	}

	//!< Meterの最大値をセットします。
	//!<	@param	maxValue メーター最大値
	public void setMaxValue(int maxValue){
		// Only valid while IsLastRank is false; otherwise the index is past the array.
		this.maxValue[rankUpCounter]=maxValue;
	}

	//!< Meterの最大値を返します。
	//!<	@return	MAXランクの場合はCurrentUserのランク最大値、そうでなければメーター最大値を返す
	public int getMaxValue(){
		return rankUpCounter!=numRankUp?maxValue[rankUpCounter]:(int)User.GetCurrentUser().getUserStatus().getRankMaxExp();
	}

	//!< メータ増加終了フラグをセットします。
	public void setIncreaseFinishFlag(boolean flag){
		this.increaseFinishFlag = flag;
	}

	//!< メータ増加終了フラグを返します。
	public boolean getIncreaseFinishFlag( ){
		return this.increaseFinishFlag ;
	}

	//!< Meter開始フラグをセットします。
	public void setIncreaseStartFlag(boolean flag){
		this.increaseStartFlag = flag;
	}

	//!< 現在のMeter値を返します。
	public int getMeterValue( ){
		return this.meterValue;
	}

	//!< MeterValueをセットします。
	public void setMeterValue(int meterValue){
		this.meterValue = meterValue;
	}
	
	//!< 増加分の値をセットします。
	public void setIncreaseValue(int increaseValue){
		this.increaseValue = increaseValue;
	}
	
	//!< ランクアップ回数を返します。
	public int getNumRankUp( ){
		return this.numRankUp;
	}
	//!< ランクアップ回数をセットします。
	public void setNumRankUp(int numRankUp){
		this.numRankUp = numRankUp;
	}
	
	//!< 増加なしフラグを返します。
	public boolean isNoIncreaseFlag( ){
		return this.noIncreaseFlag;
	}
	//!< 増加なしフラグをセットします。
	public void setNoIncreaseFlag(boolean flag){
		this.noIncreaseFlag = flag;
	}
	
}
