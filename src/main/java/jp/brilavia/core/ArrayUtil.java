/*
 * Wraps an array or collection as the target that the AbstractArrayUtil operations run over.
 * Converter maps elements to another type, either into a map keyed by a selected string or into a
 * new AbstractArrayUtil.
 */
package jp.brilavia.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.brilavia.core.Action.F1;

public class ArrayUtil<T> extends AbstractArrayUtil<T> {

	private Collection<T> target;

	/**
	 * A null array becomes an empty list. Otherwise Arrays.asList gives a fixed-size view backed
	 * by the array itself.
	 */
	public ArrayUtil(T[] tgt) {
		if (tgt == null)
			target = new ArrayList<T>();
		else
			target = Arrays.asList(tgt);
	}
	
	public ArrayUtil(Collection<T> tgts) {
		target = tgts;
	}

	@Override
	public Collection<T> GetTarget() {
		return target;
	}
	
	public static class Converter<TSrc, TDst> extends AbstractArrayUtil<TSrc> {
		
		private Collection<TSrc> target;
		
		public Converter(Collection<TSrc> tgt)
		{
			target = tgt;
			
		}
		
		public Converter(TSrc[] tgts)
		{
			this(Arrays.asList(tgts));
		}
		
		public Map<String, TDst> ToStringMap(F1<String, TSrc> keySelector, F1<TDst, TSrc> converter)
		{
			Map<String, TDst> result = new HashMap<String, TDst>(); 
			
			for(TSrc t : GetTarget()) {
				String key = keySelector.Exec(t);
				TDst   val = converter.Exec(t);
				
				// A repeated key overwrites the earlier value, so the last element with that key
				// wins.
				result.put(key, val);
			}
			
			return result;
		}
		
		public AbstractArrayUtil<TDst> Select(final F1<TDst, TSrc> converter)
		{
			return new AbstractArrayUtil<TDst>() {

				// Recomputed on every call: the converter runs again over the current source each
				// time, and nothing is cached.
				@Override
				public Collection<TDst> GetTarget() {
					
					Collection<TSrc> src = Converter.this.GetTarget();
					ArrayList<TDst>  result = new ArrayList<TDst>(src.size());
					
					for(TSrc t : src) {
						TDst val = converter.Exec(t);
						result.add(val);
					}

					return result;
				}};
		}

		@Override
		public Collection<TSrc> GetTarget() {
			return target;
		}
	}
}
