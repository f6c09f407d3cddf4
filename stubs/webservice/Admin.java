package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static webservice.StateServer.err;
import static webservice.StateServer.flag;
import static webservice.StateServer.obj;
import static webservice.StateServer.ok;
import static webservice.StateServer.put;
import static webservice.StateServer.str;

/**
 * What admins edit: parc texts, items, events, opening hours, categories, products, menus,
 * actions, options, delivery zips, admins and rights, statistics. GetEditInfo, GetAddCompanyItem,
 * GetAddEvent, GetAddEventItem, GetCategoryNewItem, GetEditEventNew, GetChangeActive,
 * GetDeleteCompany, GetUnsubscribe, GetOpen, GetChangeOpen, GetCheckCategories,
 * GetCheckCategoriesChange, GetProductCategory, GetAddProduct, GetEditProduct, PostProduct,
 * GetDeleteProduct, GetEditMenu, GetActions, GetDayActions, GetAddAction, GetDeleteAction,
 * GetOptions, GetOptionsChange, GetZip, GetZipAdd, GetZipDelete, GetAdmins, GetUnsubscribeAdmin,
 * GetRights, GetRightsChange, GetStats.
 */
final class Admin {

    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    static final String[][] RIGHTS = {{"1", "Bestellingen"}, {"2", "Berichten"}, {"3", "Saldo"}, {"4", "Facturen"}};

    private Admin() {
    }

    static void register(StateServer s) {
        s.on("GetEditInfo", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR200");
            }
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR201");
            }
            String key = new LinkedHashMap<String, String>() {{
                put("92", "Info");
                put("93", "OpenInfo");
                put("167", "Note");
                put("1330", "Prices");
            }}.get(r.s("catid"));
            if (key == null) {
                return err("ERR202");
            }
            parc.addProperty(key, r.s("desc"));
            return ok();
        });
        s.on("GetAddCompanyItem", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc) || r.s("company").trim().isEmpty()) {
                return err("ERR101", "ItemId", "0");
            }
            JsonObject i = newItem(s, parc, u, r.s("catid"), r.s("company"), "");
            put(i, "Address", r.s("street"), "AddressEdit", r.s("street"), "Zip", r.s("zip"), "ZipEdit", r.s("zip"),
                    "City", r.s("city"), "CityEdit", r.s("city"), "Remark", r.s("remark"), "Price", r.s("price"),
                    "Mobile", r.s("mobile"), "MobileEdit", r.s("mobile"), "Phone", r.s("phone"),
                    "PhoneEdit", r.s("phone"), "Website", r.s("website"), "WebsiteEdit", r.s("website"),
                    "Email", r.s("email"), "EmailEdit", r.s("email"));
            return ok("ItemId", str(i, "Id"));
        });
        s.on("GetAddEvent", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc) || r.s("title").trim().isEmpty()) {
                return err("ERR101", "ItemId", "0");
            }
            String cat = r.s("catid").isEmpty() || r.s("catid").equals("0") ? "3359" : r.s("catid");
            JsonObject i = newItem(s, parc, u, cat, r.s("title"), r.s("subtitle"));
            String[] start = r.s("start").split(" "), end = r.s("end").split(" ");
            put(i, "DescriptionRent", r.s("desc"), "Repeat", r.s("repeat"),
                    "FirstDate", iso(start[0]) + "T" + hm(start.length > 1 ? start[1] : "00:00") + ":00",
                    "StartTime", time(start.length > 1 ? start[1] : "0:00"),
                    "EndTime", time(end.length > 1 ? end[1] : "0:00"));
            return ok("ItemId", str(i, "Id"));
        });
        s.on("GetAddEventItem", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc) || r.s("title").trim().isEmpty()) {
                return err("ERR101", "ItemId", "0");
            }
            JsonObject i = newItem(s, parc, u, r.s("catid"), r.s("title"), r.s("subtitle"));
            put(i, "DescriptionRent", r.s("desc"), "OpeningDescription", r.s("open"), "PriceDescription", r.s("price"),
                    "Price", r.s("price"));
            return ok("ItemId", str(i, "Id"));
        });
        s.on("GetCategoryNewItem", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            JsonArray cats = new JsonArray();
            for (JsonElement e : parc.getAsJsonArray("_subs")) {
                JsonObject c = e.getAsJsonObject();
                if ((str(c, "Parent").equals(r.s("catid")) || str(c, "Id").equals(r.s("catid"))) && !c.has("_admin")) {
                    cats.add(obj("Title", str(c, "Nl"), "Catid", str(c, "Id")));
                }
            }
            JsonObject a = obj("Cats", cats);
            a.addProperty("ErrorCode", u == null ? "ERR101" : s.isAdmin(u, parc) ? "0" : "ERR601");
            return a;
        });
        s.on("GetEditEventNew", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR200");
            }
            JsonObject i = s.items.get(r.s("itemid"));
            if (i == null) {
                return err("ERR202");
            }
            if (!s.isAdmin(u, s.parcs.get(str(i, "_parc")))) {
                return err("ERR201");
            }
            put(i, "Title", r.s("title"), "HeaderTitle", r.s("title"), "CompanyName", r.s("title"),
                    "Subtitle", r.s("subtitle"), "DescriptionRent", r.s("desc"), "OpeningDescription", r.s("open"),
                    "PriceDescription", r.s("pricedesc"), "Price", r.s("price"));
            for (String[] f : new String[][]{{"mobile", "Mobile"}, {"phone", "Phone"}, {"website", "Website"},
                    {"email", "Email"}, {"street", "Address"}, {"city", "City"}, {"zip", "Zip"}}) {
                put(i, f[1], r.s(f[0]), f[1] + "Edit", r.s(f[0]));
            }
            if (r.s("photo").equals("false")) {
                put(i, "Photo", "", "IconUrl", "", "ListIcon", "", "PhotosCat", new JsonArray());
            }
            return ok();
        });
        s.on("GetChangeActive", r -> {
            JsonObject u = s.user(r);
            JsonObject i = s.items.get(r.s("compid"));
            // the parc's admin or the item's owner, as GetCompany offers them the switch
            if (i == null || !(s.isAdmin(u, s.parcs.get(str(i, "_parc")))
                    || (u != null && str(i, "_owner").equals(str(u, "Id"))))) {
                return err("ERR101");
            }
            i.addProperty("Active", r.s("active").equals("true") ? "true" : "false");
            return ok();
        });
        s.on("GetDeleteCompany", r -> {
            JsonObject u = s.user(r);
            JsonObject i = s.items.get(r.s("id"));
            if (i == null || !s.isAdmin(u, s.parcs.get(str(i, "_parc")))) {
                return err("ERR101");
            }
            s.items.remove(r.s("id"));
            return ok();
        });
        s.on("GetUnsubscribe", r -> {
            JsonObject u = s.user(r);
            JsonObject i = s.items.get(r.s("company"));
            if (u == null || i == null) {
                return err("ERR101");
            }
            JsonObject parc = s.parcs.get(str(i, "_parc"));
            String code = i.has("_code") ? str(i, "_code") : str(parc, "SaldoPassword");
            if (!r.s("code").equals(code)) {
                return err("ERR104");
            }
            JsonArray subs = u.has("Subscriptions") ? u.getAsJsonArray("Subscriptions") : new JsonArray();
            subs.remove(new com.google.gson.JsonPrimitive(str(i, "Id")));
            u.add("Subscriptions", subs);
            return ok();
        });
        s.on("GetOpen", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            JsonObject open = parc.getAsJsonObject("_open").getAsJsonObject(
                    String.valueOf(Math.max(0, Math.min(3, StateServer.integer(r.s("typ")))))).deepCopy();
            put(open, "DeliverYesNo", true, "PickupYesNo", true, "TableYesNo", true);
            return ok("Open", open);
        });
        s.on("GetChangeOpen", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR101");
            }
            JsonObject h = new JsonObject();
            String[] keys = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
            for (int d = 0; d < 7; d++) {
                h.addProperty(DAYS[d] + "Start", r.s(keys[d] + "start"));
                h.addProperty(DAYS[d] + "End", r.s(keys[d] + "end"));
            }
            parc.getAsJsonObject("_open").add(String.valueOf(Math.max(0, Math.min(3, StateServer.integer(r.s("typ"))))), h);
            if (StateServer.integer(r.s("typ")) == 0) {
                // the restaurant's hours are the text of its opening-hours tile (93)
                StringBuilder text = new StringBuilder();
                String[] names = {"Zondag", "Maandag", "Dinsdag", "Woensdag", "Donderdag", "Vrijdag", "Zaterdag"};
                for (int d = 0; d < 7; d++) {
                    String from = str(h, DAYS[d] + "Start"), to = str(h, DAYS[d] + "End");
                    text.append(names[d]).append(from.isEmpty() ? " gesloten" : " " + from + " - " + to).append(d < 6 ? "\n" : "");
                }
                parc.addProperty("OpenInfo", text.toString());
            }
            return ok();
        });
        s.on("GetCheckCategories", r -> checkCategories(s, r, false));
        s.on("GetCheckCategoriesChange", r -> checkCategories(s, r, true));
        s.on("GetProductCategory", r -> {
            JsonArray cats = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject p : s.products.values()) {
                if (str(p, "_item").equals(r.s("catid")) && !seen.contains(str(p, "Parent"))) {
                    seen.add(str(p, "Parent"));
                    cats.add(obj("Title", str(p, "Category"), "Catid", str(p, "Parent")));
                }
            }
            JsonObject a = obj("Cats", cats);
            a.addProperty("ErrorCode", s.items.containsKey(r.s("catid")) ? "0" : "ERR101");
            return a;
        });
        s.on("GetAddProduct", r -> saveProduct(s, r, null));
        s.on("GetEditProduct", r -> saveProduct(s, r, s.products.get(r.s("itemid"))));
        s.on("PostProduct", r -> {
            JsonObject p = s.products.get(r.s("itemid"));
            if (p != null && r.file != null) {
                p.addProperty("Photo", s.storeFile(r.fileName, r.file));
            }
            return ok();
        });
        s.on("GetDeleteProduct", r -> {
            JsonObject u = s.user(r);
            JsonObject p = s.products.get(r.s("id"));
            if (p == null || !s.isAdmin(u, s.parc(r, u))) {
                return err("ERR101");
            }
            s.products.remove(r.s("id"));
            return ok();
        });
        s.on("GetEditMenu", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR101");
            }
            JsonObject i = s.items.get(r.s("resid"));
            if (i == null) {
                for (JsonObject x : s.items.values()) {
                    if (i == null && str(x, "_parc").equals(str(parc, "Id")) && flag(x, "ShowMenu")) {
                        i = x;
                    }
                }
            }
            if (i == null) {
                return err("ERR101");
            }
            if (!r.s("start").isEmpty() && !r.s("end").isEmpty()
                    && hm(r.s("end").replaceAll(".* ", "")).compareTo(hm(r.s("start").replaceAll(".* ", ""))) < 0) {
                return err("ERRAPP105");
            }
            // the app sends a dummy date before each time ("1-1-2020 11:00"); the time is kept
            put(i, "StartMenu", r.s("start").replaceAll(".* ", ""), "EndMenu", r.s("end").replaceAll(".* ", ""));
            return ok();
        });
        s.on("GetActions", r -> actions(s, r, false));
        s.on("GetDayActions", r -> actions(s, r, true));
        s.on("GetAddAction", r -> addAction(s, r));
        s.on("GetDeleteAction", r -> s.actions.removeIf(a -> str(a, "ActionId").equals(r.s("actionid")))
                ? ok() : err("ERR101"));
        s.on("GetOptions", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            return ok("Settings", Rows.all(Rows.OPTIONS, list(parc.getAsJsonArray("_options"))));
        });
        s.on("GetOptionsChange", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc)) {
                return err("ERR101", "Mail", "false");
            }
            boolean mail = false;
            for (JsonObject o : list(parc.getAsJsonArray("_options"))) {
                if (str(o, "Id").equals(r.s("optionid"))) {
                    o.addProperty("Active", r.s("active").equals("true") ? "true" : "false");
                    mail = StateServer.money(0).equals(str(o, "Amount")) ? false : r.s("active").equals("true");
                }
            }
            return ok("Mail", mail ? "true" : "false", "Settings", Rows.all(Rows.OPTIONS, list(parc.getAsJsonArray("_options"))));
        });
        s.on("GetZip", r -> {
            JsonObject parc = s.parc(r, s.user(r));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject z : s.zips) {
                if (str(z, "_parc").equals(str(parc, "Id"))) {
                    JsonObject row = obj("Desc", "", "Amount", str(z, "Amount"), "Id", str(z, "Id"), "Active", "true",
                            "Edit", "true", "Title", str(z, "Title"), "AmountFrom", str(z, "AmountFrom"),
                            "Contact", "false", "Try", "false", "Period", "");
                    rows.add(row);
                }
            }
            return ok("Settings", Rows.all(Rows.OPTIONS, rows));
        });
        s.on("GetZipAdd", r -> {
            JsonObject u = s.user(r);
            JsonObject parc = s.parc(r, u);
            if (!s.isAdmin(u, parc) || r.s("zip").trim().isEmpty()) {
                return err("ERR101");
            }
            JsonObject z = Social.byId(s.zips, r.s("itemid"));
            if (z == null) {
                z = obj("Id", s.newId(), "_parc", str(parc, "Id"));
                s.zips.add(z);
            }
            put(z, "Title", r.s("zip"), "Amount", r.has("ordercost") ? r.s("ordercost") : "0,00",
                    "AmountFrom", r.has("minordercost") ? r.s("minordercost") : "0,00");
            return ok();
        });
        s.on("GetZipDelete", r -> s.zips.removeIf(z -> str(z, "Id").equals(r.s("itemid"))) ? ok() : err("ERR104"));
        s.on("GetAdmins", r -> admins(s, s.user(r)));
        s.on("GetUnsubscribeAdmin", r -> {
            JsonObject u = s.user(r);
            JsonObject a = s.users.get(r.s("adminid"));
            if (u == null || a == null || !str(a, "AdminOf").equals(str(u, "AdminOf")) || a == u) {
                return err("ERR101");
            }
            put(a, "AdminOf", "", "AdminActief", "false");
            return admins(s, u);
        });
        s.on("GetRights", r -> rights(s, s.users.get(r.s("userid")), null, null));
        s.on("GetRightsChange", r -> rights(s, s.users.get(r.s("userid")), r.s("optionid"), r.s("active")));
        s.on("GetStats", r -> stats(s, r));
    }

    // ---- items ----

    static JsonObject newItem(StateServer s, JsonObject parc, JsonObject u, String cat, String title, String subtitle) {
        String id = s.newId();
        JsonObject i = Seed.item(s, id, str(parc, "Id"), cat, title, subtitle);
        i.addProperty("_owner", str(u, "Id"));
        put(i, "Photo", "", "IconUrl", "", "ListIcon", "", "PhotosCat", new JsonArray());
        s.items.put(id, i);
        return i;
    }

    /** "d-M-yyyy" to "yyyy-MM-dd". */
    static String iso(String date) {
        String[] d = date.split("-");
        if (d.length != 3) {
            return "0001-01-01";
        }
        return String.format("%04d-%02d-%02d", StateServer.integer(d[2]), StateServer.integer(d[1]),
                StateServer.integer(d[0]));
    }

    /** "H:mm" of a time text. */
    static String time(String t) {
        String[] p = t.split(":");
        return p.length < 2 ? t : StateServer.integer(p[0]) + ":" + String.format("%02d", StateServer.integer(p[1]));
    }

    static String hm(String t) {
        String[] p = t.split(":");
        return p.length < 2 ? "00:00" : String.format("%02d:%02d", StateServer.integer(p[0]), StateServer.integer(p[1]));
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The home tiles an admin may switch on or off (putCats rows). */
    static JsonObject checkCategories(StateServer s, StateServer.Req r, boolean change) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        if (!s.isAdmin(u, parc)) {
            return change ? err("ERR101", "Mail", "false") : err("ERR101");
        }
        JsonArray off = parc.getAsJsonArray("_off");
        if (change) {
            off.remove(new com.google.gson.JsonPrimitive(r.s("catid")));
            if (r.s("active").equals("false")) {
                off.add(r.s("catid"));
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : parc.getAsJsonArray("_subs")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "Parent").equals("57") && !c.has("_admin")) {
                rows.add(obj("Own", "false", "Id", str(c, "Id"),
                        "Active", Browse.contains(off, str(c, "Id")) ? "false" : "true", "Title", str(c, "Nl"),
                        "Path", "Start > " + str(c, "Nl")));
            }
        }
        JsonObject a = ok("CheckCategories", rows);
        if (change) {
            a.addProperty("Mail", "false");
        }
        return a;
    }

    // ---- products ----

    static JsonObject saveProduct(StateServer s, StateServer.Req r, JsonObject p) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        if (!s.isAdmin(u, parc) || r.s("title").trim().isEmpty() || r.s("catid").isEmpty() || r.s("catid").equals("0")
                || (r.p.containsKey("itemid") && p == null)) {
            return err("ERR101", "ItemId", "0");
        }
        String item = "", category = "";
        for (JsonObject x : s.products.values()) {
            if (str(x, "Parent").equals(r.s("catid"))) {
                item = str(x, "_item");
                category = str(x, "Category");
            }
        }
        if (item.isEmpty()) {
            return err("ERR101", "ItemId", "0");
        }
        if (p == null) {
            String id = s.newId();
            Seed.product(s, id, item, r.s("catid"), category, r.s("title"), r.s("desc"), r.s("price"), r.s("tax"));
            p = s.products.get(id);
            p.addProperty("Photo", "");
        }
        put(p, "_item", item, "Parent", r.s("catid"), "Category", category, "Title", r.s("title"), "Desc", r.s("desc"),
                "SubDesc", r.s("desc"), "Price", r.s("price"), "Priceof", r.s("priceof"), "ArtNr", r.s("artnr"),
                "Num", r.s("num"), "OnlyAction", r.s("onlyaction").equals("true") ? "true" : "false");
        if (r.has("tax")) {
            p.addProperty("Tax", r.s("tax"));
        }
        if (r.s("photo").equals("false")) {
            p.addProperty("Photo", "");
        }
        return ok("ItemId", str(p, "Id"));
    }

    // ---- actions ----

    static JsonObject actions(StateServer s, StateServer.Req r, boolean today) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        Calendar c = Calendar.getInstance();
        int day = Orders.day(Seed.date(0), 0);
        String weekday = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}[c.get(Calendar.DAY_OF_WEEK) - 1];
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : s.actions) {
            if (!str(a, "_parc").equals(str(parc, "Id"))) {
                continue;
            }
            if (today && (Orders.day(str(a, "Start"), 0) > day || Orders.day(str(a, "End"), Integer.MAX_VALUE) < day
                    || !flag(a, weekday))) {
                continue;
            }
            JsonObject row = a.deepCopy();
            row.addProperty("Id", str(a, "ActionId"));
            list.add(row);
        }
        JsonArray products = new JsonArray();
        for (JsonObject p : s.products.values()) {
            JsonObject item = s.items.get(str(p, "_item"));
            if (item != null && str(item, "_parc").equals(str(parc, "Id"))) {
                products.add(Rows.build(Rows.PRODUCTS, p));
            }
        }
        return ok("IconUrl", str(parc, "Logo"), "ProductActionsList", Rows.all(Rows.ACTIONS, list),
                "Products", products);
    }

    static JsonObject addAction(StateServer s, StateServer.Req r) {
        JsonObject parc = s.parcs.containsKey(r.s("companyid")) ? s.parcs.get(r.s("companyid")) : null;
        List<String> prods = r.list("products", null);
        if (parc == null || prods.isEmpty() || r.s("title").trim().isEmpty()) {
            return err("ERR101");
        }
        String[] start = r.s("start").split(" "), end = r.s("end").split(" ");
        int d0 = Orders.day(start[0], 0), d1 = Orders.day(end[0], Integer.MAX_VALUE);
        String t0 = hm(start.length > 1 ? start[1] : "00:00"), t1 = hm(end.length > 1 ? end[1] : "00:00");
        if (d1 < d0 || (d1 == d0 && t1.compareTo(t0) < 0)) {
            return err("ERRAPP105");
        }
        JsonObject a = null;
        for (JsonObject x : s.actions) {
            if (str(x, "ActionId").equals(r.s("actionid"))) {
                a = x;
            }
        }
        if (a == null) {
            a = obj("ActionId", s.newId(), "_parc", str(parc, "Id"));
            s.actions.add(a);
        }
        JsonArray sel = new JsonArray();
        for (String p : prods) {
            sel.add(p);
        }
        put(a, "Title", r.s("title"), "Subtitle", "", "Price", r.s("price"), "Start", ddmm(start[0]),
                "StartTime", time(t0), "End", ddmm(end[0]), "EndTime", time(t1), "Repeat", r.s("repeat"),
                "Num", r.has("num") ? r.s("num") : "0", "Max", r.has("max") ? r.s("max") : "0",
                "SelectProducts", sel.toString());
        for (String d : new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}) {
            a.addProperty(Character.toUpperCase(d.charAt(0)) + d.substring(1), r.s(d).equals("1") ? "true" : "false");
        }
        return ok();
    }

    /** d-M-yyyy to dd-MM-yyyy. */
    static String ddmm(String date) {
        String[] d = date.split("-");
        return d.length != 3 ? date : String.format("%02d-%02d-%04d", StateServer.integer(d[0]),
                StateServer.integer(d[1]), StateServer.integer(d[2]));
    }

    // ---- admins and rights ----

    static JsonObject admins(StateServer s, JsonObject u) {
        if (u == null || str(u, "AdminOf").isEmpty()) {
            return err("ERR101");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject a : s.users.values()) {
            if (str(a, "AdminOf").equals(str(u, "AdminOf"))) {
                JsonObject p = s.parcs.get(str(a, "AdminOf"));
                rows.add(obj("Email", str(a, "Email"), "Company", str(a, "AdminOf"),
                        "CompanyName", str(p, "NameCompany"), "Id", str(a, "Id")));
            }
        }
        return ok("Admins", rows);
    }

    static JsonObject rights(StateServer s, JsonObject admin, String option, String active) {
        if (admin == null) {
            return err("ERR101");
        }
        JsonArray off = admin.getAsJsonArray("Rights");
        if (option != null) {
            off.remove(new com.google.gson.JsonPrimitive(option));
            if (active.equals("false")) {
                off.add(option);
            }
        }
        JsonArray rows = new JsonArray();
        for (String[] right : RIGHTS) {
            rows.add(obj("Id", right[0], "Active", Browse.contains(off, right[0]) ? "false" : "true", "Title", right[1]));
        }
        return ok("Settings", rows);
    }

    // ---- statistics ----

    static JsonObject stats(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        int week = Orders.day(Seed.date(-7), 0);
        int views = 0, users = 0, orders = 0, ordersWeek = 0, res = 0, resWeek = 0, push = 0, pushWeek = 0;
        int viewsWeek = 0, newWeek = 0, activeWeek = 0;
        Map<String, Integer> best = new LinkedHashMap<>();
        for (JsonObject i : s.items.values()) {
            if (str(i, "_parc").equals(str(parc, "Id"))) {
                int v = StateServer.integer(str(i, "_views"));
                views += v;
                best.put(str(i, "Title"), v);
                for (JsonElement d : i.has("_viewDays") ? i.getAsJsonArray("_viewDays") : new JsonArray()) {
                    viewsWeek += Orders.day(d.getAsString(), 0) >= week ? 1 : 0;
                }
            }
        }
        for (JsonObject x : s.users.values()) {
            if (str(x, "CompanyId").equals(str(parc, "Id"))) {
                users++;
                newWeek += Orders.day(str(x, "_since"), 0) >= week ? 1 : 0;
                activeWeek += Orders.day(str(x, "_seen"), 0) >= week ? 1 : 0;
            }
        }
        for (JsonObject o : s.orders) {
            if (str(o, "_parc").equals(str(parc, "Id"))) {
                orders++;
                ordersWeek += Orders.day(str(o, "Date"), 0) >= week ? 1 : 0;
            }
        }
        for (JsonObject t : s.tableReservations) {
            if (str(t, "_parc").equals(str(parc, "Id"))) {
                res++;
                resWeek += Orders.day(str(t, "Date"), 0) >= week ? 1 : 0;
            }
        }
        for (JsonObject m : s.messages) {
            if (str(m, "_parc").equals(str(parc, "Id")) && str(m, "_kind").equals("push")) {
                push++;
                pushWeek += Orders.day(str(m, "Send").split(" ")[0], 0) >= week ? 1 : 0;
            }
        }
        List<Map.Entry<String, Integer>> top = new ArrayList<>(best.entrySet());
        top.sort((a, b) -> b.getValue() - a.getValue());
        String[] bestView = new String[3];
        for (int k = 0; k < 3; k++) {
            bestView[k] = k < top.size() ? top.get(k).getKey() + " (" + top.get(k).getValue() + ")" : "";
        }
        return ok("ViewItems", String.valueOf(views), "Downloads", String.valueOf(users),
                "DownloadsThisWeek", String.valueOf(newWeek), "ActiveThisWeek", String.valueOf(activeWeek),
                "Roomservice", String.valueOf(orders), "RoomserviceThisWeek", String.valueOf(ordersWeek),
                "Reservations", String.valueOf(res), "ReservationsThisWeek", String.valueOf(resWeek),
                "Push", String.valueOf(push), "PushThisWeek", String.valueOf(pushWeek),
                "ViewItemsThisWeek", String.valueOf(viewsWeek), "BestView1", bestView[0], "BestView2", bestView[1],
                "BestView3", bestView[2]);
    }
}
