/*
 * Runs query-style operations (tests, lookups, maps keyed by a selector, maxima, bitwise folds,
 * sums, counts) over the collection a subclass returns from GetTarget. Every operation calls
 * GetTarget afresh and walks it in that collection's iteration order, so results always reflect
 * its current contents. Where returns a FilteredArrayUtil built from this object and the selector,
 * so conditions can be chained before a terminal operation.
 */
package jp.brilavia.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.brilavia.core.Action.A1;
import jp.brilavia.core.Action.F1;

public abstract class AbstractArrayUtil<T> {

    /**
     * Every operation reads its elements through this call, once per operation.
     */
    public abstract Collection<T> GetTarget();

    /* Condition */

    public boolean All(F1<Boolean, T> condition ) {
        for( T t : GetTarget() ){
            // Stops at the first element that fails; an empty collection yields true.
            if( condition.Exec(t) == false ) return false;
        }
        return true;
    }

    public boolean Any(F1<Boolean, T> condition ) {
        for( T t : GetTarget() ){
            // Stops at the first element that matches; an empty collection yields false.
            if( condition.Exec(t)==true ) return true;
        }
        return false;
    }

    public boolean Contains(T val) {

        for( T t : GetTarget() ){
            // Calls equals on each element, so a null element in the collection throws
            // NullPointerException when it is reached, while a null val simply finds no match.
            if( t.equals(val) ) return true;
        }
        return false;
    }

    public T First(F1<Boolean, T> selector) {

        for( T t : GetTarget() ){
            if (selector.Exec(t)) return t;
        }
        // A null result means either no match or a matching null element; the two cases look the
        // same to the caller.
        return null;
    }

    /* Select */

    public AbstractArrayUtil<T> Where(F1<Boolean, T> selector){
        return new FilteredArrayUtil<T>( this, selector );
    }

    public void ForEach(A1<T> proc){
        for( T t : GetTarget() ){
            proc.Exec(t);
        }
    }

    public HashMap<Object, T> ToDictionary(F1<Object,T> keySelector)
    {
        HashMap<Object,T> result=new HashMap<Object, T>();
        for( T t : GetTarget() ){
            Object key= keySelector.Exec( t );
            // A key seen twice keeps the later element; elements with keys "a", "b", "a" leave two
            // entries, with the third element under "a".
            result.put(key, t);
        }
        return result;
    }

    public HashMap<String, T> ToStringDictionary(F1<String,T> keySelector)
    {
        HashMap<String,T> result=new HashMap<String, T>();
        for( T t : GetTarget() ){
            String key= keySelector.Exec( t );
            result.put(key, t);
        }
        return result;
    }

    public Map<String, T> ToStringMap(F1<String,T> keySelector)
    {
        Map<String,T> result=new HashMap<String, T>();
        for( T t : GetTarget() ){
            String key= keySelector.Exec( t );
            result.put(key, t);
        }
        return result;
    }

    /* Math */

    public long MaxLong(F1<Long, T> selector ){
        // An empty collection returns Long.MIN_VALUE, and a null from the selector throws
        // NullPointerException on unboxing.
        long result=Long.MIN_VALUE;

        for( T t : GetTarget() ){
            Long val = selector.Exec(t);
            if( result < val ) result = val;
        }
        return result;
    }

    public int MaxInt(F1<Integer, T> selector ){
        int result=Integer.MIN_VALUE;

        for( T t : GetTarget() ){
            Integer val = selector.Exec(t);
            if( result < val) result = val;
        }
        return result;
    }

    public float MaxFloat(F1<Float, T> selector ){
        // Starts from -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float; a
        // NaN value fails the comparison and never becomes the result.
        float result=-Float.MAX_VALUE;

        for( T t : GetTarget() ){
            Float val = selector.Exec(t);
            if( result < val) result = val;
        }
        return result;
    }

    public int BitOr(F1<Integer, T> proc ){
        // An empty collection yields 0.
        int result= 0;
        for( T t : GetTarget() ){
            Integer val = proc.Exec(t);
            result |= val;
        }
        return result;
    }

    public int BitAnd(F1<Integer,T> proc ){
        // all bits set, so the first value is kept as is
        int result= ~0;
        // With an empty collection the result stays ~0, which is -1.
        for( T t : GetTarget() ){
            Integer val = proc.Exec(t);
            result &= val;
        }
        return result;
    }



    public Integer SumInt(F1<Integer, T> selector ){
        int result=0;
        for( T t : GetTarget() ){

            int p= selector.Exec(t);
            // The sum wraps on overflow without error; two values of Integer.MAX_VALUE give -2.
            result += p;
        }
        return result;
    }

    public Long SumLong(F1<Long, T> selector ){
        long result=0;
        for( T t : GetTarget() ){

            long p= selector.Exec(t);
            result += p;
        }
        return result;
    }

    public Float SumFloat(F1<Float, T> selector ){
        float result=0;
        for( T t : GetTarget() ){

            float p= selector.Exec(t);
            result += p;
        }
        return result;
    }

    public int Count(){
        // Uses the collection's size directly instead of iterating.
        return GetTarget().size();
    }

    public int Count(F1<Boolean, T> filter){
        int count=0;
        for( T t : GetTarget() ){

            boolean p= filter.Exec(t);
            if(p) ++count;
        }
        return count;
    }
}
