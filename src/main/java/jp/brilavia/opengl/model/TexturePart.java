/*
 * Declares read accessors for part of a texture: its TextureInfo, UV, UV shift, size and name.
 */
package jp.brilavia.opengl.model;

import jp.brilavia.opengl.Vector2;

/**
 * テクスチャの一部
 */
public interface TexturePart {
	public TextureInfo getTextureInfo();
	public Vector2 getUv();
	public Vector2 GetUvShift();
	public Vector2 getSize();
	public String GetTexturePartName();
}
