/*
 * Drives the app's chat screens under Robolectric against a StateServer kept in a field, and
 * checks each exchange both on screen and in the server's chats list. The helpers are the building
 * blocks: say types into a chat's input and taps send, stored scans the server for a line by text
 * and sender, line seeds an unread line straight into the server, and waitShown waits until a
 * screen's description contains some text. The tests call drain after signing in or out, so that
 * later looks at started screens only see those started by the steps that follow.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.describe;
import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.StateServer;

/** Chat between a customer and the restaurant's admin. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Set before each test by setUp; the static helpers take a server as a parameter instead of
     * reading this field.
     */
    private StateServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    /** Forgets the screens asked for so far. */
    static void drain() {
        // Pops queued start requests from the shadow application until none is left, so later
        // checks of started screens only see those started after this call.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // skip
        }
    }

    static void say(final Activity chat, final String line) {
        StartTest.type(chat, R.id.editText, line);
        chat.findViewById(R.id.send).performClick();
    }

    /**
     * Holds the server's monitor while iterating its chats and returns true as soon as one line
     * matches both the exact text and the exact "_from" sender; it returns false when none does or
     * the list is empty.
     */
    static boolean stored(StateServer server, String text, String from) {
        synchronized (server) {
            for (JsonObject c : server.chats) {
                if (c.get("Text").getAsString().equals(text) && c.get("_from").getAsString().equals(from)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A line of the customer's (101) conversation at parc 1, not read yet by the other side. */
    static void line(StateServer server, String from, String text) {
        JsonObject c = new JsonObject();
        // Id is one past the current count, e.g. with three stored lines the new one gets Id 4.
        c.addProperty("Id", server.chats.size() + 1);
        c.addProperty("_parc", "1");
        c.addProperty("ChatId", "101");
        c.addProperty("_from", from);
        c.addProperty("Text", text);
        c.addProperty("Date", "01-01-2027 12:00");
        c.addProperty("Typ", "0");
        c.addProperty("Link", "");
        c.addProperty("Status", 0);
        // Only the sender is listed in "_read", so the line counts as unread for the other side of
        // conversation 101.
        com.google.gson.JsonArray read = new com.google.gson.JsonArray();
        read.add(from);
        c.add("_read", read);
        server.chats.add(c);
    }

    static void waitShown(final Activity a, final String text) {
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return describe(a).contains(text);
            }
        });
    }

    @Test
    public void aLineSentByOneIsListedForTheOther() {
        // the admin opens the chat list, picks the customer's conversation and writes
        MainActivity home = AppRun.admin();
        // Discards the screens started while signing in, so follow below returns the screen opened
        // by the row tap.
        drain();
        final Activity list = MessageTest.tile(home, "7410");
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                // The list fills asynchronously and the adapter may still be null, so both checks
                // must hold before row 0 is tapped.
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
            }
        });
        assertTrue(describe(list).contains("Karin Klant"));
        rows.performItemClick(null, 0, 0);
        final Activity adminChat = follow();
        // The admin's chat opens with the seeded welcome line; waiting for it means the
        // conversation is loaded before anything is sent.
        waitShown(adminChat, "Welkom! Vragen? Stel ze hier.");
        say(adminChat, "Uw tafel staat klaar.");
        // Lines the admin sends are stored with sender "102".
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return stored(server, "Uw tafel staat klaar.", "102");
            }
        });

        // logout; the customer signs in on the phone and finds the admin's line in the chat
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
        // The slider-menu tap at position 5 logs out; this drain drops what it started before the
        // customer signs in.
        drain();
        MainActivity customer = AppRun.home("klant@example.com");
        drain();
        // one conversation: the list hands the customer straight on to it
        MessageTest.tile(customer, "7410");
        Activity chat = follow();
        assertTrue(chat instanceof ChatActivity);
        waitShown(chat, "Uw tafel staat klaar.");
        say(chat, "Dank u, we komen eraan.");
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return stored(server, "Dank u, we komen eraan.", "101");
            }
        });
        // The newest stored line must belong to conversation 101, so the customer's reply joined
        // the existing conversation.
        assertEquals("101", server.chats.get(server.chats.size() - 1).get("ChatId").getAsString());
        // the poll that brings the restaurant's next line does not bring the sent line again
        line(server, "102", "Tot zo!");
        // Advances the main looper's clock by eight seconds, so delayed tasks due in that window
        // run, including the chat's next poll.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
        waitShown(chat, "Tot zo!");
        // The sent line must be on screen exactly once after the poll; the description doubles as
        // the failure message.
        assertEquals(describe(chat), 1, OrderDeskTest.count(describe(chat), "Dank u, we komen eraan."));
    }

    @Test
    public void theAdminTapsTheLineHeJustSent() {
        MainActivity home = AppRun.admin();
        drain();
        Activity list = MessageTest.tile(home, "7410");
        MessageTest.rows(list, 1).performItemClick(null, 0, 0);
        final Activity chat = follow();
        waitShown(chat, "Welkom! Vragen? Stel ze hier.");
        say(chat, "Uw tafel staat klaar.");
        ListView lines = (ListView) chat.findViewById(R.id.messages_view);
        // Taps the newest row, the line just sent, before its storage is confirmed; the line must
        // still reach the server and stay shown.
        lines.performItemClick(null, lines.getCount() - 1, 0);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return stored(server, "Uw tafel staat klaar.", "102");
            }
        });
        assertTrue(describe(chat).contains("Uw tafel staat klaar."));
    }

    @Test
    public void unreadLinesAreCountedUntilTheChatIsOpened() {
        // two lines of the customer the admin has not read yet
        for (String text : new String[]{"Hallo?", "Is er nog plek?"}) {
            // Both lines are sent by 101 with only 101 in "_read", so the admin has two unread
            // lines.
            line(server, "101", text);
        }
        MainActivity home = AppRun.admin();
        drain();
        Activity list = MessageTest.tile(home, "7410");
        MessageTest.rows(list, 1);
        // The unread count appears as "(2)" in front of the conversation's name.
        assertTrue(describe(list), describe(list).contains("[(2)] [Karin Klant]"));
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // The row tap above opens the chat, and showing its last seeded line marks the
        // conversation as read.
        waitShown(follow(), "Is er nog plek?");

        // Reopening the list from the home tile must show the name without any count.
        list = MessageTest.tile(home, "7410");
        MessageTest.rows(list, 1);
        assertTrue(describe(list).contains("[Karin Klant]"));
        assertTrue(!describe(list).contains("(2)"));
    }

    @Test
    public void aBroadcastReachesTheCustomersWhoCannotAnswerIt() {
        MainActivity home = AppRun.admin();
        drain();
        // the kinds of new chat ("+" of the chat list): the general one
        Activity chats = MessageTest.tile(home, "7410");
        android.view.ViewGroup root = (android.view.ViewGroup) chats.findViewById(R.id.list);
        // The "+" entry is the last child of the list screen's root view.
        MessageTest.tap(root.getChildAt(root.getChildCount() - 1));
        Activity kinds = follow();
        assertTrue(kinds instanceof ListChooseChatActivity);
        // The chooser offers four kinds of chat, and its first row is the general one.
        assertEquals(4, MessageTest.rows(kinds, 4).getAdapter().getCount());
        MessageTest.rows(kinds, 1).performItemClick(null, 0, 0);
        Activity add = follow();
        StartTest.type(add, R.id.message, "Vanavond live muziek!");
        add.findViewById(R.id.send).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirmation dialog sends the line; it is stored under sender
        // 102 and, as the next assertion checks, under ChatId "100".
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return stored(server, "Vanavond live muziek!", "102");
            }
        });
        assertEquals("100", server.chats.get(server.chats.size() - 1).get("ChatId").getAsString());

        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
        drain();
        MainActivity customer = AppRun.home("klant@example.com");
        drain();
        Activity list = MessageTest.tile(customer, "7410");
        // The customer now has two conversations, so the list stays open instead of handing
        // straight on to one chat.
        ListView rows = MessageTest.rows(list, 2);
        // Finds the broadcast's row by the itemsList entry whose "Id" is "100", rather than
        // assuming its position.
        int broadcast = -1;
        for (int i = 0; i < 2; i++) {
            if ("100".equals(((ListChatActivity) list).itemsList.get(i).get("Id"))) {
                broadcast = i;
            }
        }
        rows.performItemClick(null, broadcast, broadcast);
        Activity chat = follow();
        waitShown(chat, "Vanavond live muziek!");
        // Number of stored lines before the reply, compared at the end.
        int lines = server.chats.size();
        say(chat, "Leuk!");
        // A reply to the broadcast is refused with this toast.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Op dit bericht kunt u niet reageren."));
        AppRun.waitFor(new AppRun.Condition() {
            public boolean holds() {
                return true;
            }
        });
        // No line was added, so the refused reply never reached the server.
        assertEquals(lines, server.chats.size());
    }
}
