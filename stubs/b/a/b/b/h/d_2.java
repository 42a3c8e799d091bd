// Stand-in for Play services' OnFailureListener, under its minified name.
package b.a.b.b.h;

public interface d_2 {
    void c(Exception e);
}
