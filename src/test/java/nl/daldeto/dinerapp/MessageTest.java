/*
 * Robolectric tests that drive the app's message screens against the in-process StateServer and
 * then check what the server stored. setUp gives each test the server, and tests that need data
 * add messages or templates to its lists before they open the home screen, so the app finds them
 * on its first fetch. Screens are reached through tile, rows, tap and AppRun.follow, which returns
 * the activity the last click started. Results arrive asynchronously, so every check on the server
 * or on the "SETTINGS" preferences polls with waitFor, and loops over the server's lists hold the
 * server's lock.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.describe;
import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import webservice.StateServer;

/** A customer's messages, and the admin who sends them. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * The server of the current test, set in setUp; the tests seed its lists and read back what
     * the app stored there.
     */
    private StateServer server;

    @Before
    public void setUp() {
        // Kept so that seedMessage and the checks can reach the server's messages, templates,
        // reactions and pushes lists directly.
        server = AppRun.server();
    }

    /** Taps the home tile with that category id. */
    static Activity tile(MainActivity home, String id) {
        // The tile is found by the "id" entry of the static catNames list, and its index in that
        // list is used as the grid position to click, so the grid is taken to show catNames in
        // list order.
        for (int i = 0; i < SubMainActivity.catNames.size(); i++) {
            HashMap<String, Object> c = SubMainActivity.catNames.get(i);
            if (id.equals(c.get("id"))) {
                ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, i, i);
                // The grid click starts the tile's screen, and follow() hands back that started
                // activity.
                return follow();
            }
        }
        // An unknown id fails the test here instead of returning null and failing later with a
        // less telling error.
        throw new AssertionError("no tile " + id);
    }

    /**
     * Rows load in the background, so this blocks until the list has an adapter with at least
     * atLeast rows; for example, rows(options, 4) waits for a fourth row, so a later
     * performItemClick(null, 3, 3) lands on a real row.
     */
    static ListView rows(final Activity a, final int atLeast) {
        final ListView list = (ListView) a.findViewById(R.id.listView);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= atLeast;
            }
        });
        return list;
    }

    /** A tap on a floating button (press and release on one spot). */
    static void tap(View button) {
        // Both events share the down time t, and the up event follows 50 ms later at the same
        // point (10, 10), so the button's touch listener sees a short press with no movement.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Returns the first message whose Title equals the given one, or null when there is none yet;
     * the waits treat null as "not stored yet".
     */
    static JsonObject message(StateServer server, String title) {
        // the server's threads add to its lists under its lock
        synchronized (server) {
            for (JsonObject m : server.messages) {
                if (m.get("Title").getAsString().equals(title)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** A message as the admin's GetSendMessage stores it, with a reply form. */
    private JsonObject seedMessage(String title) {
        // Id 9001 is the id the tests and readSeeded look for, and the reaction checks compare
        // MessageId with it.
        JsonObject m = new JsonObject();
        m.addProperty("Id", "9001");
        m.addProperty("_parc", "1");
        m.addProperty("_from", "102");
        // An empty _to matches what the admin's own send stores, as adminSendsAMessage checks.
        m.addProperty("_to", "");
        m.addProperty("_kind", "push");
        m.addProperty("Title", title);
        m.addProperty("Desc", "Wie komt er zaterdag proeven?");
        m.addProperty("CompanyName", "Diner Centrum");
        m.addProperty("Send", "01-01-2027 12:00");
        m.addProperty("Type", "2");
        // Reac starts at "0"; after the customer answers, customerReadsAnswersAndDeletesAMessage
        // expects "1" in this same object.
        m.addProperty("Reac", "0");
        // A non-empty ButtonTitle gives the message its reply form; aChosenOptionIsStored and
        // aMessageWithoutAnAnswerFormShowsNoneOfItsFields blank it to reach their cases.
        m.addProperty("ButtonTitle", "Aanmelden");
        m.addProperty("ReactionTitle", "Opmerking");
        m.addProperty("ReactionSize", "1");
        m.addProperty("MessageType", "1");
        m.addProperty("ImageId", "0");
        m.addProperty("MessageFont", "default");
        m.addProperty("MessageFontSize", "18");
        m.addProperty("MessageSubTextFontSize", "14");
        m.addProperty("MessageFontColor", "FFFFFF");
        m.addProperty("MessageSubTextFontColor", "FFFFFF");
        // The picture is addressed on the server's own base, so the reading screen loads it from
        // the test server.
        m.addProperty("MessageImage", server.base + "/objects/post1.png");
        // The message is added without the lock because each caller seeds before opening any
        // screen, so no app request is running yet.
        server.messages.add(m);
        return m;
    }

    @Test
    public void adminSendsAMessage() {
        MainActivity home = AppRun.admin();
        // Opens the tile with category id 163, whose screen must be the list of message options.
        Activity options = tile(home, "163");
        assertTrue(options instanceof ListMessageOptionsActivity);
        // The first option row opens the admin's message list.
        rows(options, 1).performItemClick(null, 0, 0);
        final ListMessageActivity list = (ListMessageActivity) follow();
        // the "+" floating button
        tap(list._view);
        Activity types = follow();
        assertTrue(types instanceof MessageChooseTypeActivity);
        // the last picture card; its texts are typed on the card
        GridView cards = (GridView) types.findViewById(R.id.dynamic_grid);
        // The last card is chosen through getCount() - 1, and the check below expects this card to
        // store ImageId "2".
        cards.performItemClick(null, cards.getCount() - 1, 0);
        Activity send = follow();
        assertTrue(send instanceof MessageSendActivity);
        StartTest.type(send, R.id.imgtext, "Proeverij zaterdag");
        StartTest.type(send, R.id.imgtext2, "Proef onze nieuwe wijnen.");
        send.findViewById(R.id.send).performClick();
        // The send finishes off the test thread, so both the stored message and the confirmation
        // toast are polled together.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                // stored, and the answer shown
                return message(server, "Proeverij zaterdag") != null && org.robolectric.shadows.ShadowToast
                        .showedToast(RuntimeEnvironment.getApplication().getString(R.string.sendmessage));
            }
        });
        JsonObject m = message(server, "Proeverij zaterdag");
        assertEquals("Proef onze nieuwe wijnen.", m.get("Desc").getAsString());
        assertEquals("", m.get("_to").getAsString());
        assertEquals("2", m.get("ImageId").getAsString());
    }

    @Test
    public void customerReadsAnswersAndDeletesAMessage() {
        // Seeded before the customer's home screen opens, so the message is there on the first
        // fetch.
        final JsonObject m = seedMessage("Proeverij zaterdag");
        // the restaurant has a template of its own
        server.templates.add(com.google.gson.JsonParser.parseString("{\"_parc\":\"1\",\"Id\":\"9100\",\"Text\":\"Proeverij\"}")
                .getAsJsonObject());
        MainActivity home = AppRun.home("klant@example.com");
        Activity options = tile(home, "163");
        rows(options, 1).performItemClick(null, 0, 0);
        // a customer is not offered to send one
        assertFalse(describe(options).contains(options.getString(R.string.sendmes)));
        // follow() picks up the list that the row click before the assertion started.
        final Activity list = follow();
        // Waits for two rows: the seeded message and a "Welkom" message that the end of the test
        // still finds after the delete.
        ListView rows = rows(list, 2);
        assertTrue(describe(list).contains("Proeverij zaterdag"));
        // The row order isn't fixed by the test, so the seeded row is found by its Id in
        // itemsList, with itemsList read as being in adapter order.
        int pos = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("9001".equals(((ListMessageActivity) list).itemsList.get(i).get("Id"))) {
                pos = i;
            }
        }
        rows.performItemClick(null, pos, pos);
        final Activity read = follow();
        assertTrue(describe(read).contains("Wie komt er zaterdag proeven?"));
        // no gender asked: its choices are hidden with their group
        assertFalse(read.findViewById(R.id.man).isShown());

        // the answer
        StartTest.type(read, R.id.reaction, "Wij komen met z'n tweeën.");
        // The interaction button sends the typed reaction to the server.
        read.findViewById(R.id.buttonInterAction).performClick();
        // Checks for a reaction that names message 9001 and carries the exact text typed, under
        // the server's lock because the server adds reactions from its own threads.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                synchronized (server) {
                    for (JsonObject r : server.reactions) {
                        if ("9001".equals(r.get("MessageId").getAsString())
                                && "Wij komen met z'n tweeën.".equals(r.get("reaction").getAsString())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // m is the object the server keeps, so the server's update of Reac is visible here without
        // a new fetch.
        assertEquals("1", m.get("Reac").getAsString());
        // The reading screen closes after answering; waiting for that keeps the next row click
        // from reaching a screen that is still closing.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return read.isFinishing();
            }
        });

        // opened again and deleted through the menu: gone from the list
        rows.performItemClick(null, pos, pos);
        Activity again = follow();
        shadowOf(again).clickMenuItem(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete leaves the message in the server's list and records the deleting user in its
        // _deleted array; 101 is the customer's user id, which aChosenOptionIsStored also sees as
        // _user.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return m.has("_deleted") && m.getAsJsonArray("_deleted").toString().contains("101");
            }
        });
        // The list is reopened from the options so it loads again; the deleted message must be
        // gone while "Welkom" stays.
        rows(options, 1).performItemClick(null, 0, 0);
        Activity after = follow();
        rows(after, 1);
        assertTrue(describe(after).contains("Welkom"));
        assertFalse(describe(after).contains("Proeverij zaterdag"));
    }

    @Test
    public void aTemplateIsStoredAndReused() {
        MainActivity home = AppRun.admin();
        // the own templates in edit mode; its "+" opens the picture cards for a new template
        MessageChooseTemplateActivity templates = (MessageChooseTemplateActivity) AppRun.menu(home, R.id.menu_messagetemplates);
        // In the admin's own templates, the floating "+" opens the picture cards from which a new
        // template is made.
        tap(templates._view);
        Activity types = follow();
        ((GridView) types.findViewById(R.id.dynamic_grid)).performItemClick(null, 0, 0);
        Activity editor = follow();
        assertTrue(editor instanceof MessageTemplateActivity);
        StartTest.type(editor, R.id.title, "Proeverij");
        StartTest.type(editor, R.id.subject, "Proeverij zaterdag");
        StartTest.type(editor, R.id.message, "Proef onze nieuwe wijnen.");
        editor.findViewById(R.id.buttonsave).performClick();
        // stored on the server, and the answer's templates kept on the phone
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                // Done when the server holds exactly one template and the phone's
                // "notificationowntype" preference holds the template's subject.
                return server.templates.size() == 1 && RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0)
                        .getString("notificationowntype", "").contains("Proeverij zaterdag");
            }
        });
        // The stored template's NOT_ID_FK; each message sent from the template below must carry it
        // as OtherId.
        final String notid = server.templates.get(0).get("NOT_ID_FK").getAsString();

        // reused twice from the messages tile: "send message" lists it and fills the form with it
        for (int round = 0; round < 2; round++) {
            // Each round reopens the messages tile, so the template is loaded fresh both times.
            Activity options = tile(home, "163");
            // The admin's options need four rows here: the row at index 3 is the one labelled with
            // R.string.sendmes.
            ListView rows = rows(options, 4);
            assertTrue(describe(options).contains(RuntimeEnvironment.getApplication().getString(R.string.sendmes)));
            rows.performItemClick(null, 3, 3);
            Activity choose = follow();
            assertTrue(describe(choose).contains("Proeverij"));
            rows(choose, 1).performItemClick(null, 0, 0);
            Activity send = follow();
            assertEquals("Proeverij zaterdag", ((TextView) send.findViewById(R.id.subject)).getText().toString());
            assertEquals("Proef onze nieuwe wijnen.", ((TextView) send.findViewById(R.id.message)).getText().toString());
            // the choice of type lists the templates, at the one that fills the form
            assertEquals("Proeverij", ((Spinner) send.findViewById(R.id.spinner1)).getSelectedItem());
            send.findViewById(R.id.send).performClick();
            // The count must grow by one each round, 1 after the first send and 2 after the
            // second, so a resend that overwrote the first message fails.
            final int sent = round + 1;
            waitFor(new AppRun.Condition() {
                public boolean holds() {
                    int n = 0;
                    synchronized (server) {
                        for (JsonObject m : server.messages) {
                            if (m.get("Title").getAsString().equals("Proeverij zaterdag")
                                    && m.get("OtherId").getAsString().equals(notid)) {
                                n++;
                            }
                        }
                    }
                    return n == sent;
                }
            });
        }
        // Reusing the template twice adds no templates.
        assertEquals(1, server.templates.size());
    }

    @Test
    public void aTemplateOfAnotherCardTypeFillsTheForm() {
        // a template made on a picture card of type 3 (no title line)
        server.templates.add(com.google.gson.JsonParser.parseString("{\"_parc\":\"1\",\"Id\":\"9100\",\"NOT_ID_FK\":\"9100\","
                + "\"Text\":\"Proeverij\",\"Subject\":\"Proeverij zaterdag\",\"Message\":\"Proef onze nieuwe wijnen.\","
                + "\"MessageType\":\"3\",\"ImageId\":\"1\",\"MessageFontSize\":\"18\",\"MessageSubTextFontSize\":\"14\","
                + "\"MessageFontColor\":\"FFFFFF\",\"MessageSubTextFontColor\":\"FFFFFF\",\"MessageFont\":\"default\"}").getAsJsonObject());
        MainActivity home = AppRun.admin();
        Activity options = tile(home, "163");
        // Index 3 is the "send message" row, as in aTemplateIsStoredAndReused.
        rows(options, 4).performItemClick(null, 3, 3);
        Activity choose = follow();
        rows(choose, 1).performItemClick(null, 0, 0);
        Activity send = follow();
        // The spinner's choice and both text fields come from the type-3 template, though it has
        // no title line.
        assertEquals("Proeverij", ((Spinner) send.findViewById(R.id.spinner1)).getSelectedItem());
        assertEquals("Proeverij zaterdag", ((TextView) send.findViewById(R.id.subject)).getText().toString());
        assertEquals("Proef onze nieuwe wijnen.", ((TextView) send.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void unreadCountsFollowWhatWasOpened() {
        final MainActivity home = AppRun.home("klant@example.com");
        final SharedPreferences settings = home.getSharedPreferences("SETTINGS", 0);
        // The preference "messagesnew" fills once the home screen has fetched the messages, so the
        // counts below are read only after that.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return settings.getString("messagesnew", "").length() > 0;
            }
        });
        String fresh = home.getString(R.string.newmeslist);
        String read = home.getString(R.string.readmeslist);
        Activity options = tile(home, "163");
        rows(options, 2);
        // An unread message shows as a count in brackets after the new-messages label, while the
        // read label has none yet.
        assertTrue(describe(options).contains("[" + fresh + " (1)]"));
        assertTrue(describe(options).contains("[" + read + "]"));

        rows(options, 2).performItemClick(null, 0, 0);
        Activity list = follow();
        rows(list, 1).performItemClick(null, 0, 0);
        // Opening the message in MessageActivity is what marks it read.
        assertTrue(follow() instanceof MessageActivity);

        // The tile is opened again so the options show the counts again: now the count sits with
        // the read label.
        options = tile(home, "163");
        rows(options, 2);
        assertTrue(describe(options).contains("[" + fresh + "]"));
        assertTrue(describe(options).contains("[" + read + " (1)]"));
    }

    @Test
    public void aPushIsScheduledAndARefusalKeepsTheTimeField() {
        final Activity push = AppRun.menu(AppRun.admin(), R.id.menu_push);
        final Spinner buttons = (Spinner) push.findViewById(R.id.spinner2);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return buttons.getAdapter() != null && buttons.getAdapter().getCount() > 0;
            }
        });
        // as the screen opens, its first tile offers the companies the push can be about
        final Spinner subs = (Spinner) push.findViewById(R.id.spinner3);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return subs.getAdapter().getCount() > 0;
            }
        });
        final EditText time = (EditText) push.findViewById(R.id.to);
        StartTest.type(push, R.id.title, "Happy hour");
        // A subtitle of one space counts as an empty message, so the send is refused with a
        // dialog.
        StartTest.type(push, R.id.subtitle, " ");
        // Cleared so the wait below can't be met by a dialog from earlier in the test.
        ShadowAlertDialog.reset();
        push.findViewById(R.id.send).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the refusal the time field still holds a full-hour HH:00 value, and nothing was
        // pushed.
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:00"));
        assertTrue(server.pushes.isEmpty());

        // With real text, the same send goes through.
        StartTest.type(push, R.id.subtitle, "Bier voor 2,50");
        push.findViewById(R.id.send).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return server.pushes.size() == 1;
            }
        });
        JsonObject sent = server.pushes.get(0);
        assertEquals("Happy hour", sent.get("Name").getAsString());
        assertEquals("Bier voor 2,50", sent.get("Message").getAsString());
        // The push is stored with the time shown in the field.
        assertEquals(time.getText().toString(), sent.get("Times").getAsString());
        // After a successful send the app returns to the home screen.
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theTemplateListEditsAndDeletesATemplate() {
        MainActivity home = AppRun.admin();
        Activity templates = AppRun.menu(home, R.id.menu_templates);
        // The list's action_message menu item opens the template editor.
        shadowOf(templates).clickMenuItem(R.id.action_message);
        Activity editor = follow();
        assertTrue(editor instanceof TemplateMessageActivity);
        StartTest.type(editor, R.id.title, "Wijn");
        StartTest.type(editor, R.id.subject, "Wijnavond");
        StartTest.type(editor, R.id.message, "Elke vrijdag.");
        StartTest.type(editor, R.id.titlebutton, "Reserveer");
        editor.findViewById(R.id.buttonsave).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return server.templates.size() == 1;
            }
        });
        // the phone keeps its copy of the list before the save closes the editor
        final Activity saved = editor;
        waitFor(saved::isFinishing);
        // t is the object the server keeps; a change that edits the same template shows up in t,
        // and the size check after it rules out a second template.
        final JsonObject t = server.templates.get(0);

        // listed, opened and changed: the same template
        templates = AppRun.menu(home, R.id.menu_templates);
        assertTrue(describe(templates).contains("Wijn"));
        rows(templates, 1).performItemClick(null, 0, 0);
        editor = follow();
        assertEquals("Wijnavond", ((TextView) editor.findViewById(R.id.subject)).getText().toString());
        StartTest.type(editor, R.id.subject, "Wijnavond met kaas");
        editor.findViewById(R.id.buttonsave).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return t.get("Subject").getAsString().equals("Wijnavond met kaas");
            }
        });
        assertEquals(1, server.templates.size());

        // deleted
        templates = AppRun.menu(home, R.id.menu_templates);
        rows(templates, 1).performItemClick(null, 0, 0);
        editor = follow();
        shadowOf(editor).clickMenuItem(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return server.templates.isEmpty();
            }
        });
        // After the delete the phone's template list becomes "[]", the empty JSON array.
        final SharedPreferences settings = editor.getSharedPreferences("SETTINGS", 0);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return "[]".equals(settings.getString("notificationowntype", null));
            }
        });
    }

    @Test
    public void anEventIsHandedOnAsAMessage() {
        // an event added to the agenda, then "send message" in the dialog that follows
        Activity agenda = tile(AppRun.admin(), "3359");
        shadowOf(agenda).clickMenuItem(R.id.action_event);
        final Activity event = follow();
        final Spinner cats = (Spinner) event.findViewById(R.id.spinner1);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return cats.getAdapter() != null && cats.getAdapter().getCount() > 0;
            }
        });
        StartTest.type(event, R.id.title, "Jazzavond");
        StartTest.type(event, R.id.subtitle, "Live op het terras");
        StartTest.type(event, R.id.desc, "Met de band Blue Notes.");
        StartTest.type(event, R.id.editText1a, "24-12-2026");
        StartTest.type(event, R.id.editText2a, "20:00");
        // Start and end are set to the same day and time.
        StartTest.type(event, R.id.editText1b, "24-12-2026");
        StartTest.type(event, R.id.editText2b, "20:00");
        event.findViewById(R.id.send).performClick();
        // The dialog that follows saving the event offers to send it; its positive button opens
        // the send screen.
        OrderDeskTest.press(DialogInterface.BUTTON_POSITIVE);
        final Activity send = follow();
        send.findViewById(R.id.send).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                // The message title joins the event title and subtitle with ", ", and Desc is
                // "Vanaf " with the start time, a blank line and the description.
                return message(server, "Jazzavond, Live op het terras") != null;
            }
        });
        assertEquals("Vanaf 20:00\n\nMet de band Blue Notes.",
                message(server, "Jazzavond, Live op het terras").get("Desc").getAsString());
    }

    @Test
    public void aChosenOptionIsStored() {
        JsonObject m = seedMessage("Proeverij zaterdag");
        // A blank ButtonTitle leaves the positive and negative options to answer instead of a
        // reply form.
        m.addProperty("ButtonTitle", "");
        m.addProperty("TitlePos", "Ja");
        m.addProperty("Pos1", "Ja, om 19:00");
        m.addProperty("Pos2", "Ja, om 21:00");
        m.addProperty("TitleNeg", "Nee");
        m.addProperty("Neg1", "Nee, helaas");
        Activity read = readSeeded();
        // The positive button asks for a confirmation first; after it, a second dialog lists the
        // positive options.
        read.findViewById(R.id.posBtn).performClick();
        final android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a new dialog, the list of options, has replaced the confirmation.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != confirm;
            }
        });
        // the second of the positive options
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return !server.reactions.isEmpty();
            }
        });
        JsonObject r = server.reactions.get(0);
        assertEquals("9001", r.get("MessageId").getAsString());
        assertEquals("Ja, om 21:00", r.get("Choice").getAsString());
        // The reaction is stored with the customer's user id 101.
        assertEquals("101", r.get("_user").getAsString());
    }

    /** The customer opens the seeded message 9001 from the messages tile. */
    private Activity readSeeded() {
        // The customer's home screen opens after the message is seeded, so its list holds message
        // 9001.
        MainActivity home = AppRun.home("klant@example.com");
        Activity options = tile(home, "163");
        rows(options, 1).performItemClick(null, 0, 0);
        ListMessageActivity list = (ListMessageActivity) follow();
        ListView rows = rows(list, 2);
        // Each row with Id 9001 is clicked; the message is seeded once, so there is a single
        // click.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("9001".equals(list.itemsList.get(i).get("Id"))) {
                rows.performItemClick(null, i, i);
            }
        }
        Activity read = follow();
        return read;
    }

    /** A message without an answer form (no button title) shows none of the form's fields, not even the ones it asks. */
    @Test
    public void aMessageWithoutAnAnswerFormShowsNoneOfItsFields() {
        JsonObject m = seedMessage("Proeverij zaterdag");
        m.addProperty("ButtonTitle", "");
        m.addProperty("Name", "true");
        m.addProperty("Gender", "true");
        Activity read = readSeeded();
        assertTrue(read instanceof MessageActivity);
        // Every field of the reply form, including the name and gender that the message asks for,
        // must stay hidden.
        int[] form = {R.id.name, R.id.man, R.id.woman, R.id.company, R.id.address, R.id.email, R.id.phone,
                R.id.birth, R.id.stay, R.id.number, R.id.start, R.id.reaction, R.id.buttonInterAction};
        for (int id : form) {
            assertFalse(read.getResources().getResourceEntryName(id) + " is shown",
                    read.findViewById(id).isShown());
        }
        // the message's own text is what the screen shows
        TextView desc = (TextView) read.findViewById(R.id.desc);
        // Depending on the card, the text shows either in desc or on the picture card, so either
        // one may hold it.
        TextView onCard = (TextView) read.findViewById(R.id.imgtext2);
        assertTrue((desc.isShown() && desc.getText().toString().equals("Wie komt er zaterdag proeven?"))
                || (onCard.isShown() && onCard.getText().toString().equals("Wie komt er zaterdag proeven?")));
    }

    @Test
    public void aPictureGoesWithTheMessage() throws Exception {
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "terras.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(png);
        // A 240 by 240 PNG written to the cache directory serves as the picked picture.
        android.graphics.Bitmap.createBitmap(240, 240, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // a new message, from the messages tile's "+"
        rows(tile(AppRun.admin(), "163"), 1).performItemClick(null, 0, 0);
        tap(((ListMessageActivity) follow())._view);
        ((GridView) follow().findViewById(R.id.dynamic_grid)).performItemClick(null, 0, 0);
        Activity send = follow();
        StartTest.type(send, R.id.subject, "Het terras is open");
        send.findViewById(R.id.editpic).performClick();
        // Answers the picture chooser that editpic started, with the file's URI.
        Intent chooser = shadowOf(send).getNextStartedActivityForResult().intent;
        shadowOf(send).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(png)));
        send.findViewById(R.id.send).performClick();
        // The message is done once its Image points into the server's "/files/", that is, once the
        // picture was uploaded.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                JsonObject m = message(server, "Het terras is open");
                return m != null && m.get("Image").getAsString().contains("/files/");
            }
        });
        // The uploaded picture's address is stored both as Image and as MessageImage.
        assertEquals(message(server, "Het terras is open").get("Image").getAsString(),
                message(server, "Het terras is open").get("MessageImage").getAsString());
    }
}
