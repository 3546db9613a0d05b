/*
 * Stand-in for the device's job scheduler (Android host): Robolectric's keeps the jobs scheduled
 * but drops the work enqueued for them, so a JobIntentService (the app's AnalyticsService) would
 * never get it. This one, installed in place of Robolectric's by src/test/resources/robolectric.properties,
 * keeps the jobs as Robolectric's does and hands each enqueued work item to its service as the
 * system does: it creates the service once, keeps it running, and calls its onHandleWork with the
 * work's intent.
 */
package host;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import androidx.core.app.JobIntentService;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final Map<String, Service> RUNNING = new HashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.enqueue(job, work);
        try {
            Service service = RUNNING.get(job.getService().getClassName());
            if (service == null || service.getApplication() != org.robolectric.RuntimeEnvironment.getApplication()) {
                // The previous test's app is gone: its service is destroyed, as the system does.
                if (service != null) service.onDestroy();
                service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
                RUNNING.put(job.getService().getClassName(), service);
            }
            if (service instanceof JobIntentService) {
                Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                handle.setAccessible(true);
                // The work runs here, on the caller's thread, before enqueue returns; on a device
                // a JobIntentService handles it later on its own background thread and stops once
                // its queue is empty.
                handle.invoke(service, work.getIntent());
            }
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("cannot run the work of " + job.getService(), error);
        }
        return result;
    }
}
