/*
 * Registers request handlers on the StateServer through s.on. They read and change the server's
 * in-memory saldos, discounts, invoices, messages and parcs, then answer with ok or err objects.
 * sendSaldo stores an unconfirmed saldo entry together with a message about it.
 * GetSaldoConfirmSure sets Confirm or _rejected on the entry and updates that message's Status.
 * GetSaldoSilver marks _silver as requested, and GetSaldoSilverConfirmSure sets it to confirmed or
 * rejected. rows turns entries into reply rows and gives each a History string built from the same
 * user's entries at the same parc.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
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
 * Balance, discounts, invoices and resellers: GetSendSaldo, PostSaldo, GetSaldo, GetSaldoConfirm,
 * GetSaldoConfirmSure, GetSaldoOverview, GetSaldoSilver, GetSaldoSilverConfirm,
 * GetSaldoSilverConfirmSure, GetDiscount, GetDiscountAdd, PostDiscount, GetDiscountDelete,
 * GetDiscountcode, GetEditDiscountcode, GetAddDiscountcode, GetInvoices, GetReminders,
 * GetEditInvoices, GetStatusInvoices, GetSendInvoiceAgain, GetResellerCompanies, GetResellerOrders.
 *
 * A saldo entry: {Id, _parc, _user, Date, Time, Amount, Perc, Saldo, Confirm, _rejected, Bon,
 * Foto, _silver ("" | requested | confirmed | rejected)}.
 */
final class Money {

    private Money() {
    }

    static void register(StateServer s) {
        s.on("GetSendSaldo", r -> sendSaldo(s, r));
        s.on("PostSaldo", r -> {
            JsonObject e = saldo(s, r.s("itemid"));
            if (e != null && r.file != null) {
                e.addProperty("Foto", s.storeFile(r.fileName, r.file));
            }
            return ok();
        });
        s.on("GetSaldo", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR200");
            }
            JsonObject parc = s.parc(r, u);
            JsonArray other = new JsonArray();
            for (JsonObject p : s.parcs.values()) {
                List<JsonObject> mine = entries(s, p, u, null);
                if (!mine.isEmpty() || p == parc) {
                    other.add(obj("Company", str(p, "NameCompany"), "Total", money(saldoTotal(s, u, p)),
                            "List", rows(s, mine).toString()));
                }
            }
            return ok("SaldoListOther", other, "SaldoList", rows(s, entries(s, parc, u, null)),
                    "SaldoTotal", money(saldoTotal(s, u, parc)), "SaldoPerc", str(parc, "SaldoPerc"),
                    "SaldoPassword", str(parc, "SaldoPassword"));
        });
        s.on("GetSaldoConfirm", r -> ok("SaldoList", rows(s, pending(s, s.parc(r, s.user(r))))));
        s.on("GetSaldoConfirmSure", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            JsonObject e = saldo(s, r.s("saldoid"));
            if (e == null) {
                return err("ERR104");
            }
            if (r.s("choice").equals("1")) {
                e.addProperty("Confirm", "true");
            } else {
                put(e, "_rejected", "true", "Reason", r.s("choice"));
            }
            for (JsonObject m : s.messages) {
                if (str(m, "_kind").equals("saldo") && str(m, "OtherId").equals(str(e, "Id"))) {
                    m.addProperty("Status", r.s("choice").equals("1") ? "1" : "2");
                }
            }
            return ok("SaldoList", rows(s, pending(s, parc)));
        });
        s.on("GetSaldoOverview", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR200");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : entries(s, s.parc(r, u), u, null)) {
                if (flag(e, "Confirm") && str(e, "_silver").isEmpty()) {
                    list.add(e);
                }
            }
            return ok("SaldoList", rows(s, list));
        });
        s.on("GetSaldoSilver", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR200");
            }
            int n = 0;
            for (String id : r.s("rules").split(",")) {
                JsonObject e = saldo(s, id.trim());
                if (e != null && str(e, "_user").equals(str(u, "Id")) && flag(e, "Confirm")) {
                    e.addProperty("_silver", "requested");
                    n++;
                }
            }
            return n == 0 ? err("ERR201") : ok();
        });
        s.on("GetSaldoSilverConfirm", r -> ok("SaldoList", rows(s, silver(s, s.parc(r, s.user(r))))));
        s.on("GetSaldoSilverConfirmSure", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            JsonObject e = saldo(s, r.s("saldoid"));
            if (e == null) {
                return err("ERR104");
            }
            e.addProperty("_silver", r.s("choice").equals("1") ? "confirmed" : "rejected");
            return ok("SaldoList", rows(s, silver(s, parc)));
        });

        s.on("GetDiscount", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : s.discounts) {
                if (str(d, "_parc").equals(str(parc, "Id"))) {
                    list.add(d);
                }
            }
            return ok("IconUrl", str(parc, "Logo"), "Discount", Rows.all(Rows.DISCOUNT, list),
                    "SaldoPassword", str(parc, "SaldoPassword"));
        });
        s.on("GetDiscountAdd", r -> discountAdd(s, r));
        s.on("PostDiscount", r -> {
            for (JsonObject d : s.discounts) {
                if (str(d, "Id").equals(r.s("itemid"))) {
                    d.addProperty("Photo", r.file == null ? "" : s.storeFile(r.fileName, r.file));
                }
            }
            return ok();
        });
        s.on("GetDiscountDelete", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR101", "ErrorMessage", "Geen rechten");
            }
            boolean gone = s.discounts.removeIf(d -> str(d, "Id").equals(r.s("discid")));
            return gone ? ok("ErrorMessage", "") : err("ERR104", "ErrorMessage", "Korting niet gevonden");
        });
        s.on("GetDiscountcode", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR101");
            }
            return ok("More10", str(parc, "More10"), "More25", str(parc, "More25"), "More50", str(parc, "More50"),
                    "More100", str(parc, "More100"));
        });
        s.on("GetEditDiscountcode", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR101");
            }
            for (String k : new String[]{"more10", "more25", "more50", "more100"}) {
                if (!r.s(k).matches("\\d+([.,]\\d+)?")) {
                    return err("ERRAPP104");
                }
            }
            put(parc, "More10", r.s("more10"), "More25", r.s("more25"), "More50", r.s("more50"),
                    "More100", r.s("more100"));
            return ok();
        });
        s.on("GetAddDiscountcode", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR101");
            }
            JsonObject parc = s.parc(r, u);
            if (!Browse.contains(parc.getAsJsonArray("DiscountCodes"), r.s("discountcode").trim().toUpperCase())) {
                return err("ERRAPP103");
            }
            u.addProperty("Discountcode", r.s("discountcode").trim().toUpperCase());
            return ok();
        });

        s.on("GetInvoices", r -> invoices(s, r, r.s("type")));
        s.on("GetReminders", r -> invoices(s, r, "3"));
        s.on("GetEditInvoices", r -> {
            JsonObject i = invoice(s, r.s("invoiceid"));
            if (i == null) {
                return err("ERR104");
            }
            i.addProperty("Email", r.s("email"));
            if (r.s("send").equals("true")) {
                i.addProperty("SendDate", Seed.date(0));
            }
            return invoices(s, r, r.s("type"));
        });
        s.on("GetStatusInvoices", r -> {
            JsonObject i = invoice(s, r.s("invoiceid"));
            if (i == null) {
                return err("ERR104");
            }
            boolean paid = r.s("paid").equals("true");
            put(i, "_status", paid ? "1" : "2", "_paymethod", paid ? r.s("paymethod") : "");
            return invoices(s, r, r.s("type"));
        });
        s.on("GetSendInvoiceAgain", r -> {
            JsonObject i = invoice(s, r.s("invoiceid"));
            if (i == null) {
                return err("ERR104");
            }
            if (r.s("again").equals("true")) {
                i.addProperty("SendDate", Seed.date(0));
            } else {
                i.addProperty("Reminders", String.valueOf(StateServer.integer(str(i, "Reminders")) + 1));
            }
            return invoices(s, r, r.s("type"));
        });

        s.on("GetResellerCompanies", r -> reseller(s, r, false));
        s.on("GetResellerOrders", r -> reseller(s, r, true));
    }

    // ---- saldo ----

    static JsonObject sendSaldo(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        if (u == null) {
            return err("ERR200", "MessageId", "0");
        }
        JsonObject parc = s.parc(r, u);
        double amount = num(r.s("amount"));
        if (amount <= 0) {
            return err("ERR201", "MessageId", "0");
        }
        if (Orders.day(r.s("date"), -1) == -1) {
            return err("ERR202", "MessageId", "0");
        }
        String perc = r.has("perc") ? r.s("perc") : str(parc, "SaldoPerc");
        JsonObject e = obj("Id", s.newId(), "_parc", str(parc, "Id"), "_user", str(u, "Id"), "Date", r.s("date"),
                "Time", Seed.now("HH:mm"), "Amount", money(amount), "Perc", perc,
                "Saldo", money(amount * num(perc) / 100), "Confirm", "false", "Bon", r.has("bon") ? r.s("bon") : "null",
                "Foto", "", "_silver", "");
        s.saldos.add(e);
        s.messages.add(obj("Id", s.newId(), "_parc", str(parc, "Id"), "_from", str(u, "Id"), "_to", "",
                "_kind", "saldo", "Title", "Saldo " + str(u, "Name"), "Desc", "Besteding " + money(amount),
                "Send", r.s("date"), "CompanyName", str(parc, "NameCompany"), "Type", "3", "OtherId", str(e, "Id"),
                "Status", "0", "Image", "", "MessageType", "1", "ImageId", "0", "MessageFont", "default",
                "MessageFontSize", "18", "MessageSubTextFontSize", "14", "MessageFontColor", "FFFFFF",
                "MessageSubTextFontColor", "FFFFFF"));
        return ok("MessageId", str(e, "Id"));
    }

    /** Confirmed saldo of the user at the parc, minus what was paid out as silver. */
    static double saldoTotal(StateServer s, JsonObject u, JsonObject parc) {
        double t = 0;
        for (JsonObject e : entries(s, parc, u, null)) {
            if (flag(e, "Confirm") && !str(e, "_silver").equals("confirmed")) {
                t += num(str(e, "Saldo"));
            }
        }
        return t;
    }

    static List<JsonObject> entries(StateServer s, JsonObject parc, JsonObject u, String silver) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : s.saldos) {
            if (str(e, "_parc").equals(str(parc, "Id")) && (u == null || str(e, "_user").equals(str(u, "Id")))
                    && (silver == null || str(e, "_silver").equals(silver))) {
                out.add(e);
            }
        }
        return out;
    }

    static List<JsonObject> pending(StateServer s, JsonObject parc) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : entries(s, parc, null, null)) {
            if (!flag(e, "Confirm") && !flag(e, "_rejected")) {
                out.add(e);
            }
        }
        return out;
    }

    static List<JsonObject> silver(StateServer s, JsonObject parc) {
        return entries(s, parc, null, "requested");
    }

    static JsonObject saldo(StateServer s, String id) {
        for (JsonObject e : s.saldos) {
            if (str(e, "Id").equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** putSaldos rows; History lists the user's entries up to this one, each with its saldo. */
    static JsonArray rows(StateServer s, List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject e : list) {
            JsonObject u = s.users.get(str(e, "_user"));
            JsonArray history = new JsonArray();
            for (JsonObject h : s.saldos) {
                if (!str(h, "_user").equals(str(e, "_user")) || !str(h, "_parc").equals(str(e, "_parc"))) {
                    continue;
                }
                boolean counted = flag(h, "Confirm");
                history.add(str(h, "Date") + "#" + str(h, "Perc") + "#" + str(h, "Amount") + "#" + str(h, "Saldo") + "#"
                        + (counted ? "True" : "False") + "#" + (str(h, "_silver").isEmpty() ? "False" : "True"));
                if (h == e) {
                    break;
                }
            }
            a.add(Rows.build(Rows.SALDOS, obj("Date", str(e, "Date"), "Time", str(e, "Time"), "Id", str(e, "Id"),
                    "Amount", str(e, "Amount"), "Perc", str(e, "Perc"), "Confirm", str(e, "Confirm"),
                    "User", str(e, "_user"), "Name", u == null ? "" : str(u, "Name"), "History", history.toString(),
                    "Bon", str(e, "Bon"), "Foto", str(e, "Foto"), "SilverAmount", str(e, "Saldo"))));
        }
        return a;
    }

    // ---- discounts ----

    static JsonObject discountAdd(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        Object[] base = {"MessageId", "0", "ErrorMessage", "", "SendMessageDiscount", false};
        if (!s.isAdmin(u, parc)) {
            return put(err("ERR101"), base);
        }
        if (r.s("title").trim().isEmpty()) {
            return put(err("ERRAPP1"), "MessageId", "0", "ErrorMessage", "Geef de korting een titel.",
                    "SendMessageDiscount", false);
        }
        int from = Orders.day(r.s("from"), 0), to = Orders.day(r.s("to"), Integer.MAX_VALUE);
        if (to < from) {
            return put(err("ERRAPP1"), "MessageId", "0", "ErrorMessage", "De einddatum ligt voor de begindatum.",
                    "SendMessageDiscount", false);
        }
        JsonObject d = null;
        for (JsonObject x : s.discounts) {
            if (str(x, "Id").equals(r.s("discid"))) {
                d = x;
            }
        }
        if (d == null) {
            d = obj("Id", s.newId(), "_parc", str(parc, "Id"), "Photo", "", "HeadPhoto", "");
            s.discounts.add(d);
        }
        put(d, "Title", r.s("title"), "Subtitle", r.s("sub"), "Description", r.s("desc"), "Time", r.s("open"),
                "Price", r.s("price"), "DateFrom", r.s("from"), "DateTo", r.s("to"), "Date", r.s("date"),
                "Perc", r.s("perc"));
        return ok("MessageId", str(d, "Id"), "ErrorMessage", "", "SendMessageDiscount", true);
    }

    // ---- invoices ----

    static JsonObject invoice(StateServer s, String id) {
        for (JsonObject i : s.invoices) {
            if (str(i, "Id").equals(id)) {
                return i;
            }
        }
        return null;
    }

    /** Invoices of a type (0 open, 1 paid, 2 not paid, 3 with reminders) sent in the range. */
    static JsonObject invoices(StateServer s, StateServer.Req r, String type) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        if (!s.isAdmin(u, parc)) {
            return err("ERR101");
        }
        int from = Orders.day(r.s("datefrom"), Integer.MIN_VALUE), to = Orders.day(r.s("dateto"), Integer.MAX_VALUE);
        List<JsonObject> list = new ArrayList<>();
        int open = 0, notPaid = 0, paid = 0, reminders = 0, revenue = 0;
        for (JsonObject i : s.invoices) {
            if (!str(i, "_parc").equals(str(parc, "Id"))) {
                continue;
            }
            String st = str(i, "_status");
            boolean rem = StateServer.integer(str(i, "Reminders")) > 0;
            open += st.equals("0") ? 1 : 0;
            paid += st.equals("1") ? 1 : 0;
            notPaid += st.equals("2") ? 1 : 0;
            reminders += rem ? 1 : 0;
            if (st.equals("1")) {
                revenue += (int) Math.round(num(str(i, "Amount")));
            }
            int d = Orders.day(str(i, "SendDate"), 0);
            if (d >= from && d <= to && (type.equals("3") ? rem : st.equals(type))) {
                list.add(i);
            }
        }
        return ok("Invoices", Rows.all(Rows.INVOICES, list), "InvoiceOpen", open, "InvoiceNotPaid", notPaid,
                "InvoicePaid", paid, "Reminder", reminders, "Revenue", revenue);
    }

    // ---- reseller ----

    static JsonObject reseller(StateServer s, StateServer.Req r, boolean orders) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        if (u == null) {
            return err("ERR101");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject p : s.parcs.values()) {
            if (!str(p, "Licence").equals(str(parc, "Licence"))) {
                continue;
            }
            int n1 = 0, n2 = 0;
            double total = 0;
            if (orders) {
                for (JsonObject o : s.orders) {
                    if (str(o, "_parc").equals(str(p, "Id")) && str(o, "Type").equals("1")) {
                        n1++;
                        n2 += flag(o, "Closed") ? 1 : 0;
                        total += flag(o, "Closed") && flag(o, "Payed") ? num(str(o, "Total")) : 0;
                    }
                }
            } else {
                for (JsonObject x : s.users.values()) {
                    if (str(x, "CompanyId").equals(str(p, "Id"))) {
                        n1++;
                        n2 += s.isAdmin(x, p) ? 1 : 0;
                    }
                }
            }
            // Total (paid table orders) and List (saldo rows) open ListSaldoActivity on a tap
            rows.add(obj("Company", str(p, "NameCompany"), "Str1", Seed.date(0), "Num1", String.valueOf(n1),
                    "Num2", String.valueOf(n2), "Total", money(total), "List", rows(s, entries(s, p, null, null))));
        }
        return ok("ResellerList", rows);
    }
}
