/*
 * Animated skill effect object, drawn with additive blending at 0.7 alpha, that passes 6 by 1 and
 * 5 to Animation2DObject.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Animation2DObject;

public class SkillPic extends Animation2DObject{
    public SkillPic(LayoutManager.Layout layout){
        super(layout, new Vector2(6, 1), 5);
        SetRenderModeAdditional(true);
        SetColorAlpha(0.7f);
    }
}
