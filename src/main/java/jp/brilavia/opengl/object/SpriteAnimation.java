/*
 * Animates a sprite-sheet texture by moving the UV window over a grid of cells. The constructors
 * divide the texture's UV extent by split (columns, rows) so the quad shows one cell.
 * SetAnimationFrame turns a cell index into a UV shift. Start loads a sequence of cell indices,
 * each with a hold time counted in Update calls. Each Update counts calls and moves to the next
 * entry when the hold runs out; at the end it either wraps to entry 0 or stops on the last entry
 * and runs the finish callback.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class SpriteAnimation extends SpriteNormal{

    private int animationFrameCount = 0; /*comment:アニメーションへの更新回数カウンタ*/
    private int animationImageNo = 0; /*comment:更新するアニメーションのフレーム*/
    private boolean isLoop = false;
    /**
     * Cell indices to play, in order, indexed by animationImageCount.
     */
    private int[] frameNo;
    /**
     * Hold time of each frameNo entry in Update calls; it must be at least as long as frameNo.
     */
    private int[] length;
    private boolean isAnimation = false;
    private Action.A0 onFinish = null;
    /**
     * Position within frameNo and length, unlike animationImageNo, which SetAnimationFrame
     * overwrites with the shown cell index.
     */
    private int animationImageCount = 0;
    /**
     * Grid columns and rows; x serves as the row width when a cell index is split into a column
     * and a row.
     */
    private final MutableVector2 split;

    public SpriteAnimation(TexturePart texture, Vector2 pos, Vector2 size,
            Vector2 scale, float rot, int controlPoint, Vector2 split, int startFrame, int uvOption) {
        // The per-cell UV is the texture UV divided by split, so UV (1,1) with split (4,2) gives
        // (0.25,0.5); SpriteNormal keeps this as texCoord and returns it from getUv.
        super(texture, controlPoint, pos, size, scale, new MutableVector2(texture.getUv()).Divide(split), uvOption);
        SetRot(rot);
        this.split = new MutableVector2(split);
        SetAnimationFrame(startFrame);
    }

    public SpriteAnimation(TexturePart texture, Vector2 pos, Vector2 size,
            Vector2 scale, float rot, boolean bCenter, Vector2 split, int startFrame) {
        super(texture, bCenter, pos, size, scale, new MutableVector2(texture.getUv()).Divide(split));
        SetRot(rot);
        this.split = new MutableVector2(split);
        SetAnimationFrame(startFrame);
    }
    public SpriteAnimation(TexturePart texture, Vector2 pos, Vector2 size,
            Vector2 split) {
        // Defaults to unit scale, no rotation, the left-up control point and cell 0.
        this(texture, pos, size, Vector2.E, 0,false, split, 0);
    }

    @Override public void Update(){
        /*comment:更新処理*/
        if(isAnimation){
            /*comment:タイマに更新回数を渡す*/
            animationFrameCount++;
            /*comment:設定した時間に達したらフレームを進める*/
            if(animationFrameCount >= length[animationImageCount]){
                animationFrameCount = 0;
                animationImageNo++;
                animationImageCount++;
                /*comment:フレーム終端まで来たら*/
                if(animationImageCount >= frameNo.length){
                    /*comment:ループなら一番最初のフレームにまで戻す*/
                    if(isLoop){
                        animationImageNo = 0;
                        animationImageCount = 0;
                    }
                    else{
                        animationImageCount = frameNo.length - 1;
                        isAnimation = false;
                        // Runs after isAnimation is cleared, so the callback sees GetIsAnimation
                        // return false.
                        onFinish();
                    }
                }
                // Shows the cell for the current entry; after a non-looping end this shows the
                // last cell again.
                SetAnimationFrame(frameNo[animationImageCount]);
            }
        }
    }


    /**
     * Builds an inclusive range: start 2 and end 5 give 4 entries, {2,3,4,5}, each held for
     * interval calls. endFrame must not be below startFrame.
     */
    public void Start(int startFrame, int endFrame, boolean isLoop, int interval){
        int frames = endFrame - startFrame + 1;
        int[] frameNo = new int[frames];
        int[] length = new int[frames];
        for (int i = 0; i < frames; i++) {
            frameNo[i] = startFrame + i;
            length[i] = interval;
        }
        animationImageCount = 0;
        Start(frameNo, length, isLoop);
        // Shows the first cell at once, because the array overload does not change the displayed
        // cell.
        SetAnimationFrame(startFrame);
    }

    /**
     * Stores both arrays by reference, without copying, and restarts at entry 0 with a fresh hold
     * count; frameNo and length must be non-empty and the same length.
     */
    public void Start(int[] frameNo, int[] length, boolean isLoop){
        this.frameNo = frameNo;
        this.length = length;
        this.isLoop = isLoop;
        isAnimation = true;
        animationImageNo = 0;
        animationFrameCount = 0;
        animationImageCount  = 0;
    }

    public void Stop(){
        isAnimation = false;
    }

    public boolean GetIsAnimation(){
        return isAnimation;
    }

    public void SetAnimationFrame(int animationFrame){
        animationImageNo = animationFrame;
        // For cell 5 with split (4,2): column 5 % 4 = 1 and row 5 / 4 = 1, so the shift is (1,1)
        // times the cell UV.
        final int texx = (animationImageNo % (int)split.x);
        final int texy = (animationImageNo / (int)split.x);
        final MutableVector2 frame = new MutableVector2(texx, texy);
        SetUVShift(frame.Multiply(getUv()));

    }

    public int GetAnimationFrame(){
        return animationImageNo;
    }

    private void onFinish(){
        if(onFinish != null)
            onFinish.Exec();
    }
    public void setOnFinish(Action.A0 onFinish) {
        this.onFinish = onFinish;
    }
    public int getAnimationFrameCount() {
        return animationFrameCount;
    }
    public int getAnimationImageNo() {
        return animationImageNo;
    }
    public boolean isLoop() {
        return isLoop;
    }
    /**
     * Returns the stored array itself, so edits by the caller change playback.
     */
    public int[] getFrameNo() {
        return frameNo;
    }
    public int[] getLength() {
        return length;
    }
    public Vector2 getSplit() {
        return split;
    }
    public int getAnimationImageCount() {
        return animationImageCount;
    }
    public Action.A0 getOnFinish() {
        return onFinish;
    }
    public boolean isAnimation() {
        return isAnimation;
    }
}
