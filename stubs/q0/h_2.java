// Stands for androidx.collection.SparseArrayCompat under the name the code uses.
package q0;

import androidx.collection.SparseArrayCompat;

public class h_2<E> extends SparseArrayCompat<E> {
    public h_2(int initialCapacity) {
        super(initialCapacity);
    }

    /** get */
    public E h(int key) {
        return get(key);
    }

    /** put */
    public void p(int key, E value) {
        put(key, value);
    }
}
