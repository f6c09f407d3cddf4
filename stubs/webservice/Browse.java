package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static webservice.StateServer.arr;
import static webservice.StateServer.err;
import static webservice.StateServer.obj;
import static webservice.StateServer.ok;
import static webservice.StateServer.put;
import static webservice.StateServer.str;

/**
 * Lists and company pages: GetCompanyList, GetMyCompanyList, GetObjects, GetSearch, GetHistory,
 * GetCompany, GetMyRent, GetFavCompany, GetDeleteFavCompany, GetPhoto, PostPic, GetPhotoDelete,
 * GetPhotoReorder, PostEdit; the route of the company map.
 */
final class Browse {

    /** The setMenuColors keys answered with GetCompany/GetMyRent. */
    static final String[] MENU_KEYS = {"MenuColors", "MenuHeaderFont", "MenuHeaderCatFont", "MenuTextColor",
            "MenuSlideColor", "MenuHeaderTextColor", "MenuBackColor", "MenuBackColor1", "MenuHeaderTextSize",
            "MenuHeaderBackColor", "MenuHeaderBackColor1", "MenuHeaderIconColor", "MenuHeaderGradient",
            "MenuGradient", "BackgroundImage", "MenuDivider", "MenuDividerHeight", "MenuNumberColomns",
            "MenuMarginLeftRight", "MenuHeaderCatTextColor", "MenuHeaderCatTextSize", "MenuHeaderCatBackColor",
            "MenuHeaderCatBackColor1", "MenuHeaderCatGradient", "OrderButtonsBelow"};

    private Browse() {
    }

    static void register(StateServer s) {
        s.on("GetCompanyList", r -> list(s, r));
        s.on("GetMyCompanyList", r -> list(s, r));
        s.on("GetObjects", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject i : s.items.values()) {
                if (str(i, "_object").equals(r.s("rentid"))) {
                    rows.add(i);
                }
            }
            JsonObject parent = s.items.get(r.s("rentid"));
            JsonObject parc = s.parc(r, s.user(r));
            return answerList(s, parc, rows, r, listType(parc, parent == null ? "" : str(parent, "_cat")));
        });
        s.on("GetSearch", r -> search(s, r));
        // the company map's route (R.string.directionsurl): from origin to destination over the
        // corner of their latitude and longitude, one leg of two steps
        s.on("directions", r -> {
            // Only the origin and destination parameters are read, and each must be
            // "latitude,longitude" text; the Google Directions service also accepts addresses or
            // place IDs and uses the travel mode and API key, all of which this handler ignores.
            double[] o = latLng(r.s("origin")), d = latLng(r.s("destination")), corner = {o[0], d[1]};
            JsonArray steps = arr(obj("polyline", obj("points", polyline(o, corner))),
                    obj("polyline", obj("points", polyline(corner, d))));
            // The status is OK for any pair of points, whereas the real service can answer
            // ZERO_RESULTS, NOT_FOUND or REQUEST_DENIED. Its legs and steps also carry distance,
            // duration, locations and instructions, which this answer leaves out, giving only each
            // step's polyline points.
            return obj("status", "OK", "routes", arr(obj("legs", arr(obj("steps", steps)))));
        });
        s.on("GetHistory", r -> {
            JsonObject item = s.items.get(r.s("rentid"));
            if (item == null) {
                return err("ERR104", "IconUrl", "");
            }
            List<JsonObject> rows = new ArrayList<>();
            JsonArray h = item.getAsJsonArray("_history");
            for (int i = 0; h != null && i < h.size(); i++) {
                JsonObject row = Seed.item(s, str(item, "Id") + "-" + i, str(item, "_parc"), "", "", "");
                for (String k : h.get(i).getAsJsonObject().keySet()) {
                    row.add(k, h.get(i).getAsJsonObject().get(k));
                }
                rows.add(row);
            }
            JsonObject u = s.user(r);
            for (JsonObject o : s.orders) {
                if (u != null && str(o, "_item").equals(str(item, "Id")) && str(o, "_user").equals(str(u, "Id"))) {
                    JsonObject row = Seed.item(s, str(o, "Id"), str(item, "_parc"), "", Orders.title(o) + " "
                            + str(o, "Date"), Orders.description(o).replace("\n", "; "));
                    put(row, "Price", str(o, "Total"), "IconUrl", str(item, "IconUrl"), "ListIcon", str(item, "ListIcon"),
                            "FirstDate", Admin.iso(str(o, "Date")) + "T" + Admin.hm(str(o, "Time")) + ":00");
                    rows.add(row);
                }
            }
            // the forms the user sent: a tap shows what was sent (InteractionDetailActivity)
            for (JsonObject f : s.forms) {
                if (u != null && str(f, "ItemId").equals(str(item, "Id")) && str(f, "_user").equals(str(u, "Id"))) {
                    JsonObject row = Seed.item(s, str(f, "Id"), str(item, "_parc"), "", "Formulier " + str(f, "Date"),
                            str(f, "Date"));
                    row.addProperty("InteractionForm", Forms.sent(item, f));
                    rows.add(row);
                }
            }
            return answerList(s, s.parcs.get(str(item, "_parc")), rows, r, 0);
        });
        s.on("GetCompany", r -> company(s, r));
        s.on("GetMyRent", r -> company(s, r));
        s.on("GetFavCompany", r -> favourite(s, r, true));
        s.on("GetDeleteFavCompany", r -> favourite(s, r, false));
        s.on("GetPhoto", r -> {
            JsonObject u = s.user(r);
            if (u == null) {
                return err("ERR101");
            }
            JsonObject parc = s.parc(r, u);
            JsonArray rows = new JsonArray();
            for (JsonObject p : photos(s, str(parc, "Id"), r.s("typpic"))) {
                rows.add(obj("Id", str(p, "Id"), "Name", str(p, "Name"), "Text", str(p, "Text")));
            }
            return ok("PhotoList", rows);
        });
        s.on("PostPic", r -> {
            JsonObject parc = s.parc(r, null);
            JsonObject p = null;
            for (JsonObject x : s.photos) {
                if (str(x, "Id").equals(r.s("itemid"))) {
                    p = x;
                }
            }
            if (p == null) {
                p = obj("Id", s.newId(), "_parc", str(parc, "Id"), "Typ", r.s("typ"), "Text", "",
                        "Num", photos(s, str(parc, "Id"), r.s("typ")).size());
                s.photos.add(p);
            }
            p.addProperty("Name", r.s("name"));
            if (r.file != null) {
                p.addProperty("Text", s.storeFile(r.fileName, r.file));
            }
            return ok();
        });
        s.on("GetPhotoDelete", r -> {
            List<String> ids = r.list("list", "id");
            s.photos.removeIf(p -> ids.contains(str(p, "Id")));
            return ok();
        });
        s.on("GetPhotoReorder", r -> {
            List<String> ids = r.list("list", "id"), nums = r.list("list", "num");
            for (JsonObject p : s.photos) {
                int k = ids.indexOf(str(p, "Id"));
                if (k >= 0) {
                    p.addProperty("Num", StateServer.integer(nums.get(k)));
                }
            }
            return ok();
        });
        s.on("PostEdit", r -> {
            JsonObject item = s.items.get(r.s("itemid"));
            if (item != null && r.file != null) {
                String url = s.storeFile(r.fileName, r.file);
                item.addProperty("Photo", url);
                item.addProperty("IconUrl", url);
                item.addProperty("ListIcon", url);
                item.add("PhotosCat", arr(obj("Text", url)));
            }
            return ok();
        });
    }

    static List<JsonObject> photos(StateServer s, String parc, String typ) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.photos) {
            if (str(p, "_parc").equals(parc) && str(p, "Typ").equals(typ)) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingInt(p -> p.get("Num").getAsInt()));
        return out;
    }

    /** GetCompanyList / GetMyCompanyList: the items of catid ("own" true: the user's own). */
    static JsonObject list(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : s.items.values()) {
            if (str(i, "_parc").equals(str(parc, "Id")) && str(i, "_cat").equals(r.s("catid"))
                    && (!r.s("own").equals("true") || (u != null && str(i, "_owner").equals(str(u, "Id"))))) {
                rows.add(i);
            }
        }
        rows.sort(Comparator.comparing(i -> str(i, "FirstDate")));
        return answerList(s, parc, rows, r, listType(parc, r.s("catid")));
    }

    /** The ListType of the parc's category (1 = compact rows), 0 when it has none. */
    static int listType(JsonObject parc, String catId) {
        if (parc != null) {
            for (JsonElement e : parc.getAsJsonArray("_subs")) {
                if (str(e.getAsJsonObject(), "Id").equals(catId)) {
                    return StateServer.integer(str(e.getAsJsonObject(), "ListType"));
                }
            }
        }
        return 0;
    }

    static double[] latLng(String text) {
        String[] p = text.split(",");
        return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
    }

    /** Google's encoded polyline: each coordinate's change in 1e-5 degrees, zigzag-signed, in 5-bit chunks. */
    static String polyline(double[]... points) {
        StringBuilder b = new StringBuilder();
        long lat = 0, lng = 0;
        for (double[] p : points) {
            long la = Math.round(p[0] * 1e5), ln = Math.round(p[1] * 1e5);
            for (long v : new long[]{la - lat, ln - lng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) {
                    b.append((char) ((0x20 | (v & 0x1f)) + 63));
                }
                b.append((char) (v + 63));
            }
            lat = la;
            lng = ln;
        }
        return b.toString();
    }

    static JsonObject answerList(StateServer s, JsonObject parc, List<JsonObject> rows, StateServer.Req r,
                                 int listType) {
        JsonArray a = new JsonArray();
        for (JsonObject i : rows) {
            a.add(Rows.company(i, r.s("longi"), r.s("lati")));
        }
        return ok("IconUrl", parc == null ? "" : str(parc, "Logo"), "CompanyList", a, "ListType", listType);
    }

    static JsonObject search(StateServer s, StateServer.Req r) {
        JsonObject u = s.user(r);
        JsonObject parc = s.parc(r, u);
        String q = r.s("query").trim().toLowerCase();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : s.items.values()) {
            if (!q.isEmpty() && str(i, "_parc").equals(str(parc, "Id")) && !str(i, "_cat").isEmpty()
                    && (str(i, "Title").toLowerCase().contains(q) || str(i, "Subtitle").toLowerCase().contains(q))) {
                rows.add(i);
            }
        }
        return answerList(s, parc, rows, r, 0);
    }

    /** GetCompany / GetMyRent: the item's page with its menu, sub-items and the menu theme. */
    static JsonObject company(StateServer s, StateServer.Req r) {
        JsonObject item = s.items.get(r.s("id"));
        JsonObject u = s.user(r);
        if (item == null) {
            return err("ERR104");
        }
        item.addProperty("_views", StateServer.integer(str(item, "_views")) + 1);
        JsonArray days = item.has("_viewDays") ? item.getAsJsonArray("_viewDays") : new JsonArray();
        days.add(Seed.date(0));
        item.add("_viewDays", days);
        JsonObject parc = s.parcs.get(str(item, "_parc"));
        JsonArray subs = new JsonArray();
        for (JsonObject i : s.items.values()) {
            if (str(i, "_object").equals(str(item, "Id"))) {
                subs.add(ext(s, i, u, r));
            }
        }
        JsonObject a = ok("Company", ext(s, item, u, r), "MenuStyle", StateServer.integer(str(item, "MenuView")),
                "FlyButtonImageOpenItem", "",
                "OnlyPicture", false, "StretchPicture", false, "AllowEdit", s.isAdmin(u, parc),
                "CompanySubList", subs);
        JsonObject theme = parc.getAsJsonObject("_theme");
        for (String k : MENU_KEYS) {
            a.add(k, theme.get(k));
        }
        return a;
    }

    static JsonObject ext(StateServer s, JsonObject item, JsonObject u, StateServer.Req r) {
        JsonObject rec = item.deepCopy();
        rec.add("SubItem", menu(s, str(item, "Id")));
        // the active switch only for who may change the item: the parc's admin or its owner
        boolean mayChange = s.isAdmin(u, s.parcs.get(str(item, "_parc")))
                || (u != null && str(item, "_owner").equals(str(u, "Id")));
        rec.addProperty("ChangeActive", mayChange ? str(item, "ChangeActive") : "false");
        JsonObject costs = Orders.zip(s, s.parcs.get(str(item, "_parc")), u, item);
        put(rec, "DeliveryCost", str(costs, "DeliveryCost"), "MinDeliveryCost", str(costs, "MinDeliveryCost"));
        return Rows.companyExt(rec, r.s("longi"), r.s("lati"));
    }

    /** The item's products as SubItem rows (Menu "true"), grouped by product category. */
    static JsonArray menu(StateServer s, String itemId) {
        List<JsonObject> ps = new ArrayList<>();
        for (JsonObject p : s.products.values()) {
            if (str(p, "_item").equals(itemId)) {
                ps.add(p);
            }
        }
        ps.sort(Comparator.comparing(p -> str(p, "Parent")));
        JsonArray a = new JsonArray();
        for (JsonObject p : ps) {
            a.add(obj("Menu", "true", "Unit", str(p, "Unit"), "Id", str(p, "Id"), "Desc", str(p, "Title"),
                    "PriceDesc", str(p, "Desc"), "Price", str(p, "Price"), "Number", "0", "PriceOf", str(p, "Priceof"),
                    "ToOrder", "true", "Tax", str(p, "Tax"), "Title", str(p, "Title"), "SubDesc", str(p, "SubDesc"),
                    "Priceof", str(p, "Priceof"), "Parent", str(p, "Parent"), "Category", str(p, "Category"),
                    "Options", str(p, "Options"), "OptionList", str(p, "OptionList"), "Action", str(p, "Action"),
                    "OnlyAction", str(p, "OnlyAction"), "ArtNr", str(p, "ArtNr"), "Photo", str(p, "Photo")));
        }
        // the item's own sub-items that are not a menu (Menu "false")
        JsonObject item = s.items.get(itemId);
        if (item != null && item.get("_subitems") != null) {
            a.addAll(item.getAsJsonArray("_subitems"));
        }
        // an item with a form and no products (a reservation): its one SubItem is the form
        if (a.size() == 0 && item != null && item.get("Interaction") != null && item.get("Interaction").isJsonObject()) {
            a.add(obj("Menu", "false", "Unit", "", "Id", itemId, "Desc", str(item, "Title"), "PriceDesc", "",
                    "Price", str(item, "Price"), "Number", "0", "PriceOf", "", "ToOrder", "false", "Tax", ""));
        }
        return a;
    }

    static JsonObject favourite(StateServer s, StateServer.Req r, boolean add) {
        JsonObject u = s.user(r);
        if (u == null) {
            return err("ERR101");
        }
        if (!s.items.containsKey(r.s("id"))) {
            return err("ERR104");
        }
        JsonArray favs = u.getAsJsonArray("Favourites");
        JsonPrimitive id = new JsonPrimitive(r.s("id"));
        favs.remove(id);
        if (add) {
            favs.add(id);
        }
        return ok();
    }

    static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }
}
