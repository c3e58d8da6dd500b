/*
 * Application subclass whose onCreate adds nothing beyond the framework's own startup.
 */
package sipl.meterreading.base.app;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
