/*
 * Function type of three arguments that extends kotlin.Function and returns R.
 */
package app.callback;

public interface Func3<T1, T2, T3, R> extends kotlin.Function<R> {

    public R invoke(T1 t1, T2 t2, T3 t3);

}
