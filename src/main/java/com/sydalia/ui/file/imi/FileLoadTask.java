package com.sydalia.ui.file.imi;

import android.os.Handler;

import java.util.LinkedList;

/**
 * One listing job for a loader thread. type 1 lists the folder path, type 2 searches (path is a
 * search pseudo-path ending "/:" + key). The loader puts its answer in result and runs the
 * completion on the handler's thread.
 */
class FileLoadTask {
    int type;
    final String path;
    Object result;
    final Handler handler;
    private Runnable completion;

    FileLoadTask(int type, String path, Handler handler) {
        this.type = type;
        this.path = path;
        this.handler = handler;
    }

    void setCompletion(Runnable completion) {
        this.completion = completion;
    }

    void complete() {
        if (completion != null) handler.post(completion);
    }

    /** The search key of a type 2 path: "<Search>/:cat" gives "cat". */
    String searchKey() {
        int i = path.indexOf("/:");
        return i >= 0 ? path.substring(i + 2) : "";
    }

    /** Tasks waiting for a loader thread. Callers enqueue and notify while holding its monitor. */
    static class Queue {
        private final LinkedList<FileLoadTask> tasks = new LinkedList<FileLoadTask>();

        synchronized void enqueue(FileLoadTask task) {
            tasks.addLast(task);
        }

        /** Waits for the next task; throws when the thread is interrupted. */
        synchronized FileLoadTask take() throws InterruptedException {
            while (tasks.isEmpty()) {
                wait();
            }
            return tasks.removeFirst();
        }
    }
}
