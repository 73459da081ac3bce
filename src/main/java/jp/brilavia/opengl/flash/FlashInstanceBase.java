/*
 * Runtime state of one instance that persists between draws: current frame, pending goto, stop
 * flags, visibility and a string variable table that actions read and write.
 */
package jp.brilavia.opengl.flash;

import java.util.HashMap;

public class FlashInstanceBase {
    public int type = 0;    // Error.
    public int currentFrame = 0;
    public HashMap<String, String> variables = new HashMap<String, String>();

    public int instanceBaseId;
    public int characterId;
    public String name;
    /**
     * -1 means no pending goto. MovieClipInstance applies any value of 0 or more and then resets
     * it to -1.
     */
    public int nextFrame = -1;
    public boolean nextStop = false;
    public boolean isStop = false;
    public boolean _visible = true;
    public FlashInstanceBase currentTarget;
    protected FlashLibrary library;

    public FlashInstanceBase(FlashLibrary lib, int characterId, int instanceBaseId, String name) {
        this.library = lib;
        this.instanceBaseId = instanceBaseId;
        this.characterId = characterId;
        this.name = name;
        // Actions act on the instance itself until a Set target action redirects them.
        this.currentTarget = this;
    }

    /**
     * Finds nothing here. MovieClipInstanceBase searches its current frame instead.
     */
    public FlashInstance getMatchInstance(String name) {
        return null;
    };
}
