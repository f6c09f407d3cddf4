package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static webservice.StateServer.arr;
import static webservice.StateServer.err;
import static webservice.StateServer.flag;
import static webservice.StateServer.obj;
import static webservice.StateServer.ok;
import static webservice.StateServer.put;
import static webservice.StateServer.str;

/**
 * The start path and the account: GetUpdate, GetCategory, GetParcs, GetParcsNearby,
 * GetLicensedCompanies, GetStoreLog, GetNewMessages, GetUpdateProfile, GetNotifications,
 * GetNotificationChange, GetCheckInout, GetOpenDoor, GetData, GetSaveData, GetSendInfoMail.
 */
final class Account {

    /** The code that lets the user pick one of the licence's restaurants (SelectParcActivity). */
    static final String SELECT_CODE = "9999";

    private Account() {
    }

    static void register(StateServer s) {
        s.on("GetUpdate", r -> update(s, r));
        s.on("GetCategory", r -> category(s, r));
        s.on("GetParcs", r -> ok("Parcs", arr(obj("SearchCode", str(first(s), "Code"))),
                "Countries", arr(obj("Id", "1", "Name", "Nederland", "Code", "NL"))));
        s.on("GetParcsNearby", r -> nearby(s, r));
        s.on("GetLicensedCompanies", r -> licensed(s, r));
        s.on("GetStoreLog", r -> storeLog(s, r));
        s.on("GetNewMessages", r -> {
            JsonObject u = s.user(r);
            return u == null ? err("ERR101") : put(ok(), counters(s, s.parc(r, u), u));
        });
        s.on("GetUpdateProfile", r -> profile(s, r));
        s.on("GetNotifications", r -> notifications(s, r, null));
        s.on("GetNotificationChange", r -> notifications(s, r, r.s("optionid")));
        s.on("GetCheckInout", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR101");
            }
            u.addProperty("CheckedIn", r.s("checkin").equals("true") ? "true" : "false");
            u.addProperty("CheckedOut", r.s("checkin").equals("true") ? "false" : "true");
            return ok();
        });
        s.on("GetOpenDoor", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR101", "DoorKey", "", "DoorNr", "", "SpecialArea", "");
            }
            boolean out = flag(u, "CheckedOut");
            return ok("DoorKey", out ? "" : str(u, "DoorKey"), "DoorNr", out ? "" : str(u, "DoorNr"),
                    "SpecialArea", str(u, "SpecialArea"));
        });
        s.on("GetData", r -> {
            JsonObject u = s.user(r);
            return obj("ErrorCode", u == null ? "ERR101" : "0", "LastName", str(u, "LastName"),
                    "EmailContact", str(u, "EmailContact"), "Gender", u == null ? "0" : str(u, "DataGender"));
        });
        s.on("GetSaveData", r -> saveData(s, r, false));
        s.on("GetSendInfoMail", r -> saveData(s, r, true));
    }

    static JsonObject first(StateServer s) {
        return s.parcs.values().iterator().next();
    }

    // ---- GetUpdate ----

    static JsonObject update(StateServer s, StateServer.Req r) {
        String username = r.has("username") ? r.s("username") : r.s("email");
        if (!username.contains("@")) {
            return err("ERR103");
        }
        String code = r.s("company");
        // no code at all (the app's first start) opens the chooser too
        boolean select = code.equals(SELECT_CODE) || code.isEmpty() && r.s("filter").isEmpty();
        JsonObject parc = select ? first(s) : null;
        for (JsonObject p : s.parcs.values()) {
            if (code.equals(str(p, "Code")) || code.equals(str(p, "Id"))) {
                parc = p;
            }
            if (code.isEmpty() && !r.s("filter").isEmpty() && str(p, "Zip").startsWith(r.s("filter")) && parc == null) {
                parc = p;
            }
        }
        if (parc == null) {
            return err("ERRAPP101");
        }
        if (!r.s("datestart").isEmpty() && !r.s("dateend").isEmpty()
                && dayNumber(r.s("dateend")) < dayNumber(r.s("datestart"))) {
            return err("ERRAPP106");
        }
        JsonObject u = s.userBy(username);
        if (u == null) {
            String id = s.newId();
            u = Seed.user(id, username, r.s("name"), r.s("gender"), str(parc, "Id"), "");
            u.addProperty("_since", Seed.date(0));
            s.users.put(id, u);
        }
        s.lastUser = u;
        u.addProperty("_seen", Seed.date(0));
        for (String[] f : new String[][]{{"name", "Name"}, {"gender", "Gender"}, {"lang", "Lang"},
                {"deviceid", "DeviceId"}, {"pushid", "PushId"}, {"appversion", "AppVersion"}, {"os", "Os"},
                {"longi", "Longi"}, {"lati", "Lati"}}) {
            if (r.has(f[0])) {
                u.addProperty(f[1], r.s(f[0]));
            }
        }
        if (r.p.containsKey("datestart")) {
            u.addProperty("DateStart", r.s("datestart"));
            u.addProperty("DateEnd", r.s("dateend"));
        }
        u.addProperty("CompanyId", str(parc, "Id"));
        boolean admin = s.isAdmin(u, parc);
        String mode = r.s("admin");
        u.addProperty("AdminActief", admin && !mode.equals("false") ? "true" : "false");

        JsonObject a = ok("UserId", str(u, "Id"), "Parc", parcObject(s, parc),
                "SendMessage", admin ? "true" : str(u, "SendMessage"), "IsAdmin", admin ? "true" : "false",
                "AdminActief", str(u, "AdminActief"), "Abroad", "false", "Leave", str(u, "DateEnd"),
                "Splash", "true", "SplashTime", 1, "StartFotoSlider", "false", "SubMenuFotoSlider", "false",
                "BannerList", arr(obj("Location", str(parc, "Photo"), "Color", "B71C1C", "Font", "default",
                        "FontSize", "16", "Alignment", 1, "Text", str(parc, "BannerText"))).toString(),
                "NumberClicks", parc.get("NumberClicks").getAsInt(), "TableNrs", parc.getAsJsonArray("TableNrs").toString(),
                "MessageIconUrl", s.pic("message"), "Start6ImageHeightPerc", 60, "Start6MarginLeftRight", 10,
                "Start6PaddingLeftRight", 5, "Fonts", "[]", "SearchCode", str(parc, "Code"),
                "Filter", false, "FilterParcZip", false, "SelectParc", select ? "true" : "false",
                "SelectParcs", selectParcs(s, parc, u, r.s("longi"), r.s("lati")).toString(),
                "Update", "false", "RequiredUpdate", "false");
        theme(s, a, parc, u);
        tree(s, a, parc, u);
        return a;
    }

    static int dayNumber(String date) {
        String[] d = date.split("-");
        if (d.length != 3) {
            return 0;
        }
        return StateServer.integer(d[2]) * 400 + StateServer.integer(d[1]) * 32 + StateServer.integer(d[0]);
    }

    static JsonObject parcObject(StateServer s, JsonObject p) {
        return obj("Id", str(p, "Id"), "NameCompany", str(p, "NameCompany"), "AreaId", str(p, "AreaId"),
                "CityCompany", str(p, "CityCompany"), "Info", str(p, "Info"), "OpenInfo", str(p, "OpenInfo"),
                "Note", str(p, "Note"), "Prices", str(p, "Prices"), "Photos", p.getAsJsonArray("Photos").toString(),
                "Map", str(p, "Map"), "BannerText", str(p, "BannerText"), "Photo", str(p, "Photo"),
                "Logo", str(p, "Logo"));
    }

    /** The chooser SettingsActivity stores for SelectParcActivity: the licence's restaurants. */
    static JsonObject selectParcs(StateServer s, JsonObject parc, JsonObject u, String longi, String lati) {
        JsonArray rows = new JsonArray();
        for (JsonObject p : s.parcs.values()) {
            if (str(p, "Licence").equals(str(parc, "Licence"))) {
                rows.add(selectParcRow(s, p, u, longi, lati));
            }
        }
        return obj("Type", "1", "NumberColumns", 1, "BackParc", "FFFFFF", "HeaderColor", "212121",
                "HeaderGradient", "0", "HeaderBack", "EEEEEE", "HeaderBack1", "EEEEEE", "HeaderCorner", "0",
                "HeaderBorder", "0", "HeaderBorderColor", "BDBDBD", "Image", "", "Text", "Kies uw restaurant",
                "HeaderFont", "", "HeaderFontSize", "18", "HeaderAlignment", "1", "Back", "FFFFFF",
                "FilterButtons", "B71C1C", "TitleGradient", "0", "TitleBack", "FFFFFF", "TitleBack1", "FFFFFF",
                "TitleCorner", "0", "TitleBorder", "0", "TitleBorderColor", "BDBDBD", "TitleColor", "212121",
                "TitleFont", "", "TitleFontSize", "16", "TitleAlignment", "1", "Border", "0", "BorderColor", "BDBDBD",
                "Corner", "0", "TypeKitchen", arr("Hollands"), "Parcs", rows);
    }

    static JsonObject selectParcRow(StateServer s, JsonObject p, JsonObject u, String longi, String lati) {
        JsonObject where = obj("LatCompany", str(p, "Lat"), "LongiCompany", str(p, "Longi"));
        return obj("CompanyId", str(p, "Id"), "Image", str(p, "Logo"),
                "Text", str(p, "NameCompany") + " (" + str(p, "CityCompany") + ")",
                "Distance", Rows.km(where, longi, lati), "Discount", "0", "Type", "0", "Filter", str(p, "Zip"),
                "Kitchen", "Hollands", "Open", "true", "MinOrder", "15,00", "DeliverCost", "2,50",
                "Customer", u != null && str(u, "CompanyId").equals(str(p, "Id")) ? "true" : "false",
                "Saldo", u == null ? "0,00" : StateServer.money(Money.saldoTotal(s, u, p)));
    }

    // ---- GetCategory ----

    static JsonObject category(StateServer s, StateServer.Req r) {
        JsonObject parc = s.parcs.get(r.s("companyid"));
        if (parc == null) {
            return err("ERR103");
        }
        JsonObject u = s.lastUser != null && str(s.lastUser, "CompanyId").equals(str(parc, "Id")) ? s.lastUser : null;
        JsonObject a = ok();
        theme(s, a, parc, u);
        tree(s, a, parc, u);
        return a;
    }

    /**
     * Categories and SubCategories of the parc for the user: switched-off categories dropped,
     * admin tiles only for its admins, list tiles counting the items held, the user's
     * favourites under 3358.
     */
    static void tree(StateServer s, JsonObject into, JsonObject parc, JsonObject u) {
        boolean admin = s.isAdmin(u, parc);
        Set<String> off = new HashSet<>();
        for (JsonElement e : parc.getAsJsonArray("_off")) {
            off.add(e.getAsString());
        }
        Map<String, Integer> count = new HashMap<>();
        for (JsonObject i : s.items.values()) {
            if (str(i, "_parc").equals(str(parc, "Id"))) {
                count.merge(str(i, "_cat"), 1, Integer::sum);
            }
        }
        JsonArray cats = new JsonArray();
        for (JsonElement e : parc.getAsJsonArray("_cats")) {
            if (!off.contains(str(e.getAsJsonObject(), "Id"))) {
                cats.add(Rows.build(Rows.CATEGORY, e.getAsJsonObject()));
            }
        }
        JsonArray subs = new JsonArray();
        for (JsonElement e : parc.getAsJsonArray("_subs")) {
            JsonObject c = e.getAsJsonObject();
            String id = str(c, "Id");
            if (off.contains(id) || (c.has("_admin") && !admin)
                    || (u != null && Browse.contains(u.getAsJsonArray("Rights"), str(c, "_right")))) {
                continue;
            }
            JsonObject row = Rows.build(Rows.CATEGORY, c);
            if (count.containsKey(id)) {
                row.addProperty("Number", String.valueOf(count.get(id)));
            }
            subs.add(row);
        }
        if (u != null) {
            int pos = 0;
            for (JsonElement e : u.getAsJsonArray("Favourites")) {
                JsonObject item = s.items.get(e.getAsString());
                if (item == null || !str(item, "_parc").equals(str(parc, "Id"))) {
                    continue;
                }
                JsonObject fav = Seed.cat(s, "3358" + str(item, "Id"), "3358", str(item, "Title"), str(item, "Title"),
                        "1", "false", str(item, "Id"), ++pos);
                fav.addProperty("Reserve", "true");
                fav.addProperty("File", str(item, "Photo"));
                subs.add(Rows.build(Rows.CATEGORY, fav));
            }
        }
        into.add("Categories", cats);
        into.add("SubCategories", subs);
    }

    /** The theme block with the values computed for this user. */
    static void theme(StateServer s, JsonObject into, JsonObject parc, JsonObject u) {
        for (Map.Entry<String, JsonElement> e : parc.getAsJsonObject("_theme").entrySet()) {
            into.add(e.getKey(), e.getValue().deepCopy());
        }
        put(into, counters(s, parc, u));
        double saldo = u == null ? 0 : Money.saldoTotal(s, u, parc);
        into.addProperty("SaldoTotal", StateServer.money(saldo));
        into.addProperty("SaldoTotalAvailable", StateServer.money(saldo));
        into.addProperty("SaldoPerc", str(parc, "SaldoPerc"));
        // the templates only for who may send them
        into.addProperty("NotificationOwnType", s.isAdmin(u, parc) || flag(u, "SendMessage")
                ? Social.templatesText(s, parc) : "[]");
        into.addProperty("PhotosSlide", parc.getAsJsonArray("Photos").toString());
        // the kitchen is open now by the hours of its kind (1 location, 2 pickup, 3 deliver)
        String day = Admin.DAYS[java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1];
        String now = Seed.now("HH:mm");
        String[] valid = {"LocationValid", "PickUpValid", "DeliverValid"};
        for (int t = 1; t <= 3; t++) {
            JsonObject h = parc.getAsJsonObject("_open").getAsJsonObject(String.valueOf(t));
            into.addProperty(valid[t - 1], !str(h, day + "Start").isEmpty()
                    && Admin.hm(str(h, day + "Start")).compareTo(now) <= 0 && now.compareTo(Admin.hm(str(h, day + "End"))) < 0);
        }
    }

    /** The badge counters: Messages and the admin's open work. */
    static Object[] counters(StateServer s, JsonObject parc, JsonObject u) {
        boolean admin = s.isAdmin(u, parc);
        String pid = str(parc, "Id");
        int[] orders = new int[4];
        int revenue = 0;
        for (JsonObject o : s.orders) {
            if (str(o, "_parc").equals(pid) && !flag(o, "Closed") && !flag(o, "Declined")) {
                int t = Math.max(1, Math.min(3, StateServer.integer(str(o, "Type"))));
                if (!flag(o, "Confirmed")) {
                    orders[t]++;
                } else {
                    revenue++;
                }
            }
        }
        int table = 0;
        for (JsonObject t : s.tableReservations) {
            if (str(t, "_parc").equals(pid) && str(t, "Reserve").equals("0")) {
                table++;
            }
        }
        int saldo = 0, silver = 0;
        for (JsonObject e : s.saldos) {
            if (str(e, "_parc").equals(pid) && str(e, "Confirm").equals("false") && !flag(e, "_rejected")) {
                saldo++;
            }
            if (str(e, "_parc").equals(pid) && str(e, "_silver").equals("requested")) {
                silver++;
            }
        }
        int reviews = 0;
        for (JsonObject v : s.reviews) {
            if (str(v, "_parc").equals(pid) && str(v, "Confirmed").equals("false")) {
                reviews++;
            }
        }
        int other = 0, reservations = 0;
        for (JsonObject m : s.messages) {
            if (str(m, "_parc").equals(pid) && str(m, "Status").equals("0")) {
                if (str(m, "_kind").equals("order")) {
                    other++;
                }
                if (str(m, "_kind").equals("reservation")) {
                    reservations++;
                }
            }
        }
        StringBuilder ids = new StringBuilder();
        if (u != null) {
            for (JsonObject m : Social.messagesFor(s, parc, u, false, false)) {
                ids.append(ids.length() == 0 ? "" : ",").append(str(m, "Id"));
            }
        }
        int chat = u == null ? 0 : Social.unreadChats(s, parc, u);
        return new Object[]{"Messages", ids.toString(), "OrdersLocation", admin ? orders[1] : 0,
                "OrdersPick", admin ? orders[2] : 0, "OrdersDeliver", admin ? orders[3] : 0,
                "OrdersOther", admin ? other : 0, "ChatMessages", chat, "Table", admin ? table : 0,
                "Saldo", admin ? saldo : 0, "SaldoSilver", admin ? silver : 0, "Reviews", admin ? reviews : 0,
                "Revenue", admin ? revenue : 0, "ReservationsCount", admin ? reservations : 0};
    }

    // ---- other start-path calls ----

    static JsonObject nearby(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        if (u == null) {
            return err("ERR101");
        }
        if (!r.has("longi") || !r.has("lati")) {
            return err("ERRAPP102");
        }
        JsonObject parc = s.parc(r, u);
        JsonArray rows = new JsonArray();
        for (JsonObject p : s.parcs.values()) {
            if (str(p, "Licence").equals(str(parc, "Licence"))) {
                rows.add(selectParcRow(s, p, u, r.s("longi"), r.s("lati")));
            }
        }
        return ok("SelectParcs", obj("Zip", str(parc, "Zip"), "Parcs", rows));
    }

    static JsonObject licensed(StateServer s, StateServer.Req r) {
        JsonObject parc = s.parcs.get(r.s("parcid"));
        if (parc == null) {
            return err("ERR103");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject p : s.parcs.values()) {
            if (str(p, "Licence").equals(str(parc, "Licence"))) {
                rows.add(obj("Name", str(p, "NameCompany"), "City", str(p, "CityCompany"), "Id", str(p, "Id")));
            }
        }
        return ok("Parcs", rows);
    }

    static JsonObject storeLog(StateServer s, StateServer.Req r) {
        JsonObject u = s.userBy(r.s("mail"));
        s.logs.add(obj("Code", r.s("code"), "Nr", r.s("nr"), "CompId", r.s("compid"), "Mail", r.s("mail"),
                "Date", Seed.now("dd-MM-yyyy HH:mm")));
        if (u != null) {
            u.addProperty("LastOrderKind", r.s("nr"));
        }
        return ok();
    }

    static JsonObject profile(StateServer s, StateServer.Req r) {
        JsonObject u = s.userBy(r.s("username"));
        if (u == null) {
            return err("ERR101");
        }
        String mail = r.s("email");
        if (!mail.contains("@")) {
            return err("ERR103");
        }
        JsonObject other = s.userBy(mail);
        if (other != null && other != u) {
            return err("ERRAPP107");
        }
        u.addProperty("Username", mail);
        u.addProperty("Email", mail);
        for (String[] f : new String[][]{{"gender", "Gender"}, {"name", "Name"}, {"lang", "Lang"},
                {"companyname", "CompanyName"}, {"function", "Function"}, {"address", "Address"}, {"zip", "Zip"},
                {"city", "City"}, {"phone", "Phone"}, {"age", "Age"}, {"push", "Push"}, {"newsletter", "Newsletter"},
                {"pushkm", "PushKm"}, {"discountcode", "Discountcode"}, {"deviceid", "DeviceId"},
                {"pushid", "PushId"}}) {
            if (r.p.containsKey(f[0])) {
                u.addProperty(f[1], r.s(f[0]));
            }
        }
        return ok();
    }

    /** GetNotifications (option null) and GetNotificationChange: the push categories and their state. */
    static JsonObject notifications(StateServer s, StateServer.Req r, String option) {
        JsonObject u = s.user(r);
        if (u == null) {
            return err("ERR101");
        }
        JsonObject parc = s.parc(r, u);
        JsonArray offList = u.getAsJsonArray("Off");
        if (option != null) {
            JsonArray next = new JsonArray();
            for (JsonElement e : offList) {
                if (!e.getAsString().equals(option)) {
                    next.add(e);
                }
            }
            if (r.s("active").equals("false")) {
                next.add(option);
            }
            u.add("Off", next);
            offList = next;
        }
        JsonArray rows = new JsonArray();
        JsonArray types = StateServer.GSON.fromJson(str(parc.getAsJsonObject("_theme"), "NotificationType"), JsonArray.class);
        for (JsonElement e : types) {
            String id = str(e.getAsJsonObject(), "Id");
            rows.add(obj("Id", id, "Active", offList.contains(new com.google.gson.JsonPrimitive(id)) ? "false" : "true",
                    "Title", str(e.getAsJsonObject(), "Text")));
        }
        return ok("Settings", rows);
    }

    static JsonObject saveData(StateServer s, StateServer.Req r, boolean mail) {
        JsonObject u = s.user(r);
        if (u == null) {
            return err("ERR101");
        }
        if (mail) {
            s.logs.add(obj("Code", "InfoMail", "Mail", str(u, "Email"), "Name", r.s("str1"), "To", r.s("str2")));
        } else {
            put(u, "LastName", r.s("str1"), "EmailContact", r.s("str2"), "DataGender", r.s("str3"));
        }
        return ok();
    }
}
