// Stand-in for the Android support library's Fragment (not served; the app uses AndroidX).
// arouter-compiler 1.5.2 looks this type up by name while it processes @Route and fails without it.
package android.support.v4.app;

public class Fragment {
}
