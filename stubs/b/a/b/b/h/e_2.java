// Stand-in for Play services' OnSuccessListener, under its minified name.
package b.a.b.b.h;

public interface e_2<T> {
    void d(T result);
}
