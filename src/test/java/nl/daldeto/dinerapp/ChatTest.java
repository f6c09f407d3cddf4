package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.describe;
import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.start;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.StateServer;

/** J13: chat between a customer and the restaurant's admin. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private StateServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    /** The chat list as its starters open it (top level, group 0). */
    static ListChatActivity chatList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListChatActivity.class);
        intent.putExtra("title", "Chat");
        intent.putExtra("groupid", 0);
        return start(ListChatActivity.class, intent);
    }

    /** Forgets the screens asked for so far. */
    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // skip
        }
    }

    static void say(final Activity chat, final String line) {
        StartTest.type(chat, R.id.editText, line);
        chat.findViewById(R.id.send).performClick();
    }

    static boolean stored(StateServer server, String text, String from) {
        for (JsonObject c : server.chats) {
            if (c.get("Text").getAsString().equals(text) && c.get("_from").getAsString().equals(from)) {
                return true;
            }
        }
        return false;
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
        drain();
        final ListChatActivity list = chatList();
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
            }
        });
        assertTrue(describe(list).contains("Karin Klant"));
        rows.performItemClick(null, 0, 0);
        final Activity adminChat = follow();
        waitShown(adminChat, "Welkom! Vragen? Stel ze hier.");
        say(adminChat, "Uw tafel staat klaar.");
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return stored(server, "Uw tafel staat klaar.", "102");
            }
        });

        // logout; the customer signs in on the phone and finds the admin's line in the chat
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
        drain();
        AppRun.home("klant@example.com");
        drain();
        chatList();
        Activity chat = follow();
        assertTrue(chat instanceof ChatActivity);
        waitShown(chat, "Uw tafel staat klaar.");
        say(chat, "Dank u, we komen eraan.");
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return stored(server, "Dank u, we komen eraan.", "101");
            }
        });
        assertEquals("101", server.chats.get(server.chats.size() - 1).get("ChatId").getAsString());
    }
}
