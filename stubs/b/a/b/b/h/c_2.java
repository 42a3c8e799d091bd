// Stand-in for Play services' OnCompleteListener, under its minified name.
package b.a.b.b.h;

public interface c_2<T> {
    void a(h<T> task);
}
