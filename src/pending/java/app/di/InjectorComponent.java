/*
 * Gathers many injector and component interfaces into one abstract type, so an instance of a
 * concrete subclass serves every one of them. It has no body: it adds nothing beyond what those
 * interfaces declare, and their abstract methods are left for a concrete subclass to implement.
 */
package app.di;

import accountdialogs.AccountDialogInjector;
import album.AlbumInjector;
import app.music.albums.MusicAlbumsComponent;
import archive.ArchiveInjector;
import changeemail.ChangeEmailInjector;
import changename.ChangeNameInjector;
import commentpanel.CommentPanelInjector;
import commentscreen.CommentDetailInjector;
import commentscreen.CommentScreenInjector;
import app.dialogs.BandwidthTestComponent;
import app.dialogs.PostSettingsComponent;
import app.dialogs.RepositoryComponent;
import emailconfirmation.EmailConfirmationInjector;
import friends.FriendsInjector;
import groups.GroupsInjector;
import intents.IntentsInjector;
import invite.InviteInjector;
import media.MediaInjector;
import mention.MentionInjector;
import mention.MentionListInjector;
import messaging.MessagingInjector;
import messaging.MessagingListInjector;
import notifications.NotificationsInjector;
import paywallui.PaywallInjector;
import paywallui.PaywallPlansInjector;
import player.PlayerInjector;
import app.search.ui.SearchArticlesComponent;
import app.search.ui.SearchComponent;
import app.search.ui.SearchMembersComponent;
import uk.co.valroro.domain.events.EventViewFragmentInjector;
import uk.co.valroro.domain.events.EventsInjector;
import uk.co.valroro.domain.friendsandfollowers.FriendsPagerFragmentInjector;
import uk.co.valroro.domain.groupInfo.GroupInfoInjector;
import uk.co.valroro.domain.livechat.ArtistLiveStreamChatInjector;
import uk.co.valroro.domain.livechat.LiveStreamFragmentInjector;
import uk.co.valroro.domain.members.directory.MembersDirectoryFragmentInjector;
import uk.co.valroro.domain.members.list.MembersFragmentInjector;
import uk.co.valroro.domain.messages.ChatFragment2Injector;
import uk.co.valroro.domain.settings.NotificationSettingsComponent;
import uk.co.valroro.domain.settings.UserSettingsComponent;
import uk.co.valroro.domain.settings.email.EmailsSettingsComponent;
import uk.co.valroro.domain.video.VideoPlayerComponent;
import uk.co.valroro.domain.wall.account.AccountWallInjector;
import uk.co.valroro.domain.wall.immersive.WallPagerImmersiveInjector;

/**
 * Any concrete subclass must implement every abstract method inherited from these interfaces, so
 * adding an interface here adds work there and removing one drops its methods from this type. Java
 * rejects listing the same interface twice, and if two listed interfaces supply default methods
 * with the same signature, this class must override that method. Some entries are written fully
 * qualified instead of imported; either form names the same type.
 */
public abstract class InjectorComponent implements nd.c_2,
    rd.a_2.b_2, td.a_2, BandwidthTestComponent, RepositoryComponent,
    PostSettingsComponent, uk.co.valroro.domain.article.ArticleFragmentInjector, EventsInjector,
    EventViewFragmentInjector, FriendsInjector, FriendsPagerFragmentInjector,
    GroupInfoInjector, GroupsInjector, InviteInjector, ArtistLiveStreamChatInjector,
    LiveStreamFragmentInjector, MembersDirectoryFragmentInjector, MembersFragmentInjector,
    MentionInjector, MentionListInjector, ChatFragment2Injector, MessagingInjector, MessagingListInjector,
    MusicAlbumsComponent, AlbumInjector, NotificationsInjector, PlayerInjector, CommentScreenInjector, CommentDetailInjector, SearchArticlesComponent,
    SearchComponent, SearchMembersComponent, NotificationSettingsComponent, UserSettingsComponent, ChangeEmailInjector, EmailsSettingsComponent,
    ChangeNameInjector,
    VideoPlayerComponent, uk.co.valroro.domain.wall.WallComponent, AccountWallInjector,
    uk.co.valroro.domain.wall.addpost.PostOnWallInjector, WallPagerImmersiveInjector, IntentsInjector,
    EmailConfirmationInjector, uk.co.valroro.feature.archive.ui.ArchiveFolderInjector,
    ArchiveInjector, MediaInjector, PaywallInjector, PaywallPlansInjector, AccountDialogInjector, uk.co.valroro.fragment.MenuFragmentInjector,
    CommentPanelInjector {
}
