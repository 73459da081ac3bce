/*
 * Lets an object receive a DynamicStatus entry together with the object factory and the dynamic
 * texture.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.model.DynamicStatus;
import jp.brilavia.opengl.model.TextureInfo;

public interface DynamicDataHandler {
	void assignDynamicData(DynamicStatus d, ObjectFactory objectFactory, TextureInfo dynamicTexture);
}
