/*
 * Drives one movie clip per draw call. It consumes a pending touch, runs the current frame's
 * actions on a string stack, and applies any goto by rerunning itself. It then draws the frame's
 * children under the combined transform and finally advances the frame. All state lives in
 * instanceBase, and actions can redirect it through currentTarget, so frame changes persist
 * between calls. A mask child switches to the mask shader until a child deeper than clipDepth
 * appears.
 */
package jp.brilavia.opengl.flash;

import android.graphics.Matrix;
import android.graphics.Point;

import java.util.Stack;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GLRenderer;

public class MovieClipInstance extends FlashInstance {
    /**
     * Consumed and cleared on the next Draw2.
     */
    public boolean isTouch = false;
    public MovieClipInstance(FlashInstanceBase instanceBase, Matrix matrix, int depth, int id, FlashLibrary lib) {
        super(TYPE_MOVIECLIP);
        this.instanceBase = instanceBase;
        this.depth = depth;
        this.id = id;
        this.library = lib;

        baseMatrix = matrix;
        this.matrix = matrix;
    }

    public void Draw2(GLRenderer renderer, FlashDrawContext srcContext) {
        // A hidden clip skips everything, including its actions and the frame advance, so it stays
        // frozen while hidden.
        if (!instanceBase._visible) {
            return;
        }

        // id selects the clip definition from library.movieClips.
        FlashMovieClip clip = library.movieClips.get(id);
        int frameCount = clip.frameCount;

        // Touch操作.
        if (isTouch) {
            FlashInstance[] instances = clip.frameInstances[instanceBase.currentFrame];
            // Each button in the current frame overwrites currentFrame, so when there are several
            // buttons the last one in the array wins.
            for (FlashInstance instance : instances) {

                // ボタンの飛び先を設定する.
                if (instance instanceof ButtonInstance) {
                    // The button's nextFrame is used directly as a frame index.
                    instanceBase.currentFrame = library.buttons.get(instance.id).nextFrame;
                    instanceBase.isStop = false;
                }
            }

            // 停止解除する.
            instanceBase.isStop = false;

            isTouch = false;
        }


        // Run action.
        Stack<String> actionVolatileStack = new Stack<String>();
        // A stopped clip runs no actions. The touch step above clears the stop first.
        if (!instanceBase.isStop) {
            DoAction[] actions = clip.frameActions[instanceBase.currentFrame];
            // Jump and If add their offset to i, counted in action entries, and the loop's i++
            // then moves one further. Example: an If with op1 "2" at index 3 and a nonzero test
            // continues at index 6.
            for (int i = 0; i < actions.length; i++) {
                DoAction obj = actions[i];
                // Play and Stop both act on currentTarget.
                if (obj.actionCode == 0x06) {
                    // Play.
                    instanceBase.currentTarget.isStop = false;
                    // Play also cancels a stop requested by a goto earlier in the same frame.
                    instanceBase.currentTarget.nextStop = false;
                } else if (obj.actionCode == 0x07) {
                    // Stop.
                    instanceBase.currentTarget.isStop = true;
                } else if (obj.actionCode == 0x0A) {
                    // Add.
                    final String op1 = actionVolatileStack.pop();
                    // op1 was pushed last. Operands are parsed as doubles, so a non-numeric string
                    // throws NumberFormatException.
                    final String op2 = actionVolatileStack.pop();
                    final double res = Double.parseDouble(op2) + Double.parseDouble(op1);
                    // Whole results are pushed without a decimal part: 2 + 3 gives "5", while 1.5
                    // + 1 gives "2.5". Results outside int range fail this test and keep the
                    // double form, such as "1.0E10".
                    if (res - (int) res == 0) {
                        actionVolatileStack.push("" + (int) res);
                    } else {
                        actionVolatileStack.push("" + res);
                    }
                } else if (obj.actionCode == 0x0B) {
                    // Subtract.
                    final String op1 = actionVolatileStack.pop();
                    // op2 - op1 keeps the push order: push 5, push 3, then Subtract gives "2".
                    final String op2 = actionVolatileStack.pop();
                    final double res = Double.parseDouble(op2) - Double.parseDouble(op1);
                    if (res - (int) res == 0) {
                        actionVolatileStack.push("" + (int) res);
                    } else {
                        actionVolatileStack.push("" + res);
                    }
                } else if (obj.actionCode == 0x0E) {
                    // Equals.
                    final String op1 = actionVolatileStack.pop();
                    final String op2 = actionVolatileStack.pop();
                    // The comparison is numeric, so "1" and "1.0" count as equal.
                    if (Double.parseDouble(op2) == Double.parseDouble(op1)) {
                        actionVolatileStack.push("1");
                    } else {
                        actionVolatileStack.push("0");
                    }
                } else if (obj.actionCode == 0x0F) {
                    // Less.
                    final String op1 = actionVolatileStack.pop();
                    final String op2 = actionVolatileStack.pop();
                    // True when the value pushed first is smaller: push 2, push 5 gives "1".
                    if (Double.parseDouble(op2) < Double.parseDouble(op1)) {
                        actionVolatileStack.push("1");
                    } else {
                        actionVolatileStack.push("0");
                    }
                } else if (obj.actionCode == 0x12) {
                    // Not.
                    String op1 = actionVolatileStack.pop();
                    // Only the exact string "0" counts as false, so "" or "0.0" become "0" after
                    // Not.
                    if (op1.equals("0")) {
                        actionVolatileStack.push("1");
                    } else {
                        actionVolatileStack.push("0");
                    }
                } else if (obj.actionCode == 0x1C) {
                    // Get variable.
                    final String op1 = actionVolatileStack.pop();
                    // Reads from the current target unless the name starts with /:, in which case
                    // it reads the root clip's table with the prefix removed. A missing variable
                    // pushes an empty string.
                    FlashInstanceBase base = instanceBase.currentTarget;
                    String key = op1;
                    // Root path?
                    if (key.startsWith("/:")) {
                        // Example: "/:score" reads the key "score" from library.root.
                        base = library.root.instanceBase;
                        key = key.substring(2);
                    }
                    final String value = base.variables.get(key);
                    actionVolatileStack.push(value != null ? value : "");
                } else if (obj.actionCode == 0x1D) {
                    // Set variable.
                    final String op1 = actionVolatileStack.pop();   // Value.
                    final String op2 = actionVolatileStack.pop();   // 変数名.
                    // Writes to the current target only. A /: prefix is not handled here, so the
                    // name is stored as given.
                    instanceBase.currentTarget.variables.put(op2, op1);
                } else if (obj.actionCode == 0x21) {
                    // String add.
                    final String op1 = actionVolatileStack.pop();
                    final String op2 = actionVolatileStack.pop();
                    // Concatenates in push order: push "a", push "b" gives "ab".
                    actionVolatileStack.push(op2 + op1);
                } else if (obj.actionCode == 0x23) {
                    // Set property.
                    final String op1 = actionVolatileStack.pop();   // Value.
                    final String op2 = actionVolatileStack.pop();   // Property index.
                    final String op3 = actionVolatileStack.pop();   // Target.
                    // Only property index 7 on an empty target path takes effect, setting the
                    // current target's _visible to false only for "0". Any other index is popped
                    // and ignored.
                    final int number = Integer.parseInt(op2);
                    if ("".equals(op3) && number == 7) {
                        // _visible.
                        instanceBase.currentTarget._visible = !op1.equals("0");
                    }
                } else if (obj.actionCode == 0x81) {
                    // Goto frame.
                    instanceBase.currentTarget.nextFrame = (int) Double.parseDouble(obj.op1);
                    // The operand is used as a frame index as-is. The jump happens when that
                    // target's Draw2 reaches the goto step, and nextStop then stops it on the new
                    // frame.
                    instanceBase.currentTarget.nextStop = true;
                } else if (obj.actionCode == 0x8B) {
                    // Set target.
                    // Clear target.
                    if (obj.op1.equals("")) {
                        instanceBase.currentTarget = instanceBase;
                    } else {
                        // Searches the target's current frame by instance name, so the name must
                        // match a child placed in that frame.
                        FlashInstance instance = instanceBase.currentTarget.getMatchInstance(obj.op1);
                        instanceBase.currentTarget = instance.instanceBase;
                    }
                } else if (obj.actionCode == 0x96) {
                    // Push.
                    actionVolatileStack.push(obj.op1);
                } else if (obj.actionCode == 0x99) {
                    // Jump.
                    // 飛び先はobj.op1の実体を参照.
                    i += Integer.parseInt(obj.op1);
                } else if (obj.actionCode == 0x9D) {
                    // If.
                    final String op1 = actionVolatileStack.pop();
                    if (!op1.equals("0")) {
                        // Taken only when the popped value is not exactly "0"; see the jump
                        // example on the loop.
                        i += Integer.parseInt(obj.op1);
                    }
                } else if (obj.actionCode == 0x9F) {
                    // GotoAndPlay.
                    final String op1 = actionVolatileStack.pop();
                    // Takes a 1-based frame number from the stack, so "3" becomes index 2. An
                    // operand of "0" stops on that frame, and any other value keeps playing.
                    instanceBase.currentTarget.nextFrame = (int) Double.parseDouble(op1) - 1;
                    instanceBase.currentTarget.nextStop = obj.op1.equals("0");
                }
            }
        }

        // 移動アニメ.
        if (instanceBase.nextFrame >= 0) {
            // The new frame replaces the old one and Draw2 reruns, so the new frame's actions run
            // in the same call and nothing from the old frame is drawn. Resetting nextFrame first
            // stops the rerun from looping unless the new actions set another goto.
            instanceBase.currentFrame = instanceBase.nextFrame;
            instanceBase.nextFrame = -1;
            Draw2(renderer, srcContext);
            return;
        }

        // Concat matrix.
        Matrix preConcat = new Matrix(srcContext.matrix);
        // preConcat makes a child point pass through this clip's matrix first and then the
        // parent's accumulated transform.
        preConcat.preConcat(matrix);

        // Create sub-context.
        FlashDrawContext context = new FlashDrawContext();
        // A fresh context leaves the parent's context untouched. Color terms are set here only
        // when this clip has them, so the parent's terms are not passed down.
        context.matrix = preConcat;

        if (multiTerm != null) {
            context.multiTerm = multiTerm;
        }
        if (addTerm != null) {
            context.addTerm = addTerm;
        }

        // Draw instances.
        int clipDepth = -1; // マスク有効時は深度を入れる.
        // -1 means no mask is active.
        FlashInstance[] instances = clip.frameInstances[instanceBase.currentFrame];
        for (FlashInstance instance : instances) {
            // After a mask, children with depth 100 or less draw masked, and the first deeper
            // child restores the Flash shader. Example: mask, then a child at depth 50 drawn
            // masked, then a child at depth 120 drawn normally.
            if (clipDepth > 0 && instance.depth > clipDepth) {
                clipDepth = -1;
                // FLASHシェーダーに戻す.
                renderer.ChangeShader(5);
            }
            if (instance instanceof ClipInstance) {
                // 描画しない.
                Matrix m = new Matrix(context.matrix);
                m.preConcat(instance.matrix);
                float[] values = new float[9];
                // Row-major values: [0] and [3] give the x axis direction, [1] and [4] the y axis,
                // and [2] and [5] the translation.
                m.getValues(values);

                // マスク範囲を計算.
                FlashShape shape = library.shapes.get(instance.instanceBase.characterId);
                FlashBits bits = library.bits.get(shape.bitsId);
                float p0x = values[2];
                float p0y = values[5];
                // p0 is the transformed origin, p1 the far end of the width edge and p2 the far
                // end of the height edge. Example: scale 2, no rotation, origin (10,20) and width
                // 30 give p1 (70,20).
                float p1x = p0x + (values[0] * bits.width);
                float p1y = p0y + (values[3] * bits.width);
                float p2x = p0x + (values[1] * bits.height);
                float p2y = p0y + (values[4] * bits.height);

                // 座標変換 (ゲーム座標系→画面座標系).
                final Point winSize = App.GetActivity().getWindowMetrics().GetDispSize();
                p0x = winSize.x * p0x / Const.SCREEN_SIZE.getX();
                p1x = winSize.x * p1x / Const.SCREEN_SIZE.getX();
                p2x = winSize.x * p2x / Const.SCREEN_SIZE.getX();
                p0y = winSize.y * (Const.SCREEN_SIZE.getY() - p0y) / Const.SCREEN_SIZE.getY();
                p1y = winSize.y * (Const.SCREEN_SIZE.getY() - p1y) / Const.SCREEN_SIZE.getY();
                p2y = winSize.y * (Const.SCREEN_SIZE.getY() - p2y) / Const.SCREEN_SIZE.getY();

                // マスクシェーダーに切り替える.
                renderer.ChangeShader(6);

                // 情報をセットする.
                renderer.SetUniform(GLRenderer.Uniform.posA, p0x, p0y);
                // The mask is sent as corner posA plus edge vectors ab and ac, which describe a
                // parallelogram in window pixels.
                renderer.SetUniform(GLRenderer.Uniform.ab, p1x - p0x, p1y - p0y);
                renderer.SetUniform(GLRenderer.Uniform.ac, p2x - p0x, p2y - p0y);

                // Any positive value turns on the depth check at the start of the loop.
                clipDepth = 100;
                // The mask itself is not drawn as a child.
                continue;
            }

            // Every child draws with the same context, so siblings share this clip's transform and
            // color terms.
            instance.Draw2(renderer, context);
        }

        // The Flash shader is set again here when clipDepth is still positive after the last
        // child.
        if (clipDepth > 0) {
            // FLASHシェーダーに戻す.
            renderer.ChangeShader(5);
        }

        // A stop requested during this frame's actions takes effect only now, after the frame has
        // been drawn.
        if (instanceBase.nextStop) {
            instanceBase.isStop = true;
        }
        instanceBase.nextStop = false;

        // A playing clip advances one frame per draw and wraps to 0 after the last frame: with
        // frameCount 5, frame 4 goes to 0.
        if (!instanceBase.isStop) {
            instanceBase.currentFrame++;
            if (instanceBase.currentFrame >= frameCount) {
                instanceBase.currentFrame = 0;
            }
        }
    }

}
