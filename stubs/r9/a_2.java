package r9;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

// Stands in for io.reactivex.schedulers.Schedulers.
public class a_2 {
    public static Scheduler b() {
        return Schedulers.io();
    }
}
