package r9;

/**
 * Function taking one P1 argument and returning an R.
 */
public interface l_2<P1, R> {
    R a(P1 p1);
}
