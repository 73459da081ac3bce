/*
 * Moves an additively blended sprite along a cubic Hermite curve from a start point and tangent to
 * an end point and tangent over time frames, then deactivates it. setHermiteCurveParam arms the
 * curve and resets the frame count. Each Update advances one frame and places the sprite, and
 * isFlag reports whether a flight is running.
 */
package jp.ralvavex.puzzdex.common;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Static2DObject;

public class SoulEffect extends Static2DObject {

    private int frame = 0;
    private int time = 0;
    private Vector2 dept;
    private Vector2 vec1;
    private Vector2 dest;
    private Vector2 vec2;
    private boolean flag = false;

    public SoulEffect(LayoutManager.Layout layout) {
        super(layout);
        SetRenderModeAdditional(true);
        SetColorAlpha(0.7f);
    }

    @Override
    public void Update() {
        frame++;
        super.Update();
        // The frame is incremented first, so the first placed point is at t = 1/time, not exactly
        // at p0.
        super.SetPos(getHermiteCurve());
    }

    public void setHermiteCurveParam(Vector2 p0,Vector2 v0,Vector2 p1,Vector2 v1,int t){
        this.dept = p0;
        this.vec1 = v0;
        this.dest = p1;
        this.vec2 = v1;
        this.time = t;
        flag = true;
        frame = 0;
    }

    // エルミート曲線上の位置を求める
    private Vector2 getHermiteCurve(){
        Vector2 pos = null;

        // The check comes before the division, so with time 0 the first Update ends the flight
        // without dividing by zero.
        if(frame > time){
            flag = false;
            SetActive(false);
            pos = Vector2.Zero;
        }else{
            float temp1 = (float)frame/(float)time;
            float temp2 = temp1 * temp1;
            float temp3 = temp1 * temp1 * temp1;
            // Hermite basis: s0 and s1 weight the end points and z0 and z1 the tangents; t=0
            // yields p0, and t=1 yields p1.
            float s0 = 2 * temp3 - 3 * temp2 + 0f + 1;
            float z0 =     temp3 - 2 * temp2 + temp1;
            float s1 =-2 * temp3 + 3 * temp2;
            float z1 =     temp3 -     temp2;
            pos = new ReadOnlyVector2((dept.getX() * s0 + vec1.getX() * z0 + dest.getX() * s1 +vec2.getX() * z1),
                                                              (dept.getY() * s0 + vec1.getY() * z0 + dest.getY() * s1 +vec2.getY()* z1));
        }
        return pos;
    }

    public boolean isFlag(){
        return flag;
    }
}
