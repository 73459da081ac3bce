/*
 * Builds scene objects from Layout entries, picking a concrete Object2D type from the layout's
 * object type and parsing per-type parameters out of its action string. Actions are looked up
 * through an ActionFactory, preferring the context factory's, and names that aren't found fall
 * back to a NotYet action. Text and colours come from the external string table and Android colour
 * resources. Number displays work out their digit count from the layout size when none is given.
 * CreateAll and CreateRepeat run Create over lists of layouts and name the results.
 */
package jp.brilavia.opengl;

import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.page.cardscene.ThumbnailCard;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ExternalStringManager;
import jp.brilavia.opengl.LayoutManager.Layout;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.AnimationNumber;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.BannerSlider;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.CountDownTimer;
import jp.brilavia.opengl.object.DynamicGroup;
import jp.brilavia.opengl.object.DynamicList;
import jp.brilavia.opengl.object.GoogleSigninButton;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.Shine;
import jp.brilavia.opengl.object.SpriteAnimation;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

/** Object2D, SpriteAnimationの作成を一手に引き受けるクラス。 */
public class ObjectFactory {

	private final ActionFactory actionFactory;

	/**
	 * インスタンスを生成します
	 *
	 * @param actionFactory アクションファクトリは非nullが必須
	 */
	public ObjectFactory(final ActionFactory actionFactory) {
		assert actionFactory != null;
		if(actionFactory == null)
			throw new IllegalArgumentException("actionFactory required");
		this.actionFactory = actionFactory;
	}

	/**
	 * Factory passed to created groups, dialogs and buttons; it starts as this instance but is
	 * public, and getActionFactory reads its action factory when it is set.
	 */
	public ObjectFactory context = this;

	/**
	 * Parses an action string such as "ok=close|cancel=back" into ok mapped to the action named
	 * close and cancel mapped to back, both looked up under the layout name. Empty segments are
	 * skipped, segments without "=" are logged and skipped, and a repeated key keeps its last
	 * action.
	 */
	protected static Map<String, GuiAction> CreateDialogActionMap(Layout layout, ObjectFactory context) {
		final String layoutName = layout.getLayoutName();
		final String[] strActions = layout.getAction().split("\\|");
		final Map<String, GuiAction> result = new HashMap<String, GuiAction>();
		for(String str : strActions) {
			if(str == null || str.length() == 0)
				continue;
			final String[] split = str.split("=", 2); // 1番左の=だけを分割点にするためlimitを指定します
			if(split.length != 2) {
				Log.w("ObjectFactory", "Failed to parse dialog action:" + str);
				continue;
			}
			final GuiAction action = context.getAction(layoutName, split[1]);
			result.put(split[0], action);
		}
		return result;
	}

	/**
	 * Dispatches on the layout's object type; "preload" yields null, which CreateAll skips, and
	 * any unrecognised type falls back to a Static2DObject.
	 */
	public Object2D Create(final Layout layout) {
		Object2D result;
		final String objType = layout.getObjType();
		if(objType.equals("static")) {
			result = new Static2DObject(layout);
		} else if(objType.equals("bg")) {
			result = new Background(layout);
		} else if(objType.equals("button")) {
			result = CreateButton(layout);
		} else if(objType.equals("group")) {
			result = CreateGroup(layout);
		} else if(objType.equals("scroll")) {
			result = CreateScroll(layout);
		} else if(objType.equals("dialog")) {
			result = CreateDialog(layout);
		} else if(objType.equals("text")) {
			result = CreateText(layout);
		} else if(objType.equals("number") || objType.equals("animationNumber")) {
			result = CreateNumber(layout);
		} else if(objType.equals("preload")) {
			return null;
		} else if(objType.equals("textButton")) {
			result = CreateTextButton(layout);
		} else if(objType.equals("composedButton")) {
			result = new ComposedButton(layout, context, getAction(layout));
		} else if(objType.equals("banner")) {
			// The banner action holds the interval and the animation length in frames, for example
			// "180|30".
			String[] split = layout.getAction().split("\\|");
			int intervalFrame = Integer.parseInt(split[0]);
			int animFrame = Integer.parseInt(split[1]);
			result = new BannerSlider(layout, context, intervalFrame, animFrame);
		} else if(objType.equals("dynamic")) {
			result = new DynamicGroup(layout, this);
		} else if(objType.equals("dynamicList")) {
			result = new DynamicList(layout);
		} else if(objType.equals("timer")) {
			String textureName = layout.getTextureName();
			// A missing, empty or "SystemFont" texture name selects system-font rendering instead
			// of a texture.
			if(textureName == null || textureName.isEmpty() || textureName.equals("SystemFont"))
				result = CountDownTimer.CreateBySystemFont(0, layout, getColor(layout, App.TextSettings.DefaultTextColor));
			else
				result = CountDownTimer.CreateByTexture(0, layout);
		} else if(objType.equals("shine")) {
			result = new Shine(layout);
		} else if(objType.equals("anim")) {
			result = CreateAnim(layout);
		} else if(objType.equals("thumbnail")) {
			result = ThumbnailCard.createPlaceHolder(layout);
		} else if(objType.equals("googleSignin")) {
			GuiAction action = getAction(layout);
			result = new GoogleSigninButton(layout, action);
		} else {
			result = new Static2DObject(layout);
		}
		return result;
	}

	/**
	 * Reads the action as grid|frames|indices. For example, "4-2|6" is a 4 by 2 sprite sheet
	 * played as cells 0 to 7 for 6 frames each. A frames list such as "6-6-12-..." gives each cell
	 * its own duration and must match the cell count, or IllegalArgumentException is thrown.
	 * Number-parse and missing-texture failures go to App.Exception and yield null.
	 */
	public Object2D CreateAnim(Layout layout) {
		Static2DObject result;
		try {
			String[] split = layout.getAction().split("\\|");
			String[] strSplit = split[0].split("-");
			String[] strFrames = split[1].split("-");
			String[] strIndexies = null;
			// The index list is read only when at least four segments are present, so a
			// three-segment action plays all grid cells in order.
			if(split.length > 3)
				strIndexies = split[2].split(",");
			int x = Integer.parseInt(strSplit[0]);
			int y = Integer.parseInt(strSplit[1]);
			final int length = strIndexies == null ? x * y : strIndexies.length;
			if(strFrames.length > 1 && strFrames.length != length)
				throw new IllegalArgumentException("frames must have " + length + " values.");
			int[] frames = new int[length];
			int[] indexies = new int[length];
			for(int i = 0; i < length; i++) {
				indexies[i] = strIndexies != null ? Integer.parseInt(strIndexies[i]) : i;
				frames[i] = strFrames.length == 1 ? Integer.parseInt(strFrames[0]) : Integer.parseInt(strFrames[i]);
			}
			SpriteAnimation sprite = new SpriteAnimation(layout.getTexturePart(), layout.getPos(), layout.getSize(),
					Vector2.E, 0, layout.isCenter(), new ReadOnlyVector2(x, y), 0);
			sprite.Start(indexies, frames, true);
			result = new Static2DObject(sprite);
		} catch (NumberFormatException e) {
			App.Exception(e);
			return null;
		} catch (FileNotFoundException e) {
			App.Exception(e);
			return null;
		}
		return result;
	}

	public TextButton CreateTextButton(Layout layout) {
		final TextButton result;
		try {
			assert layout != null;
			final GuiAction onTouch = getAction(layout);
			final int color = getColor(layout, App.TextSettings.ButtonTextColor);
			final String str = getString(layout);
			// The label height is 60% of the layout height, so a button 50 units tall gets 30-unit
			// text.
			result = new TextButton(layout, str, 0.6f * layout.getSize().getY(), color, onTouch);
		} catch (FileNotFoundException e) {
			Log.e("Texture", e);
			return null;
		}
		return result;
	}

	public GuiAction getAction(final Layout layout) {
		assert layout != null;
		return getAction(layout.getLayoutName(), layout.getAction());
	}

	/**
	 * GuiActionのオブジェクトを取得します
	 *
	 * @return 見つからない場合はNotYetのアクションを返します
	 */
	public GuiAction getAction(String layoutName, String actionName) {
		// Lookup goes through getActionFactory, so the context factory's actions win, while the
		// NotYet fallback always comes from this instance's own factory.
		GuiAction result = getActionFactory().getAction(layoutName, actionName);
		if(result == null)
			result = actionFactory.NotYet();
		return result;
	}

	public Text CreateText(Layout layout) {
		String str = getString(layout);
		int color = getColor(layout);
		boolean center = layout.isCenter();
		return new Text(str, layout, color, center);
	}

	protected String getString(Layout layout) {
		// The key is the page name with hyphens removed, a dot, then the layout name; page
		// "card-list" with layout "title" gives "cardlist.title".
		String componentName = layout.getPageName().replace("-", "") + "." + layout.getLayoutName();
		return ExternalStringManager.get(componentName);
	}

	protected int getColor(Layout layout) {
		return getColor(layout, App.TextSettings.DefaultTextColor);
	}

	/**
	 * Resolves the layout's colour name as an Android colour resource in the activity's package; a
	 * null name, or a name with no resource (identifier 0), returns def.
	 */
	protected int getColor(Layout layout, int def) {
		OpenGLSurfaceActivity activity = App.GetActivity();
		Resources res = activity.getResources();

		String colorName = layout.getColor();
		int color = 0;
		if(colorName != null)
			color = res.getIdentifier(colorName, "color", activity.getPackageName());
		if(color != 0)
			return res.getColor(color);
		return def;
	}

	public jp.brilavia.opengl.object.Number CreateNumber(Layout layout) {
		return CreateNumber(layout, 0);
	}

	/**
	 * A length of 0 means the digit count must be worked out. A "number" layout takes it from its
	 * action. An "animationNumber" takes it from the first segment of an action like "6|0|20", and
	 * the last segment is passed on as the frame argument. A malformed number is logged and leaves
	 * the length at 0.
	 */
	public jp.brilavia.opengl.object.Number CreateNumber(Layout layout, int length) {
		ArrayList<String> acts = new ArrayList<String>();
		if(length == 0) {
			try {
				final String num;
				if((num = layout.getAction()) != null)
					if(layout.getObjType().equals("number"))
						length = Integer.parseInt(num);
					else {
						String str = layout.getAction();
						for(String s : str.split("\\|")) {
							acts.add(s);
						}
						final String[] strs = str.split("\\|");
						if(strs.length > 1 && strs[0] != null && strs[1] != null) {
							length = Integer.parseInt(strs[0]);
							// Parsed only so that a non-numeric second segment raises the logged
							// NumberFormatException; length is already set by then.
							Integer.parseInt(strs[1]);
						}
					}
			} catch (NumberFormatException e) {
				Log.d("CreateNumber", layout.getLayoutName(), e);
			}
		}
		MutableVector2 dispSize = new MutableVector2(layout.getSize());
		String textureName = layout.getTextureName();
		jp.brilavia.opengl.object.Number num;
		// Texture digits are tried first; a FileNotFoundException is logged and falls through to
		// the system-font path below.
		if(textureName != null && !textureName.isEmpty() && !textureName.equals("SystemFont")) {
			try {
				int l = length;
				if(l == 0) {
					Vector2 textureSize = layout.getTexturePart().getSize();
					l = calcLength(dispSize, textureSize);
				}
				if(layout.getObjType().equals("animationNumber")) {
					int frame = 0;
					if(acts.size() > 1)
						frame = Integer.parseInt(acts.get(acts.size() - 1));
					num = AnimationNumber.CreateByTexture(layout, l, 0, frame);
				} else
					num = jp.brilavia.opengl.object.Number.CreateByTexture(l, 0, layout);
				return num;
			} catch (FileNotFoundException e) {
				Log.e("CreateNumber", e);
			}
		}
		// Without a texture, the digit strip is measured as the ten digits rendered in a font of
		// the layout's height.
		if(length == 0) {
			Font font = new Font(layout.getHeight());
			Vector2 textureSize = font.GetSize("0123456789");
			length = calcLength(dispSize, textureSize);
		}
		int color = getColor(layout, App.TextSettings.DefaultTextColor);
		if(layout.getObjType().equals("animationNumber"))
			num = AnimationNumber.CreateBySystemFont(layout, length, 0, color,
					acts.size() > 1 ? Integer.parseInt(acts.get(acts.size() - 1)) : 0);
		else
			num = jp.brilavia.opengl.object.Number.CreateBySystemFont(length, 0, layout, color);
		return num;
	}

	/**
	 * Estimates how many digits fit: scale the ten-digit strip to the display height, then divide
	 * the display width by one digit's width. A 200x40 display and a 300x60 strip give a scale of
	 * 0.667, a digit width of 20 and 10 digits; the result is never below 1.
	 */
	private int calcLength(Vector2 dispSize, Vector2 textureSize) {
		float dispRate = dispSize.getY() / textureSize.getY();
		float digitWidth = textureSize.getX() / 10 * dispRate;
		return Math.max(1, (int) (dispSize.getX() / digitWidth));
	}

	protected Object2DGroup CreateGroup(Layout layout) {
		return new Object2DGroup(layout, context);
	}

	protected ScrollGroup CreateScroll(Layout layout) {
		return new ScrollGroup(layout, context);
	}

	public GuiDialog CreateDialog(Layout layout) {
		Map<String, GuiAction> actionMap = CreateDialogActionMap(layout, context);
		return new GuiDialog(layout, context, actionMap);
	}

	public ImageButton CreateButton(Layout layout) {
		assert layout != null;
		final GuiAction onTouch = getAction(layout);
		return new ImageButton(layout, onTouch);
	}

	/**
	 * Returns null unless both the content layout and the futa layout are given.
	 */
	protected Meter CreateMeter(Layout content, Layout futa, float maxValue) {
		return futa == null || content == null ? null : new Meter(content, futa, maxValue);
	}

	/**
	 * Creates one object per data element from a copy of the layout, named "name:0", "name:1" and
	 * so on. Each object is shifted one more step of diff, so with diff (0,50) the third object is
	 * offset by (0,100) from the layout position. onObjectCreated gets each object with its
	 * element, and a null collection yields an empty result.
	 */
	public Collection<Object2D> CreateRepeat(final Layout layout, final Collection<?> data, final Vector2 diff,
			final Action.A2<Object2D, Object> onObjectCreated) {
		assert data != null;
		MutableVector2 offset = new MutableVector2();
		ArrayList<Object2D> result = new ArrayList<Object2D>();
		final Layout layoutCopy = new Layout(layout);
		final String layoutName = layoutCopy.getLayoutName();
		int serial = 0;

		if(data != null)
			for(final Object e : data) {
				layoutCopy.setLayoutName(layoutName + ":" + serial++);
				Object2D obj = Create(layoutCopy);
				obj.SetPos(new MutableVector2(obj.GetPos()).Add(offset));
				offset.Add(diff);
				onObjectCreated.Exec(obj, e);
				result.add(obj);
			}
		return result;
	}

	/**
	 * Builds every layout in order and skips null results. Each object is named after its layout
	 * and stored in the app state both by name and by name within its page. A NullPointerException
	 * for one layout is logged and the loop goes on with the next.
	 */
	public Collection<Object2D> CreateAll(final List<Layout> objects) {
		final ArrayList<Object2D> result = new ArrayList<Object2D>();

		for(final Layout layout : objects)
			try {
				final Object2D obj = Create(layout);
				if(obj == null)
					continue;
				result.add(obj);
				obj.setName(layout.getLayoutName());
				App.GetState().storeObject(layout.getLayoutName(), obj);
				App.GetState().storeObject(layout.getLayoutName(), obj, layout.getPageName());
			} catch (NullPointerException e) {
				Log.e("ObjectFactory", e);
			}
		return result;
	}

	/** アクションファクトリを取得します。コンテキストがある場合に、コンテキストのものを優先します。 */
	public ActionFactory getActionFactory() {
		return context == null ? actionFactory : context.actionFactory;
	}

	public Object2D CreateDarken() {
		return App.GetActivity().createDarken();
	}
}
