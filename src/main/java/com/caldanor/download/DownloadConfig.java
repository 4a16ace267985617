package com.caldanor.download;

import android.content.Context;

/** Settings of the DownloadManager, made with {@link Builder}. */
public class DownloadConfig {

    final Context context;
    final String downloadSavePath;
    final int maxDownloadThread;
    final IDCreator idCreator;

    private DownloadConfig(Builder builder) {
        context = builder.context;
        downloadSavePath = builder.downloadSavePath;
        maxDownloadThread = builder.maxDownloadThread;
        idCreator = builder.idCreator;
    }

    public static class Builder {

        private final Context context;
        private String downloadSavePath;
        private int maxDownloadThread = 3;
        private IDCreator idCreator = new IDCreator();

        /** Keeps the application context: it opens the task database. */
        public Builder(Context context) {
            Env.refresh();
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
            downloadSavePath = Env.ROOT_DIR2;
        }

        /** The folder for tasks that bring none of their own. */
        public Builder setDownloadSavePath(String downloadSavePath) {
            this.downloadSavePath = downloadSavePath;
            return this;
        }

        /** At most this many downloads run at once; more wait for a free thread. */
        public Builder setMaxDownloadThread(int maxDownloadThread) {
            this.maxDownloadThread = Math.max(1, maxDownloadThread);
            return this;
        }

        public Builder setDownloadTaskIDCreator(IDCreator idCreator) {
            this.idCreator = idCreator;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
