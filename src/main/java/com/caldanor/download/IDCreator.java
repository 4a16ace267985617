package com.caldanor.download;

import java.util.UUID;

/** Gives an id to a task added without one. */
public class IDCreator {

    public String createId(DownloadTask task) {
        return UUID.randomUUID().toString();
    }
}
