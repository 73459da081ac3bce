/*
 * Groups a base image and any child objects into one button. Touch marks the button as pressed and
 * notifies App.OnButtonTouch. Tap clears the press and, at most once per INTERVAL of App.getTime,
 * plays the tap sound and runs the GuiAction. Update clears the press if the finger leaves the
 * button. Position is kept as a draw-context shift relative to the base image, and setEnabled
 * greys out or restores every node.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class ComposedButton extends Object2DGroup implements TouchListener, IButton {
	private long INTERVAL = 1000;
	private final Static2DObject baseImage;
	private GuiAction onTouch;
	private boolean enabled;
	private boolean touched;
	private long lastTouched;

	public ComposedButton(LayoutManager.Layout layout, ObjectFactory objectFactory, GuiAction onTouch) {
		super(layout, objectFactory);
		this.enabled = true;
		this.lastTouched = 0;
		baseImage = new Static2DObject(layout);
		Add(baseImage);
		SetPriority(layout.getPri());
		this.onTouch = onTouch;
	}
	
	public ComposedButton(Sprite sprite, GuiAction onTouch) {
		super(true);
		this.enabled = true;
		this.lastTouched = 0;
		baseImage = new Static2DObject(sprite);
		Add(baseImage);
		this.onTouch = onTouch;
	}

	public ComposedButton(Static2DObject baseImage, GuiAction onTouch) {
		super(true);
		this.enabled = true;
		this.lastTouched = 0;
		this.baseImage = baseImage;
		Add(this.baseImage);
		this.onTouch = onTouch;
	}
	
	private void OnTouch(boolean touched) {
		if (enabled) {
			this.touched = touched;
			if(App.OnButtonTouch != null)
				App.OnButtonTouch.Exec(this, touched);
		}
	}

	@Override
	public boolean Touch(Vector2 pos) {
		if (enabled) {
			OnTouch(true);
		}
		// Touch returns false, unlike an accepted Tap, so the touch is not reported as handled.
		return false;
	}

	@Override
	public void SetPos(Vector2 pos) {
		if(pos != null) {
			// The group is moved by storing its offset from the base image, and the base image's
			// own position is left unchanged. For example, with the base at (100,50),
			// SetPos(120,50) sets a shift of (20,0).
			getDrawContext().setPosShift(
					new MutableVector2(pos)
							.Subtract(baseImage.GetPos()));
		}
	}

	@Override
	public Vector2 GetPos() {
		return new MutableVector2(baseImage.GetPos())
				.Add(getDrawContext().getPosShift());
	}
	
	@Override
	public Vector2 GetSize() {
		return baseImage.GetSize();
	}

	@Override
	public boolean Tap(Vector2 pos) {
		if (enabled) {
			Log.d("Trace", "ButtonTapped");
			OnTouch(false);
			// ダブルタップで２回反応するの防止
			if(onTouch != null && lastTouched <= App.getTime() - INTERVAL) {
				lastTouched = App.getTime();
				if(ImageButton.tapSE != 0) {
					SoundManager.getInstance().playSE(ImageButton.tapSE);
				}
				onTouch.Exec(this, pos);
				return true;
			}
		}
		return false;
	}

	@Override
	public void SetOnTouch(GuiAction onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	public void Update() {
		if (IsActive()) {
			if (touched) {
				UserOperations userOperations = App.GetActivity()
						.getUserOperations();
				boolean slided = userOperations.isTouchFlag()
						&& IsContain(userOperations.getLastPos()) ? false : true;

				if (slided) {
					OnTouch(false);
				}
			}

			super.Update();
		}
	}

	@Override
	public void setEnabled(boolean val) {
		enabled = val;
		if(enabled) {
			ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
				@Override
				public void Exec(Object2D object) {
					object.SetColorRGBA(1,1,1,1);
				}
			});
		} else {
			ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
				@Override
				public void Exec(Object2D object) {
					object.SetColorRGBA(0.5f,0.5f,0.5f,1);
				}
			});
		}
	}

	@Override
	public void SetTexture(TexturePart texture) {
		baseImage.SetTexture(texture);
	}
}
