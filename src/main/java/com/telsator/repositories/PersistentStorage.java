/*
 * Holds a shared list of registered objects plus two untyped slots for an issue download queue and
 * an issue download register. The list is package-visible so that ClosableReference can check
 * membership while holding this object's monitor. addObject and removeObject synchronize on the
 * same monitor, so that constructor's check-then-add cannot interleave with other add or remove
 * calls. The queue and register getters, setters and unsetters are not synchronized.
 */
package com.telsator.repositories;

import java.io.Closeable;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps track of stored objects and of the issue download queue and register.
 */
public class PersistentStorage {

    List<Object> storage = new LinkedList<>();
    private Object issueDownloadQueue = null;
    private Object issueDownloadRegister = null;

    /**
     * Creates a closable reference to the given instance.
     */
    public <T extends Closeable> ClosableReference<T> createClosableReference(T instance) {
        return new ClosableReference<T>(this, instance);
    }

    public synchronized void removeObject(Object instance) {
        storage.remove(instance);
    }

    public synchronized void addObject(Object instance) {
        storage.add(instance);
    }

    public Object getIssueDownloadQueue() {
        return this.issueDownloadQueue;
    }

    public Object getIssueDownloadRegister() {
        return this.issueDownloadRegister;
    }

    public void setIssueDownloadQueue( Object value ) {
        this.issueDownloadQueue = value;
    }

    public void setIssueDownloadRegister( Object value ) {
        this.issueDownloadRegister = value;
    }

    public void unsetIssueDownloadQueue() {
        this.issueDownloadQueue = null;
    }

    public void unsetIssueDownloadRegister() {
        this.issueDownloadRegister = null;
    }
}
