/*
 * Builds a temporary group of repeated children from a list of DynamicStatus lists, using a copy
 * of the given layout whose object type is forced to "group". Each assign clears the previous
 * children and has the factory create one object per entry. It then fills each created group with
 * that entry's nested statuses and the shared texture.
 */
package jp.brilavia.opengl.object;

import java.util.Collection;
import java.util.List;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.model.DynamicStatus;
import jp.brilavia.opengl.model.TextureInfo;

/**
 * 繰り返しデータから生成されるテンポラリGroup
 */
public  class DynamicList extends Object2DGroup {
	private LayoutManager.Layout layout;

	public DynamicList(LayoutManager.Layout layout){
		super(true);
		// Copying the layout leaves the caller's layout type unchanged.
		this.layout = new LayoutManager.Layout(layout);
		this.layout.setObjType("group");
	}
	public void assign(List<DynamicStatus.DynamicStatusList> l, final ObjectFactory objectFactory, final TextureInfo newTextureInfo) {
		SetActive(true);
		Clear();
		Collection<Object2D> ret = objectFactory.CreateRepeat(layout, l,
				layout.getSize(),
				new Action.A2<Object2D, java.lang.Object>() {
					@Override
					public void Exec(Object2D obj2d, java.lang.Object manip) {
						final Object2DGroup group = ((Object2DGroup)obj2d);
						DynamicStatus.DynamicStatusList d = (DynamicStatus.DynamicStatusList)manip;
						group.assignDynamicStatus(d.getList(), objectFactory, newTextureInfo);
				}});
		AddAll(ret);
	}
}
