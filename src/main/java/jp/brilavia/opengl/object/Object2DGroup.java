/*
 * A group node that owns child Object2D objects in an ObjectContainer and forwards update,
 * animation, touch, tap, containment and drawing to them. The group's own position, rotation,
 * scale and alpha live in its DrawContext. Draw uploads that context's matrix and mask before the
 * children draw, then restores the parent's context. Children come from a collection, a layout's
 * page layouts or a PageInfo through an ObjectFactory. assignDynamicStatus can later restyle them
 * by dot-separated paths. Disabling touch blocks Touch, Tap and IsContain for the whole subtree.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectContainer;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Rectangle;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.DynamicStatus;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;

/**
 * 2D Object が複数登録できるノード
 *
 */
public class Object2DGroup extends Object2D implements TouchListener {

	/**
	 * Only the Layout constructor fills this from the layout size; the other constructors leave it
	 * at zero, and GetSize returns it.
	 */
	protected final MutableVector2 size = new MutableVector2(Vector2.Zero);

	/** 子供となる Object2D のコンテナ */
	private final ObjectContainer objectContainer = new ObjectContainer();

	/** アニメ中であるかの判定func */
	private final Action.F1<Boolean, Object2D> funcIsAnimation = new Action.F1<Boolean, Object2D>() {
		@Override
		public Boolean Exec(Object2D obj) {
			return obj.IsAnimation();
		}
	};

	/** 自身と子供のタッチを無効とするフラグ */
	private boolean isDisableTouch;

	public boolean IsDisableTouch() {
		return this.isDisableTouch;
	}

	/**
	 * コンストラクタ
	 *
	 * @param objects
	 */
	public Object2DGroup(Collection<Object2D> objects) {
		super(true);

		this.setDrawContext(new DrawContext());
		AddAll(objects);
	}

	/**
	 * コンストラクタ
	 *
	 * @param layout	構成するLayout
	 */
	public Object2DGroup(LayoutManager.Layout layout, ObjectFactory objectFactory) {
		super(true);

		this.setDrawContext(new DrawContext());

		this.size.Set(layout.getSize());
		final LayoutManager layoutManager = LayoutManager.getInstance();
		String name = layout.getLayoutName();
		setName(name);
		// A name such as "menu:2" keeps the full name for the node but looks up page layouts under
		// "menu", the part before the first colon.
		if( name.contains(":") ) {
			name = name.substring(0, name.indexOf(':'));
		}
		final List<LayoutManager.Layout> pageLayouts = layoutManager.getPageLayouts(name);
		final Collection<Object2D> objs = getObjectFactory(objectFactory).CreateAll(pageLayouts);

		AddAll(objs);
		this.SetPriority(layout.getPri());
	}

	/**
	 * コンストラクタ
	 *
	 * @param pageInfo 構成するPageInfo
	 */
	public Object2DGroup(LayoutManager.PageInfo pageInfo, ObjectFactory objectFactory) {
		super(true);

		this.setDrawContext(new DrawContext());

		// A null pageInfo leaves an empty, unnamed group with a fresh DrawContext.
		if( pageInfo != null ) {

			this.setName(pageInfo.getPageName());
			final Collection<Object2D> objs = getObjectFactory(objectFactory).CreateAll(pageInfo.getObjects());

			AddAll(objs);
		}
	}

	/**
	 * Constructors may receive null, so a default factory built on a new ActionFactory is made per
	 * call.
	 */
	protected ObjectFactory getObjectFactory( ObjectFactory factory) {
		return factory == null ? new ObjectFactory(new ActionFactory()) : factory;
	}

	/**
	 * コンストラクタ
	 *
	 * @param bActive	アクティブ状態設定
	 */
	public Object2DGroup(boolean bActive) {
		super(bActive);

		this.setDrawContext(new DrawContext());
	}

	public Object2DGroup(LayoutManager.PageInfo pageInfo) {
		this(pageInfo, null);
	}

	public Object2DGroup(LayoutManager.Layout layout) {
		this(layout, null);
	}

	/**
	 * Resolves a dot-split path one segment per level. For ["menu","ok","label"] it finds "menu"
	 * here, then asks that child group for "ok", and so on. It yields null if an intermediate
	 * object is not an Object2DGroup, including when it is null.
	 */
	protected Object2D getObject( String[] split, int index ) {
		Object2D object = this.objectContainer.getObject(split[index]);
		if( split.length != (index + 1) ) {
			if( object instanceof Object2DGroup ) {
				Object2DGroup o2dg = (Object2DGroup)object;
				return o2dg.getObject(split, index + 1);
			} else {
				return null;
			}
		} else {
			return object;
		}
	}

	/**
	 * Activates this group, then applies each status to the child its layout path resolves to,
	 * skipping unresolved paths. objectFactory is used directly here with no default fallback, so
	 * button actions need a non-null one.
	 */
	public void assignDynamicStatus( List<DynamicStatus> statusList, ObjectFactory objectFactory, TextureInfo textures) {
		SetActive(true);
		for( DynamicStatus st : statusList ) {
			String split[] = st.getLayoutPath().split("\\.");
			Object2D object = getObject(split, 0);
			if( object != null ) {
				object.SetActive(st.isActive());	// 表示非表示

				final String texture = st.getTexture();	// テクスチャ
				if( texture != null ) {
					TexturePart part = null;
					try {
						part = textures.getTexturePart(texture);
					} catch (FileNotFoundException e) {
						Log.e("Texture", e);
					}
					// If the lookup threw, part is still null when it reaches
					// SetTextureWithNewSprite.
					object.SetTextureWithNewSprite(part);
				}

				final float scaleX = st.getScaleX();
				final float scaleY = st.getScaleY();
				// Scale is only touched when an axis differs from 1, so a neutral status keeps any
				// existing scale.
				if( scaleX != 1.0f || scaleY != 1.0f ) {
					object.SetScale(new MutableVector2(scaleX, scaleY));
				}

				// These type checks are independent ifs, so an object implementing several
				// interfaces receives each assignment.
				if( (object instanceof IButton) ) {
					IButton button = (IButton)object;

					button.setEnabled(st.isEnable());

					final String actionName = st.getAction();
					if( actionName != null ) {
						final GuiAction action = objectFactory.getAction(object.getName(), actionName);
						button.SetOnTouch(action);
					}
				}

				if( (object instanceof IText) ) {
					((IText)object).SetText(st.getText());
				}

				if( object instanceof Number ) {
					((Number)object).SetNum(st.getNumber());
				}

				if( object instanceof DynamicList ) {
					((DynamicList)object).assign(st.getListObject(), objectFactory, textures);
				}

				if( object instanceof DynamicDataHandler ) {
					((DynamicDataHandler)object).assignDynamicData(st, objectFactory, textures);
				}
			}
		}
	}

	/**
	 * Restores the parent's context after drawing, or DrawContext.PLAIN for a root group. This
	 * keeps siblings drawn afterwards from inheriting this group's transform or mask.
	 */
	private void ReleaseMatrix(GLRenderer glr) {
		DrawContext dc = getDrawContext().getParentContext();
		if( dc == null ) {
			dc = DrawContext.PLAIN;
		}
		SetContext(glr, dc);
	}

	/**
	 * shader に対して matrix を設定する
	 *
	 * @param glr
	 * @param dc
	 */
	protected void SetContext(GLRenderer glr, DrawContext dc) {
		assert dc != null;
		glr.SetUniform(GLRenderer.Uniform.m3Matrix, dc.getMatrix());

		// Mask uniforms are uploaded only for shader 0; v4Mask1 is the same mask pulled 10 pixels
		// inward.
		if( dc.useMask() ) {
			if( glr.getShader() == 0 ) {
				float[] mask0 = dc.getInnerMask();
				glr.SetUniform(GLRenderer.Uniform.v4Mask0, mask0 );
				glr.SetUniform(GLRenderer.Uniform.v4Mask1, getInner(mask0, 10));
			}
		}
	}

	/**
	 * Moves each edge of a normalized mask inward by pad pixels, converted with the screen size,
	 * and edits the given array itself. Edges already at 0 or 1 stay put. With a screen width of
	 * 1000, pad 10 adds 0.01 to a left edge of 0.2.
	 */
	protected float[] getInner( float[] mask0, float pad ) {
		if( mask0[0] > 0 ) mask0[0] += (pad / Const.SCREEN_SIZE.getX());
		if( mask0[1] > 0 ) mask0[1] += (pad / Const.SCREEN_SIZE.getY());
		if( mask0[2] < 1 ) mask0[2] -= (pad / Const.SCREEN_SIZE.getX());
		if( mask0[3] < 1 ) mask0[3] -= (pad / Const.SCREEN_SIZE.getY());
		return mask0;
	}

	public void SetPos(float x, float y) {
		this.getDrawContext().setPosShift(new MutableVector2(x, y));
	}

	/**
	 * Grows target to cover every descendant, recursing into nested groups with the same
	 * rectangle. A leaf's position is offset by its parent's shift unless the parent is a
	 * ScrollGroup, so scrolling does not change the measured content.
	 */
	public Rectangle getContentRange( final Rectangle target ) {
		this.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
			@Override
			public void Exec(Object2D obj) {
				if( obj instanceof Object2DGroup ) {
					((Object2DGroup)obj).getContentRange(target);
				} else {
					MutableVector2 pos = new MutableVector2(obj.GetPos());
					Object2D parent = obj.getParent();
					if( parent != null && ! (parent instanceof ScrollGroup) ) {
						DrawContext dc = parent.getDrawContext();
						if( dc != null ) {
							Vector2 dcPos = dc.getPosShift();
							pos.Add(dcPos);
						}
					}
					target.Include(pos, obj.GetSize());
				}
				Log.v("getContentRange", obj.getName() + ":x=" + target.getSize().getX() + " y=" + target.getSize().getY());
			}
		});
		return target;
	}

	/**
	 * ユーザがタッチしたタイミングでの処理<br>
	 * 下に存在する子供Objectにタッチを通知する
	 *
	 * @param pos	タッチ座標
	 * @return		このObjectが処理済みの場合 true
	 */
	@Override
	public boolean Touch(Vector2 pos) {
		assert App.CheckUpdateThread();

		// 子供にタッチを通知する
		return isDisableTouch ? false : objectContainer.Touch(pos);
	}

	/**
	 * ユーザが画面に触れた時の処理<br>
	 * 下に存在する子供Objectにタッチを通知する
	 *
	 * @param pos	タッチ座標
	 * @return	このObjectが処理済みの場合 true
	 */
	@Override
	public boolean Tap(Vector2 pos) {
		assert App.CheckUpdateThread();

		// 子供にタッチを通知する
		return isDisableTouch ? false : objectContainer.Tap(pos);
	}

	/**
	 * Null is ignored; a new child gets this group as parent.
	 */
	public void Add(Object2D obj) {
		if( obj != null ) {
			objectContainer.Add(obj);
			obj.setParent(this);
		}
	}

	/**
	 * Elements are not null-checked here, unlike Add.
	 */
	public void AddAll(Collection<Object2D> objs) {
		objectContainer.AddAll(objs);
		for( Object2D obj : objs ) {
			obj.setParent(this);
		}
	}

	public void Remove(Object2D obj) {
		objectContainer.Remove(obj);
	}

	/**
	 * oldObj を取り除き newObj を追加する
	 *
	 * @param oldObj
	 * @param newObj
	 */
	public void Replace(Object2D oldObj, Object2D newObj) {
		// A null newObj makes this a plain removal, since Add ignores null.
		objectContainer.Remove(oldObj);
		Add(newObj);
	}

	public void Clear() {
		objectContainer.RemoveAll();
	}

	public void ForEachNodeIncludeAdding(Action.A1<Object2D> act) {
		objectContainer.ForEachNodeIncludeAdding(act);
	}

	/**
	 * 引数を範囲としたmaskを設定する。
	 *
	 * @param bg
	 */
	public void setMaskOn(Object2D bg) {
		// The mask spans bg's rectangle; pos (10,20) with size (100,50) gives (10,20,110,70).
		final Vector2 pos = bg.GetPos();
		final Vector2 size = bg.GetSize();
		MutableVector2 pos2 = new MutableVector2(size).Add(pos);

		setMask(pos.getX(), pos.getY(), pos2.getX(), pos2.getY());
	}

	public void disableTouch() {
		this.isDisableTouch = true;
	}

	@Override
	public void SetActive( boolean active ) {
		// Only on an inactive-to-active switch are the scrolls of nested ScrollGroups reset before
		// activation.
		if( active && (IsActive() != active) ) {
			checkScroll();
		}
		super.SetActive(active);
	}

	@Override
	public void SetPos(Vector2 pos) {
		if( pos != null ) {
			getDrawContext().setPosShift(pos);
		}
	}

	@Override
	public float GetRot() {
		return getDrawContext().getRot();
	}

	@Override
	public void SetRot(float rot) {
		getDrawContext().setRot(rot);
	}

	@Override
	public Vector2 GetPos() {
		return getDrawContext().getPosShift();
	}

	@Override
	public void SetScale(Vector2 scale) {
		getDrawContext().setScale(scale);
	}

	@Override
	public void SetScale(float scale) {
		getDrawContext().setScale(scale);
	}

	@Override
	public Vector2 GetScale() {
		return getDrawContext().getScale();
	}

	@Override
	public Vector2 GetSize() {
		return size;
	}

	@Override
	public void SetColorRGBA(float r, float g, float b, float a) {
		// Only alpha is stored, on the draw context, while the array overload below forwards the
		// colour to each child instead.
		getDrawContext().setAlpha(a);
	}

	@Override
	public void SetColorRGBA(final float rgba[]) {
		this.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
			@Override
			public void Exec(Object2D obj) {
				obj.SetColorRGBA(rgba);
			}
		});
	}

	@Override
	public void SetColorAlpha(float a) {
		getDrawContext().setAlpha(a);
	}

	@Override
	public void Animation() {
		// The group's own animation only advances while it runs; children are always advanced.
		if( super.IsAnimation() ) {
			super.Animation();
		}
		objectContainer.Animation();
	}

	@Override
	public void Update() {
		assert App.CheckUpdateThread();
		// A ConcurrentModificationException from the children is logged and swallowed, so the rest
		// of that frame's update is abandoned.
		try {
			super.Update();
			objectContainer.Update();
		} catch( ConcurrentModificationException e ) {
			Log.e("ConcurrentModificationException", e.getMessage(), e);
		}
	}

	/**
	 * アニメーション中か問い合わせを行う
	 *
	 * @return	アニメーション中なら true を返す
	 */
	@Override
	public boolean IsAnimation() {
		return super.IsAnimation() || objectContainer.any(funcIsAnimation);
	}

	/**
	 * 描画を行う
	 * ObjectGroup は描画せず子供に対して描画処理を委譲する
	 *
	 * @param glr	GLRenderer
	 */
	public void Draw(GLRenderer glr) {
		assert GLRenderer.CheckThread();

		try {
			// The finally block restores the parent's context even if drawing the children throws.
			SetContext(glr, getDrawContext());
			objectContainer.Draw(glr);
		} catch( ConcurrentModificationException e ) {
			Log.e("ConcurrentModificationException", e.getMessage(), e);
		} finally {
			ReleaseMatrix(glr);
		}
	}

	/**
	 * 存在チェック
	 * このオブジェクトと子供の中にタッチ箇所が存在するかどうかをチェックする
	 *
	 * @param pos	位置
	 * @return		存在する場合 true
	 */
	@Override
	public boolean IsContain(final Vector2 pos) {
		assert App.CheckUpdateThread();
		// The group has no area of its own: it contains pos only if some child does.
		return isDisableTouch ? false : objectContainer.any(new Action.F1<Boolean, Object2D>() {
			@Override
			public Boolean Exec(Object2D obj) {
				return obj.IsContain(pos);
			}
		});
	}

	@Override
	public void setMask(final float x1, final float y1, final float x2, final float y2) {
		// Reaches every descendant, because nested groups run this same override.
		super.setMask(x1, y1, x2, y2);
		this.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
			@Override
			public void Exec(Object2D obj) {
				obj.setMask(x1, y1, x2, y2);
			}
		});
	}

	@Override
	public String toString() {
		String className = this.getClass().getName();
		String strPageName = this.getName();
		// No separator sits between the class name and the node name.
		return className + strPageName + "@" + this.hashCode();
	}

	public void checkAnimationFinished() {
		super.checkAnimationFinished();
		objectContainer.checkAnimationFinished();
	}

	private void checkScroll() {
		this.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
			@Override
			public void Exec(Object2D obj) {
				// A ScrollGroup is also an Object2DGroup, so it is reset and then searched for
				// nested groups.
				if( obj instanceof ScrollGroup ) {
					((ScrollGroup)obj).ResetScroll();
				}
				if( obj instanceof Object2DGroup ) {
					((Object2DGroup)obj).checkScroll();
				}
			}
		});
	}
}
