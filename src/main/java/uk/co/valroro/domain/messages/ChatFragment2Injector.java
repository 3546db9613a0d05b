/*
 * Injection hook that the fragment base calls once through its component.
 */
package uk.co.valroro.domain.messages;

public interface ChatFragment2Injector {
    void inject(ChatFragment2.EntryPoint entryPoint);
}
