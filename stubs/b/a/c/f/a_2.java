// Stand-in for Firebase Dynamic Links' AndroidParameters and its builder, under their minified names.
package b.a.c.f;

public class a_2 {
    final String packageName;

    a_2(String packageName) {
        this.packageName = packageName;
    }

    public static class a_3 {
        private final String packageName;

        public a_3(String packageName) {
            this.packageName = packageName;
        }

        /** build */
        public a_2 a() {
            return new a_2(packageName);
        }
    }
}
