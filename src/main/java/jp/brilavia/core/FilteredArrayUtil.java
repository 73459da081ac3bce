/*
 * Exposes the elements of another AbstractArrayUtil that pass a predicate, computed on first use
 * and reused afterwards.
 */
package jp.brilavia.core;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 条件に合う要素だけを返す薄いラッパ
 */
class FilteredArrayUtil<T> extends AbstractArrayUtil<T> {
	private AbstractArrayUtil<T> base;
	private Action.F1<Boolean, T> selector;
	private Collection<T> filtered;

	public FilteredArrayUtil(AbstractArrayUtil<T> base, Action.F1<Boolean, T> selector) {
		this.base = base;
		this.selector = selector;
	}

	private Collection<T> Eval() {
		ArrayList<T> result = new ArrayList<T>();

		for (T t : base.GetTarget())
			if (selector.Exec(t))
				result.add(t);

		return result;
	}

	@Override
	public Collection<T> GetTarget() {
		// Once cached, later changes to base are not reflected. An empty result is non-null and
		// stays cached too.
		if (filtered == null)
			filtered = Eval();
		return filtered;
	}
}
