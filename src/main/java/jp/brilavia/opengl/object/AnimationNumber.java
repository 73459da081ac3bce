/*
 * Shows a number that counts up to a target over several frames. A SetNumWith call records the
 * start value, the target and a per-frame step, then raises onNumberAnimation. Each Update then
 * waits out any sleep frames, adds the step and writes the value through SetNum or SetNumLong. The
 * value is snapped to the target once the frame limit or the target is reached. A call made while
 * a count is already running keeps the current value and step, moves the target and extends the
 * frame limit.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;

import jp.brilavia.opengl.Font;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class AnimationNumber extends Number
{
	private boolean isLong;
	private long longCur;
	private long longDest;

	private int curNum;
	private int destNum;
	private long addValueForCountUp;
	private int frameCounter;
	private int frame;
	private int constFrame;
	private int countUpInterval;
	private boolean onNumberAnimation;
	private int sleep;

	public AnimationNumber(TexturePart texturePart, int num, int size, Vector2 pos, Vector2 charSize, boolean zeroPadding, boolean bCenter, int frame)
	{
		super(size, num, pos, texturePart, charSize, zeroPadding, bCenter);
		curNum = num;
		destNum = num;
		addValueForCountUp = 0;
		frameCounter = 0;
		this.frame = frame;
		constFrame = frame;
		countUpInterval = 0;
		onNumberAnimation = false;
		// Every SetNumWith call overwrites sleep, so this large starting value matters only if
		// counting is switched on through setOnNumberAnimation(true) first.
		sleep = 99999;
	}

	public static AnimationNumber CreateByTexture(LayoutManager.Layout layout, int size, int num, int frame) {
		try {
			TexturePart texturePart = layout.getTexturePart();
			AnimationNumber ret = new AnimationNumber(texturePart, num, size, layout.getPos(), layout.getSize(), false, layout.isCenter(), frame);
			ret.SetPriority(layout.getPri());
			return ret;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static AnimationNumber CreateBySystemFont(LayoutManager.Layout layout, int size, int num, int color, int frame) {
		Font font = new Font((int)layout.getHeight(), color);
		Vector2 textSize = font.GetSize(Number.strNumbers);
		TexturePart texturePart = font.MakeTexture(Number.strNumbers, null);
		Vector2 charSize = new MutableVector2(textSize).Divide(Number.strLength);
		AnimationNumber ret = new AnimationNumber(texturePart, num, size, layout.getPos(), charSize, false, layout.isCenter(), frame);
		ret.SetFont(font);
		ret.SetPriority(layout.getPri());
		
		return ret;
	}

	@Override
	public void Update()
	{
		if (onNumberAnimation && sleep > 0) {
			// One frame of delay is used up per Update, and counting begins only on the first
			// Update where sleep has reached zero.
			sleep -= sleep > 0 ? 1 : 0;
		}
		if (onNumberAnimation && sleep <= 0) {
			frameCounter++;
			// Every SetNumWith call sets countUpInterval to 1, so after those calls the step is
			// applied on every frame.
			if (frameCounter % countUpInterval == 0) {

				if (!isLong) {
					curNum += addValueForCountUp;
					// Integer division can leave a remainder, and this snap makes the final value
					// exact: counting from 0 to 100 with a limit of 30 frames steps by 3, reaches
					// 90 on frame 30, then snaps to 100.
					if (frameCounter >= frame || curNum >= destNum) {
						curNum = destNum;
						frameCounter = 0;
						onNumberAnimation = false;
					}
					super.SetNum(curNum);
				} else {
					longCur += addValueForCountUp;
					if (frameCounter >= frame || longCur >= longDest) {
						longCur = longDest;
						frameCounter = 0;
						onNumberAnimation = false;
					}
					super.SetNumLong(longCur);
				}
			}
		}
		super.Update();
	}

	public void SetNumWithCountUp(int dept, int dest, int frame)
	{
		// The frame count is clamped to at least 1, so the step division below cannot divide by
		// zero.
		int frame_ = frame > 0 ? frame : 1;
		
		
		if (!onNumberAnimation)
		{
			// Counting only goes upward: if dest is not above dept, curNum starts at 0 and the
			// step is 0.
			curNum = dest - dept > 0 ? dept : 0;
			onNumberAnimation = true;
			countUpInterval = 1;
			super.SetNum(dept);
		}
		destNum = dest;
		// Here the frame limit is only added to and never reset, whether or not a count is
		// running.
		this.frame += dest - dept > 0 ? frame_ : 0;
		addValueForCountUp = dest - dept > 0 ? (dest - dept) / frame_ : 0;
		sleep = 0;
		isLong = false;
	}
	
	public void SetNumWithCountUp(int dept, int dest)
	{
		if (!onNumberAnimation) {
			curNum = dest - dept > 0 ? dept : 0;
			onNumberAnimation = true;
			countUpInterval = 1;
			super.SetNum(dept);
			frame = constFrame;
			// The step divides by the frame limit. With constFrame 30, a call from 0 to
			// 120 gives frame 30 and a step of 4.
			addValueForCountUp = dest - dept > 0 ? (dest - dept) / frame : 0;
			isLong = false;
		} else {
			// During a running count, each further call lengthens the limit by another constFrame
			// frames.
			frame += constFrame;
		}
		destNum = dest;
		sleep = 0;
	}

	public void SetNumWithCountUpAndSleep(int dept, int dest, int sleep)
	{
		if (!onNumberAnimation) {
			curNum = dest - dept > 0 ? dept : 0;
			onNumberAnimation = true;
			countUpInterval = 1;
			super.SetNum(dept);
			frame = constFrame;
			addValueForCountUp = dest - dept > 0 ? (dest - dept) / frame : 0;
			isLong = false;
		} else {
			frame += constFrame;
		}
		destNum = dest;
		// Unlike the other setters, this one makes the count wait this many Update calls before
		// the first step.
		this.sleep = sleep;
	}

	public void SetNumWithCountupLong(long dept, long dest)
	{
		if (!onNumberAnimation) {
			// The long fields are used instead of curNum and destNum, and isLong makes Update take
			// the long path.
			longCur = dest - dept > 0 ? dept : 0;
			onNumberAnimation = true;
			countUpInterval = 1;
			super.SetNumLong(dept);
			frame = constFrame;
			addValueForCountUp = dest - dept > 0 ? (dest - dept) / frame : 0;
			isLong = true;
		} else {
			frame += constFrame;
		}
		longDest = dest;
		sleep = 0;
	}
	

	public void setOnNumberAnimation(boolean onNumberAnimation) {
		this.onNumberAnimation = onNumberAnimation;
	}

	public boolean isOnNumberAnimation() {
		return onNumberAnimation;
	}

	public void SetFrameCounter(int f) {
		frameCounter = f;
	}

	public void SetCurNum(int num) {
		curNum = num;
	}
}
