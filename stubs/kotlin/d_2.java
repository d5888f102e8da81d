// Stands for kotlin.KotlinVersion under the name the code uses.
package kotlin;

public final class d_2 {
    private d_2() {
    }

    /** KotlinVersion.CURRENT */
    public static final KotlinVersion e = KotlinVersion.CURRENT;
}
