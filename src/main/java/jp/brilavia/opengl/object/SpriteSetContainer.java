/*
 * Wraps a SpriteSet as an object group so that many objects with the same texture draw in one
 * call. The factories copy each object's sprite into a slot of a new set and give the object back
 * the packed sprite, so the object's later changes write into the shared buffer. The container
 * takes the first object's priority and draws the whole set with its own draw context.
 */
package jp.brilavia.opengl.object;

import java.util.Arrays;
import java.util.List;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.model.TextureInfo;

public class SpriteSetContainer extends Object2DGroup {
	private SpriteSet spriteSet;
	public SpriteSetContainer(SpriteSet spriteSet) {
		super(true);
		this.spriteSet = spriteSet;
	}

	/**
	 * spriteSet stays null until setSpriteSet is called, and Draw before that throws.
	 */
	protected SpriteSetContainer() {
		super(true);
	}

	public static SpriteSetContainer createFromStoredObjects(String... names){
		int length = names.length;
		Object2D[] objs = new Object2D[length];
		State state = App.GetState();
		// The lookup order of the names becomes the slot order in the set.
		for(int i=0; i<length; i++){
			objs[i] = state.getStoredObject(names[i]);
		}
		return createFromObjects(objs);
	}
	
	public static SpriteSetContainer createFromObjects(List<? extends Object2D> objs) {
		return createFromObjects(objs.toArray(new Object2D[objs.size()]));
	}

	public static SpriteSetContainer createFromObjects(Object2D... objs) {
		final int size = objs.length;
		// The first object decides the texture and the priority. An empty array throws here, and a
		// null sprite on this object fails before the check below is reached.
		Object2D head = objs[0];
		TextureInfo texture = head.GetSprite().GetTexturePart().getTextureInfo();
		SpriteSet spriteSet = new SpriteSet(size, texture);

		for (int i = 0; i < size; i++) {
			Object2D org = objs[i];
			Sprite srcSprite = org.GetSprite();
			if (srcSprite == null) {
				throw new NullPointerException("Sprite not found:" + org.getClass().getName());
			}
			// A sprite on another image throws IllegalArgumentException, and the objects before it
			// have already been switched to their packed sprites.
			Sprite destSprite = spriteSet.SetSprite(i, srcSprite);
			org.SetSprite(destSprite);
		}

		SpriteSetContainer container = new SpriteSetContainer(spriteSet);
		container.SetPriority(head.GetPriority());
		container.AddAll(Arrays.asList(objs));
		return container;
	}

	protected void setSpriteSet(SpriteSet spriteSet) {
		this.spriteSet = spriteSet;
	}

	@Override
	public void Draw(GLRenderer renderer) {
		spriteSet.Draw(renderer, getDrawContext());
	}

}
