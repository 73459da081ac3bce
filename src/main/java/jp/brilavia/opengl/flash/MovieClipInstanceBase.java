/*
 * Instance state for movie clips. It adds a lookup of named children in the clip's current frame,
 * which Set target actions use.
 */
package jp.brilavia.opengl.flash;

public class MovieClipInstanceBase extends FlashInstanceBase {

    public MovieClipInstanceBase(FlashLibrary lib, int characterId, int instanceBaseId, String name) {
        super(lib, characterId, instanceBaseId, name);
        this.type = FlashInstance.TYPE_MOVIECLIP;
    }

    public FlashInstance getMatchInstance(String name) {
        FlashInstance obj = null;
        FlashMovieClip clip = library.movieClips.get(characterId);
        // Only the current frame's list is searched, and the first match wins. A null name or no
        // match returns null.
        FlashInstance[] instances = clip.frameInstances[currentFrame];
        for (FlashInstance instance : instances) {
            if (name != null && name.equals(instance.instanceBase.name)) {
                obj = instance;
                break;
            }
        }

        return obj;
    }
};
