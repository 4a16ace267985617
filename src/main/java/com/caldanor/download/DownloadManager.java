package com.caldanor.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads tasks over HTTP(S) on a pool of at most maxDownloadThread threads, stores them through
 * SqlLiteDownloadProvider and reports to each task's listener on the main thread.
 */
public class DownloadManager {

    /** Retries after an I/O error before the task fails. */
    static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 1000;
    private static final long UPDATE_INTERVAL_NS = 200000000L;
    private static final int TIMEOUT_MS = 15000;

    private static final int START = 0, RESUMED = 1, UPDATED = 2, PAUSED = 3, SUCCESS = 4,
            FAILED = 5, RETRY = 6;

    private static DownloadManager instance;

    private volatile DownloadConfig config;
    private ThreadPoolExecutor executor;
    /** Newest first. */
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private final Map<DownloadTask, DownloadListener> listeners = new HashMap<DownloadTask, DownloadListener>();
    private final Map<DownloadTask, Job> jobs = new HashMap<DownloadTask, Job>();

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        Env.refresh();
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Applies the config. The first call loads the stored tasks; later calls keep the known tasks
     * and running downloads. A config of another application (a new process, or a new
     * Robolectric test) starts over from that application's database.
     */
    public synchronized void init(DownloadConfig config) {
        boolean fresh = this.config == null || this.config.context != config.context;
        this.config = config;
        int threads = config.maxDownloadThread;
        if (fresh) {
            for (Job job : jobs.values()) {
                job.dropped = true;
                job.stopping = true;
            }
            jobs.clear();
            listeners.clear();
            tasks.clear();
            if (executor != null) {
                executor.shutdownNow();
            }
            executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "download");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            executor.allowCoreThreadTimeOut(true);
            for (DownloadTask task : provider().loadAll()) {
                // A transfer cut off with the process can be resumed.
                if (task.status == DownloadTask.STATUS_CONNECTING || task.status == DownloadTask.STATUS_DOWNLOADING) {
                    task.status = DownloadTask.STATUS_PAUSED;
                }
                tasks.add(task);
            }
        } else if (threads > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(threads);
            executor.setCorePoolSize(threads);
        } else {
            executor.setCorePoolSize(threads);
            executor.setMaximumPoolSize(threads);
        }
    }

    /**
     * Stores the task and downloads it. Its save path becomes its file: its own folder (else the
     * config's) plus its name. A known task of the same name is replaced.
     */
    public synchronized void addDownloadTask(DownloadTask task, DownloadListener listener) {
        if (config == null) {
            throw new IllegalStateException("DownloadManager.init was not called");
        }
        if (task.getId() == null || task.getId().length() == 0) {
            IDCreator creator = config.idCreator != null ? config.idCreator : new IDCreator();
            task.setId(creator.createId(task));
        }
        String folder = task.getDownloadSavePath();
        if (folder == null || folder.length() == 0) {
            folder = config.downloadSavePath;
        }
        task.setDownloadSavePath(new File(folder == null || folder.length() == 0 ? null : folder, task.getName()).getPath());
        DownloadTask old = findByName(task.getName());
        if (old != null) {
            forget(old);
        }
        task.status = DownloadTask.STATUS_CONNECTING;
        task.downloadFinishedSize = 0;
        task.downloadTotalSize = -1;
        tasks.add(0, task);
        listeners.put(task, listener);
        // Deleted first so the new row is the newest.
        provider().deleteByName(task.getName());
        provider().save(task);
        start(task, false);
    }

    /** Stops the transfer and keeps the partial file: status 4, then onDownloadPaused. */
    public synchronized void pauseDownload(DownloadTask task, DownloadListener listener) {
        DownloadTask known = known(task);
        if (listener != null) {
            listeners.put(known, listener);
        }
        Job job = jobs.get(known);
        if (job == null || job.stopping) {
            return;
        }
        job.stopping = true;
        if (executor.remove(job)) {
            jobs.remove(known);
            job.done.countDown();
            job.paused();
        }
    }

    /**
     * Goes on from the bytes already in the file with an HTTP Range request: onDownloadResumed,
     * then updates. A server that ignores Range (200, not 206) makes it start again from zero.
     */
    public synchronized void resumeDownload(DownloadTask task, DownloadListener listener) {
        DownloadTask known = known(task);
        if (!tasks.contains(known)) {
            return;
        }
        if (listener != null) {
            listeners.put(known, listener);
        }
        start(known, true);
    }

    /** Later callbacks of the task go to this listener. */
    public synchronized void updateDownloadTaskListener(DownloadTask task, DownloadListener listener) {
        listeners.put(known(task), listener);
    }

    /** Stops the task of that file name if it runs and forgets it, here and in the database. */
    public synchronized void deleteFile(String name) {
        DownloadTask task = findByName(name);
        if (task != null) {
            forget(task);
        }
        provider().deleteByName(name);
    }

    /** A new list of the known tasks, newest first. */
    public synchronized List<DownloadTask> getAllDownloadTask() {
        return new ArrayList<DownloadTask>(tasks);
    }

    /** The application context of the config; null before the first init. */
    Context context() {
        DownloadConfig c = config;
        return c == null ? null : c.context;
    }

    /**
     * Lists the task under its new name and path as a copy, so the caller's own task still has the
     * old path and can move the file.
     */
    synchronized void renamed(String oldName, String newName, String newSavePath) {
        DownloadTask task = findByName(oldName);
        if (task != null) {
            DownloadTask copy = new DownloadTask();
            copy.setId(task.getId());
            copy.setName(newName);
            copy.setUrl(task.getUrl());
            copy.setCurrentDate(task.getCurrentDate());
            copy.setDownloadFrom(task.getDownloadFrom());
            copy.setDownloadSavePath(newSavePath);
            copy.status = task.status;
            copy.downloadFinishedSize = task.downloadFinishedSize;
            copy.downloadTotalSize = task.downloadTotalSize;
            tasks.set(tasks.indexOf(task), copy);
            listeners.put(copy, listeners.remove(task));
        }
    }

    synchronized void forgetId(String id) {
        for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {
            if (id.equals(task.getId())) {
                forget(task);
            }
        }
    }

    private void forget(DownloadTask task) {
        Job job = jobs.remove(task);
        if (job != null) {
            job.dropped = true;
            job.stopping = true;
            if (executor.remove(job)) {
                job.done.countDown();
            }
        }
        tasks.remove(task);
        listeners.remove(task);
    }

    private void start(DownloadTask task, boolean resumed) {
        Job running = jobs.get(task);
        if (running != null && !running.stopping) {
            return;
        }
        // A job still stopping is waited for, so two never write the same file.
        Job job = new Job(task, resumed, running);
        jobs.put(task, job);
        executor.execute(job);
    }

    private synchronized void ended(Job job) {
        if (jobs.get(job.task) == job) {
            jobs.remove(job.task);
        }
    }

    private synchronized DownloadListener listenerOf(DownloadTask task) {
        return listeners.get(task);
    }

    private DownloadTask known(DownloadTask task) {
        if (tasks.contains(task)) {
            return task;
        }
        DownloadTask byName = findByName(task.getName());
        return byName != null ? byName : task;
    }

    private DownloadTask findByName(String name) {
        for (DownloadTask task : tasks) {
            if (task.getName() != null && task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }

    private SqlLiteDownloadProvider provider() {
        return SqlLiteDownloadProvider.getInstance(this);
    }

    /** An HTTP answer other than 200 or 206. */
    private static class HttpError extends IOException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /** One run of a task, from connecting until it completes, fails or is stopped. */
    private final class Job implements Runnable {

        final DownloadTask task;
        final boolean resumed;
        final Job previous;
        final CountDownLatch done = new CountDownLatch(1);
        /** Set by a pause: the transfer ends at the next chunk. */
        volatile boolean stopping;
        /** Set when the task is forgotten: nothing more is stored or reported. */
        volatile boolean dropped;

        Job(DownloadTask task, boolean resumed, Job previous) {
            this.task = task;
            this.resumed = resumed;
            this.previous = previous;
        }

        @Override
        public void run() {
            try {
                if (previous != null) {
                    previous.done.await();
                }
                if ((stopping || !download()) && !dropped) {
                    paused();
                }
            } catch (InterruptedException e) {
                dropped = true;
            } finally {
                ended(this);
                done.countDown();
            }
        }

        /** True when the task completed or failed, false when it was stopped. */
        private boolean download() throws InterruptedException {
            File file = new File(task.getDownloadSavePath());
            if (!resumed) {
                file.delete();
            }
            task.status = DownloadTask.STATUS_CONNECTING;
            post(resumed ? RESUMED : START, 0, 0);
            for (int attempt = 0; ; attempt++) {
                try {
                    if (!transfer(file)) {
                        return false;
                    }
                    task.status = DownloadTask.STATUS_COMPLETED;
                    task.downloadFinishedSize = task.downloadTotalSize;
                    save();
                    post(SUCCESS, 0, 0);
                    return true;
                } catch (Exception e) {
                    if (stopping) {
                        return false;
                    }
                    boolean retry = attempt < MAX_RETRIES && e instanceof IOException
                            && !(e instanceof MalformedURLException)
                            && !(e instanceof HttpError && ((HttpError) e).code < 500);
                    if (!retry) {
                        task.status = DownloadTask.STATUS_FAILED;
                        task.downloadFinishedSize = file.length();
                        save();
                        post(FAILED, 0, 0);
                        return true;
                    }
                    task.status = DownloadTask.STATUS_CONNECTING;
                    post(RETRY, 0, 0);
                    Thread.sleep(RETRY_DELAY_MS);
                    if (stopping) {
                        return false;
                    }
                }
            }
        }

        /** Fetches the rest of the file; true when all of it is there, false when stopped. */
        private boolean transfer(File file) throws IOException {
            long done = file.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            InputStream in = null;
            OutputStream out = null;
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                long markTime = System.nanoTime();
                int code = connection.getResponseCode();
                long length = connection.getContentLengthLong();
                if (code == HttpURLConnection.HTTP_PARTIAL && done > 0) {
                    task.downloadTotalSize = length < 0 ? -1 : done + length;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // The whole file came back: start again from zero.
                    done = 0;
                    task.downloadTotalSize = length;
                } else {
                    throw new HttpError(code);
                }
                task.downloadFinishedSize = done;
                task.status = DownloadTask.STATUS_DOWNLOADING;
                save();
                in = connection.getInputStream();
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(file, done > 0);
                byte[] buffer = new byte[8192];
                long markDone = done;
                long reported = -1;
                long speed = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopping) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    task.downloadFinishedSize = done;
                    long now = System.nanoTime();
                    if (reported < 0 || now - markTime >= UPDATE_INTERVAL_NS) {
                        speed = (done - markDone) * 1000000000L / Math.max(1, now - markTime);
                        markTime = now;
                        markDone = done;
                        reported = done;
                        post(UPDATED, done, speed);
                    }
                }
                if (stopping) {
                    return false;
                }
                if (task.downloadTotalSize >= 0 && done < task.downloadTotalSize) {
                    throw new IOException("Connection closed after " + done + " of " + task.downloadTotalSize + " bytes");
                }
                task.downloadTotalSize = done;
                if (reported != done) {
                    post(UPDATED, done, speed);
                }
                return true;
            } finally {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                        // the connection is dropped below anyway
                    }
                }
                connection.disconnect();
            }
        }

        void paused() {
            task.status = DownloadTask.STATUS_PAUSED;
            task.downloadFinishedSize = new File(task.getDownloadSavePath()).length();
            save();
            post(PAUSED, 0, 0);
        }

        private void save() {
            if (!dropped) {
                provider().save(task);
            }
        }

        private void post(final int what, final long finished, final long speed) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DownloadListener listener = dropped ? null : listenerOf(task);
                    if (listener == null) {
                        return;
                    }
                    switch (what) {
                        case START:
                            listener.onDownloadStart(task);
                            break;
                        case RESUMED:
                            listener.onDownloadResumed(task);
                            break;
                        case UPDATED:
                            listener.onDownloadUpdated(task, finished, speed);
                            break;
                        case PAUSED:
                            listener.onDownloadPaused(task);
                            break;
                        case SUCCESS:
                            listener.onDownloadSuccessed(task);
                            break;
                        case RETRY:
                            listener.onDownloadRetry(task);
                            break;
                        default:
                            listener.onDownloadFailed(task);
                            break;
                    }
                }
            });
        }
    }
}
