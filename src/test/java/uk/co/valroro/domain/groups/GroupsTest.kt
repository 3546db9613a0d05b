/*
 * Exercises the groups dashboard, a group's wall and info screen, the member list with its join
 * requests, and the members directory with its filters, all on a main screen launched signed in
 * for each test. Helpers find fragments recursively through child managers and find views by exact
 * shown text. They wait by advancing the looper in 50 ms steps, and the tests assert against the
 * server's group records, whose members and requests maps change as the app calls the server. Most
 * flows start at the dashboard and go to a wall, then to the info screen or the member list; the
 * filter flow also opens a second activity and hands its result back.
 */
package uk.co.valroro.domain.groups

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.groups.GroupMappers
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.disciple.core.service.groups.dto.GroupDto
import uk.co.valroro.domain.groupInfo.GroupInfoFragment
import uk.co.valroro.domain.members.directory.MembersDirectoryFragment
import uk.co.valroro.fragment.MenuFragment
import uk.co.valroro.domain.members.list.MembersFragment
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.domain.wall.account.AccountWallFragmentV2
import uk.co.valroro.odins.R

/**
 * Groups and members as the user reaches them from the main screen (its home tab is the groups
 * dashboard), against the backend replacement's groups.
 */
@RunWith(RobolectricTestRunner::class)
class GroupsTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    @Before
    fun startApp() {
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
    }

    @After
    fun stopBackend() = backend.stop()

    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("timed out", condition())
    }

    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    /**
     * A null or hidden root ends the search, so whole hidden subtrees are skipped; otherwise the
     * search is depth first and the first exact match wins.
     */
    private fun textView(root: View?, text: String): View? = when {
        root == null || !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Counts shown TextViews with exactly this text, skipping hidden subtrees the same way; it is
     * used where several rows share one label.
     */
    private fun count(root: View?, text: String): Int = when {
        root == null || !root.isShown -> 0
        root is TextView && root.text.toString() == text -> 1
        root is ViewGroup -> (0 until root.childCount).sumOf { count(root.getChildAt(it), text) }
        else -> 0
    }

    /**
     * Waits until a fragment of the type exists with the text showing in its view, then returns
     * that fragment.
     */
    private fun <T : Fragment> shown(type: Class<T>, text: String): T {
        awaitUntil { textView(find(activity.supportFragmentManager, type)?.view, text) != null }
        return find(activity.supportFragmentManager, type)!!
    }

    /**
     * Climbs from the label to its first clickable ancestor, so the label has to have one for the
     * climb to stop.
     */
    private fun tap(fragment: Fragment, text: String) {
        var view = textView(fragment.view, text)!!
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    @Test
    fun `the dashboard shows the visible groups and a group opens its wall`() {
        val dashboard = shown(GroupsFragment::class.java, "Travelling Fans")
        listOf("Odins Crew", "Fan Club", "Backstage").forEach { assertTrue(it, textView(dashboard.view, it) != null) }
        // A secret group the user is not a member of stays hidden.
        assertNull(textView(dashboard.view, "Tour Crew"))

        tap(dashboard, "Odins Crew")

        shown(WallFragmentV2::class.java, "Public · 5 members")
    }

    /** A group's info, as the user opens it: the dashboard, the group's wall, the wall's header. */
    private fun openInfo(name: String) {
        val dashboard = shown(GroupsFragment::class.java, "Odins Crew")
        val list = dashboard.requireView().findViewById<RecyclerView>(R.id.groupsRecyclerView)
        // Each poll that misses the name scrolls the list 100 pixels down and yields false, so the
        // wait pages through the dashboard until the group's row is bound and shown.
        awaitUntil { textView(dashboard.view, name) != null || list.scrollBy(0, 100).let { false } }
        tap(dashboard, name)
        // The header only shows once the wall has loaded, and clicking it is what opens the group
        // info.
        awaitUntil { find(activity.supportFragmentManager, WallFragmentV2::class.java)?.view?.findViewById<View>(R.id.group_header)?.isShown == true }
        find(activity.supportFragmentManager, WallFragmentV2::class.java)!!.requireView().findViewById<View>(R.id.group_header).performClick()
    }

    /** Taps a button of the group info and waits for the button that follows it. */
    private fun press(button: String, next: String) {
        // Each press waits for the label that replaces the pressed one, which shows that the
        // change took.
        tap(shown(GroupInfoFragment::class.java, button), button)
        shown(GroupInfoFragment::class.java, next)
    }

    @Test
    fun `a public group is joined at once and can be left`() {
        val fan = backend.store().seedUser().id
        val travel = backend.groups.groups.getValue("travel")
        openInfo("Travelling Fans")
        // Joining a public group takes effect at once: the member entry is already there when
        // Leave group shows.
        press("Join group", "Leave group")
        assertTrue(travel.members.containsKey(fan))

        tap(shown(GroupInfoFragment::class.java, "Leave group"), "Leave group")
        // Leaving asks for confirmation in a dialog, and its OK label is climbed to a clickable
        // ancestor in the same way as the other taps.
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        var ok = textView(ShadowDialog.getLatestDialog().window!!.decorView, "OK")!!
        while (!ok.isClickable) ok = ok.parent as View
        ok.performClick()
        shown(GroupInfoFragment::class.java, "Join group")
        assertFalse(travel.members.containsKey(fan))
    }

    @Test
    fun `a private group gets a request, which can be cancelled`() {
        val fan = backend.store().seedUser().id
        val vip = backend.groups.groups.getValue("vip-lounge")
        openInfo("VIP Lounge")
        press("Request to join", "Cancel request")
        // A request to a private group sits in requests, not members, until it is acted on.
        assertTrue(vip.requests.containsKey(fan))
        assertFalse(vip.members.containsKey(fan))

        press("Cancel request", "Request to join")
        assertFalse(vip.requests.containsKey(fan))
    }

    @Test
    fun `a group info's admins card opens the directory with that group's admins`() {
        openInfo("Odins Crew")
        tap(shown(GroupInfoFragment::class.java, "Group admin 1"), "Group admin 1")
        // Only the one admin is listed: the team account appears and Astrid Berg does not.
        val directory = shown(MembersDirectoryFragment::class.java, "1 members by gm")
        assertTrue(textView(directory.view, "Odins Team") != null)
        assertNull(textView(directory.view, "Astrid Berg"))
    }

    /** A group's wall from the dashboard, then the list its new members card opens. */
    private fun openMembersList(group: String): MembersFragment {
        tap(shown(GroupsFragment::class.java, group), group)
        // The wall's card is found by its label, New group member 1, and tapping it opens the
        // member list.
        tap(shown(WallFragmentV2::class.java, "New group member 1"), "New group member 1")
        return shown(MembersFragment::class.java, "Members")
    }

    @Test
    fun `a wall's members card opens the member list and a member opens their profile`() {
        val list = openMembersList("Odins Crew")
        // Freya joined the crew last; the user is a member, not an admin, so there are no requests.
        val freya = backend.groups.groups.getValue("odins-crew").members.keys.last()
        assertNull(textView(list.view, "Approve"))
        tap(shown(MembersFragment::class.java, "Freya Dahl"), "Freya Dahl")

        // The opened profile is identified by the USER_ID argument given to the account wall
        // fragment, compared as a string with Freya's id.
        awaitUntil { find(activity.supportFragmentManager, AccountWallFragmentV2::class.java)?.arguments?.getString("USER_ID") == freya.toString() }
    }

    @Test
    fun `an admin approves one join request and declines another`() {
        val club = backend.groups.groups.getValue("fan-club")
        // The first two request keys, in the map's order, are taken as Astrid and Leif.
        val (astrid, leif) = club.requests.keys.toList()
        val list = openMembersList("Fan Club")
        // Waiting for Astrid's name makes sure the request rows are bound before Approve is
        // tapped.
        shown(MembersFragment::class.java, "Astrid Berg")

        // tap takes the first Approve in depth-first order, and the waits below show that it is
        // Astrid's row.
        tap(list, "Approve")
        // The backend has the approval before the app has its answer, which takes Astrid's request row away.
        awaitUntil { count(list.view, "Approve") == 1 && !club.requests.containsKey(astrid) }
        assertTrue(club.members.containsKey(astrid))

        // Only Leif's row is left, so this Decline is his.
        tap(list, "Decline")
        // Declining removes the row and drops the request without adding a member.
        awaitUntil { textView(list.view, "Decline") == null }
        assertFalse(club.requests.containsKey(leif))
        assertFalse(club.members.containsKey(leif))
    }

    /**
     * The members directory from the menu, filtered by name on the filters screen (opened from the
     * toolbar, applied with its toolbar button); the directory reloads with the filter.
     */
    private fun directoryFilteredByName(name: String) = directoryFiltered("Name") { it.findViewById<TextView>(R.id.editText).text = name }

    /**
     * Opens the directory from the Menu label, then the filters screen from the toolbar, picks the
     * filter by its label and lets the caller set its value before applying. AppHost.cover
     * brackets the time the filters screen spends on top of the main activity, and returnResult
     * hands the result back in between. The directory returned is the fragment captured before
     * filtering, which reloads in place.
     */
    private fun directoryFiltered(filter: String, set: (Activity) -> Unit): MembersDirectoryFragment {
        var menu = textView(activity.window.decorView, "Menu")!!
        while (!menu.isClickable) menu = menu.parent as View
        menu.performClick()
        tap(shown(MenuFragment::class.java, "Members"), "Members")
        val directory = shown(MembersDirectoryFragment::class.java, "Bjorn Lund")
        activity.findViewById<View>(R.id.search_filters).performClick()
        val filters = AppHost.launch(AppHost.awaitNextActivity(app, 5_000)!!)
        AppHost.cover(activity, true)
        awaitUntil { textView(filters.window.decorView, filter) != null }
        // The filter's row is clicked through its label's parent before set fills in the value.
        textView(filters.window.decorView, filter)!!.let { it.parent as View }.performClick()
        set(filters)
        filters.findViewById<View>(R.id.apply_button).performClick()
        // Applying finishes the filters screen straight away, before returnResult delivers its
        // result.
        assertTrue(filters.isFinishing)
        AppHost.returnResult(filters, activity)
        // Back on the main screen, whose hidden tabs' screens resume with it, the directory keeps its bar.
        AppHost.cover(activity, false)
        awaitUntil { activity.findViewById<View>(R.id.search_filters).isShown }
        return directory
    }

    @Test
    fun `the members directory lists the members and a filter narrows them`() {
        val directory = directoryFilteredByName("astrid")
        // The reload is over once Bjorn Lund is gone; the heading then reports one match under the
        // name filter.
        awaitUntil { textView(directory.view, "Bjorn Lund") == null }
        assertTrue(textView(directory.view, "Astrid Berg") != null)
        assertTrue(textView(directory.view, "1 members by name") != null)
    }

    @Test
    fun `the new to the community switch keeps only the members who joined lately`() {
        val directory = directoryFiltered("New to the community") { it.findViewById<SwitchCompat>(R.id.switchBox).isChecked = true }
        // Bjorn Lund drops out under the switch, while Freya Dahl stays.
        awaitUntil { textView(directory.view, "Bjorn Lund") == null }
        assertTrue(textView(directory.view, "Freya Dahl") != null)
    }

    @Test
    fun `a filter that matches nobody shows no members`() {
        val directory = directoryFilteredByName("nobody")
        // The message shows at once, the emptied list once its diff (a background one) is applied.
        awaitUntil { textView(directory.view, "No members match these filters.") != null && textView(directory.view, "Astrid Berg") == null }
    }

    @Test
    fun `a mapped group keeps its key as its id and has no feed of its own`() {
        // A DTO with only a key and a name is enough: the key becomes the id, and the feed id
        // comes out as the string -1.
        val group = GroupMappers.toGroup(GroupDto(key = "odins-crew", name = "Odins Crew"))
        assertEquals("odins-crew", group.id)
        assertEquals("-1", group.feedId)
    }
}
