/*
 * Groups small callback interfaces: A0 to A2 take zero to two arguments and return nothing, F0 to
 * F2 return a value of type R.
 */
package jp.brilavia.core;

public class Action {

    public interface A1<T>{
        void Exec(T t);
    }
    public interface A2<T1,T2>{
        void Exec(T1 t1,T2 t2);
    }
    public interface A0{
        void Exec();
    }

    static public interface F1<R,T>{
        public R Exec(T t);
    }

    static public interface F2<R,T1,T2>{
        public R Exec(T1 t1,T2 t2);
    }

    static public interface F0<R>{
        public R Exec();
    }
}
