// Stands for io.reactivex.schedulers.Schedulers (RxJava 2) under the name the code uses.
package ie;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {
    private a_2() {
    }

    /** Schedulers.io() */
    public static Scheduler c() {
        return Schedulers.io();
    }
}
