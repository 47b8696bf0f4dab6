package androidx.core.app;

/** Base of the app's background services, which run their work one intent at a time. */
public abstract class MyServiceImpl extends JobIntentService {
}
