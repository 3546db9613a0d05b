/*
 * Declares the single call that fills a GcmReceiverNew's dependencies.
 */
package uk.co.valroro.gcm;

/**
 * Component interface that injects a GcmReceiverNew.
 */
public interface GcmReceiverNew_GeneratedInjector {
    void injectGcmReceiverNew(GcmReceiverNew gcmReceiverNew);
}
