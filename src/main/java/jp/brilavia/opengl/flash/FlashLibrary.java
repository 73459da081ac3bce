/*
 * Registry of parsed characters keyed by id, plus the root movie clip that serves /: variable
 * paths and text bindings. Movie clips are added afterwards through setMovieClip.
 */
package jp.brilavia.opengl.flash;

import java.util.TreeMap;

public class FlashLibrary {

    // Input data.
    public TreeMap<Integer, FlashBits> bits = new TreeMap<Integer, FlashBits>();
    public TreeMap<Integer, FlashShape> shapes;
    public TreeMap<Integer, FlashText> texts;
    public TreeMap<Integer, FlashButton> buttons;
    public TreeMap<Integer, FlashMovieClip> movieClips;

    // Runtime data.
    public MovieClipInstance root;

    public FlashLibrary(FlashBits[] bits, FlashShape[] shapes,
                        FlashText[] texts, FlashButton[] buttons) {
        // In each map, a later entry with a repeated id replaces the earlier one.
        for (FlashBits b : bits) {
            this.bits.put(b.id, b);
        }

        this.shapes = new TreeMap<Integer, FlashShape>();
        for (FlashShape b : shapes) {
            this.shapes.put(b.id, b);
        }

        this.texts = new TreeMap<Integer, FlashText>();
        for (FlashText b : texts) {
            this.texts.put(b.id, b);
        }

        this.buttons = new TreeMap<Integer, FlashButton>();
        for (FlashButton b : buttons) {
            this.buttons.put(b.id, b);
        }
    }

    /**
     * Must run before any MovieClipInstance draws or looks up children, because both read
     * movieClips. A second call replaces the whole map.
     */
    public void setMovieClip(FlashMovieClip[] clips) {
        movieClips = new TreeMap<Integer, FlashMovieClip>();
        for (FlashMovieClip b : clips) {
            movieClips.put(b.id, b);
        }
    }
}
