/*
 * Image button that fires its action on tap, at most once per minimum click interval, and reports
 * a pressed state to App.OnButtonTouch. Touch marks it pressed, Tap clears that state and runs the
 * action, and Update clears it once the held touch leaves the button's area. Disabling greys the
 * button out and stops both touch and tap. In switch mode setEnabled is ignored.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

/**
 * ボタン
 */
public class ImageButton extends Static2DObject implements TouchListener, IButton {
	/**
	 * Shared tap sound id for all buttons; zero plays nothing.
	 */
	public static int tapSE = 0;
	public static final MutableVector2 OnTouchShift = new MutableVector2(0f, 5f);

	private long minClickInterval = 1000;
	private boolean touched;
	private GuiAction onTouch;
	private boolean enabled = true;
	/**
	 * Time of the last accepted tap. Starting at zero lets the first tap pass once App.getTime()
	 * is at least minClickInterval.
	 */
	private long lastTouched = 0;
	private boolean switchFlag = false;

	private final String name;

	public ImageButton(String name, Sprite sprite, GuiAction action) {
		super(sprite);
		this.onTouch = action;
		this.name = name;
	}

	public ImageButton(LayoutManager.Layout layout, GuiAction action) {
		super(layout);
		this.onTouch = action;
		this.name = layout.getLayoutName();
	}

	public ImageButton(LayoutManager.Layout layout, boolean bCenter, GuiAction action) {
		super(layout, bCenter);
		this.onTouch = action;
		this.name = layout.getLayoutName();
	}

	public ImageButton(TexturePart image, Vector2 pos, Vector2 size,
			boolean bCenter, GuiAction action) {
		super(bCenter, pos, size, image);
		this.onTouch = action;
		this.name = image.GetTexturePartName();
	}

	private void OnTouch(boolean bOnTouch) {
		this.touched = bOnTouch;
		if (App.OnButtonTouch != null) {
			App.OnButtonTouch.Exec(this, bOnTouch);
		}
	}

	@Override
	public boolean Touch(Vector2 pos) {
		if (enabled) {
			OnTouch(true);
		}
		return false;
	}

	@Override
	public boolean Tap(Vector2 pos) {
		boolean result = false;

		if (enabled) {
			Log.d("Trace", "ButtonTapped");
			OnTouch(false);
			// Debounce: with minClickInterval 1000 and lastTouched 5000, a tap at 5600 fails 5000
			// <= 4600 and is ignored, while one at 6000 passes and runs the action.
			if (onTouch != null
					&& lastTouched <= App.getTime() - minClickInterval) {
				lastTouched = App.getTime();
				if (tapSE != 0) {
					SoundManager.getInstance().playSE(tapSE);
				}
				this.onTouch.Exec(this, pos);
				result = true;
			}
		}
		return result;
	}

	public void SetOnTouch(GuiAction action) {
		this.onTouch = action;
	}

	@Override
	public void Update() {
		if (IsActive()) {
			if (touched) {
				UserOperations userOperations = App.GetActivity().getUserOperations();
				// b is true when no touch is held or the last touch position is outside the
				// button, so the pressed state is released when the finger slides away.
				boolean b = ( !(userOperations.isTouchFlag() && IsContain(userOperations.getLastPos()) ));

				if (b) {
					OnTouch(false);
				}
			}
			super.Update();
		}
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		// In switch mode calls are ignored, keeping both the enabled flag and the tint as they
		// were.
		if ( switchFlag == false ) {
			this.enabled = enabled;
			if (enabled) {
				SetColorRGBA(1, 1, 1, 1);
			} else {
				SetColorRGBA(0.5f, 0.5f, 0.5f, 1);
			}
		}
	}

	/**
	 * @param minClickInterval
	 *            the minClickInterval to set
	 */
	public void setMinClickInterval(long minClickInterval) {
		this.minClickInterval = minClickInterval;
	}
	
	public boolean isTouched() {
		return touched;
	}

	public boolean isSwitchFlag() {
		return switchFlag;
	}

	/**
	 * ボタンをスイッチに変化
	 * 
	 * @param switchFlag
	 */
	public void setSwitchFlag(boolean switchFlag) {
		this.switchFlag = switchFlag;
	}
	
}
