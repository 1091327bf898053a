/*
 * Function type of five arguments that extends kotlin.Function and returns R.
 */
package app.callback;

public interface Func5<T1, T2, T3, T4, T5, R> extends kotlin.Function<R> {

    public R invoke(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);

}
