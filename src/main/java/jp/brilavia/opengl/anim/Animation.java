/*
 * Base class for time-driven animations. A length in milliseconds, derived from a frame count at a
 * fixed 30 frames per second, combines with a start time and an easing choice to turn App.getTime
 * into a progress value. Subclasses map that progress to position, scale, rotation, color, alpha
 * or texture. Each animation carries bit flags naming the channels it drives. Merge runs
 * animations side by side, routing each channel to the first part that drives it, while Join plays
 * them one after another. Start must be called first, since progress is measured from the start
 * time.
 */
package jp.brilavia.opengl.anim;

import android.util.SparseArray;

import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public abstract class Animation {
	/**
	 * Channel bits: one flag may OR several of them, and Merge and Join OR together the flags of
	 * their parts.
	 */
	public static final int AnimationPos = 0x01, AnimationScale = 0x02, AnimationRot = 0x04, AnimationColor = 0x08,
			AnimationAlpha = 0x10, AnimationTexture = 0x20;
	private static final int[] AllFlags = new int[] { AnimationPos, AnimationScale, AnimationRot, AnimationColor,
			AnimationAlpha, AnimationTexture };
	private boolean loop;

	/**
	 * Length is the longest part. For parts of 500 and 1000 ms, 1000 ms becomes 30 frames (30 *
	 * 1000 / 1000 + 0.5, truncated), which the constructor turns back into 1000 ms.
	 */
	public static Animation Merge(Animation... anims) {
		ArrayUtil<Animation> array = new ArrayUtil<Animation>(anims);
		Long lengthFrames = (Long) array.MaxLong(new Action.F1<Long, Animation>() {
			@Override
			public Long Exec(Animation value) {
				return value.lengthMilli;
			}
		});

		final int flag = array.BitOr(new Action.F1<Integer, Animation>() {
			@Override
			public Integer Exec(Animation value) {
				return value.getAnimationFlag();
			}
		});

		long frames = (long) (FRAME_RATE * lengthFrames / 1000f + 0.5f);
		return new Merged(frames, flag, anims);

	}

	public Animation setEase(EASING ease) {
		this.ease = ease;
		return this;
	}

	/**
	 * For each channel bit, stores the first part whose flag contains it, so if two parts drive
	 * position only the earlier one is used. Each channel getter reads the part stored for its
	 * bit.
	 */
	private static class Merged extends Animation {
		private final SparseArray<Animation> animMap = new SparseArray<Animation>();

		private Merged(long restFrames, int animFrag, Animation... anims) {
			super(restFrames, animFrag);
			ArrayUtil<Animation> animArray = new ArrayUtil<Animation>(anims);
			for (final int flag : AllFlags) {
				Animation anim = animArray.First(new Action.F1<Boolean, Animation>() {

					@Override
					public Boolean Exec(Animation value) {
						return (value.getAnimationFlag() & flag) == flag;
					}
				});
				animMap.put(flag, anim);
			}

		}

		@Override
		public void Start(long time) {
			super.Start(time);
			// One part may be stored under several bits and so be started more than once; every
			// call passes the same time.
			final int size = animMap.size();
			for (int i = 0; i < size; i++) {
				Animation anim = animMap.valueAt(i);
				if (anim != null) {
					anim.Start(time);
				}
			}
		}

		@Override
		public float GetRot() {
			return animMap.get(AnimationRot).GetRot();
		}

		@Override
		public Vector2 GetPos() {
			return animMap.get(AnimationPos).GetPos();
		}

		@Override
		public Vector2 GetScale() {
			return animMap.get(AnimationScale).GetScale();
		}

		@Override
		public float[] GetColor() {
			return animMap.get(AnimationColor).GetColor();
		}

		@Override
		public float GetAlpha() {
			return animMap.get(AnimationAlpha).GetAlpha();
		}

		@Override
		public TexturePart GetTexture() {
			return animMap.get(AnimationTexture).GetTexture();
		}
	}

	/**
	 * Length is the sum of the parts, so parts of 500 and 1000 ms give 1500 ms, or 45 frames.
	 */
	public static Animation Join(Animation... anims) {
		ArrayUtil<Animation> arrayUtil = new ArrayUtil<Animation>(anims);
		final Long lengthFrames = arrayUtil.SumLong(new Action.F1<Long, Animation>() {
			@Override
			public Long Exec(Animation value) {
				return value.lengthMilli;
			}
		});

		int flag = arrayUtil.BitOr(new Action.F1<Integer, Animation>() {

			@Override
			public Integer Exec(Animation value) {
				return value.getAnimationFlag();
			}
		});

		long frames = (long) (lengthFrames.longValue() * (float) FRAME_RATE / 1000f + 0.5f);
		return new Joined(frames, flag, anims);
	}

	/**
	 * Plays its parts in sequence: getters read the current part, and the index moves forward once
	 * that part reports it has finished.
	 */
	private static class Joined extends Animation {
		private Animation[] anims;
		private int cur = 0;
		private Animation oldAnim = null;
		private long frameCount = 0;
		private boolean joinAnimFinished = false;

		protected Joined(long totalFrame, int flag, Animation... anims) {
			super(totalFrame, flag);
			this.anims = anims;
			cur = 0;
			frameCount = 0;
		}

		/**
		 * Caches the part per rendered frame. While the renderer's frame count is unchanged, every
		 * getter gets the same part, so all channels of one frame agree. On a new frame it returns
		 * the current part. If that part has finished and is not the last, it moves the index so
		 * the next frame reads the following part.
		 */
		private Animation GetCurrent() {
			if (frameCount == App.GetActivity().GetRenderer().GetFrameCount()) {
				if (oldAnim != null) {
					return oldAnim;
				}
			}
			frameCount = App.GetActivity().GetRenderer().GetFrameCount();

			oldAnim = anims[cur];
			// The sequence counts as finished only once the last part itself reports finished.
			if (cur == (anims.length - 1) && anims[cur].IsFinished()) {
				joinAnimFinished = true;
			}
			if (oldAnim.IsFinished() && cur < anims.length - 1) {
				cur++;
			}
			return oldAnim;
		}

		@Override
		public void Start(long time) {
			super.Start(time);
			cur = 0;
			oldAnim = null;
			frameCount = 0;
			joinAnimFinished = false;
			// Starts each part when the previous one ends: parts of 500 and 1000 ms started at
			// time 0 start at 0 and 500.
			long start = time;
			for (Animation anim : anims) {
				anim.Start(start);
				start += anim.lengthMilli;
			}
		}

		@Override
		public int getAnimationFlag() {
			return GetCurrent().animationFlag;
		}

		@Override
		public boolean IsFinished() {
			return joinAnimFinished;
		}

		// TODO:今はこれで。
		@Override
		public Vector2 GetScale() {
			return GetCurrent().GetScale();
		}

		@Override
		public float GetRot() {
			return GetCurrent().GetRot();
		}

		@Override
		public float[] GetColor() {
			return GetCurrent().GetColor();
		}

		@Override
		public float GetAlpha() {
			return GetCurrent().GetAlpha();
		}

		@Override
		public Vector2 GetPos() {
			return GetCurrent().GetPos();
		}

		@Override
		public TexturePart GetTexture() {
			return GetCurrent().GetTexture();
		}
	}

	private static final int FRAME_RATE = 30;
	private final long lengthMilli;
	protected long startTimeMilli;

	protected Animation(long frames, int animationFlag) {
		// Uses float arithmetic and truncates: 15 frames give 500 ms, 10 frames give 333 ms.
		this.lengthMilli = (long) (frames * 1000f / FRAME_RATE);
		this.animationFlag = animationFlag;
	}

	public enum EASING {
		LINEAR, SIN, EASE_OUT, EASE_OUT3, EASE_OUT4, EASE_OUT_BOUNCE, EASE_OUT_BOUNCE_HALF,
	}

	private EASING ease = EASING.LINEAR;

	protected float GetProgress() {
		long cur = App.getTime();
		final long pastTime = cur - startTimeMilli;
		// Looping wraps time by remainder and skips easing: 2500 ms into a 1000 ms loop gives 0.5.
		if (loop) {
			final long remainder = pastTime % lengthMilli;
			return (float) remainder / lengthMilli;
		}
		// Before the start the result is 0, and past the end it is 1 without easing; in between
		// the eased value is returned. For example, 250 ms into 1000 ms with EASE_OUT gives 1 -
		// 0.75^2 = 0.4375.
		final float clampTime = (float) pastTime / lengthMilli;
		if (clampTime < 0) {
			return 0;
		}
		return clampTime > 1 ? 1 : (float) Ease(clampTime);
	}

	// TODO : 関数渡すようにした方がいい。
	private double Ease(float t) {
		double result = t;
		switch (ease) {
		case LINEAR:
			result = t;
			break;

		case EASE_OUT:
			result = 1 - Math.pow((1 - t), 2);
			break;
		case EASE_OUT3:
			result = 1 - Math.pow((1 - t), 3);
			break;
		case EASE_OUT4:
			// Uses exponent 10, so t = 0.5 gives 1 - 0.5^10, about 0.999.
			result = 1 - Math.pow((1 - t), 10);
			break;
		case SIN:
			// Oscillates with amplitude growing as t^3; at t = 1 the angle is 10.5 pi, whose sine
			// is 1, so it ends at 1.
			result = (float) (Math.sin(t * 5.25d * (2 * Math.PI)) * t * t * t);
			break;
		case EASE_OUT_BOUNCE:
			// Rises as t squared over 0.36, reaching 1 at t = 0.6. It dips to 0.74 at t = 0.75 and
			// climbs to about 0.99 at t = 0.9. It then dips again to 0.9 at t = 0.95.
			if (t < .6) {
				result = t * t * 2.77777777777777;
				break;
			}
			if (t < .9) {
				double tx = t - 0.75;
				result = 0.74 + Math.pow(10 * tx, 2) / 8.9;
				break;
			}
			double tx = t - 0.95;
			result = 0.9 + Math.pow(10 * tx, 2) / 3;

			break;

		case EASE_OUT_BOUNCE_HALF:

			// Same first rise, but each later dip below 1 is halved: at t = 0.75 the full curve's
			// 0.74 becomes 1 - 0.5 * 0.26 = 0.87.
			if (t < .6) {
				result = t * t * 2.77777777777777;
				break;
			}
			if (t < .9) {
				double x0 = t - 0.75;
				double y0 = 0.74 + Math.pow(10 * x0, 2) / 8.9;
				double x = 1 - y0;
				result = 1 - 0.5 * x;
				break;
			}
			double x0 = t - 0.95;
			double y0 = 0.9 + Math.pow(10 * x0, 2) / 3;
			double x = 1 - y0;
			result = 1 - 0.5 * x;
		}

		return result;
	}

	/**
	 * Default values for channels an animation does not drive; Merged and Joined forward to a
	 * part, which may fall back to these.
	 */
	public Vector2 GetPos() {
		return null;
	}

	public Vector2 GetScale() {
		return null;
	}

	public float GetRot() {
		return 1f;
	}

	public float[] GetColor() {
		return null;
	}

	public float GetAlpha() {
		return 0f;
	}

	/**
	 * Texture reads fail unless a subclass overrides this.
	 */
	public TexturePart GetTexture() {
		throw new UnsupportedOperationException("Texture animation does not implemented.");
	}

	/**
	 * Looping animations never finish; others finish once the clock is strictly past start plus
	 * length.
	 */
	public boolean IsFinished() {
		if (loop) {
			return false;
		}
		long cur = App.getTime();
		if (startTimeMilli + lengthMilli < cur) {
			return true;
		}
		return false;
	}

	private Action.A0 onFinish;

	public void setOnFinish(Action.A0 onFinish) {
		this.onFinish = onFinish;
	}

	public void OnFinish() {
		if (onFinish != null) {
			onFinish.Exec();
		}
	}

	public void Start() {
		Start(App.getTime());
	}

	/**
	 * Sets the reference time used by GetProgress and IsFinished; Merged and Joined override it to
	 * start their parts too.
	 */
	public void Start(long time) {
		startTimeMilli = time;
	}

	private final int animationFlag;

	public int getAnimationFlag() {
		return animationFlag;
	}

	public EASING getEase() {
		return ease;
	}

	/**
	 * In loop mode GetProgress wraps around and IsFinished stays false.
	 */
	public void setLoop(boolean loop) {
		this.loop = loop;

	}

	public boolean isLoop() {
		return loop;
	}

}
