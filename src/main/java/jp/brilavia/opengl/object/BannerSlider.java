/*
 * Cycles through slides built from the layout's page. The slides are first sorted by their layout
 * priority, after which priority is reused for stacking: 3 for the shown slide, 2 for the next and
 * 1 for the rest. Each slide() call waits interval frames, then moves the current slide one screen
 * width to the left over animFrame frames. When that animation finishes, the next slide is put on
 * top, the old one returns to its start position, and slide() is called again, so the loop keeps
 * itself running.
 */
package jp.brilavia.opengl.object;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Sleep;

public class BannerSlider extends Object2DGroup {
	private static final Vector2 MOVE = new ReadOnlyVector2(Const.SCREEN_SIZE.getX(), 0);
	private final HashMap<Object2D, Vector2> initialPos = new HashMap<Object2D, Vector2>();
	private final int interval;
	private final int animFrame;
	// SliderはPriorityを利用して表示を管理する。
	private final Object2D[] slides;
	private int curSlideId;

	public BannerSlider(final LayoutManager.Layout layout, ObjectFactory objectFactory, int intervalFrame, int animFrame) {
		super(true);
		SetPriority(layout.getPri());
		this.interval = intervalFrame;
		this.animFrame = animFrame;
		
		String pageName = layout.getLayoutName();
		setName(pageName);
		LayoutManager layoutManager = LayoutManager.getInstance();
		List<LayoutManager.Layout> layouts = layoutManager.getPageLayouts(pageName);
		Collection<Object2D> objs = objectFactory.CreateAll(layouts);
		// The slides must be sorted before the loop below resets every priority to 1, because the
		// sort order is what decides the display order.
		slides = objs.toArray(new Object2D[objs.size()]);
		Arrays.sort(slides, new Comparator<Object2D>() {
			@Override
			public int compare(Object2D lhs, Object2D rhs) {
				return lhs.GetPriority() - rhs.GetPriority();
			}
		});

		for (Object2D slide : slides) {
			slide.SetPriority(1);
			// Start positions are saved once, so each slide can be put back after it has moved off
			// screen.
			initialPos.put(slide, new ReadOnlyVector2(slide.GetPos()));
		}
		AddAll(objs);

		curSlideId = 0;
		slide();
	}
	
	public Object2D getCurrentSlide() {
		return slides[curSlideId % slides.length];
	}
	
	public Object2D getNextSlide() {
		return slides[(curSlideId + 1) % slides.length];
	}
	
	public void slide() {
		final Object2D curSlide = getCurrentSlide();
		final Object2D nextSlide = getNextSlide();

		curSlide.SetPriority(3);
		nextSlide.SetPriority(2);
		final Vector2 src = initialPos.get(curSlide);
		final Vector2 dst = new MutableVector2(src).Subtract(MOVE);
		Animation anim = new Move(src, dst, animFrame);
		curSlide.SetAnimation(Animation.Join(new Sleep(interval), anim));
		++curSlideId;
		curSlideId %= slides.length;
		curSlide.setOnFinishAnimation(new Action.A0() {
			@Override
			public void Exec() {
				nextSlide.SetPriority(3);
				curSlide.SetPriority(1);
				curSlide.SetPos(src);
				BannerSlider.this.slide();
			}
		});
	}
}
