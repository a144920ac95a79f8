package fendevex;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * retryWhen strategy for the firmware download: retries a failed request up to MAX_RETRIES times,
 * waiting retryDelayMillis before each retry; then the last error goes through.
 */
public class UpdateRetryStrategy implements Function<Observable<Throwable>, ObservableSource<?>> {

    private static final int MAX_RETRIES = 3;
    private long retryDelayMillis = 1000;
    private int retryCount;

    public void setRetryDelayMillis(long retryDelayMillis) {
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(error -> {
            if (++retryCount <= MAX_RETRIES) {
                MeshLog.i("download retry " + retryCount + " after " + retryDelayMillis + "ms: " + error.getMessage());
                return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }
            return Observable.error(error);
        });
    }
}
