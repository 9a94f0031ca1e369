package androidx.core.app;

/**
 * The app's base for services that take queued work (enqueueWork / onHandleWork): a
 * JobIntentService under the name that the services extend.
 */
public abstract class JobIntentServiceWrapper extends JobIntentService {
}
