package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static webservice.StateServer.arr;
import static webservice.StateServer.err;
import static webservice.StateServer.flag;
import static webservice.StateServer.obj;
import static webservice.StateServer.ok;
import static webservice.StateServer.put;
import static webservice.StateServer.str;

/**
 * Reviews, complaints, corrections, chat, messages, templates and pushes: GetReview,
 * GetReviewAdd, PostReview, GetReviewAccept, GetReviewDelete, GetComplaint, GetAddComplaint,
 * GetChangeComplaint, GetEditCompany, GetAddCompany, GetChatList, GetChat, GetAddChat,
 * GetAddChatAdmin, GetMessages, GetMessageRead, GetReactMessage, GetSendMessageReaction,
 * GetSendMessage, PostMessage, GetAddTemplate, GetDelTemplate, PostTemplate, GetSendPushAppInfo,
 * GetSendPushApp.
 *
 * A message: {Id, _parc, _from, _to ("" = every user of the parc), _kind (push, order,
 * reservation, saldo), putMessages fields, _deleted [user ids]}. A chat line: {Id (int), _parc,
 * ChatId (the customer's user id, or "100" for the admin's broadcasts), _from, Text, Date, Typ,
 * Link, Status, _read [user ids]}.
 */
final class Social {

    static final String BROADCAST = "100";

    private Social() {
    }

    static void register(StateServer s) {
        // ---- reviews ----
        s.on("GetReview", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            boolean admin = s.isAdmin(u, parc);
            JsonArray rows = new JsonArray();
            for (JsonObject v : s.reviews) {
                boolean visible = admin || flag(v, "Confirmed") || (u != null && str(v, "_user").equals(str(u, "Id")));
                if (str(v, "_parc").equals(str(parc, "Id")) && visible && !flag(v, "_rejected")) {
                    rows.add(Rows.build(Rows.REVIEW, v));
                }
            }
            return ok("IconUrl", str(parc, "Logo"), "Review", rows);
        });
        s.on("GetReviewAdd", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR101", "MessageId", "0");
            }
            double sum = 0;
            int n = 0;
            for (String k : new String[]{"cat1", "cat2", "cat3", "cat4", "cat5", "cat6"}) {
                if (r.has(k)) {
                    int v = StateServer.integer(r.s(k));
                    if (v < 1 || v > 10) {
                        return err("ERR101", "MessageId", "0");
                    }
                    sum += v;
                    n++;
                }
            }
            if (n == 0 || r.s("alias").trim().isEmpty()) {
                return err("ERR101", "MessageId", "0");
            }
            JsonObject v = obj("Id", s.newId(), "_parc", str(s.parc(r, u), "Id"), "_user", str(u, "Id"),
                    "Title", r.s("alias"), "Alias", r.s("alias"), "From", str(u, "Name"), "Description", r.s("desc"),
                    "Cat1", r.s("cat1"), "Cat2", r.s("cat2"), "Cat3", r.s("cat3"), "Cat4", r.s("cat4"),
                    "Cat5", r.s("cat5"), "Cat6", r.s("cat6"),
                    "EndTotal", String.format(java.util.Locale.ROOT, "%.1f", sum / n).replace('.', ','),
                    "OrderDate", Seed.date(0), "Photo", "", "Confirmed", "false", "Reaction", "");
            s.reviews.add(v);
            return ok("MessageId", str(v, "Id"));
        });
        s.on("PostReview", r -> {
            JsonObject v = byId(s.reviews, r.s("itemid"));
            if (v != null && r.file != null) {
                v.addProperty("Photo", s.storeFile(r.fileName, r.file));
            }
            return ok();
        });
        s.on("GetReviewAccept", r -> {
            JsonObject v = byId(s.reviews, r.s("reviewid"));
            if (v == null) {
                return err("ERR104");
            }
            boolean yes = r.s("accept").equals("true");
            put(v, "Confirmed", yes ? "true" : "false", "_rejected", yes ? "false" : "true", "Reaction", r.s("react"));
            return ok();
        });
        s.on("GetReviewDelete", r -> s.reviews.removeIf(v -> str(v, "Id").equals(r.s("reviewid"))) ? ok() : err("ERR104"));

        // ---- complaints and corrections ----
        s.on("GetComplaint", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            return ok("Change", s.isAdmin(u, parc), "Value", flag(parc, "ComplaintActive"),
                    "WhatList", parc.getAsJsonArray("_complaintWhat"),
                    "WhatDetailList", parc.getAsJsonArray("_complaintDetail"));
        });
        s.on("GetAddComplaint", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (u == null || !flag(parc, "ComplaintActive") || (r.s("remark").trim().isEmpty() && r.s("what").isEmpty())) {
                return err("ERR104");
            }
            s.complaints.add(obj("Id", s.newId(), "_parc", str(parc, "Id"), "_user", str(u, "Id"),
                    "PlaceNumber", r.s("placenumber"), "Phone", r.s("phone"), "Email", r.s("email"),
                    "Name", r.s("name"), "Remark", r.s("remark"), "What", r.s("what"), "WhatDetail", r.s("whatdetail"),
                    "Date", Seed.date(0)));
            return ok();
        });
        s.on("GetChangeComplaint", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR101");
            }
            if (r.p.containsKey("complaintid")) {
                for (JsonElement e : parc.getAsJsonArray("_complaintDetail")) {
                    if (str(e.getAsJsonObject(), "Id").equals(r.s("complaintid"))) {
                        // the app sends its row switch's state (on = offered) under "delete"
                        e.getAsJsonObject().addProperty("Deleted", r.s("delete").equals("true") ? "false" : "true");
                    }
                }
            } else {
                parc.addProperty("ComplaintActive", r.s("active").equals("true") ? "true" : "false");
            }
            return ok();
        });
        s.on("GetEditCompany", r -> {
            JsonObject u = s.user(r);
            if (u == null || r.s("remark").trim().isEmpty()) {
                return err("ERR104");
            }
            s.corrections.add(obj("Id", s.newId(), "_user", str(u, "Id"), "ItemId", r.s("companyid"),
                    "Type", r.s("type"), "Remark", r.s("remark"), "Date", Seed.date(0)));
            return ok();
        });
        s.on("GetAddCompany", r -> {
            JsonObject u = s.user(r);
            if (u == null || r.s("company").trim().isEmpty()) {
                return err("ERR104");
            }
            s.suggestions.add(obj("Id", s.newId(), "_user", str(u, "Id"), "Company", r.s("company"),
                    "Street", r.s("street"), "Zip", r.s("zip"), "City", r.s("city"), "Type", r.s("type"),
                    "CatId", r.s("catid"), "Remark", r.s("remark"), "Date", Seed.date(0)));
            return ok();
        });

        // ---- chat ----
        s.on("GetChatList", r -> chatList(s, r));
        s.on("GetChat", r -> chat(s, r));
        s.on("GetAddChat", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR101");
            }
            JsonObject parc = s.parc(r, u);
            String chat = r.s("receiver");
            if (!s.isAdmin(u, parc) && !chat.equals(str(u, "Id"))) {
                chat = str(u, "Id");
            }
            addChat(s, parc, chat, u, r.s("message"), r.has("reftype") ? r.s("reftype") : "0", r.s("refid"));
            return ok();
        });
        s.on("GetAddChatAdmin", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc) || r.s("message").trim().isEmpty()) {
                return err("ERR101");
            }
            String text = r.s("message") + (r.has("disc") ? "\n" + r.s("disc") : "");
            addChat(s, parc, BROADCAST, u, text, r.has("reftype") ? r.s("reftype") : "0", r.s("refid"));
            return ok();
        });

        // ---- messages ----
        s.on("GetMessages", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (u == null) {
                return err("ERR101", "IconUrl", str(parc, "Logo"));
            }
            JsonArray rows = new JsonArray();
            for (JsonObject m : messagesFor(s, parc, u, r.s("reservations").equals("true"), r.s("orders").equals("true"))) {
                JsonObject row = Rows.build(Rows.MESSAGES, m);
                if (str(m, "_from").equals(str(u, "Id")) && str(m, "_kind").equals("push")) {
                    row.addProperty("Type", "1");
                }
                row.addProperty("Received", !str(m, "_from").equals(str(u, "Id")));
                rows.add(row);
            }
            return ok("IconUrl", str(parc, "Logo"), "MessageList", rows);
        });
        s.on("GetMessageRead", r -> {
            JsonObject u = s.user(r);
            JsonObject m = byId(s.messages, r.s("id"));
            if (u == null || m == null) {
                return err("ERR104");
            }
            if (!m.has("_deleted")) {
                m.add("_deleted", new JsonArray());
            }
            m.getAsJsonArray("_deleted").add(str(u, "Id"));
            return ok();
        });
        s.on("GetReactMessage", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR200");
            }
            JsonObject m = byId(s.messages, r.s("rentid"));
            if (m == null) {
                return err("ERR201");
            }
            JsonObject reply = obj("Id", s.newId(), "MessageId", str(m, "Id"), "_user", str(u, "Id"));
            for (String k : new String[]{"company", "gender", "name", "address", "email", "phone", "birth", "number",
                    "stay", "start", "reaction"}) {
                reply.addProperty(k, r.s(k));
            }
            m.addProperty("Reac", String.valueOf(StateServer.integer(str(m, "Reac")) + 1));
            s.reactions.add(reply);
            return ok();
        });
        s.on("GetSendMessageReaction", r -> {
            JsonObject u = s.user(r);
            JsonObject m = byId(s.messages, r.s("mesid"));
            if (u == null || m == null) {
                return err("ERR203");
            }
            s.reactions.add(obj("Id", s.newId(), "MessageId", str(m, "Id"), "_user", str(u, "Id"),
                    "ButtonTitle", r.s("buttonTitle"), "Choice", r.s("choice"), "Reaction", r.s("reaction")));
            String kind = str(m, "_kind");
            if (kind.equals("reservation") || kind.equals("order")) {
                boolean neg = r.s("choice").equals(str(m, "TitleNeg"));
                for (int i = 1; i <= 5; i++) {
                    neg |= !str(m, "Neg" + i).isEmpty() && r.s("choice").equals(str(m, "Neg" + i));
                }
                m.addProperty("Status", neg ? "2" : "1");
                if (kind.equals("reservation")) {
                    JsonObject t = byId(s.tableReservations, str(m, "OtherId"));
                    if (t != null && str(t, "Reserve").equals("0")) {
                        t.addProperty("Reserve", neg ? "2" : "1");
                        Orders.reservationDecided(s, t, !neg, neg ? r.s("choice") : "");
                    }
                }
                if (kind.equals("order")) {
                    JsonObject o = Orders.find(s, str(m, "OtherId"));
                    if (o != null && !flag(o, "Confirmed") && !flag(o, "Declined")) {
                        put(o, neg ? "Declined" : "Confirmed", "true", "Answer", r.s("choice"));
                    }
                }
            }
            return ok();
        });
        s.on("GetSendMessage", r -> sendMessage(s, r));
        s.on("PostMessage", r -> {
            JsonObject m = byId(s.messages, r.s("itemid"));
            if (m != null && r.file != null) {
                String url = s.storeFile(r.fileName, r.file);
                m.addProperty("Image", url);
                m.addProperty("MessageImage", url);
            }
            return ok();
        });

        // ---- templates ----
        s.on("GetAddTemplate", r -> addTemplate(s, r));
        s.on("GetDelTemplate", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR200", "NotificationOwnType", templatesText(s, parc));
            }
            boolean gone = s.templates.removeIf(t -> str(t, "Id").equals(r.s("itemid")));
            return put(gone ? ok() : err("ERR201"), "NotificationOwnType", templatesText(s, parc));
        });
        s.on("PostTemplate", r -> {
            JsonObject t = byId(s.templates, r.s("itemid"));
            if (t != null && r.file != null) {
                t.addProperty("Image", s.storeFile(r.fileName, r.file));
            }
            return ok();
        });

        // ---- pushes ----
        s.on("GetSendPushAppInfo", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            JsonArray buttons = new JsonArray(), subs = new JsonArray();
            JsonArray cats = new JsonArray();
            for (JsonObject i : s.items.values()) {
                if (str(i, "_parc").equals(str(parc, "Id")) && !str(i, "_cat").isEmpty()) {
                    subs.add(obj("Id", StateServer.integer(str(i, "Id")), "Parent", StateServer.integer(str(i, "_cat")),
                            "Title", str(i, "Title")));
                    cats.add(str(i, "_cat"));
                }
            }
            // the tiles that hold companies: the screen's third choice is one of them
            for (JsonElement e : parc.getAsJsonArray("_subs")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "Parent").equals("57") && !c.has("_admin") && Browse.contains(cats, str(c, "Id"))) {
                    buttons.add(obj("Id", StateServer.integer(str(c, "Id")), "Name", str(c, "Nl")));
                }
            }
            JsonObject info = obj("Groups", arr(obj("Id", 0, "Name", "Alle gebruikers"), obj("Id", 1, "Name", "Gasten")),
                    "Buttons", buttons, "SubsAll", subs);
            return put(s.isAdmin(u, parc) ? ok() : err("ERR101"), "PushInfo", info);
        });
        s.on("GetSendPushApp", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR101", "ErrorMessage", "Geen rechten", "SendMessageDiscount", false);
            }
            if (r.s("message").trim().isEmpty()) {
                return err("ERRAPP1", "ErrorMessage", "Vul een bericht in.", "SendMessageDiscount", false);
            }
            s.pushes.add(obj("Id", s.newId(), "_parc", str(parc, "Id"), "_from", str(u, "Id"), "Group", r.s("groupid"),
                    "RentId", r.s("rentid"), "Name", r.s("name"), "Dates", r.s("dates"), "Times", r.s("times"),
                    "Message", r.s("message")));
            return ok("ErrorMessage", "", "SendMessageDiscount", false);
        });
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (str(o, "Id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    // ---- chat ----

    static void addChat(StateServer s, JsonObject parc, String chatId, JsonObject from, String text, String typ,
                        String link) {
        int next = 1;
        for (JsonObject c : s.chats) {
            next = Math.max(next, c.get("Id").getAsInt() + 1);
        }
        s.chats.add(obj("Id", next, "_parc", str(parc, "Id"), "ChatId", chatId, "_from", str(from, "Id"), "Text", text,
                "Date", Seed.now("dd-MM-yyyy HH:mm"), "Typ", typ, "Link", link, "Status", 0,
                "_read", arr(str(from, "Id"))));
    }

    /** The chats the user takes part in: customers their own (and the broadcasts), admins all. */
    static List<String> chatIds(StateServer s, JsonObject parc, JsonObject u) {
        List<String> ids = new ArrayList<>();
        boolean admin = s.isAdmin(u, parc);
        if (!admin) {
            ids.add(str(u, "Id"));
        }
        for (JsonObject c : s.chats) {
            String id = str(c, "ChatId");
            if (str(c, "_parc").equals(str(parc, "Id")) && !ids.contains(id) && (admin || id.equals(BROADCAST))) {
                ids.add(id);
            }
        }
        return ids;
    }

    static int unread(StateServer s, JsonObject parc, String chatId, JsonObject u) {
        int n = 0;
        for (JsonObject c : s.chats) {
            if (str(c, "_parc").equals(str(parc, "Id")) && str(c, "ChatId").equals(chatId)
                    && !c.getAsJsonArray("_read").contains(new JsonPrimitive(str(u, "Id")))) {
                n++;
            }
        }
        return n;
    }

    static int unreadChats(StateServer s, JsonObject parc, JsonObject u) {
        int n = 0;
        for (String id : chatIds(s, parc, u)) {
            n += unread(s, parc, id, u);
        }
        return n;
    }

    static JsonObject chatList(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        if (u == null) {
            return err("ERR101");
        }
        JsonObject parc = s.parc(r, u);
        JsonArray rows = new JsonArray();
        for (String id : chatIds(s, parc, u)) {
            JsonObject other = s.users.get(id);
            String name = id.equals(BROADCAST) ? "Berichten van " + str(parc, "NameCompany")
                    : s.isAdmin(u, parc) && other != null ? str(other, "Name") : str(parc, "NameCompany");
            rows.add(obj("Name", name, "Count", unread(s, parc, id, u), "Id", id));
        }
        return ok("SubGroups", false, "ChatList", rows);
    }

    static JsonObject chat(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        if (u == null) {
            return err("ERR101");
        }
        JsonObject parc = s.parc(r, u);
        boolean admin = s.isAdmin(u, parc);
        String chatId = r.s("chatid");
        if (!admin && !chatId.equals(BROADCAST)) {
            chatId = str(u, "Id");
        }
        int after = StateServer.integer(r.s("messageid"));
        JsonArray rows = new JsonArray();
        for (JsonObject c : s.chats) {
            if (!str(c, "_parc").equals(str(parc, "Id")) || !str(c, "ChatId").equals(chatId)) {
                continue;
            }
            JsonArray read = c.getAsJsonArray("_read");
            if (!read.contains(new JsonPrimitive(str(u, "Id")))) {
                read.add(str(u, "Id"));
            }
            // a poll (after > 0) leaves out the reader's own lines: ChatActivity shows them as sent
            if (c.get("Id").getAsInt() <= after || after > 0 && str(c, "_from").equals(str(u, "Id"))) {
                continue;
            }
            JsonObject from = s.users.get(str(c, "_from"));
            rows.add(obj("Id", c.get("Id").getAsInt(), "Text", str(c, "Text"), "Name", from == null ? "" : str(from, "Name"),
                    "Date", str(c, "Date"), "Click", !str(c, "Link").isEmpty(), "Link", str(c, "Link"),
                    "My", str(c, "_from").equals(str(u, "Id")), "Typ", str(c, "Typ"), "CompanyId", str(parc, "Id"),
                    "ReservationTyp", "0", "Status", c.get("Status").getAsInt()));
        }
        boolean react = admin || !chatId.equals(BROADCAST);
        return ok("ChatActive", true, "ChatReact", react,
                "ChatMessage", react ? "" : "Op dit bericht kunt u niet reageren.", "Chat", rows);
    }

    // ---- messages ----

    /** The user's messages: pushes to the parc or to the user, or the reservation / order requests. */
    static List<JsonObject> messagesFor(StateServer s, JsonObject parc, JsonObject u, boolean reservations,
                                        boolean orders) {
        boolean admin = s.isAdmin(u, parc);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : s.messages) {
            if (!str(m, "_parc").equals(str(parc, "Id"))
                    || (m.has("_deleted") && m.getAsJsonArray("_deleted").contains(new JsonPrimitive(str(u, "Id"))))) {
                continue;
            }
            String kind = str(m, "_kind");
            boolean show;
            if (reservations) {
                show = kind.equals("reservation") && (admin || str(m, "_from").equals(str(u, "Id")));
            } else if (orders) {
                show = kind.equals("order") && (admin || str(m, "_from").equals(str(u, "Id")));
            } else if (kind.equals("push")) {
                show = str(m, "_to").isEmpty() || str(m, "_to").equals(str(u, "Id")) || str(m, "_from").equals(str(u, "Id"));
            } else {
                show = kind.equals("saldo") && admin;
            }
            if (show) {
                out.add(m);
            }
        }
        return out;
    }

    static JsonObject sendMessage(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        if (u == null || !(s.isAdmin(u, parc) || flag(u, "SendMessage"))) {
            return err("ERR200", "MessageId", "0");
        }
        if (r.s("subNL").trim().isEmpty()) {
            return err("ERR201", "MessageId", "0");
        }
        String image = r.s("image").equals("new") ? "" : r.s("image");
        JsonObject m = obj("Id", s.newId(), "_parc", str(parc, "Id"), "_from", str(u, "Id"), "_to", "", "_kind", "push",
                "Title", r.s("subNL"), "CompanyName", str(parc, "NameCompany"), "Desc", r.s("messageNL"),
                "Send", Seed.now("dd-MM-yyyy HH:mm"), "Image", image, "MessageImage", image, "Reac", "0", "Data", "",
                "ReactionTitle", r.s("reactiontitle"), "ReactionSize", r.s("reactionsize"),
                "ButtonTitle", r.s("buttontitle"), "OtherId", r.s("notid"), "Type", "2", "ImageId", r.s("imageid"),
                "MessageType", r.s("typeid"), "MessageFont", "default", "MessageFontSize", "18",
                "MessageSubTextFontSize", "14", "MessageFontColor", "FFFFFF", "MessageSubTextFontColor", "FFFFFF",
                "Discount", r.has("discount") ? r.s("discount") : "0", "Status", "0", "ReservationName", "",
                "TitlePos", r.has("pos1") ? "Ja" : "", "TitleNeg", r.has("neg1") ? "Nee" : "");
        for (int i = 1; i <= 5; i++) {
            m.addProperty("Pos" + i, r.s("pos" + i));
            m.addProperty("Neg" + i, r.s("neg" + i));
        }
        for (String[] f : new String[][]{{"company", "Company"}, {"gender", "Gender"}, {"name", "Name"},
                {"address", "Adress"}, {"phone", "Phone"}, {"email", "Email"}, {"birth", "Birth"}, {"stay", "Stay"},
                {"start", "Start"}, {"number", "Number"}, {"reactionmail", "ReactionMail"}}) {
            m.addProperty(f[1], r.s(f[0]).equals("1") || r.s(f[0]).equals("true"));
        }
        s.messages.add(m);
        return ok("MessageId", str(m, "Id"));
    }

    // ---- templates ----

    static final String TEMPLATE = "Id NOT_ID_FK Text Subject Message Image ImageId MessageType MessageImage MessageFont"
            + " MessageFontSize MessageFontColor MessageSubTextFontSize MessageSubTextFontColor Discount ButtonTitle"
            + " ReactionTitle ReactionSize ReactionMail Company Gender Name Adress Phone Email Birth Number Stay Start"
            + " Pos1 Pos2 Pos3 Neg1 Neg2 Neg3 Repeat:i StartDate StartTime StartRepeat";

    /** JSON text of the parc's templates (theme key NotificationOwnType). */
    static String templatesText(StateServer s, JsonObject parc) {
        JsonArray a = new JsonArray();
        for (JsonObject t : s.templates) {
            if (str(t, "_parc").equals(str(parc, "Id"))) {
                a.add(Rows.build(TEMPLATE, t));
            }
        }
        return a.toString();
    }

    static JsonObject addTemplate(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        if (!s.isAdmin(u, parc)) {
            return err("ERR200", "ItemId", "0", "NotificationOwnType", templatesText(s, parc));
        }
        if (r.s("messagename").trim().isEmpty()) {
            return err("ERR201", "ItemId", "0", "NotificationOwnType", templatesText(s, parc));
        }
        JsonObject t = byId(s.templates, r.s("itemid"));
        if (t == null) {
            String id = s.newId();
            t = obj("Id", id, "NOT_ID_FK", id, "_parc", str(parc, "Id"), "Image", "", "ImageId", "0",
                    "MessageType", "1", "MessageImage", "", "MessageFont", "default", "MessageFontSize", "18",
                    "MessageFontColor", "FFFFFF", "MessageSubTextFontSize", "14", "MessageSubTextFontColor", "FFFFFF",
                    "Discount", "");
            s.templates.add(t);
        }
        put(t, "Text", r.s("messagename"), "Subject", r.s("subject"), "Message", r.s("message"),
                "ReactionTitle", r.s("reactiontitle"), "ReactionSize", r.s("reactionsize"),
                "ButtonTitle", r.s("buttontitle"), "Repeat", StateServer.integer(r.s("repeat")));
        if (r.p.containsKey("image") && r.p.get("image") != null) {
            t.addProperty("Image", r.s("image"));
        }
        if (r.has("imageid")) {
            t.addProperty("ImageId", r.s("imageid"));
        }
        t.addProperty("Start", "false");
        for (String[] f : new String[][]{{"company", "Company"}, {"gender", "Gender"}, {"name", "Name"},
                {"address", "Adress"}, {"phone", "Phone"}, {"email", "Email"}, {"birth", "Birth"}, {"stay", "Stay"},
                {"number", "Number"}, {"reactionmail", "ReactionMail"}}) {
            t.addProperty(f[1], r.s(f[0]).equals("1") || r.s(f[0]).equals("true") ? "true" : "false");
        }
        for (int i = 1; i <= 3; i++) {
            t.addProperty("Pos" + i, r.s("pos" + i));
            t.addProperty("Neg" + i, r.s("neg" + i));
        }
        String[] start = r.s("start").split(" ");
        put(t, "StartDate", start[0], "StartTime", start.length > 1 ? start[1] : "",
                "StartRepeat", r.s("start"));
        return ok("ItemId", str(t, "Id"), "NotificationOwnType", templatesText(s, parc));
    }
}
