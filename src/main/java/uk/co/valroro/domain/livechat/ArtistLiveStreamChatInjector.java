package uk.co.valroro.domain.livechat;

/**
 * Injection hook that the fragment base calls once through its component.
 */
public interface ArtistLiveStreamChatInjector {
    void inject(ArtistLiveStreamChatFragment.EntryPoint entryPoint);
}
