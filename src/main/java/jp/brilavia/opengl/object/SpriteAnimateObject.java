/*
 * Plays a frame-by-frame animation on a Static2DObject by swapping whole textures from an array.
 * The constructors store the texture array and show entry 0. Start arms playback. Each Update
 * counts calls and, on every interval-th call, steps to the next array index and passes that
 * texture to SetTexture through SetAnimationFrame. Playback runs to the end of the array, then
 * either wraps to the start frame given to Start or stops on the last entry.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class SpriteAnimateObject extends Static2DObject {

    private int animationFrameCount = 0; /*comment:アニメーションへの更新回数カウンタ*/
    private int animationFrameNo = 0; /*comment:更新するアニメーションのフレーム*/
    private int startFrameNo = 0; /*comment:開始フレーム*/
    private int endFrameNo = 0; /*comment:終了フレーム*/
    private boolean isLoop = false; /*comment:ループするかどうか*/
    /**
     * Number of Update calls per frame step; it is the modulus in Update, so it must be positive
     * whenever Update runs with animation on.
     */
    private int interval = 0;
    private boolean isSpriteAnimation = false;
    private TexturePart[] textures = null;

    /**
     * Requires at least one texture, since entry 0 is shown at once; the non-null check runs only
     * when assertions are enabled.
     */
    public SpriteAnimateObject(LayoutManager.Layout layout, TexturePart... textures) {
        super(layout);
        this.textures = textures;
        assert (new ArrayUtil<TexturePart>(textures).All(new Action.F1<Boolean, TexturePart>() {
            @Override
            public Boolean Exec(TexturePart part) {
                return null != part;
            }
        }));
        SetAnimationFrame(0);
    }

    public SpriteAnimateObject(boolean bCenter, Vector2 pos, Vector2 size,
            TexturePart... textures) {
        // Reads textures[0] before any check, so an empty array fails here.
        super(bCenter, pos, size, textures[0]);
        assert (new ArrayUtil<TexturePart>(textures).All(new Action.F1<Boolean, TexturePart>() {
            @Override
            public Boolean Exec(TexturePart part) {
                return null != part;
            }
        }));
        this.textures = textures;
        SetAnimationFrame(0);
    }

    @Override public void Update() {
        /*comment:更新処理*/
        if (isSpriteAnimation) {
            /*comment:タイマに更新回数を渡す*/
            animationFrameCount++;
            // With interval 3 the counter goes 1, 2, 0, so the frame advances on every third
            // Update.
            animationFrameCount %= interval;
            /*comment:更新されたらフレームを進める*/
            if (animationFrameCount == 0) {
                animationFrameNo++;

                /*comment:フレーム終端まで来たら*/
                if (animationFrameNo == endFrameNo) {
                    /*comment:ループするなら開始フレームに返す*/
                    if (isLoop) {
                        animationFrameNo = startFrameNo;
                    } else {
                        // stay on the last frame
                        animationFrameNo = endFrameNo - 1;
                        isSpriteAnimation = false;
                    }
                }

                /*comment:フレーム変更*/
                SetAnimationFrame(animationFrameNo);
            }
        }
    }

    /**
     * The displayed frame is left as it is, and Update steps on from whatever frame is current;
     * endFrameNo is always the array length, so playback runs to the last texture.
     */
    public void Start(int startFrame, boolean isLoop, int interval) {
        this.startFrameNo = startFrame;
        endFrameNo = textures.length;
        this.isLoop = isLoop;
        this.interval = interval;
        isSpriteAnimation = true;
    }

    public void Stop() {
        isSpriteAnimation = false;
    }

    public boolean GetIsSpriteAnimation() {
        return isSpriteAnimation;
    }

    /**
     * No bounds check, so the index must lie in 0 to textures.length - 1.
     */
    public void SetAnimationFrame(int animationFrame) {
        animationFrameNo = animationFrame;
        SetTexture(textures[animationFrameNo]);
    }

    public int GetAnimationFrame() {
        return animationFrameNo;
    }

    /**
     * The running counter is not reset; on the next Update it is taken modulo the new value.
     */
    public void SetInterval(int interval) {
        this.interval = interval;
    }
}
