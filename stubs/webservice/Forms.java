package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;

import static webservice.StateServer.err;
import static webservice.StateServer.flag;
import static webservice.StateServer.money;
import static webservice.StateServer.num;
import static webservice.StateServer.obj;
import static webservice.StateServer.ok;
import static webservice.StateServer.put;
import static webservice.StateServer.str;

/**
 * The calls of the screens added to the app (not in the original tree): GetMenu
 * (ListMenuSubItemsActivity), GetInteraction (InteractionActivity: table reservation, slot
 * booking, paying open orders, an order with the form, or a plain form) and GetSubscribeAdmin
 * (AdminSubscribeActivity).
 */
final class Forms {

    private Forms() {
    }

    static void register(StateServer s) {
        s.on("GetMenu", r -> menu(s, r));
        s.on("GetInteraction", r -> interaction(s, r));
        s.on("GetSubscribeAdmin", r -> {
            JsonObject u = s.user(r);
            if (u == null || str(u, "AdminOf").isEmpty()) {
                return err("ERR101");
            }
            String mail = r.s("email").trim();
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return err("ERR103");
            }
            JsonObject a = s.userBy(mail);
            if (a == null) {
                String id = s.newId();
                a = Seed.user(id, mail, mail, "", str(u, "AdminOf"), "");
                s.users.put(id, a);
            }
            put(a, "AdminOf", str(u, "AdminOf"), "AdminActief", "true", "SendMessage", "true");
            return ok();
        });
    }

    /** The item's menu: a title row per product category (Catniveau 1), then its products (0). */
    static JsonObject menu(StateServer s, StateServer.Req r) {
        JsonObject item = s.items.get(r.s("rentid"));
        if (item == null) {
            return err("ERR104");
        }
        JsonArray rows = new JsonArray();
        String lastCat = null;
        for (JsonElement e : Browse.menu(s, str(item, "Id"))) {
            JsonObject p = s.products.get(str(e.getAsJsonObject(), "Id"));
            if (!str(p, "Parent").equals(lastCat)) {
                lastCat = str(p, "Parent");
                rows.add(menuRow(s, item, obj("Id", lastCat, "Parent", "0", "Title", str(p, "Category"), "Price", "",
                        "Tax", ""), "1", false));
            }
            rows.add(menuRow(s, item, p, "0", true));
        }
        return ok("Menu", rows);
    }

    static JsonObject menuRow(StateServer s, JsonObject item, JsonObject p, String level, boolean product) {
        JsonObject action = product ? actionOf(s, item, str(p, "Id")) : null;
        // ProductActivity reads an action as: one piece (Numberaction 1) sold at Price instead of
        // Priceof; a bundle of Numberaction pieces of the Collectionaction products for Priceof.
        int per = action == null ? 0 : Math.max(1, StateServer.integer(str(action, "Num")));
        String price = str(p, "Price"), priceOf = str(p, "Priceof"), collection = "";
        if (action != null && per == 1) {
            priceOf = price;
            price = str(action, "Price");
        } else if (action != null) {
            priceOf = str(action, "Price");
            collection = String.join(",", StateServer.GSON.fromJson(str(action, "SelectProducts"), String[].class));
        }
        return obj("Id", str(p, "Id"), "Parent", str(p, "Parent"), "Catniveau", level, "Title", str(p, "Title"),
                "Subtitle", product ? str(p, "Desc") : "", "Desc", product ? str(p, "Desc") : "",
                "Price", price, "Priceof", priceOf, "Artnr", str(p, "ArtNr"), "Number", "0",
                "Photo", str(p, "Photo"), "Headphoto", str(item, "Photo"), "Tax", str(p, "Tax"),
                "Onlyaction", product ? str(p, "OnlyAction") : "false", "Toorder", product ? "true" : "false",
                "Clickable", product ? "true" : "false", "Buttons", product ? "true" : "false",
                "Options", "false", "ActionPrice", action == null ? "0,00" : str(action, "Price"),
                "ActionGroup", action == null ? "0" : str(action, "ActionId"),
                "Numberaction", String.valueOf(per),
                "Maxaction", action == null ? "0" : String.valueOf(StateServer.integer(str(action, "Max"))),
                "NumberactionOff", "0", "NumberactionTo", "0", "Collectionaction", collection,
                "OptionList", new JsonArray(), "Action", action != null, "ActionType", 0);
    }

    /** The action valid today that holds the product, or null. */
    static JsonObject actionOf(StateServer s, JsonObject item, String productId) {
        int today = Orders.day(Seed.date(0), 0);
        String weekday = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}
                [Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        for (JsonObject a : s.actions) {
            if (str(a, "_parc").equals(str(item, "_parc")) && str(a, "SelectProducts").contains("\"" + productId + "\"")
                    && Orders.day(str(a, "Start"), 0) <= today && Orders.day(str(a, "End"), Integer.MAX_VALUE) >= today
                    && flag(a, weekday)) {
                return a;
            }
        }
        return null;
    }

    /** The JSON text of a sent form as InteractionDetailActivity reads it: the fields and the answers. */
    static String sent(JsonObject item, JsonObject form) {
        JsonObject inter = item.getAsJsonObject("Interaction"), t = new JsonObject();
        for (String k : new String[]{"Company", "Gender", "Name", "Address", "Zip", "Phone", "Mobile", "Age", "Birth", "Email"}) {
            t.addProperty("Inter" + k, str(form, k.toLowerCase()));
        }
        for (int n = 1; n <= 10; n++) {
            put(t, "InterExtra" + n + "Q", str(inter, "InterExtra" + n), "InterExtra" + n, str(form, "extra" + n),
                    "Inter" + n + "Grootte", StateServer.integer(str(inter, "Inter" + n + "Grootte")),
                    "Inter" + n + "Type", StateServer.integer(str(inter, "Inter" + n + "Type")));
        }
        return t.toString();
    }

    static JsonObject interaction(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        if (u == null) {
            return err("ERR101", "ErrorMessage", "Onbekende gebruiker");
        }
        JsonObject parc = s.parc(r, u);
        JsonObject customer = r.has("customerid") ? s.userBy(r.s("customerid")) : null;
        JsonObject who = customer != null ? customer : u;
        for (String[] f : new String[][]{{"address", "Address"}, {"zip", "Zip"}, {"city", "City"}, {"phone", "Phone"},
                {"company", "CompanyName"}}) {
            if (r.has(f[0])) {
                who.addProperty(f[1], r.s(f[0]));
            }
        }
        String name = r.has("name") ? r.s("name") : str(who, "Name");
        JsonObject form = obj("Id", s.newId(), "_parc", str(parc, "Id"), "_user", str(who, "Id"), "ItemId", r.s("rentid"),
                "SubId", r.s("id"), "Date", Seed.date(0));
        for (String k : r.p.keySet()) {
            if (!k.startsWith("list[")) {
                form.addProperty(k, r.s(k));
            }
        }
        s.forms.add(form);

        if (r.has("tableid")) {
            return reserveTable(s, r, parc, who, name);
        }
        if (r.s("raster").equals("true")) {
            return book(s, r, who);
        }
        if (r.has("listorders")) {
            for (String id : r.s("listorders").split(",")) {
                JsonObject o = Orders.find(s, id.trim());
                if (o != null && str(o, "_user").equals(str(who, "Id"))) {
                    put(o, "Payed", "true", "PayMethod", r.s("paid").equals("true") ? "2" : "1");
                }
            }
            return ok("ErrorMessage", "");
        }
        List<String> ids = r.list("list", "id");
        if (!ids.isEmpty()) {
            if (customer != null) {
                r.p.put("username", str(customer, "Username"));
            }
            JsonObject a = Orders.react(s, r);
            JsonObject o = Orders.find(s, str(a, "OrderId"));
            if (o != null) {
                put(o, "Remarks", (r.s("remarks") + " " + r.s("room")).trim(), "Name", name);
            }
            return a;
        }
        if (r.s("reserve").equals("true")) {
            JsonObject item = s.items.get(r.s("rentid"));
            s.messages.add(obj("Id", s.newId(), "_parc", str(parc, "Id"), "_from", str(who, "Id"), "_to", "",
                    "_kind", "reservation", "Title", "Aanvraag " + (item == null ? "" : str(item, "Title")),
                    "Desc", r.s("remarks"), "Send", Seed.now("dd-MM-yyyy HH:mm"),
                    "CompanyName", item == null ? str(parc, "NameCompany") : str(item, "Title"), "Type", "2",
                    "Status", "0", "OtherId", str(form, "Id"), "ReservationName", name, "Image", "",
                    "TitlePos", "Accepteren", "TitleNeg", "Afwijzen"));
        }
        return ok("ErrorMessage", "");
    }

    static JsonObject reserveTable(StateServer s, StateServer.Req r, JsonObject parc, JsonObject who, String name) {
        JsonObject slot = null;
        for (JsonElement e : parc.getAsJsonArray("_tables")) {
            if (str(e.getAsJsonObject(), "Id").equals(r.s("tableid"))) {
                slot = e.getAsJsonObject();
            }
        }
        if (slot == null) {
            return err("ERR500", "ErrorMessage", "Dit tijdstip bestaat niet meer.");
        }
        String persons = r.has("extra1") ? r.s("extra1") : "2";
        JsonObject t = obj("Id", s.newId(), "_parc", str(parc, "Id"), "_user", str(who, "Id"), "_slot", str(slot, "Id"),
                "Date", str(slot, "Date"), "Time", str(slot, "Time"),
                "Num", persons, "Free", "true", "Reserve", "0", "NegReason1", "Helaas vol",
                "NegReason2", "Keuken gesloten", "NegReason3", "Kies een andere tijd",
                "Description", (name + " " + r.s("remarks")).trim(), "EndTotal", "", "Subtitle", name);
        s.tableReservations.add(t);
        s.messages.add(obj("Id", s.newId(), "_parc", str(parc, "Id"), "_from", str(who, "Id"), "_to", "",
                "_kind", "reservation", "Title", "Tafel " + str(t, "Date") + " " + str(t, "Time"),
                "Desc", name + ", " + persons + " personen", "Send", Seed.now("dd-MM-yyyy HH:mm"),
                "CompanyName", str(parc, "NameCompany"), "Type", "2", "Status", "0", "OtherId", str(t, "Id"),
                "ReservationName", name, "Image", "", "TitlePos", "Accepteren", "TitleNeg", "Afwijzen"));
        return ok("ErrorMessage", "");
    }

    /** Books the chosen grid cells ("item-dd-MM-yyyy-hour"); a taken cell refuses the lot. */
    static JsonObject book(StateServer s, StateServer.Req r, JsonObject who) {
        String[] cells = (r.has("selection") ? r.s("selection") : r.s("id")).split(",");
        JsonArray wanted = new JsonArray();
        for (String c : cells) {
            String[] p = c.trim().split("-");
            if (p.length != 5) {
                continue;
            }
            String date = p[1] + "-" + p[2] + "-" + p[3], from = String.format("%02d:00", StateServer.integer(p[4]));
            for (JsonObject b : s.bookings) {
                if (str(b, "_item").equals(p[0]) && str(b, "Date").equals(date) && str(b, "From").equals(from)) {
                    return err("ERR500", "ErrorMessage", "Dit tijdstip is al bezet.");
                }
            }
            wanted.add(obj("_item", p[0], "Date", date, "From", from));
        }
        if (wanted.size() == 0) {
            return err("ERR500", "ErrorMessage", "Kies een tijd.");
        }
        for (JsonElement e : wanted) {
            JsonObject b = e.getAsJsonObject();
            JsonObject item = s.items.get(str(b, "_item"));
            put(b, "Id", s.newId(), "_user", str(who, "Id"), "Members", r.s("members"),
                    "Price", item == null ? "" : money(num(str(item, "Price"))));
            s.bookings.add(b);
        }
        return ok("ErrorMessage", "");
    }
}
