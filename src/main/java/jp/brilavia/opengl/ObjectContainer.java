/*
 * Holds the scene's 2D objects in a set sorted by priority and ID, and keeps the touch-capable
 * ones in a second listener set sorted the opposite way. Add, Remove and ChangePriority only queue
 * objects. Update runs every object, then applies the queues in the order remove, priority update,
 * add. Draw and Animation walk objects in ascending order and Update walks them in descending
 * order, both through arrays cached until modCount changes. Touch and Tap offer a position to
 * listeners from the highest priority down and stop at the first one that consumes it.
 */
package jp.brilavia.opengl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;

public class ObjectContainer {

	/**
	 * Orders listeners by descending priority, then descending ID, so higher-priority listeners
	 * are asked first; two listeners with equal priority and ID count as one in the set.
	 */
	public static final Comparator<? super TouchListener> listenerComparator = new Comparator<TouchListener>() {
		@Override
		public int compare(TouchListener o1, TouchListener o2) {
			int priDiff = o2.GetPriority() - o1.GetPriority();
			if(priDiff == 0)
				return o2.GetID() - o1.GetID();
			return priDiff;
		}
	};

	private Object2D[] arr;
	private Object2D[] arrRev;
	private final Set<TouchListener> touchListeners = new TreeSet<TouchListener>(listenerComparator);

	/**
	 * Incremented on every change to objects; compared with lastUpdate and lastUpdateRev to decide
	 * when a cached array is stale.
	 */
	private int modCount = 0;
	private int lastUpdate = -1;
	private int lastUpdateRev = -1;

	/**
	 * Sorts by ascending priority, then ascending ID, so low priorities are drawn first and end up
	 * underneath; an object equal to a present one on both keys is treated as a duplicate, and
	 * adding it does nothing.
	 */
	public static final Comparator<? super Object2D> objComparator = new Comparator<Object2D>() {
		@Override
		public int compare(Object2D o1, Object2D o2) {
			int priDiff = o1.GetPriority() - o2.GetPriority();
			if(priDiff == 0)
				return o1.GetID() - o2.GetID();
			return priDiff;
		}
	};

	private final TreeSet<Object2D> objects = new TreeSet<Object2D>(objComparator);

	/**
	 * Pending changes that any thread may fill; Update drains them.
	 */
	private final List<Object2D> addList = Collections.synchronizedList(new ArrayList<Object2D>());
	private final List<Object2D> remList = Collections.synchronizedList(new ArrayList<Object2D>());
	private final List<Object2D> chpriList = Collections.synchronizedList(new ArrayList<Object2D>());

	public void AddAll(Object2D... objs) {
		addList.addAll(Arrays.asList(objs));
	}

	public void AddAll(Collection<Object2D> objs) {
		addList.addAll(objs);
	}

	public void Add(final Object2D obj) {
		addList.add(obj);
	}

	public void RemoveAll() {
		assert App.CheckUpdateThread();
		remList.addAll(objects);
	}

	public void Remove(final Object2D obj) {
		remList.add(obj);
	}

	private void RemoveExec() {
		if(remList.size() == 0)
			return;

		// Filtering a list copy matches objects by equals, independent of where the comparator
		// would place them; the set is then rebuilt from what remains.
		final ArrayList<Object2D> tmp = new ArrayList<Object2D>(objects);
		final ArrayList<Object2D> rems;
		synchronized (remList) {
			rems = new ArrayList<Object2D>(remList);
			remList.clear();
		}
		final boolean removed = tmp.removeAll(rems);

		if(removed == false) {
			Log.d("ObjectContainer", "Failed to remove");
		}
		// The rebuild runs under the same lock that Draw and Animation hold, and incrementing
		// modCount makes both cached arrays refresh.
		synchronized (this) {
			objects.clear();
			objects.addAll(tmp);
			modCount++;
		}
		for(final Object2D obj : rems)
			if(obj instanceof TouchListener)
				touchListeners.remove(obj);
	}

	private void AddExec() {
		synchronized (this) {
			synchronized (addList) {
				assert new ArrayUtil<Object2D>(addList).All(new Action.F1<Boolean, Object2D>() {
					@Override
					public Boolean Exec(Object2D obj) {
						return obj != null;
					}
				});
				objects.addAll(addList);
				modCount++;
				for(final Object2D obj : addList)
					if(obj instanceof TouchListener)
						touchListeners.add((TouchListener) obj);
				addList.clear();
			}
		}
	}

	private void ChpriExec() {
		for(final Object2D obj : chpriList)
			obj.updatePriotity();
		chpriList.clear();
	}

	/**
	 * Taking the object out before its priority changes and re-adding it afterward keeps the
	 * sorted set consistent, because a key that changes while inside a TreeSet leaves the entry
	 * misplaced.
	 */
	public void ChangePriority(Object2D obj) {
		Remove(obj);
		chpriList.add(obj);
		Add(obj);
	}

	public boolean Touch(final Vector2 pos) {
		// GuiDialog listeners get the touch even outside their bounds, so an active dialog with a
		// higher priority can consume touches meant for objects beneath it.
		for(final TouchListener listener : touchListeners)
			if(listener.IsActive() && (listener.IsContain(pos) || (listener instanceof GuiDialog))) {
				if(listener.Touch(pos))
					return true;
			}
		return false;
	}

	public boolean Tap(final Vector2 pos) {
		for(final TouchListener listener : touchListeners)
			if(listener.IsContain(pos) && listener.IsActive()) {
				if(listener.Tap(pos))
					return true;
			}
		return false;
	}

	/**
	 * Inserts at once, without the queues; returns false when an object with the same priority and
	 * ID is already present.
	 */
	boolean addDirect(Object2D obj) {
		synchronized (this) {
			modCount++;
			return objects.add(obj);
		}
	}

	/**
	 * Searches live objects first, then a snapshot of pending additions, and returns the first
	 * name match; a null name returns null.
	 */
	public Object2D getObject(String name) {
		if(name == null)
			return null;
		Object2D[] array = GetArray();
		for(Object2D object2d : array)
			if(name.equals(object2d.getName()))
				return object2d;
		ArrayList<Object2D> copy = new ArrayList<Object2D>(addList);
		Iterator<Object2D> iter = copy.iterator();
		while(iter.hasNext()) {
			Object2D object2d = iter.next();
			if(name.equals(object2d.getName()))
				return object2d;
		}
		return null;
	}

	public boolean any(Action.F1<Boolean, Object2D> func) {
		for(Object2D object2d : GetArray())
			if(func.Exec(object2d))
				return true;
		return false;
	}

	/** リスト追加中の物も含めて、順番に処理していきます */
	public void ForEachNodeIncludeAdding(Action.A1<Object2D> act) {
		for(Object2D object2d : GetArray())
			act.Exec(object2d);
		ArrayList<Object2D> copy = new ArrayList<Object2D>(addList);
		for(Object2D object2d : copy)
			act.Exec(object2d);
	}

	public void Draw(final GLRenderer renderer) {
		synchronized (this) {
			for(final Object2D obj : GetArray()) {
				if(obj == null)
					break;
				if(obj.IsActive())
					obj.Draw(renderer);
			}
		}
	}

	public void Animation() {
		synchronized (this) {
			for(final Object2D obj : GetArray())
				obj.Animation();
		}
	}

	public void Update() {
		// Descending order makes higher-priority objects update first; objects that request a
		// priority change are queued here and moved when the queues are applied below.
		for(final Object2D obj : GetReverse()) {
			obj.Update();
			if(obj.isChangePriority())
				ChangePriority(obj);
		}
		if(addList.size() > 0 || remList.size() > 0)
			synchronized (this) {
				// Removal must come before the priority update and the re-add: ChangePriority put
				// the object in both queues, so it leaves the set under its old priority and
				// returns under its new one.
				RemoveExec();
				ChpriExec();
				AddExec();
			}
	}

	public void checkAnimationFinished() {
		for(final Object2D obj : GetReverse())
			obj.checkAnimationFinished();
	}

	private Object2D[] GetArray() {
		// Staleness is judged by the counter: if modCount is 5 and lastUpdate is 4, the array is
		// copied again and lastUpdate becomes 5, and later calls reuse it until the next change.
		if(lastUpdate < modCount || arr == null) {
			lastUpdate = modCount;
			arr = objects.toArray(new Object2D[objects.size()]);
		}
		return arr;
	}

	private Object2D[] GetReverse() {
		if(lastUpdateRev < modCount || arrRev == null) {
			lastUpdateRev = modCount;
			arrRev = objects.descendingSet().toArray(new Object2D[objects.size()]);
		}
		return arrRev;
	}

}
