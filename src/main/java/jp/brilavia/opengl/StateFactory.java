/*
 * Maps a PagePath to the State that should run it.
 */
package jp.brilavia.opengl;

public interface StateFactory {

    State getState(PagePath path);
}
