/*
 * A Callable that sets up crash report upload work and returns at once, without waiting for any of
 * it. The core's coordinator supplies two tasks, and both feed one shared TaskCompletionHandler.
 * When the resulting task succeeds, a chain on the given executor runs SettingsTaskWrapper and
 * then ReportUploadListener. When sendReports is true, the call also queues a
 * SettingsUploadRunnable on the controller's background executor, using the same SettingsProvider.
 */
package crashlytics.bridge;

import app.support.utils.CrashlyticsCore;
import app.support.utils.ReportUploadListener;
import app.support.utils.SettingsTaskWrapper;

import app.crashreport.CrashlyticsController;
import app.crashreport.FileFilters;
import app.crashreport.ReportTaskCoordinator;
import app.crashreport.SettingsFetcher;
import app.crashreport.SettingsUploadRunnable;
import app.crashreport.TaskCompletionHandler;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import settings.SettingsProvider;

import com.google.firebase.FirebaseApp;

import java.io.FilenameFilter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class CrashlyticsReportTask implements Callable {
    public final CrashlyticsCore crashlyticsCore;
    public final ExecutorService executor;
    public final SettingsProvider settingsProvider;
    public final boolean sendReports;
    public final CrashlyticsController reportSender;

    public CrashlyticsReportTask(CrashlyticsCore crashlyticsCore, ExecutorService executor, SettingsProvider settingsProvider, boolean sendReports, CrashlyticsController reportSender) {
        this.crashlyticsCore = crashlyticsCore;
        this.executor = executor;
        this.settingsProvider = settingsProvider;
        this.sendReports = sendReports;
        this.reportSender = reportSender;
    }

    @Override
    public final Object call() {
        CrashlyticsCore crashlyticsCore = this.crashlyticsCore;
        FirebaseApp firebaseApp = crashlyticsCore.firebaseApp;
        String appIdentifier = firebaseApp.getOptions().getApplicationId();
        ReportTaskCoordinator coordinator = crashlyticsCore.taskCoordinator;
        Task firstTask = coordinator.taskSource.task;
        Task lockedTask;
        // Only the locked source is read while holding coordinator.lock; taskSource is read
        // without it.
        synchronized (coordinator.lock) {
            lockedTask = coordinator.lockedTaskSource.task;
        }
        FilenameFilter filter = FileFilters.FILTER;
        // completes as soon as either task finishes
        TaskCompletionSource completionSource = new TaskCompletionSource<>();
        TaskCompletionHandler completionHandler = new TaskCompletionHandler(completionSource);
        // Both continuations get the same handler instance, so a single completionSource stands
        // for both tasks.
        firstTask.continueWith(completionHandler);
        lockedTask.continueWith(completionHandler);
        Task anyDone = completionSource.task;
        SettingsProvider settingsProvider;
        SettingsTaskWrapper settingsTaskWrapper = new SettingsTaskWrapper(settingsProvider = this.settingsProvider);
        ExecutorService executor = this.executor;
        // Each onSuccessTask step runs on executor and only when the step before it succeeded. A
        // failed or cancelled task passes its failure down the chain and skips
        // ReportUploadListener.
        anyDone.onSuccessTask(executor, settingsTaskWrapper).onSuccessTask(executor, new ReportUploadListener(crashlyticsCore, appIdentifier, settingsProvider, executor));
        // When sendReports is false, only the chain above is set up.
        if (this.sendReports) {
            CrashlyticsController reportSender = this.reportSender;
            SettingsFetcher settingsFetcher = new SettingsFetcher(reportSender, settingsProvider);
            TaskCompletionSource uploadSource = new TaskCompletionSource<>();
            // uploadSource is handed to the runnable, and this method never reads its task.
            SettingsUploadRunnable uploadRunnable = new SettingsUploadRunnable(settingsFetcher, uploadSource);
            reportSender.backgroundExecutor.execute(uploadRunnable);
        }
        // The result is always null, so a caller learns nothing about upload success from it.
        return null;
    }
}
