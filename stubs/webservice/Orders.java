/*
 * Registers request handlers on the StateServer for orders, tables, slots, reservations and
 * bookings, all held in memory. react stores a new order along with a message about it. decide
 * accepts or declines the order, updates that message's Status and adds a push message. open
 * selects the parc's orders that are neither closed nor declined, and the table picker and order
 * desk replies are built from it. day turns d-M-yyyy dates into day numbers for the range filters
 * and gives the supplied default when a date does not parse. slots sorts the parc's _tables by
 * that day number and then by time.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static webservice.StateServer.arr;
import static webservice.StateServer.err;
import static webservice.StateServer.flag;
import static webservice.StateServer.money;
import static webservice.StateServer.num;
import static webservice.StateServer.obj;
import static webservice.StateServer.ok;
import static webservice.StateServer.put;
import static webservice.StateServer.str;

/**
 * Orders, tables and slots: GetReactOrder, GetOrder, GetCheckTables, GetTableOrderChange,
 * GetTableOrderTable, GetTableOrderPay, GetTableOrderDelete, GetOrderAccept, GetOpenOrders,
 * GetAcceptOpenOrders, GetCloseOpenOrders, GetRevenueOrders, GetRevenueExport, GetUsers, GetTable,
 * PostTable, GetTableChoose, GetTableConfirm, GetTableConfirmSure, GetMyTable, GetAvailability,
 * GetMembers, GetSendInvoice.
 *
 * An order: {Id, _parc, _user, _item, Type (1 table, 2 pickup, 3 delivery), TableNr, Lines
 * [{Id, Num, Desc, Title, Price, Action, Tax}], Total, Remarks, Prepaid, Date, Time, Confirmed,
 * Declined, Closed, Payed, Changed, Answer, PayMethod, Collection}.
 */
final class Orders {

    private Orders() {
    }

    static void register(StateServer s) {
        s.on("GetReactOrder", r -> react(s, r));
        s.on("GetOrder", r -> order(s, r));
        s.on("GetCheckTables", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            return Browse.contains(parc.getAsJsonArray("TableNrs"), r.s("tablenr")) ? ok() : err("ERR104");
        });
        s.on("GetTableOrderChange", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!Browse.contains(parc.getAsJsonArray("TableNrs"), r.s("newtableid"))) {
                return err("ERR104");
            }
            for (JsonObject o : open(s, parc)) {
                if (str(o, "TableNr").equals(r.s("tableid")) && str(o, "Type").equals("1")) {
                    o.addProperty("TableNr", r.s("newtableid"));
                    o.addProperty("Changed", "true");
                }
            }
            return tables(s, parc, u, ok());
        });
        s.on("GetTableOrderTable", r -> {
            JsonObject u = s.user(r);
            JsonArray rows = new JsonArray();
            for (JsonObject o : open(s, s.parc(r, u))) {
                if (str(o, "TableNr").equals(r.s("tablenr")) && str(o, "Type").equals("1")) {
                    rows.add(reviewRow(s, o));
                }
            }
            return ok("TableOrder", rows);
        });
        s.on("GetTableOrderPay", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            boolean byId = r.s("ordertype").equals("2") || r.s("ordertype").equals("3");
            for (JsonObject o : open(s, parc)) {
                // the order of the order list (its Id), or the table's order
                if (str(o, "Id").equals(r.s("tablenr"))
                        || !byId && str(o, "Type").equals("1") && str(o, "TableNr").equals(r.s("tablenr"))) {
                    put(o, "Payed", "true", "Closed", "true", "PayMethod", "1", "ClosedDate", Seed.date(0));
                }
            }
            return ok("TableNrs", parc.getAsJsonArray("TableNrs").toString());
        });
        s.on("GetTableOrderDelete", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            // TableOrderActivity sends the order's Id (orderId) as tableid
            s.orders.removeIf(o -> str(o, "_parc").equals(str(parc, "Id")) && !flag(o, "Closed")
                    && (str(o, "Id").equals(r.s("tableid")) || str(o, "TableNr").equals(r.s("tableid"))));
            return ok();
        });
        s.on("GetOrderAccept", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            JsonObject o = find(s, r.s("tableid"));
            if (o == null) {
                return err("ERR104");
            }
            decide(s, o, r.s("choice"), r.s("differenttype"));
            if (!r.s("sendpayrequest").isEmpty() && !r.s("sendpayrequest").equals("0")) {
                o.addProperty("PayRequest", "true");
            }
            int left = 0;
            for (JsonObject x : open(s, parc)) {
                if (str(x, "Type").equals(str(o, "Type")) && !flag(x, "Confirmed")) {
                    left++;
                }
            }
            String key = new String[]{"OrdersLocation", "OrdersLocation", "OrdersPick", "OrdersDeliver"}
                    [Math.max(1, Math.min(3, StateServer.integer(str(o, "Type"))))];
            return ok(key, left + 1);
        });
        s.on("GetOpenOrders", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            return openOrders(s, parc, r.s("type").equals("2") ? 2 : 1, r);
        });
        s.on("GetAcceptOpenOrders", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            JsonObject o = find(s, r.s("orderid"));
            if (o == null) {
                return err("ERR104");
            }
            decide(s, o, r.s("choice"), "");
            // only the desk (type 1) can accept: its list comes back
            return openOrders(s, parc, 1, r);
        });
        s.on("GetCloseOpenOrders", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            JsonObject o = find(s, r.s("orderid"));
            if (o == null) {
                return err("ERR104");
            }
            for (JsonObject x : new ArrayList<>(s.orders)) {
                boolean same = x == o || (r.s("collection").equals("true") && !str(o, "Collection").isEmpty()
                        && str(x, "Collection").equals(str(o, "Collection")));
                if (same) {
                    put(x, "Closed", "true", "Payed", "true", "PayMethod", r.s("choice"), "ClosedDate", Seed.date(0));
                }
            }
            return openOrders(s, parc, 1, r);
        });
        s.on("GetRevenueOrders", r -> revenue(s, r));
        s.on("GetRevenueExport", r -> {
            s.logs.add(obj("Code", "RevenueExport", "From", r.s("datefrom"), "To", r.s("dateto")));
            return ok();
        });
        s.on("GetSendInvoice", r -> {
            s.logs.add(obj("Code", "SendInvoice", "OrderId", r.s("orderid"), "Mail", r.s("username")));
            return ok();
        });
        s.on("GetUsers", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            JsonArray rows = new JsonArray();
            for (JsonObject x : s.users.values()) {
                if (str(x, "CompanyId").equals(str(parc, "Id")) && !s.isAdmin(x, parc)) {
                    rows.add(obj("Name", str(x, "Name"), "Email", str(x, "Email"), "Id", str(x, "Id"),
                            "City", str(x, "City"), "Company", str(x, "CompanyName"), "Zip", str(x, "Zip"),
                            "Phone", str(x, "Phone"), "Address", str(x, "Address")));
                }
            }
            return ok("Users", rows);
        });
        s.on("GetTable", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject slot : slots(parc)) {
                // the guests booked on the slot (putPersons rows)
                JsonArray persons = new JsonArray();
                for (JsonObject t : s.tableReservations) {
                    if (str(t, "_slot").equals(str(slot, "Id"))) {
                        persons.add(obj("Name", str(t, "Subtitle"), "Num", str(t, "Num"),
                                "Confirm", str(t, "Reserve").equals("1") ? "true" : "false",
                                "Info", str(t, "Description"), "Remark", ""));
                    }
                }
                JsonObject row = slot.deepCopy();
                row.addProperty("ListPersons", persons.toString());
                rows.add(row);
            }
            return ok("TableList", Rows.all(Rows.TABLE, rows));
        });
        s.on("PostTable", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            JsonArray in = StateServer.GSON.fromJson(r.s("list").isEmpty() ? "[]" : r.s("list"), JsonArray.class);
            JsonArray plan = new JsonArray();
            for (JsonElement e : in) {
                JsonObject x = e.getAsJsonObject();
                plan.add(obj("Id", str(x, "id").isEmpty() ? s.newId() : str(x, "id"), "Date", str(x, "date"),
                        "Time", str(x, "time"), "ListTable", str(x, "list"), "ListPersons", str(x, "listpersons"),
                        "Name", str(x, "name")));
            }
            parc.add("_tables", plan);
            return ok();
        });
        s.on("GetTableChoose", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            JsonArray rows = new JsonArray();
            for (JsonObject slot : slots(parc)) {
                int free = 0;
                for (JsonElement t : StateServer.GSON.fromJson(str(slot, "ListTable"), JsonArray.class)) {
                    if (str(t.getAsJsonObject(), "Free").equalsIgnoreCase("true")) {
                        free++;
                    }
                }
                for (JsonObject res : s.tableReservations) {
                    if (str(res, "_slot").equals(str(slot, "Id")) && !str(res, "Reserve").equals("2")) {
                        free--;
                    }
                }
                JsonObject row = Rows.build(Rows.TABLE, slot);
                row.addProperty("ListTable", free > 0 ? arr(obj("Num", String.valueOf(free), "Free", "True")).toString()
                        : "[]");
                rows.add(row);
            }
            return ok("TableList", rows);
        });
        s.on("GetTableConfirm", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            return ok("TableReservationList", Rows.all(Rows.TABLERES, reservations(s, parc, null)));
        });
        s.on("GetTableConfirmSure", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            for (JsonObject t : s.tableReservations) {
                if (str(t, "Id").equals(r.s("tableid"))) {
                    String c = r.s("choice");
                    t.addProperty("Reserve", c.equals("1") ? "1" : "2");
                    if (!c.equals("1")) {
                        t.addProperty("NegReason" + Math.max(1, Math.min(3, StateServer.integer(c) - 1)), r.s("reason"));
                    }
                    reservationDecided(s, t, c.equals("1"), r.s("reason"));
                }
            }
            return ok("TableReservationList", Rows.all(Rows.TABLERES, reservations(s, parc, null)));
        });
        s.on("GetMyTable", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR101");
            }
            return ok("MyTableList", Rows.all(Rows.TABLERES, reservations(s, s.parc(r, u), u)));
        });
        s.on("GetAvailability", r -> availability(s, r));
        s.on("GetMembers", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR101");
            }
            JsonObject parc = s.parc(r, u);
            JsonArray rows = new JsonArray();
            for (JsonObject x : s.users.values()) {
                if (x != u && str(x, "CompanyId").equals(str(parc, "Id"))) {
                    rows.add(obj("Email", str(x, "Name").isEmpty() ? str(x, "Email") : str(x, "Name"),
                            "Company", str(parc, "Id"), "CompanyName", str(parc, "NameCompany"), "Id", str(x, "Id")));
                }
            }
            return ok("Members", rows);
        });
    }

    // ---- ordering ----

    static JsonObject react(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        if (u == null) {
            return err("ERR101", "ErrorMessage", "Onbekende gebruiker");
        }
        JsonObject parc = s.parc(r, u);
        List<String> ids = r.list("list", "id"), nums = r.list("list", "num"), descs = r.list("list", "desc"),
                prices = r.list("list", "price"), acts = r.list("list", "action");
        if (ids.isEmpty()) {
            return err("ERR500", "ErrorMessage", "Er zijn geen producten gekozen.");
        }
        // the hours in which the menu can be ordered (EditMenuActivity)
        JsonObject ordered = s.items.get(r.s("rentid"));
        String from = str(ordered, "StartMenu"), until = str(ordered, "EndMenu"), now = Seed.now("HH:mm");
        if (!from.isEmpty() && !until.isEmpty() && (now.compareTo(Admin.hm(from)) < 0 || now.compareTo(Admin.hm(until)) >= 0)) {
            return err("ERR500", "ErrorMessage", "Dit menu is te bestellen van " + from + " tot " + until + ".");
        }
        JsonArray lines = new JsonArray();
        double total = 0;
        for (int i = 0; i < ids.size(); i++) {
            JsonObject p = s.products.get(ids.get(i));
            double price = num(prices.get(i));
            // a line of a one-piece action is sent at the normal price; the action price is charged
            JsonObject action = p == null || !acts.get(i).equals("true") ? null
                    : Forms.actionOf(s, s.items.get(str(p, "_item")), ids.get(i));
            if (action != null && StateServer.integer(str(action, "Num")) <= 1) {
                price = num(str(action, "Price")) + num(prices.get(i)) - num(str(p, "Price"));
            }
            int n = StateServer.integer(nums.get(i));
            total += price * n;
            lines.add(obj("Id", ids.get(i), "Num", String.valueOf(n), "Desc", descs.get(i),
                    "Title", p == null ? descs.get(i) : str(p, "Title"), "Price", money(price),
                    "Action", acts.get(i), "Tax", p == null ? "9" : str(p, "Tax")));
        }
        // as ProductActivity shows it: the delivery cost below the minimum for free delivery (the
        // customer's delivery zip's, else the item's)
        JsonObject costs = ordered == null ? null : zip(s, s.parcs.get(str(ordered, "_parc")), u, ordered);
        double minimum = costs == null ? 0 : num(str(costs, "MinDeliveryCost"));
        double delivery = minimum > 0 && total < minimum ? num(str(costs, "DeliveryCost")) : 0;
        total += delivery;
        String table = r.s("tablenr");
        String kind = str(u, "LastOrderKind");
        String type = !table.isEmpty() ? "1" : kind.equals("13") ? "3" : "2";
        JsonObject o = obj("Id", s.newId(), "_parc", str(parc, "Id"), "_user", str(u, "Id"), "_item", r.s("rentid"),
                "Type", type, "TableNr", table, "Lines", lines, "Total", money(total), "DeliveryCost", money(delivery),
                "Remarks", r.s("remarks"),
                "Prepaid", r.s("paid").equals("true") ? "true" : "false", "Date", Seed.date(0),
                "Time", Seed.now("HH:mm"), "Confirmed", "false", "Declined", "false", "Closed", "false",
                "Payed", r.s("paid").equals("true") ? "true" : "false", "Changed", "false", "Answer", "",
                "PayMethod", "", "Collection", "", "PayRequest", "false", "Longi", r.s("longi"), "Lati", r.s("lati"));
        s.orders.add(o);
        JsonObject item = s.items.get(r.s("rentid"));
        s.messages.add(obj("Id", s.newId(), "_parc", str(parc, "Id"), "_from", str(u, "Id"), "_to", "", "_kind", "order",
                "Title", title(o), "Desc", description(o), "Send", str(o, "Date") + " " + str(o, "Time"),
                "CompanyName", item == null ? str(parc, "NameCompany") : str(item, "Title"), "Type", "2",
                "Status", "0", "OtherId", str(o, "Id"), "ReservationName", str(u, "Name"), "Image", ""));
        return ok("ErrorMessage", "", "OrderId", str(o, "Id"));
    }

    /** GetOrder: (1)/(2) orders of a type, all for admins, own for customers; 4 = own open table orders. */
    static JsonObject order(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        JsonObject a = ok("IconUrl", str(parc, "Logo"), "PayMethodContant", !str(parc, "PayMethodContant").equals("false"),
                "PayMethodIdeal", flag(parc, "PayMethodIdeal"));
        if (u == null) {
            a.addProperty("ErrorCode", "ERR101");
            return a;
        }
        boolean admin = s.isAdmin(u, parc) && flag(u, "AdminActief");
        String type = r.s("ordertype");
        JsonArray rows = new JsonArray();
        for (JsonObject o : s.orders) {
            if (!str(o, "_parc").equals(str(parc, "Id")) || flag(o, "Declined")) {
                continue;
            }
            boolean mine = str(o, "_user").equals(str(u, "Id"));
            if (type.equals("4")) {
                if (mine && str(o, "Type").equals("1") && !flag(o, "Closed")) {
                    rows.add(reviewRow(s, o));
                }
            } else if (str(o, "Type").equals(type) && (admin || mine)) {
                rows.add(reviewRow(s, o));
            }
        }
        a.add("TableOrder", rows);
        return tables(s, parc, u, a);
    }

    /** Adds TableNrs, QR, QRandTables, Tables1, Tables2 and OpenTableOrder (the table picker). */
    static JsonObject tables(StateServer s, JsonObject parc, JsonObject u, JsonObject a) {
        JsonArray nrs = new JsonArray();
        for (JsonElement e : parc.getAsJsonArray("TableNrs")) {
            // "nr\n€ total" marks a table with an open order (ListTableOrderActivity)
            String nr = e.getAsString();
            for (JsonObject o : open(s, parc)) {
                if (str(o, "Type").equals("1") && str(o, "TableNr").equals(nr)) {
                    nr = e.getAsString() + "\n€ " + str(o, "Total");
                }
            }
            nrs.add(nr);
        }
        String openTable = "";
        JsonArray state = new JsonArray();
        for (JsonObject o : open(s, parc)) {
            if (str(o, "Type").equals("1")) {
                if (u != null && str(o, "_user").equals(str(u, "Id"))) {
                    openTable = str(o, "TableNr");
                }
                state.add(obj("TableNr", str(o, "TableNr"), "Confirmed", flag(o, "Confirmed"),
                        "Changed", flag(o, "Changed"), "Closed", flag(o, "Closed"), "Price", str(o, "Total")));
            }
        }
        put(a, "TableNrs", nrs.toString(), "QR", flag(parc, "QR"), "QRandTables", flag(parc, "QRandTables"),
                "Tables1", str(parc, "Tables1"), "Tables2", str(parc, "Tables2"), "OpenTableOrder", openTable);
        if (!a.has("TableOrder")) {
            a.add("TableOrder", state);
        }
        return a;
    }

    /** An order as a putReview row plus TableNr and Changed. */
    static JsonObject reviewRow(StateServer s, JsonObject o) {
        JsonObject u = s.users.get(str(o, "_user"));
        JsonObject row = Rows.build(Rows.REVIEW, obj("Id", str(o, "Id"), "Title", title(o),
                "Subtitle", u == null ? "" : str(u, "Name"), "Subtitle2", str(o, "Remarks"), "Price", str(o, "Total"),
                "EndTotal", str(o, "Total"), "OrderDate", str(o, "Date") + " " + str(o, "Time"),
                "Description", description(o), "Confirmed", str(o, "Confirmed"), "Payed", str(o, "Payed"),
                "PayRequest", str(o, "PayRequest"), "Discount", "0", "Closed", str(o, "Closed"),
                "Reaction", str(o, "Answer"), "From", u == null ? "" : str(u, "Name"),
                "Pos1", "Akkoord", "Pos2", "Komt eraan", "Pos3", "Over 15 minuten klaar",
                "Neg1", "Helaas uitverkocht", "Neg2", "Keuken gesloten", "Neg3", "Te druk",
                "TitlePos", "Accepteren", "TitleNeg", "Afwijzen", "Different", "Anders",
                "Diff1", "Ander gerecht", "Diff2", "Andere tijd", "Diff3", "Bel ons"));
        row.addProperty("TableNr", str(o, "TableNr"));
        row.addProperty("Changed", str(o, "Changed"));
        row.addProperty("SMScost", "0,25");
        return row;
    }

    /** The delivery costs for the user: the parc's delivery zip's that the user's zip starts with, else the item's. */
    static JsonObject zip(StateServer s, JsonObject parc, JsonObject u, JsonObject item) {
        for (JsonObject z : s.zips) {
            if (str(z, "_parc").equals(str(parc, "Id")) && !str(z, "Title").isEmpty() && u != null
                    && str(u, "Zip").replace(" ", "").startsWith(str(z, "Title").replace(" ", ""))) {
                return obj("DeliveryCost", str(z, "Amount"), "MinDeliveryCost", str(z, "AmountFrom"));
            }
        }
        return item;
    }

    static String title(JsonObject o) {
        switch (str(o, "Type")) {
            case "1":
                return "Tafel " + str(o, "TableNr");
            case "3":
                return "Bezorgen";
            default:
                return "Afhalen";
        }
    }

    /** "2x Schnitzel € 35,00" lines and a total line. */
    static String description(JsonObject o) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : o.getAsJsonArray("Lines")) {
            JsonObject l = e.getAsJsonObject();
            b.append(str(l, "Num")).append("x ").append(str(l, "Title"));
            if (!str(l, "Desc").isEmpty() && !str(l, "Desc").equals(str(l, "Title"))) {
                b.append(" (").append(str(l, "Desc")).append(")");
            }
            b.append(" € ").append(money(num(str(l, "Price")) * StateServer.integer(str(l, "Num")))).append("\n");
        }
        return b.append("Totaal € ").append(str(o, "Total")).toString();
    }

    static List<JsonObject> open(StateServer s, JsonObject parc) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.orders) {
            if (str(o, "_parc").equals(str(parc, "Id")) && !flag(o, "Closed") && !flag(o, "Declined")) {
                out.add(o);
            }
        }
        return out;
    }

    static JsonObject find(StateServer s, String id) {
        for (JsonObject o : s.orders) {
            if (str(o, "Id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** choice 0 accept, 1-3 accept with Pos1-3, 4-6 decline with Neg1-3, 100 decline. */
    static void decide(StateServer s, JsonObject o, String choice, String different) {
        int c = StateServer.integer(choice);
        String[] pos = {"Akkoord", "Komt eraan", "Over 15 minuten klaar"};
        String[] neg = {"Helaas uitverkocht", "Keuken gesloten", "Te druk"};
        if (c >= 0 && c <= 3 && !choice.equals("100")) {
            put(o, "Confirmed", "true", "Answer", c == 0 ? "" : pos[c - 1]);
        } else {
            put(o, "Declined", "true", "Answer", c >= 4 && c <= 6 ? neg[c - 4] : "Afgewezen");
        }
        if (!different.isEmpty()) {
            o.addProperty("Answer", different);
        }
        for (JsonObject m : s.messages) {
            if (str(m, "_kind").equals("order") && str(m, "OtherId").equals(str(o, "Id"))) {
                m.addProperty("Status", flag(o, "Confirmed") ? "1" : "2");
            }
        }
        JsonObject parc = s.parcs.get(str(o, "_parc"));
        s.messages.add(obj("Id", s.newId(), "_parc", str(o, "_parc"), "_from", "", "_to", str(o, "_user"),
                "_kind", "push", "Title", title(o) + (flag(o, "Confirmed") ? ": geaccepteerd" : ": afgewezen"),
                "Desc", str(o, "Answer"), "Send", Seed.date(0) + " " + Seed.now("HH:mm"),
                "CompanyName", parc == null ? "" : str(parc, "NameCompany"), "Type", "2", "Status", "0", "Image", ""));
    }

    // ---- order desk ----

    static JsonObject openOrders(StateServer s, JsonObject parc, int type, StateServer.Req r) {
        int from = day(r.s("datefrom"), Integer.MIN_VALUE), to = day(r.s("dateto"), Integer.MAX_VALUE);
        JsonArray rows = new JsonArray();
        for (JsonObject o : open(s, parc)) {
            int d = day(str(o, "Date"), 0);
            // type 1 (desk): every open order, accepted or not (State); type 2: those still to accept
            if (d < from || d > to || (type == 2 && flag(o, "Confirmed"))) {
                continue;
            }
            rows.add(openOrderRow(s, parc, o));
        }
        int revenue = 0;
        for (JsonObject o : s.orders) {
            if (str(o, "_parc").equals(str(parc, "Id")) && flag(o, "Closed") && flag(o, "Payed")
                    && str(o, "ClosedDate").equals(Seed.date(0))) {
                revenue += (int) Math.round(num(str(o, "Total")));
            }
        }
        return ok("OpenOrders", rows, "Revenue", revenue);
    }

    static JsonObject openOrderRow(StateServer s, JsonObject parc, JsonObject o) {
        JsonObject u = s.users.get(str(o, "_user"));
        JsonObject item = s.items.get(str(o, "_item"));
        JsonArray lines = new JsonArray();
        StringBuilder products = new StringBuilder();
        double high = 0, low = 0;
        for (JsonElement e : o.getAsJsonArray("Lines")) {
            JsonObject l = e.getAsJsonObject();
            int n = StateServer.integer(str(l, "Num"));
            double sum = num(str(l, "Price")) * n;
            if (str(l, "Tax").equals("21")) {
                high += sum * 21 / 121;
            } else {
                low += sum * 9 / 109;
            }
            lines.add(obj("Num", String.valueOf(n), "Desc", str(l, "Title"), "Price", money(sum), "Diner", true));
            products.append(products.length() == 0 ? "" : ", ").append(n).append("x ").append(str(l, "Title"));
        }
        String status = flag(o, "Closed") ? "3" : flag(o, "Confirmed") ? "1" : "0";
        return Rows.build(Rows.OPENORDERS, obj("Date", str(o, "Date"), "DateStr", str(o, "Date"),
                "Time", str(o, "Time"), "Id", str(o, "Id"), "Who", u == null ? "" : str(u, "Name"),
                "Zip", u == null ? "" : str(u, "Zip"), "Nr", str(o, "TableNr"), "Phone", u == null ? "" : str(u, "Phone"),
                "Products", products.toString(), "Amount", str(o, "Total"), "Total", str(o, "Total"),
                "Paid", flag(o, "Payed") ? "Betaald" : "Niet betaald", "Message", str(o, "Remarks"), "TimeToOrder", str(o, "Time"),
                "Company", item == null ? str(parc, "NameCompany") : str(item, "Title"), "DeliverTime", str(o, "Time"),
                "Status", status, "Neg1", "Helaas uitverkocht", "Neg2", "Keuken gesloten", "Neg3", "Te druk",
                "Pos1", "Akkoord", "Pos2", "Komt eraan", "Pos3", "Over 15 minuten klaar", "Text", str(o, "Answer"),
                "TitlePos", "Accepteren", "TitleNeg", "Afwijzen", "State", flag(o, "Confirmed") ? "1" : "0",
                "OrderList", lines, "OrderListOther", new JsonArray(),
                "Collection", str(o, "Collection").isEmpty() ? "false" : "true", "Ref", str(o, "Id"),
                "Remarks", str(o, "Remarks"), "TaxHigh", money(high), "TaxLow", money(low),
                "TaxHighCollection", money(high), "TaxLowCollection", money(low),
                "CompanyName", str(parc, "NameCompany"), "CompanyAddress", str(parc, "Address"),
                "CompanyZip", str(parc, "Zip"), "CompanyPhone", str(parc, "Phone"), "CompanyOpen", "12:00 - 22:00",
                "CompanyWebsite", str(parc, "Website"), "CompanyRemarks", "Bedankt en tot ziens!",
                "CompanyLogo", str(parc, "Logo"), "CompanyBonLogo", str(parc, "Logo"), "CompanyQR", "",
                "CompanySubname", str(parc, "CityCompany"),
                "OrderAddress", u == null ? "" : (str(u, "Address") + " " + str(u, "City")).trim(),
                "OrderMessage", str(o, "Remarks")));
    }

    static JsonObject revenue(StateServer s, StateServer.Req r) {
        JsonObject parc = s.parc(r, s.user(r));
        int from = day(r.s("datefrom"), Integer.MIN_VALUE), to = day(r.s("dateto"), Integer.MAX_VALUE);
        Map<String, double[]> perDay = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String[]> times = new LinkedHashMap<>();
        for (JsonObject o : s.orders) {
            int d = day(str(o, "Date"), 0);
            if (!str(o, "_parc").equals(str(parc, "Id")) || !flag(o, "Closed") || !flag(o, "Payed") || d < from || d > to) {
                continue;
            }
            String date = str(o, "Date");
            double[] sums = perDay.computeIfAbsent(date, k -> new double[4]);
            for (JsonElement e : o.getAsJsonArray("Lines")) {
                JsonObject l = e.getAsJsonObject();
                double sum = num(str(l, "Price")) * StateServer.integer(str(l, "Num"));
                sums[0] += sum;
                sums[3] += StateServer.integer(str(l, "Num"));
                if (str(l, "Tax").equals("21")) {
                    sums[1] += sum * 21 / 121;
                } else {
                    sums[2] += sum * 9 / 109;
                }
            }
            counts.merge(date, 1, Integer::sum);
            String[] t = times.computeIfAbsent(date, k -> new String[]{str(o, "Time"), str(o, "Time")});
            if (str(o, "Time").compareTo(t[0]) < 0) {
                t[0] = str(o, "Time");
            }
            if (str(o, "Time").compareTo(t[1]) > 0) {
                t[1] = str(o, "Time");
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, double[]> e : perDay.entrySet()) {
            double[] v = e.getValue();
            rows.add(Rows.build(Rows.REVENUE, obj("Date", e.getKey(), "DateStr", e.getKey(),
                    "Time1", times.get(e.getKey())[0], "Time2", times.get(e.getKey())[1], "Id", e.getKey(),
                    "Who", str(parc, "NameCompany"), "Orders", String.valueOf(counts.get(e.getKey())), "Hours", "",
                    "Products", String.valueOf((int) v[3]), "Total", money(v[0]), "Paid", money(v[0]),
                    "BtwHigh", money(v[1]), "BtwLow", money(v[2]), "Type", r.s("type"))));
        }
        return ok("RevenueOrders", rows);
    }

    /** Day number of a d-M-yyyy / dd-MM-yyyy date, or dflt when it does not parse. */
    static int day(String date, int dflt) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("d-M-yyyy");
            f.setLenient(false);
            Date d = f.parse(date.trim());
            return (int) (d.getTime() / 86400000L + 1);
        } catch (ParseException | RuntimeException e) {
            return dflt;
        }
    }

    // ---- tables ----

    static List<JsonObject> slots(JsonObject parc) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : parc.getAsJsonArray("_tables")) {
            out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> {
            int c = Integer.compare(day(str(a, "Date"), 0), day(str(b, "Date"), 0));
            return c != 0 ? c : str(a, "Time").compareTo(str(b, "Time"));
        });
        return out;
    }

    static List<JsonObject> reservations(StateServer s, JsonObject parc, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : s.tableReservations) {
            if (str(t, "_parc").equals(str(parc, "Id")) && (u == null || str(t, "_user").equals(str(u, "Id")))) {
                out.add(t);
            }
        }
        return out;
    }

    /** Marks the reservation request message and tells the guest. */
    static void reservationDecided(StateServer s, JsonObject t, boolean yes, String reason) {
        for (JsonObject m : s.messages) {
            if (str(m, "_kind").equals("reservation") && str(m, "OtherId").equals(str(t, "Id"))) {
                m.addProperty("Status", yes ? "1" : "2");
            }
        }
        JsonObject parc = s.parcs.get(str(t, "_parc"));
        s.messages.add(obj("Id", s.newId(), "_parc", str(t, "_parc"), "_from", "", "_to", str(t, "_user"),
                "_kind", "push", "Title", "Reservering " + str(t, "Date") + " " + str(t, "Time")
                        + (yes ? ": bevestigd" : ": afgewezen"), "Desc", yes ? "" : reason,
                "Send", Seed.now("dd-MM-yyyy HH:mm"), "CompanyName", parc == null ? "" : str(parc, "NameCompany"),
                "Type", "2", "Status", "0", "Image", ""));
    }

    // ---- slot grid ----

    static JsonObject availability(StateServer s, StateServer.Req r) {
        JsonObject object = s.items.get(r.s("reservationid"));
        if (object == null) {
            return err("ERR104");
        }
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
        Calendar c = Calendar.getInstance();
        int d = day(r.s("date"), Integer.MIN_VALUE);
        if (d != Integer.MIN_VALUE) {
            c.setTimeInMillis((d - 1) * 86400000L + 43200000L);
        }
        if (r.s("scrolldirection").equals("1")) {
            c.add(Calendar.DATE, -3);
        } else if (r.s("scrolldirection").equals("2")) {
            c.add(Calendar.DATE, 3);
        }
        String start = f.format(c.getTime());
        String[] days = new String[3];
        for (int i = 0; i < 3; i++) {
            days[i] = f.format(c.getTime());
            c.add(Calendar.DATE, 1);
        }
        JsonArray cells = new JsonArray();
        cells.add(cell("", false, false, false, true, "", "", "", ""));
        for (String dd : days) {
            cells.add(cell(dd, false, false, false, true, "", "", dd, ""));
        }
        String price = str(object, "Price");
        for (int h = 9; h < 22; h++) {
            String from = String.format("%02d:00", h), to = String.format("%02d:00", h + 1);
            cells.add(cell(from, false, true, true, false, from, to, "", ""));
            for (String dd : days) {
                boolean taken = false;
                for (JsonObject b : s.bookings) {
                    if (str(b, "_item").equals(str(object, "Id")) && str(b, "Date").equals(dd) && str(b, "From").equals(from)) {
                        taken = true;
                    }
                }
                JsonObject cell = cell(taken ? "Bezet" : "Vrij", !taken, false, true, false, from, to, dd, price);
                cell.addProperty("Id", str(object, "Id") + "-" + dd + "-" + h);
                cell.addProperty("Desc", str(object, "Title"));
                cell.addProperty("DescLong", str(object, "Title"));
                cells.add(cell);
            }
        }
        return ok("Availability", cells, "AvailabilitySettings", obj("ColumnsWidth", 90, "FirstColumnsWidth", 60,
                "NumColumns", 4, "AddMembers", flag(object, "AddMembers"), "MaxMembers", StateServer.integer(str(object, "MaxMembers")),
                "SelectMore", flag(object, "SelectMore"), "GuestPrice", str(object, "GuestPrice"),
                "EndTime", false, "ScrollStart", start, "ScrollStartId", start, "Message", ""));
    }

    static JsonObject cell(String name, boolean free, boolean rowHeader, boolean row, boolean header, String from,
                           String to, String date, String price) {
        return obj("Name", name, "Free", free, "RowHeader", rowHeader, "Row", row, "Header", header,
                "FontColor", free ? "212121" : "757575", "FontSize", 14, "Font", "default", "SubId", "0",
                "BackgroundColor", header || rowHeader ? "EEEEEE" : free ? "C8E6C9" : "FFCDD2", "Image", "",
                "From", from, "To", to, "Desc", name, "DescLong", name, "Date", date, "ToolTip", name,
                "Price", price, "Id", "0");
    }
}
