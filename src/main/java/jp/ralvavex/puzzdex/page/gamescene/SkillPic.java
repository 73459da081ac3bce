/*
 * Picture shown when a skill fires, drawn from the given layout with additive rendering at 0.7
 * alpha, with a (6, 1) vector and 5 passed to the base constructor.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.object.Animation2DObject;

/** スキル発動時に表示する絵を定義します */
public class SkillPic extends Animation2DObject {


        public SkillPic(LayoutManager.Layout layout) {
                super(layout, new MutableVector2(6, 1), 5);
                SetRenderModeAdditional(true);
                SetColorAlpha(0.7f);
        }


}
