/*
 * Implements a 2D scene object that delegates position, rotation, scale and size to a Sprite,
 * while keeping colour, alpha, blend mode and shader itself. preDraw applies those as GL state and
 * a colour uniform, sprite.Draw renders, and postDraw restores state. SetAnimation starts an
 * animation, Animation() applies its values each call according to a bit flag, and
 * checkAnimationFinished later clears it and runs its finish callbacks. An optional parent ties
 * active state and DrawContext to another object, so alpha accumulates and hit tests go through
 * the context matrix. Preset in/out animations play on activation and on Hide.
 */
package jp.brilavia.opengl.object;

import android.graphics.Matrix;
import android.opengl.GLES20;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Rectangle;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.model.TexturePart;

// 2D描画用オブジェクトのベース
public abstract class Object2D extends Object {

    // 座標・回転・スケール の設定などを提供するスプライトを保持可能
    private Sprite sprite;
    /**
     * Colour components start at 1, so an object draws untinted and opaque until a colour is set.
     */
    private float red = 1;
    private float green = 1;
    private float blue = 1;
    private float alpha = 1;
    /**
     * Created by setParent when first needed; while null, no cumulative alpha or matrix mapping is
     * applied.
     */
    private DrawContext drawContext;
    // 8 = 既定シェーダー（変更しない）
    private int shader = 8;

    public Object2D() {
        this(true);
    }

    public Object2D(boolean active) {
        super(active);
    }

    private String name;

    private Animation animation;

    /**
     * Receives the sprite passed to SetSprite, even when that sprite was copied into an existing
     * packed sprite.
     */
    private Action.A1<Sprite> onSetSprite;

    private Object2D parentObj = null;

    /**
     * One-shot callback: checkAnimationFinished clears it before running it, and Hide overwrites
     * it.
     */
    private Action.A0 onFinishAnimation = null;

    /**
     * Set by Animation() once the current animation reports finished; completion handling is
     * deferred until checkAnimationFinished sees it.
     */
    private boolean animationFinished;

    private boolean multiply;

    /**
     * If both blend flags are set, the additive glBlendFunc in preDraw runs last and takes effect.
     */
    private boolean additional;
    public enum OutAnimation {
        FadeOut,
        SlideOutLeft,
        SlideOutRight,
        ZoomOut,
        ZoomIn,
    }

    public enum InAnimation {
        DropDown,
        SlideInLeft,
        SlideInRight,
        ZoomOut,
        ZoomIn,
        Grow,
        FadeIn,
    }

    /**
     * Replayed by SetActive(true) each time an inactive object without a parent becomes active.
     */
    private Animation inAnimation;
    private Animation outAnimation;

    public void SetOnSetSprite(Action.A1<Sprite> callback) {
        onSetSprite = callback;
    }

    @Override
    public void SetActive(boolean bActive) {
        // Only a transition from inactive to active plays the in-animation; calling
        // SetActive(true) on an already active object changes nothing.
        if (bActive) {
            if (!IsActive()) {
                super.SetActive(true);
                if(inAnimation != null && parentObj == null) {
                    SetAnimation(inAnimation);
                }
            }
        }
        if (!bActive) {
            super.SetActive(false);
        }

    }

    @Override
    public boolean IsActive() {
        // Effective activity requires this object's own flag and, recursively, every ancestor to
        // be active.
        return super.IsActive() && (parentObj == null || parentObj.IsActive());
    }

    @Override
    public void Hide() {
        // Children and objects without an out-animation deactivate at once; otherwise the object
        // stays active while the out-animation plays and is deactivated by the callback when
        // checkAnimationFinished runs.
        if(parentObj != null) {
            SetActive(false);
            return;
        }
        if(outAnimation == null) {
            SetActive(false);
            return;
        }
        SetAnimation(outAnimation);
        onFinishAnimation = new Action.A0(){
            @Override
            public void Exec(){
                Object2D.this.SetActive(false);
            }
        };
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void SetSprite(final Sprite spr) {
        // When the current sprite is packed, the new sprite is passed into it and the field keeps
        // the packed wrapper; otherwise the field is replaced.
        if (sprite instanceof SpriteSet.PackedSprite) {
            SpriteSet.PackedSprite pakedSprite = (SpriteSet.PackedSprite)sprite;
            pakedSprite.Set(spr);
        } else {
            this.sprite = spr;
        }
        if(onSetSprite != null) {
            onSetSprite.Exec(spr);
        }
    }

    public void SetPos(Vector2 pos) {
        // A null position is logged and ignored; with no sprite the call is silently ignored.
        if(pos == null) {
            Log.e("Object2D","SetPos:null");
            return;
        }
        if (sprite != null) {
            sprite.SetPos(pos);
        }
    }

    // 回転角度を取得
    public float GetRot() {
        // Requires a sprite to be set.
        return sprite.GetRot();
    }

    public void SetRot(float rot) {
        sprite.SetRot(rot);
    }

    // 座標取得
    public Vector2 GetPos() {
        // With no sprite, position and size read as Vector2.Zero and scale as Vector2.E.
        return sprite == null?Vector2.Zero:sprite.GetPos();
    }

    // スケール倍率設定
    public void SetScale(Vector2 scale) {
        assert scale != null;
        // The assert only fires with assertions enabled, so this condition still guards null at
        // runtime.
        if (scale != null && sprite != null)
            sprite.SetScale(scale.getX(), scale.getY());
    }
    public void SetScale(float f) {
        if (sprite != null)
            sprite.SetScale(f,f);
    }

    // スケール倍率を取得
    public Vector2 GetScale() {
        return sprite!=null ? sprite.GetScale() : Vector2.E;
    }

    // サイズを取得
    public Vector2 GetSize() {
        return sprite==null ? Vector2.Zero : sprite.GetSize();
    }

    // 色取得（R,G,B,α）
    public float[] GetColorRGBA() {
        // A new array is built on each call.
        float[] color = {red,green,blue,alpha};
        return color;
    }

    // 色と透明度設定（R,G,B,α）
    public void SetColorRGBA(float r, float g, float b, float a) {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    public void SetColorRGBA(float[] p) {
        // Expects at least four elements in R, G, B, A order.
        SetColorRGBA(p[0],p[1],p[2],p[3]);
    }

    // 透明度設定（α）
    public void SetColorAlpha(float a) {
        alpha = a;
    }

    // 透明度取得（Ａ）
    public float GetColorAlpha() {
        return alpha;
    }

    // スプライトを取得
    public Sprite GetSprite() {
        return sprite;
    }

    // アニメーション
    @Override
    public void Animation() {
        if (animation == null) {
            return;
        }
        // IsFinished is read before applying values, so the last frame's values are still applied
        // before the object is marked finished.
        boolean finished = animation.IsFinished();

        // Bits can combine: 0x12 applies scale and alpha. When both 8 and 0x10 are set, GetAlpha
        // runs after the full colour and overrides its alpha.
        int flag = animation.getAnimationFlag();

        // 1:座標
        if ((flag & 1) > 0) {
            Vector2 pos = animation.GetPos();
            if (pos != null) {
                SetPos(pos);
            }
        }

        // 4:回転
        if ((flag & 4) > 0) {
            SetRot(animation.GetRot());
        }

        // 2:スケール
        if ((flag & 2) > 0) {
            Vector2 scale = animation.GetScale();
            if (scale != null) {
                SetScale(scale);
            }
        }

        // 8:色
        if ((flag & 8) > 0) {
            SetColorRGBA(animation.GetColor());
        }

        // 0x10:透明度
        if ((flag & 0x10) > 0) {
            SetColorAlpha(animation.GetAlpha());
        }
        // 0x20:テクスチャ
        if ((flag & 0x20) > 0) {
            SetTexture(animation.GetTexture());
        }
        // The animation stays assigned here; only checkAnimationFinished clears it.
        if (finished) {
            animationFinished = true;
        }
    }

    public void SetTexture(TexturePart texturePart){
        if(texturePart == null) {
            return;
        }
        Sprite s = GetSprite();
        if(s != null) {
            s.SetTexturePart(texturePart);
        }
    }

    // オブジェクト更新
    @Override
    public void Update() {
        assert App.CheckUpdateThread();
        if (sprite != null) {
            sprite.Update();
        }
    }

    @Override
    public boolean IsAnimation() {
        // Stays true after the animation finishes, until checkAnimationFinished clears it.
        return animation != null;
    }

    @Override
    public void Draw(GLRenderer renderer) {
        if (sprite != null) {
            // preDraw returns the shader that was current, so postDraw can restore it after the
            // sprite draws.
            int oldshader = preDraw(renderer);
            sprite.Draw(renderer, drawContext);
            postDraw(renderer, oldshader);
        }
    }

    protected void postDraw(GLRenderer renderer, int oldshader) {
        // Returns to standard alpha blending after either special blend mode.
        if(multiply || additional) {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        if (drawContext != null && drawContext.useAlpha()) {
            // The colour uniform is reset to white only when the context uses alpha; otherwise
            // this object's colour remains in the uniform.
            renderer.SetUniform(GLRenderer.Uniform.v4Color, 1, 1, 1, 1);
        }

        assert GLRenderer.CheckGLError();

        renderer.ChangeShader(oldshader);
    }

    protected int preDraw(GLRenderer renderer) {
        int oldshader = renderer.getShader();
        // At the default value, whatever shader is current is used unchanged.
        if(shader != 8) {
            renderer.ChangeShader(shader);
        }

        if(multiply) {
            GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);
        }
        if(additional) {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        }
        // Example: alpha 0.5 with a cumulative context alpha of 0.4 uploads 0.2.
        float a = alpha;
        if (drawContext != null && drawContext.useAlpha()) {
            a *= drawContext.getCumuloAlpha();
        }
        renderer.SetUniform(GLRenderer.Uniform.v4Color, red, green, blue, a);
        return oldshader;
    }

    // 指定座標が自身と衝突しているか判定する
    public boolean IsContain(Vector2 pos_) {
        assert App.CheckUpdateThread();
        Vector2 pos = pos_;
        DrawContext context = getDrawContext();
        // The point is mapped by the inverse of the context matrix into sprite space before hit
        // testing. If the matrix only translates by (100,0), a point (150,20) is tested as
        // (50,20).
        if(context != null) {
            Matrix mat = context.getMatrix();
            Matrix inv = new Matrix();
            mat.invert(inv);
            float[] xy = {pos.getX(),pos.getY()};
            inv.mapPoints(xy);
            pos = new ReadOnlyVector2(xy[0], xy[1]);
        }
        return sprite != null ? sprite.IsContain(pos) : false;
    }

    // アニメーションを設定して開始
    @Override
    public void SetAnimation(Animation animation) {
        // The finished flag is reset and the animation starts at the current App time. Animation()
        // then applies its first values immediately; passing null stops further updates.
        animationFinished = false;
        if(animation != null) {
            animation.Start(App.getTime());
        }
        this.animation = animation;
        Animation();
    }

    public Animation GetAnimation() {
        return this.animation;
    }

    /**
     * SetPriority only records a pending value that GetPriority already returns. isChangePriority
     * stays true until updatePriotity copies it into priority.
     */
    private int priority = 0;
    private int newPriority = 0;

    public int GetPriority() {
        return newPriority;
    }
    public void SetPriority(int priority) {
        newPriority = priority;
    }
    public void updatePriotity() {
        priority = newPriority;
    }
    public boolean isChangePriority() {
        return priority != newPriority;
    }
    public void setMask(float x1, float y1, float x2, float y2) {}

    @Override
    public String toString() {
        String val = getClass().getName();
        val += sprite != null ? "("+sprite.toString()+")" : "(null)";
        // The hash comes from the ID, so the suffix is the object's ID.
        val += "@" + this.hashCode();
        return val;
    }

    public DrawContext getDrawContext() {
        return drawContext;
    }

    protected void setDrawContext(DrawContext context) {
        drawContext = context;
    }

    public Object2D getParent() {
        return parentObj;
    }
    public void setParent(Object2D parentObj) {
        // Setting a parent creates a context if needed and chains it to the parent's context,
        // which may itself be null. Clearing the parent detaches the context but keeps it.
        this.parentObj = parentObj;
        if(parentObj == null) {
            if(drawContext != null) {
                drawContext.setParent(null);
            }
        } else {
            if(drawContext == null) {
                drawContext = new DrawContext();
            }
            drawContext.setParent(parentObj.drawContext);
        }
    }

    public void setOnFinishAnimation(Action.A0 onFinish) {
        this.onFinishAnimation = onFinish;
    }
    public void SetRenderModeMultiply(boolean val) {
        multiply = val;
    }
    public void SetRenderModeAdditional(boolean val) {
        additional = val;
    }
    /**
     * The animation and callback are cleared before either is invoked, so a callback that starts a
     * new animation or sets a new finish callback keeps it.
     */
    public void checkAnimationFinished() {
        if(animationFinished) {
            animationFinished = false;
            Animation anim = animation;
            animation = null;
            Action.A0 onFinish = onFinishAnimation;
            onFinishAnimation = null;
            if(anim != null) {
                anim.OnFinish();
            }
            if(onFinish != null) {
                onFinish.Exec();
            }
        }
    }

    // 画像を回転
    public void SetRotate(float val) {
        if(sprite != null) {
            sprite.SetRot(val);
        }
    }

    public void setOutAnimation(OutAnimation animType){
        // Slide targets are computed from the position at this call, and out-animations are only
        // stored until Hide plays them.
        Vector2 targetPos = GetPos();
        switch(animType) {
        case FadeOut:
            outAnimation = new FadeAlpha(1, 0, 30);
            break;
        case SlideOutLeft:
            outAnimation = new Move(targetPos,new MutableVector2(targetPos).Subtract(DISP_WIDTH),10);
            break;
        case SlideOutRight:
            outAnimation = new Move(targetPos,new MutableVector2(targetPos).Add(DISP_WIDTH),10);
            break;
        case ZoomOut:
            outAnimation = new Scale(1,0, 10);
            break;
        case ZoomIn:
            outAnimation = Animation.Merge(new Scale(1,10, 30), new FadeAlpha(1,0,10));
            break;
        }
    }
    public void setInAnimation(InAnimation animType){
        // Unlike setOutAnimation, each preset here also starts playing immediately.
        Vector2 targetPos = GetPos();
        switch(animType) {
        case FadeIn:
            inAnimation = new FadeAlpha( 0,1, 10 );
            SetAnimation(inAnimation);
            break;
        case ZoomOut:
            inAnimation = new Scale( 10,1, 30 );
            SetAnimation(inAnimation);
            break;
        case ZoomIn:
            inAnimation = new Scale( 0,1, 30 );
            SetAnimation(inAnimation);
            break;
        case DropDown:
            // Starts at the current position minus DISP_HEIGHT in y and ends at the current
            // position.
            inAnimation = new Move( new MutableVector2(targetPos).Subtract(DISP_HEIGHT),targetPos, 30 );
            inAnimation.setEase(Animation.EASING.EASE_OUT_BOUNCE_HALF);
            SetAnimation(inAnimation);
            break;
        case SlideInLeft:
            inAnimation = new Move(new MutableVector2(targetPos).Subtract(DISP_WIDTH),targetPos, 10).setEase(Animation.EASING.EASE_OUT4);
            SetAnimation(inAnimation);
            break;
        case SlideInRight:
            inAnimation = new Move(new MutableVector2(targetPos).Add(DISP_WIDTH),targetPos, 10).setEase(Animation.EASING.EASE_OUT4);
            SetAnimation(inAnimation);
            break;
        case Grow:
            Vector2 size = GetSize();
            // Scales from 0 to 1 while moving from the point offset by half the width and the full
            // height. For example, position (100,200) with size (40,60) starts at (120,260).
            inAnimation = Animation.Merge(new Scale(0,1, 10),
                    new Move(new ReadOnlyVector2(targetPos.getX() + size.getX() / 2, targetPos.getY() + size.getY()),targetPos, 10)
                ).setEase(Animation.EASING.EASE_OUT4);
            SetAnimation(inAnimation);
            break;
        }
    }
    public Animation getInAnimation(){
        return inAnimation;
    }

    public void SetTextureWithNewSprite(TexturePart texturePart) {
        if(sprite != null) {
            // The replacement sprite is built from the old sprite's center, position and size;
            // nothing happens when there is no sprite.
            Sprite s = new SpriteNormal(texturePart, sprite.GetCenter(), sprite.GetPos(), sprite.GetSize());
            SetSprite(s);
        }
    }
    public Rectangle getRect() {
        return new Rectangle(GetPos(), GetSize());
    }
    private static final Vector2 DISP_WIDTH  = new ReadOnlyVector2(640,0);
    private static final Vector2 DISP_HEIGHT = new ReadOnlyVector2(0,1136);
    public void SetShader(int s) {
        this.shader = s;
    }

    /**
     * Returns the same rectangle as getRect.
     */
    public Rectangle getRectangle() {
        return new Rectangle(GetPos(), GetSize());
    }
}
