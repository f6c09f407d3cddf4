/*
 * Fills a StateServer with fixed JSON records built with Gson: two parcs, three users, company
 * items, menu products, photos, discounts, reviews, messages, a chat, actions, invoices, a zip
 * rule and table slots for parc "1" covering today and the next two days. item and interaction
 * first create every key listed in Rows.EXT or Rows.INTERACTION with the typed value Rows.typed
 * gives for null, and then overwrite chosen keys through put. Each date is computed from the
 * device clock when fill runs, so the seeded dates move with the day the data is built.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static webservice.StateServer.arr;
import static webservice.StateServer.obj;
import static webservice.StateServer.put;
import static webservice.StateServer.str;

/**
 * Seed data of the web service: two restaurants (parcs) of one licence, a customer and two admins,
 * the companies, events and objects listed in the categories, menus, photos, a discount, a
 * review, a message, a chat, table slots, invoices and the theme block.
 *
 * Parc "1" "Diner Centrum" has the code 1234, parc "2" "Diner Zuid" the code 5678; the code
 * 9999 opens the restaurant chooser (SelectParc). Users: klant@example.com (customer, id 101),
 * admin@example.com (admin of parc 1, id 102), kok@example.com (admin of parc 1, id 103).
 */
final class Seed {

    private Seed() {
    }

    static void fill(StateServer s) {
        // ---- parcs ----
        s.parcs.put("1", parc(s, "1", "1234", "Diner Centrum", "Utrecht", "3511", "52.0907", "5.1214"));
        s.parcs.put("2", parc(s, "2", "5678", "Diner Zuid", "Amersfoort", "3811", "52.1561", "5.3878"));

        // ---- users ----
        s.users.put("101", user("101", "klant@example.com", "Karin Klant", "female", "1", ""));
        s.users.put("102", user("102", "admin@example.com", "Arie Admin", "male", "1", "1"));
        s.users.put("103", user("103", "kok@example.com", "Koen Kok", "male", "1", "1"));
        // the admin's favourite: the restaurant, whose favourites tile opens its menu (reserve)
        s.users.get("102").getAsJsonArray("Favourites").add("1001");
        s.users.get("101").addProperty("DoorKey", "AAECAwQFBgcICQoLDA0ODw==");
        s.users.get("101").addProperty("DoorNr", "1001");
        s.users.get("101").addProperty("Phone", "0612345678");
        s.users.get("101").addProperty("Address", "Oudegracht 1");
        s.users.get("101").addProperty("Zip", "3511AA");
        s.users.get("101").addProperty("City", "Utrecht");

        // ---- companies, events, objects ----
        JsonObject smul = item(s, "1001", "1", "190", "Restaurant De Smulpaap", "Hollandse keuken aan de gracht");
        put(smul, "Address", "Oudegracht 100", "Zip", "3511AB", "City", "Utrecht", "Phone", "030-1234567",
                "Website", "www.smulpaap.example", "Email", "info@smulpaap.example", "History", "Historie",
                "Price", "17,50", "DescriptionRent", "Eerlijke gerechten van het seizoen.",
                "OpeningDescription", "Dagelijks 12:00 - 22:00", "LatCompany", "52.0900", "LongiCompany", "5.1200",
                "MinAmount", "15.00", "DeliveryCost", "2.50", "MinDeliveryCost", "0.00");
        smul.add("Interaction", interaction("Bestellen", "true"));
        JsonObject napoli = item(s, "1002", "1", "190", "Pizzeria Napoli", "Pizza uit de houtoven");
        put(napoli, "Address", "Lijnmarkt 5", "Zip", "3511KE", "City", "Utrecht", "Phone", "030-7654321",
                "ShowMenu", "true", "Price", "9,50", "DescriptionRent", "Pizza's en pasta's.",
                "LatCompany", "52.0920", "LongiCompany", "5.1180");
        // shows its menu without taking orders in the app: the admin's product screens offer edit and delete
        napoli.add("Interaction", interaction("Bestellen", "false"));
        JsonObject hoekje = item(s, "1003", "1", "190", "Café Het Hoekje", "Bruin café");
        put(hoekje, "Address", "Neude 2", "Zip", "3512AD", "City", "Utrecht", "Phone", "030-1112223",
                "DescriptionRent", "Borrel en bittergarnituur.", "Price", "",
                "LatCompany", "52.0930", "LongiCompany", "5.1190");
        JsonObject wine = item(s, "1101", "1", "3359", "Wijnproeverij", "Zes wijnen uit Italië");
        put(wine, "FirstDate", isoDate(7) + "T19:00:00", "StartTime", "19:00", "EndTime", "22:00",
                "DescriptionRent", "Proef zes wijnen met hapjes.", "Price", "25,00",
                // the customer's own event: its page offers her the active switch and the correction form
                "_owner", "101");
        JsonObject tennis = item(s, "1201", "1", "195", "Tennisbaan", "Baan 1, per uur");
        put(tennis, "ObjectMenId", "1", "MenId", "0", "Price", "20,00", "DescriptionRent", "Gravelbaan.",
                "AddMembers", "true", "MaxMembers", "2", "SelectMore", "false", "GuestPrice", "5,00");
        tennis.addProperty("Raster", true);
        JsonObject zalen = item(s, "1202", "1", "195", "Zalen", "Zalen voor groepen");
        put(zalen, "ObjectMenId", "2", "MenId", "0");
        JsonObject zaal = item(s, "1203", "1", "", "Grote zaal", "Tot 60 personen");
        put(zaal, "_object", "1202", "Price", "150,00");
        JsonObject zuid = item(s, "2001", "2", "190", "Grand Café Zuid", "Lunch en diner");
        put(zuid, "Address", "Stationsplein 1", "Zip", "3811BB", "City", "Amersfoort", "ShowMenu", "true");
        zuid.add("Interaction", interaction("Bestellen", "true"));
        // the table reservation form of each parc (tile 6404); no products, so its one SubItem is the form
        JsonObject booking1 = booking(s, "1004", "1"), booking2 = booking(s, "2002", "2");
        // a company with two sub-items that are not a menu: its form is sent for the one picked
        JsonObject workshop = item(s, "1005", "1", "195", "Kookstudio", "Kookworkshops");
        put(workshop, "DescriptionRent", "Leer koken met onze chef.", "Price", "45,00");
        workshop.add("Interaction", interaction("Workshop boeken", "false"));
        workshop.add("_subitems", arr(subItem("4001", "Ochtendworkshop", "09:00 - 12:00", "45,00"),
                subItem("4002", "Avondworkshop", "18:00 - 21:00", "55,00")));
        for (JsonObject i : new JsonObject[]{smul, napoli, hoekje, wine, tennis, zalen, zaal, zuid, booking1, booking2,
                workshop}) {
            s.items.put(str(i, "Id"), i);
        }
        s.items.get("1003").addProperty("History", "Historie");
        s.items.get("1003").add("_history", arr(obj("Title", "Opening", "Subtitle", "Feestelijke opening",
                "FirstDate", isoDate(-30) + "T16:00:00")));

        // ---- menus ----
        product(s, "3001", "1001", "201", "Voorgerechten", "Tomatensoep", "Met basilicum", "5,50", "9");
        product(s, "3002", "1001", "201", "Voorgerechten", "Carpaccio", "Met truffelmayonaise", "9,75", "9");
        product(s, "3003", "1001", "202", "Hoofdgerechten", "Schnitzel", "Met friet en salade", "17,50", "9");
        product(s, "3004", "1001", "202", "Hoofdgerechten", "Zalmfilet", "Met dillesaus", "19,95", "9");
        product(s, "3005", "1001", "203", "Dranken", "Cola", "33 cl", "2,80", "9");
        product(s, "3006", "1001", "203", "Dranken", "Bier", "Tapbier 25 cl", "3,50", "21");
        product(s, "3011", "1002", "211", "Pizza's", "Margherita", "Tomaat en mozzarella", "9,50", "9");
        product(s, "3012", "1002", "211", "Pizza's", "Quattro stagioni", "Ham, champignons, artisjok", "12,50", "9");
        product(s, "3021", "2001", "221", "Lunch", "Tosti", "Ham en kaas", "4,50", "9");

        // ---- photos (tiles 117, 118 under 116) ----
        photo(s, "1", "117", "Terras", 0);
        photo(s, "1", "117", "Zaal", 1);
        photo(s, "1", "118", "Schnitzel", 0);
        photo(s, "1", "118", "Dessert", 1);

        // ---- other content ----
        s.discounts.add(obj("Id", s.newId(), "_parc", "1", "Title", "Spareribs dinsdag", "Subtitle", "Alle spareribs",
                "Description", "Onbeperkt spareribs op dinsdag.", "Time", "17:00 - 21:00", "Price", "14,50",
                "DateFrom", date(0), "DateTo", "31-12-2030", "Perc", "20", "Date", "2", "Photo", s.pic("discount"),
                "HeadPhoto", s.pic("discounthead")));
        s.reviews.add(obj("Id", s.newId(), "_parc", "1", "_user", "101", "Title", "Karin", "Alias", "Karin",
                "Cat1", "8", "Cat2", "9", "Cat3", "7", "Cat4", "8", "Cat5", "", "Cat6", "", "EndTotal", "8,0",
                "Description", "Lekker gegeten!", "Photo", "", "Confirmed", "true", "Reaction", "Dank je wel!",
                "OrderDate", date(-3), "From", "Karin"));
        s.messages.add(obj("Id", s.newId(), "_parc", "1", "_from", "102", "_to", "", "Title", "Welkom",
                "Desc", "Welkom bij Diner Centrum!", "Send", date(-1), "Image", s.pic("post1"), "MessageImage",
                s.pic("post1"), "CompanyName",
                "Diner Centrum", "Type", "2", "Status", "0", "_kind", "push", "Reac", "0", "MessageType", "1",
                "ImageId", "0", "MessageFont", "default", "MessageFontSize", "18", "MessageSubTextFontSize", "14",
                "MessageFontColor", "FFFFFF", "MessageSubTextFontColor", "FFFFFF"));
        s.chats.add(obj("Id", 1, "_parc", "1", "ChatId", "101", "_from", "102", "Text", "Welkom! Vragen? Stel ze hier.",
                "Date", date(-1) + " 12:00", "Typ", "0", "Link", "", "Status", 0, "_read", arr("102")));
        s.actions.add(obj("ActionId", s.newId(), "_parc", "1", "Title", "Happy hour", "Subtitle", "Bier voor 2,50",
                "Price", "2,50", "Start", date(0), "StartTime", "16:00", "End", "31-12-2030", "EndTime", "18:00",
                "Repeat", "1", "Sun", "true", "Sat", "true", "Mon", "true", "Tue", "true", "Wed", "true",
                "Thu", "true", "Fri", "true", "SelectProducts", "[\"3006\"]", "Num", "1", "Max", "0"));
        s.invoices.add(obj("Id", s.newId(), "_parc", "1", "Number", "2024-001", "SendDate", date(-20),
                "DelayDate", date(-6), "DeliverDate", date(-21), "Email", "boekhouding@bedrijf.example",
                "City", "Utrecht", "Company", "Bedrijf BV", "Amount", "245,00", "Days", "14", "Reminders", "0",
                "_status", "0"));
        s.invoices.add(obj("Id", s.newId(), "_parc", "1", "Number", "2024-002", "SendDate", date(-40),
                "DelayDate", date(-26), "DeliverDate", date(-41), "Email", "info@vereniging.example",
                "City", "Utrecht", "Company", "Vereniging Oost", "Amount", "118,50", "Days", "14", "Reminders", "0",
                "_status", "1", "_paymethod", "1"));
        s.zips.add(obj("Id", s.newId(), "_parc", "1", "Title", "3511", "Amount", "2,50", "AmountFrom", "15,00"));
        for (int d = 0; d < 3; d++) {
            for (String t : new String[]{"18:00", "20:00"}) {
                JsonArray tables = new JsonArray();
                for (int n = 1; n <= 4; n++) {
                    tables.add(obj("Num", String.valueOf(n), "Free", "True"));
                }
                JsonObject slot = obj("Id", s.newId(), "Date", date(d), "Time", t, "ListTable", tables.toString(),
                        "ListPersons", "[]", "Name", "Diner");
                s.parcs.get("1").getAsJsonArray("_tables").add(slot);
            }
        }
    }

    // ---- builders ----

    static JsonObject parc(StateServer s, String id, String code, String name, String city, String zip,
                           String lat, String longi) {
        JsonObject p = obj("Id", id, "Code", code, "NameCompany", name, "AreaId", "10", "CityCompany", city,
                "Zip", zip, "Lat", lat, "Longi", longi, "Licence", "L1",
                "Info", name + " is het restaurant in het hart van " + city + ".",
                "OpenInfo", "Maandag t/m zondag 12:00 - 22:00", "Note", "Reserveren aanbevolen in het weekend.",
                "Prices", "Hoofdgerechten vanaf 15,00",
                "Photos", arr(s.pic("parc" + id + "a"), s.pic("parc" + id + "b")),
                "Map", s.pic("map" + id), "BannerText", "Welkom bij " + name, "Photo", s.pic("banner" + id),
                "NumberClicks", 10, "Logo", s.pic("logo" + id), "SaldoPassword", "4321", "SaldoPerc", "10",
                "TableNrs", arr("1", "2", "3", "4", "5", "6", "7", "8"), "QR", "false", "QRandTables", "false",
                "Tables1", "Tafelnummer", "Tables2", "",
                "ComplaintActive", "true", "DiscountCodes", arr("WELKOM10"), "More10", "5", "More25", "10", "More50", "15", "More100", "20",
                "Email", "info@diner" + id + ".example", "Phone", "030-0000000", "Address", "Plein 1",
                "Website", "www.diner" + id + ".example");
        p.add("_theme", theme(s));
        p.add("_cats", categories(s));
        p.add("_subs", subCategories(s, id));
        p.add("_off", new JsonArray());
        p.add("_tables", new JsonArray());
        p.add("_complaintWhat", arr(obj("Id", "1", "Text", "Eten"), obj("Id", "2", "Text", "Service"),
                obj("Id", "3", "Text", "Overig")));
        p.add("_complaintDetail", arr(obj("Id", "11", "Num", "1", "Text", "Koud", "Deleted", "false"),
                obj("Id", "12", "Num", "1", "Text", "Te zout", "Deleted", "false"),
                obj("Id", "21", "Num", "2", "Text", "Lang wachten", "Deleted", "false"),
                obj("Id", "31", "Num", "3", "Text", "Anders", "Deleted", "false")));
        JsonObject open = new JsonObject();
        for (int typ = 0; typ < 4; typ++) {
            JsonObject h = new JsonObject();
            for (String d : new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}) {
                h.addProperty(d + "Start", "12:00");
                h.addProperty(d + "End", "22:00");
            }
            open.add(String.valueOf(typ), h);
        }
        p.add("_open", open);
        p.add("_options", arr(obj("Id", "1", "Title", "Bestellen aan tafel", "Desc", "Gasten bestellen via de app",
                        "Amount", "25,00", "Active", "true", "Edit", "false", "AmountFrom", "", "Contact", "false",
                        "Try", "false", "Period", "maand"),
                obj("Id", "2", "Title", "Bezorgen", "Desc", "Bezorging aan huis", "Amount", "15,00", "Active", "true",
                        "Edit", "false", "AmountFrom", "", "Contact", "false", "Try", "false", "Period", "maand"),
                obj("Id", "3", "Title", "Saldo sparen", "Desc", "Klanten sparen saldo", "Amount", "0,00",
                        "Active", "false", "Edit", "false", "AmountFrom", "", "Contact", "false", "Try", "true",
                        "Period", "maand")));
        return p;
    }

    static JsonObject user(String id, String mail, String name, String gender, String parc, String adminOf) {
        return obj("Id", id, "Username", mail, "Email", mail, "Name", name, "Gender", gender, "Lang", "nl",
                "CompanyId", parc, "AdminOf", adminOf, "AdminActief", adminOf.isEmpty() ? "false" : "true",
                "SendMessage", adminOf.isEmpty() ? "false" : "true", "Favourites", new JsonArray(),
                "DateStart", "", "DateEnd", "", "DoorKey", "", "DoorNr", "", "SpecialArea", "", "CheckedIn", "false",
                "Phone", "", "Address", "", "Zip", "", "City", "", "CompanyName", "", "Discountcode", "",
                "Push", "true", "Newsletter", "false", "PushKm", "30000", "Off", new JsonArray(),
                "Rights", new JsonArray(), "LastName", "", "EmailContact", "", "DataGender", "0");
    }

    /** A company record holding every putCompanyExt and putCompany key. */
    static JsonObject item(StateServer s, String id, String parc, String cat, String title, String subtitle) {
        String pic = s.pic("item" + id);
        JsonObject o = new JsonObject();
        for (String k : Rows.EXT.split(" ")) {
            o.add(k.split(":")[0], Rows.typed(k.contains(":") ? k.charAt(k.length() - 1) : 's', null));
        }
        put(o, "Id", id, "_parc", parc, "_cat", cat, "Title", title, "HeaderTitle", title, "Subtitle", subtitle,
                "CompanyName", title, "CompanyNameMap", title, "HasInfo", "true", "Active", "true",
                "ChangeActive", "true", "Sponsored", "false", "Collapsed", "false", "Collapsible", "true",
                "ShowMenu", "false", "FavItem", "true", "LinkUse", "false", "MenuView", "0", "Photo", pic,
                "PhotosCat", arr(obj("Text", pic)), "IconUrl", pic, "ListIcon", pic, "FirstDate",
                "0001-01-01T00:00:00", "StartTime", "0:00", "EndTime", "0:00", "ObjectMenId", "", "MenId", "0",
                "Link", "", "OpenLink", false, "LatCompany", "0", "LongiCompany", "0", "Lat", "0", "Longi", "0",
                "IdealCost", "0,00", "IdealSaldo", "0", "IdealSaldoAmount", "0,00", "SaldoPerc", "0",
                "DayAction", "false", "Saldo", "false", "History", "", "LinkPageWifi", false,
                // ProductActivity reads these three as plain numbers (dot decimals)
                "MinAmount", "0.00", "DeliveryCost", "0.00", "MinDeliveryCost", "0.00",
                // listtype of the order list an SCA_ID entry opens (1 = new orders)
                "ListType", "1");
        o.add("Raster", JsonNull.INSTANCE);
        return o;
    }

    static JsonObject booking(StateServer s, String id, String parc) {
        JsonObject b = item(s, id, parc, "", "Tafel reserveren", "Reserveer een tafel");
        JsonObject form = interaction("Tafel reserveren", "false");
        put(form, "InterDesc", "Voor hoeveel personen?", "InterExtra1", "Aantal personen", "Inter1Required", "true",
                "InterMessageOk", "Dank u, uw reservering is ontvangen.");
        b.add("Interaction", form);
        return b;
    }

    /** A sub-item of a company that is not a menu product (Menu "false"). */
    static JsonObject subItem(String id, String desc, String priceDesc, String price) {
        return obj("Menu", "false", "Unit", "p.p.", "Id", id, "Desc", desc, "PriceDesc", priceDesc, "Price", price,
                "Number", "0", "PriceOf", "", "ToOrder", "false", "Tax", "21");
    }

    static JsonObject interaction(String title, String order) {
        JsonObject i = new JsonObject();
        for (String k : Rows.INTERACTION.split(" ")) {
            i.add(k.split(":")[0], Rows.typed(k.contains(":") ? k.charAt(k.length() - 1) : 's', null));
        }
        put(i, "Order", order, "Payment", "false", "PaymentOther", "false", "PayMethodContant", "true",
                "PayMethodIdeal", "false", "PayMethodIdealFrom", "0.00", "PayMethodContantTo", "100.00",
                "PayRequest", "false", "Discount", "0", "InterTitle", title, "InterDesc", "Vul uw gegevens in",
                "InterName", "true", "InterPhone", "true", "InterEmail", "true", "ButtonTitle", "Verstuur",
                "ButtonActionTitle", "Bestel", "InterMessageOk", "Dank u, uw bestelling is ontvangen.");
        return i;
    }

    static void product(StateServer s, String id, String itemId, String catId, String catTitle, String title,
                        String desc, String price, String tax) {
        s.products.put(id, obj("Id", id, "_item", itemId, "Parent", catId, "Category", catTitle, "Title", title,
                "Desc", desc, "SubDesc", desc, "Price", price, "Priceof", "", "ArtNr", id, "Num", "0", "Tax", tax,
                "OnlyAction", "false", "Photo", s.pic("product" + id), "Options", "", "OptionList", "[]",
                "Action", "false", "Unit", "st"));
    }

    static void photo(StateServer s, String parc, String typ, String name, int num) {
        String id = s.newId();
        s.photos.add(obj("Id", id, "_parc", parc, "Typ", typ, "Name", name, "Text", s.pic("photo" + id), "Num", num));
    }

    /** Top categories (SubMainActivity pos 203 lists them). */
    static JsonArray categories(StateServer s) {
        return arr(cat(s, "57", "0", "Start", "Home", "0", "true", "", 1),
                cat(s, "190", "0", "Eten en drinken", "Food and drinks", "0", "true", "", 2),
                cat(s, "116", "0", "Foto's", "Photos", "0", "true", "", 3));
    }

    /**
     * Sub categories. Home grid = Parent 57. Admin-only tiles carry _admin; Number of list tiles is
     * recomputed from the items held.
     */
    static JsonArray subCategories(StateServer s, String parc) {
        String r = parc.equals("1") ? "1001" : "2001";
        JsonArray a = new JsonArray();
        int p = 0;
        a.add(cat(s, "3358", "57", "Favorieten", "Favourites", "0", "true", "", ++p));
        a.add(cat(s, "190", "57", "Restaurants", "Restaurants", "3", "false", "", ++p));
        a.add(cat(s, "3359", "57", "Agenda", "Events", "1", "false", "", ++p));
        a.add(cat(s, "195", "57", "Activiteiten", "Activities", "2", "false", "", ++p));
        a.add(cat(s, "6390", "57", "Bestellen aan tafel", "Order at table", "1", "false", r, ++p));
        a.add(cat(s, "6391", "57", "Afhalen", "Pick up", "1", "false", r, ++p));
        a.add(cat(s, "6392", "57", "Bezorgen", "Delivery", "1", "false", r, ++p));
        // the order tiles open the restaurant's menu (Reserve); its page (Restaurants) shows its history
        for (int k = 1; k <= 3; k++) {
            a.get(a.size() - k).getAsJsonObject().addProperty("Reserve", "true");
        }
        // the home tile 1305 has the single child 6404, which replaces it and keeps its First
        // (SubMainActivity passes that First as the table chooser's company)
        String booking = parc.equals("1") ? "1004" : "2002";
        a.add(cat(s, "1305", "57", "Tafel reserveren", "Book a table", "1", "false", booking, ++p));
        a.add(cat(s, "6404", "1305", "Tafel reserveren", "Book a table", "1", "false", booking, 1));
        a.add(cat(s, "6403", "57", "Mijn reserveringen", "My bookings", "1", "false", "", ++p));
        a.add(cat(s, "6393", "57", "Saldo opwaarderen", "Top up", "1", "false", "", ++p));
        a.add(cat(s, "6395", "57", "Mijn saldo", "My balance", "1", "false", "", ++p));
        a.add(cat(s, "6394", "57", "Zilver uitbetalen", "Silver payout", "1", "false", "", ++p));
        a.add(cat(s, "6367", "57", "Kortingen", "Discounts", "1", "false", "", ++p));
        a.add(cat(s, "5362", "57", "Reviews", "Reviews", "1", "false", "", ++p));
        a.add(cat(s, "1", "57", "Acties", "Actions", "1", "false", "", ++p));
        a.add(cat(s, "6400", "57", "Rekening betalen", "Pay the bill", "1", "false", r, ++p));
        a.add(cat(s, "92", "57", "Informatie", "Information", "1", "false", "", ++p));
        a.add(cat(s, "93", "57", "Openingstijden", "Opening hours", "1", "false", "", ++p));
        a.add(cat(s, "167", "57", "Let op", "Note", "1", "false", "", ++p));
        a.add(cat(s, "1330", "57", "Prijzen", "Prices", "1", "false", "", ++p));
        a.add(cat(s, "91", "57", "Kaart", "Map", "1", "false", "", ++p));
        a.add(cat(s, "159", "57", "Waar ben ik", "Where am I", "1", "false", "", ++p));
        a.add(cat(s, "164", "57", "Klacht melden", "Complaint", "1", "false", "", ++p));
        a.add(cat(s, "169", "57", "Ander restaurant", "Change restaurant", "1", "false", "", ++p));
        a.add(cat(s, "116", "57", "Foto's", "Photos", "0", "true", "", ++p));
        a.add(cat(s, "7415", "57", "Deur openen", "Open door", "1", "false", "", ++p));
        a.add(cat(s, "7435", "57", "Uitchecken", "Check out", "1", "false", "", ++p));
        a.add(cat(s, "117", "116", "Interieur", "Interior", "2", "false", "", 1));
        a.add(cat(s, "118", "116", "Gerechten", "Dishes", "2", "false", "", 2));
        // submenus whose admin "+" adds a company item (198) or a facility (1319) to one of their lists
        a.add(cat(s, "198", "57", "Uitgaan", "Going out", "0", "true", "", 90));
        a.add(cat(s, "19801", "198", "Cafés", "Cafés", "1", "false", "", 1));
        a.add(cat(s, "19802", "198", "Clubs", "Clubs", "1", "false", "", 2));
        a.add(cat(s, "1319", "57", "Faciliteiten", "Facilities", "0", "true", "", 91));
        a.add(cat(s, "131901", "1319", "Verhuur", "Rental", "1", "false", "", 1));
        a.add(cat(s, "131902", "1319", "Wellness", "Wellness", "1", "false", "", 2));
        // the ordering submenu the waiter's customer opens (NewOrderActivity): the table order for that customer;
        // it opens the restaurant's menu (Reserve) as the order tiles do
        a.add(cat(s, "6399", "6373", "Bestellen aan tafel", "Order at table", "1", "false", r, 1));
        a.get(a.size() - 1).getAsJsonObject().addProperty("Reserve", "true");
        // admin tiles
        String[][] admin = {{"6406", "Open bestellingen", "Open orders"}, {"6407", "Nieuwe bestellingen", "Incoming orders"},
                {"6408", "Omzet", "Revenue"}, {"6397", "Tafels", "Tables"}, {"7434", "Nieuwe bestelling", "New order"},
                {"6401", "Saldo bevestigen", "Confirm balance"}, {"6402", "Zilver bevestigen", "Confirm silver"},
                {"7428", "Facturen open", "Open invoices"}, {"7429", "Herinneringen", "Reminders"},
                {"7431", "Facturen betaald", "Paid invoices"}, {"7430", "Facturen onbetaald", "Unpaid invoices"},
                {"7418", "Reserveringen", "Reservations"}, {"7421", "Bestelberichten", "Order messages"},
                {"7406", "Keuken", "Kitchen"}};
        p = 50;
        for (String[] t : admin) {
            boolean kitchen = t[0].equals("7406");
            JsonObject c = cat(s, t[0], "57", t[1], t[2], "1", kitchen ? "true" : "false", kitchen ? "" : r, ++p);
            c.addProperty("_admin", true);
            // the right (Admin.RIGHTS) the tile needs: orders, saldo, invoices
            c.addProperty("_right", "7428 7429 7430 7431".contains(t[0]) ? "4" : "6401 6402".contains(t[0]) ? "3"
                    : "7418".equals(t[0]) ? "" : "1");
            a.add(c);
        }
        // messages and chat (after the admin tiles, so the tiles before keep their places)
        a.add(cat(s, "163", "57", "Berichten", "Messages", "1", "false", "", 80));
        a.add(cat(s, "7410", "57", "Chat", "Chat", "1", "false", "", 81));
        String[][] lists = {{"6390", "80"}, {"6391", "81"}, {"6392", "82"}};
        String[] names = {"Nieuw", "Bevestigd, onbetaald", "Bevestigd, open", "Gesloten"};
        for (String[] l : lists) {
            for (int i = 1; i <= 4; i++) {
                JsonObject c = cat(s, l[1] + "0" + i, l[0], names[i - 1], names[i - 1], "1", "false", r, i);
                c.addProperty("_admin", true);
                a.add(c);
            }
        }
        String[] mnames = {"Open", "", "Geaccepteerd", "Afgewezen"};
        for (String m : new String[]{"7418", "7421"}) {
            for (int i : new int[]{1, 3, 4}) {
                JsonObject c = cat(s, m + "0" + i, m, mnames[i - 1], mnames[i - 1], "1", "false", r, i);
                c.addProperty("_admin", true);
                a.add(c);
            }
        }
        return a;
    }

    static JsonObject cat(StateServer s, String id, String parent, String nl, String en, String number,
                          String children, String first, int pos) {
        String icon = s.pic("icon" + id);
        return obj("Id", id, "Nl", nl, "En", en, "Du", en, "Fr", en, "Sp", en, "SubNl", "", "SubEn", "", "SubDu", "",
                "SubFr", "", "SubSp", "", "Parent", parent, "Number", number, "Pos", String.valueOf(pos),
                "File", icon, "File1", icon, "File2", icon, "File3", icon, "File4", icon, "Children", children,
                "First", first, "SubCatNum", "0", "Reserve", "false", "Type", "0", "FileTop", "0", "FileLeft", "0",
                "FileWidth", "0", "FileScale", "0", "ListType", "0");
    }

    /** dd-MM-yyyy of today plus days. */
    static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    static String isoDate(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * The theme block: every key UserFunctions.setColors and setMenuColors read (409). Counters,
     * Messages, SaldoTotal, SaldoPerc, NotificationOwnType, PhotosSlide and the kitchens' *Valid are
     * filled per answer.
     */
    static JsonObject theme(StateServer s) {
        JsonObject t = new JsonObject();
        t.addProperty("PhotosSlide", "[]");
        t.addProperty("MessageImages", arr(s.pic("post1"), s.pic("post2")).toString());
        JsonArray menu = new JsonArray();
        for (int type : new int[]{0, 1, 2, 99, 100}) {
            menu.add(obj("Type", type, "Corner", 0, "Gradient", 0, "Dist", 4, "BorderSize", 0,
                    "FontSize", type == 0 ? 18 : 15, "Alignment", type == 99 ? 2 : 0, "LineSize", 1, "Line", "DDDDDD",
                    "Border", "BDBDBD", "BackColor", type == 0 ? "EEEEEE" : "FFFFFF", "BackColor1",
                    type == 0 ? "EEEEEE" : "FFFFFF", "FontColor", "212121", "Font", "default", "RowBackColor", "FFFFFF",
                    "RowBackColor1", "FFFFFF", "RowGradient", 0, "RowImage", "", "MenuButtonColor", "B71C1C",
                    "MenuButtonTextColor", "FFFFFF", "IconColor", "B71C1C", "ImageBackground", "",
                    "TitleLocation", 0, "TitleType", 0));
        }
        t.addProperty("MenuColors", menu.toString());
        t.addProperty("PhotosSlideSub", "[]");
        t.addProperty("Start6TitleColor", "FFFFFF");
        t.addProperty("Start6BackColor", "B71C1C");
        t.addProperty("Start6BackColor1", "D32F2F");
        t.addProperty("Start6TitleAlignment", 1);
        t.addProperty("Start6TitlePercTop", 70);
        t.addProperty("Start6TitlePercLeft", 5);
        t.addProperty("Start6IconPercWidth", 50);
        t.addProperty("Start6IconPercLeft", 25);
        t.addProperty("Start6IconPercTop", 10);
        t.addProperty("Start6TitlePercMargeRight", 5);
        t.addProperty("Start6IconColor", "FFFFFF");
        t.addProperty("HeaderIconColor", "FFFFFF");
        t.addProperty("HeaderTextColor", "FFFFFF");
        t.addProperty("HeaderBackColor", "B71C1C");
        t.addProperty("HeaderBackColor1", "B71C1C");
        t.addProperty("StartFavTitleColor", "FFFFFF");
        t.addProperty("StartFavBackColor", "B71C1C");
        t.addProperty("StartFavBackColor1", "D32F2F");
        t.addProperty("StartFavIconColor", "FFFFFF");
        t.addProperty("SubMenuTitleColor", "FFFFFF");
        t.addProperty("SubMenuBackColor", "B71C1C");
        t.addProperty("SubMenuBackColor1", "D32F2F");
        t.addProperty("SubMenuIconColor", "FFFFFF");
        t.addProperty("TypeIconStart6", "0");
        t.addProperty("TypeIconStartFavorite", "0");
        t.addProperty("TypeIconSubMenu", "0");
        t.addProperty("TypeSubMenu", "0");
        t.addProperty("Start6BorderColor", "BDBDBD");
        t.addProperty("StartFavBorderColor", "BDBDBD");
        t.addProperty("SubMenuBorderColor", "BDBDBD");
        t.addProperty("Start6Border", "1");
        t.addProperty("StartFavBorder", "1");
        t.addProperty("SubMenuBorder", "1");
        t.addProperty("Start6Dist", "5");
        t.addProperty("Start6VDist", "5");
        t.addProperty("StartHeightHeader", 0);
        t.addProperty("StartFavDist", "5");
        t.addProperty("SubMenuDist", "5");
        t.addProperty("Start6Corner", "1");
        t.addProperty("StartFavCorner", "1");
        t.addProperty("SubMenuCorner", "1");
        t.addProperty("Start6Gradient", "0");
        t.addProperty("StartFavGradient", "0");
        t.addProperty("SubMenuGradient", "0");
        t.addProperty("SplitStartFavGradient", "0");
        t.addProperty("SplitSubMenuGradient", "0");
        t.addProperty("TintColor", "B71C1C");
        t.addProperty("ButtonColor", "B71C1C");
        t.addProperty("ButtonImage", "");
        t.addProperty("ButtonTextColor", "FFFFFF");
        t.addProperty("ButtonSlideColor", "B71C1C");
        t.addProperty("ButtonSlideTextColor", "FFFFFF");
        t.addProperty("ButtonCorner", "1");
        t.addProperty("ButtonBorder", "1");
        t.addProperty("DescBackTitle", "EEEEEE");
        t.addProperty("DescBack", "FFFFFF");
        t.addProperty("InfoBackTitle", "EEEEEE");
        t.addProperty("InfoBack", "FFFFFF");
        t.addProperty("OpenBackTitle", "EEEEEE");
        t.addProperty("OpenBack", "FFFFFF");
        t.addProperty("PriceBackTitle", "EEEEEE");
        t.addProperty("PriceBack", "FFFFFF");
        t.addProperty("ExtraBackTitle", "EEEEEE");
        t.addProperty("ExtraBack", "FFFFFF");
        t.addProperty("PreBackTitle", "EEEEEE");
        t.addProperty("PreBack", "FFFFFF");
        t.addProperty("HeadBackTitle", "EEEEEE");
        t.addProperty("HeadBack", "FFFFFF");
        t.addProperty("PostBackTitle", "EEEEEE");
        t.addProperty("Postback", "FFFFFF");
        t.addProperty("TintColorInactive", "9E9E9E");
        t.addProperty("Background", "FFFFFF");
        t.addProperty("TextColor", "212121");
        t.addProperty("TextColorImage", "FFFFFF");
        t.addProperty("TitlesColor", "FFFFFF");
        t.addProperty("HeadMenuBackground", "B71C1C");
        t.addProperty("HeadMenuColor", "FFFFFF");
        t.addProperty("StartTextColor", "212121");
        t.addProperty("StartBackgroundColor", "FFFFFF");
        t.addProperty("SubMenuTextColor", "212121");
        t.addProperty("SubMenuBackgroundColor", "FFFFFF");
        t.addProperty("SubMenuBackgroundImageRow", "");
        t.addProperty("ListBackgroundImageRow", "");
        t.addProperty("CompTitleBackgroundImage", "");
        t.addProperty("SplitStartFav", "0");
        t.addProperty("SplitStartFavBorder", "1");
        t.addProperty("SplitStartFavBorderColor", "BDBDBD");
        t.addProperty("SplitStartFavColor", "FFFFFF");
        t.addProperty("SplitStartFavColor1", "FFFFFF");
        t.addProperty("SplitSubMenu", "0");
        t.addProperty("SplitSubMenuBorder", "1");
        t.addProperty("SplitSubMenuBorderColor", "BDBDBD");
        t.addProperty("SplitSubMenuColor", "FFFFFF");
        t.addProperty("SplitSubMenuColor1", "FFFFFF");
        t.addProperty("SubMenuImageHeight", "60");
        t.addProperty("StartFavImageHeight", "60");
        t.addProperty("TableButtonFreeColor", "43A047");
        t.addProperty("TableButtonNotFreeColor", "E53935");
        t.addProperty("TableButtonBorderColor", "BDBDBD");
        t.addProperty("TableButtonTextColor", "212121");
        t.addProperty("TableTextColor", "212121");
        t.addProperty("TableButtonCorner", "true");
        t.addProperty("TableButtonBorderSize", "1");
        t.addProperty("TableBackgroundColor", "FFFFFF");
        t.addProperty("TableOrderOccupiedColor", "E53935");
        t.addProperty("TableOrderOccupiedImage", "");
        t.addProperty("TableOrderOccupiedTextColor", "212121");
        t.addProperty("TableOrderSelectColor", "FB8C00");
        t.addProperty("TableOrderSelectImage", "");
        t.addProperty("TableOrderSelectTextColor", "212121");
        t.addProperty("TableOrderOpenColor", "43A047");
        t.addProperty("TableOrderOpenImage", "");
        t.addProperty("TableOrderOpenTextColor", "212121");
        t.addProperty("TableOrderNormalColor", "EEEEEE");
        t.addProperty("TableOrderNormalImage", "");
        t.addProperty("TableOrderNormalTextColor", "212121");
        t.addProperty("TableOrderCorner", "1");
        t.addProperty("TableOrderBorder", "1");
        t.addProperty("TableOrderBorderColor", "BDBDBD");
        t.addProperty("ButtonBorderColor", "BDBDBD");
        t.addProperty("MessageTextColor", "212121");
        t.addProperty("TextBackgroundColor", "FFFFFF");
        t.addProperty("TextVerticalColor", "FFFFFF");
        t.addProperty("TextVerticalSize", "0");
        t.addProperty("SubMenuNumberColors", "2");
        t.addProperty("ListNumberColors", "2");
        t.addProperty("CustomColors", "[]");
        t.addProperty("TintFont", "default");
        t.addProperty("HeaderTextFont", "default");
        t.addProperty("Start6TextFont", "default");
        t.addProperty("StartFavTextFont", "default");
        t.addProperty("SubMenuTextFont", "default");
        t.addProperty("TextFont", "default");
        t.addProperty("HeadMenuFont", "default");
        t.addProperty("TitlesFont", "default");
        t.addProperty("SubtitlesFont", "default");
        t.addProperty("TitlesListFont", "default");
        t.addProperty("ListTitlesFont", "default");
        t.addProperty("ListSubTitlesFont", "default");
        t.addProperty("ListRestFont", "default");
        t.addProperty("ListHeaderTitlesFont", "default");
        t.addProperty("ButtonFont", "default");
        t.addProperty("Start6SaldoFont", "default");
        t.addProperty("ButtonFontSize", "16");
        t.addProperty("Start6SaldoFontSize", "16");
        t.addProperty("TintFontSize", "16");
        t.addProperty("HeaderTextFontSize", "16");
        t.addProperty("Start6TextFontSize", "16");
        t.addProperty("StartFavTextFontSize", "16");
        t.addProperty("SubMenuTextFontSize", "16");
        t.addProperty("TextFontSize", "16");
        t.addProperty("MessageImagesFont", "[\"default\", \"default\"]");
        t.addProperty("MessageImagesFontSize", "[\"18\", \"18\"]");
        t.addProperty("MessageSubTextImagesFontSize", "[\"14\", \"14\"]");
        t.addProperty("MessageImagesFontColor", "[\"FFFFFF\", \"FFFFFF\"]");
        t.addProperty("MessageImagesType", "[\"1\", \"1\"]");
        t.addProperty("MessageSubTextImagesFontColor", "[\"FFFFFF\", \"FFFFFF\"]");
        t.addProperty("HeadMenuFontSize", "16");
        t.addProperty("TitlesFontSize", "16");
        t.addProperty("ListTitlesFontSize", "16");
        t.addProperty("ListSubTitlesFontSize", "16");
        t.addProperty("ListRestFontSize", "16");
        t.addProperty("Start6MessagesImage", "");
        t.addProperty("TitlesBorder", "1");
        t.addProperty("TitlesBorderColor", "BDBDBD");
        t.addProperty("TitlesCorner", "1");
        t.addProperty("TitlesBackColor", "B71C1C");
        t.addProperty("TitlesBackColor1", "B71C1C");
        t.addProperty("TitlesGradient", "0");
        t.addProperty("SubtitlesAlignment", "0");
        t.addProperty("SubtitlesFontSize", "16");
        t.addProperty("SubtitlesBorder", "1");
        t.addProperty("SubtitlesBorderColor", "BDBDBD");
        t.addProperty("SubtitlesCorner", "1");
        t.addProperty("SubtitlesColor", "212121");
        t.addProperty("SubtitlesBackColor", "EEEEEE");
        t.addProperty("SubtitlesBackColor1", "EEEEEE");
        t.addProperty("SubtitlesGradient", "0");
        t.addProperty("LineColor", "BDBDBD");
        t.addProperty("LineSize", "1");
        t.addProperty("Start6SaldoPercLeft", 5);
        t.addProperty("Start6SaldoPercTop", 5);
        t.addProperty("Start6MessagesPercLeft", 75);
        t.addProperty("Start6MessagesPercTop", 5);
        t.addProperty("Start6MessagesPercWidth", 20);
        t.addProperty("Start6SaldoFontColor", "FFFFFF");
        t.addProperty("Start6MessagesImageColor", "FFFFFF");
        t.addProperty("ListRowColor", "FFFFFF");
        t.addProperty("ListRowColor1", "FFFFFF");
        t.addProperty("ListBackColor", "FFFFFF");
        t.addProperty("ListTitlesColor", "212121");
        t.addProperty("ListSubTitlesColor", "212121");
        t.addProperty("ListRestColor", "212121");
        t.addProperty("ListGradient", "0");
        t.addProperty("ListCorner", "1");
        t.addProperty("ListBorder", "1");
        t.addProperty("ListBorderColor", "BDBDBD");
        t.addProperty("ListMargin", "5");
        t.addProperty("ListSplitMargin", "0");
        t.addProperty("ListMarginLeftRight", "10");
        t.addProperty("ListSplit", "0");
        t.addProperty("ListIconColor", "B71C1C");
        t.addProperty("ListSplitBack", "FFFFFF");
        t.addProperty("ListImage", "");
        t.addProperty("ListRowImage", "");
        t.addProperty("ListShowImageBackground", "false");
        t.addProperty("Start6ShowImageBackground", "false");
        t.addProperty("StartFavShowImageBackground", "false");
        t.addProperty("SubMenuShowImageBackground", "false");
        t.addProperty("Start6ImagePosition", "0");
        t.addProperty("StartFavImagePosition", "0");
        t.addProperty("SubMenuImagePosition", "0");
        t.addProperty("ListImagePosition", "0");
        t.addProperty("ListHeader", "EEEEEE");
        t.addProperty("ListHeaderTitlesColor", "212121");
        t.addProperty("ListBackColor1", "FFFFFF");
        t.addProperty("ListBackColor2", "FAFAFA");
        t.addProperty("ListBackColor3", "");
        t.addProperty("ListBackColor4", "");
        t.addProperty("ListBackColor5", "");
        t.addProperty("ListTextColor1", "212121");
        t.addProperty("ListTextColor2", "212121");
        t.addProperty("ListTextColor3", "");
        t.addProperty("ListTextColor4", "");
        t.addProperty("ListTextColor5", "");
        t.addProperty("ListSplitBackColor1", "FFFFFF");
        t.addProperty("ListSplitBackColor2", "FFFFFF");
        t.addProperty("ListSplitBackColor3", "");
        t.addProperty("ListSplitBackColor4", "");
        t.addProperty("ListSplitBackColor5", "");
        t.addProperty("ListHeaderTitlesSize", "16");
        t.addProperty("NotificationType", "[{\"Text\":\"Algemeen\",\"Id\":\"10\"},{\"Text\":\"Acties\",\"Id\":\"11\"}]");
        t.addProperty("NotificationOwnType", "[]");
        t.addProperty("SendNotificationOwnType", "true");
        t.addProperty("GeneralBackgroundImage", "");
        t.addProperty("ListBackgroundImage", "");
        t.addProperty("SubMenuBackgroundImage", "");
        t.addProperty("StartBackgroundImage", "");
        t.addProperty("SaldoTotal", "0,00");
        t.addProperty("SaldoTotalAvailable", "0,00");
        t.addProperty("SaldoPercMax", 100);
        t.addProperty("Reseller", false);
        t.addProperty("SaldoInclusiveAction", true);
        t.addProperty("Start6TitleVerticalAlignment", 1);
        t.addProperty("SliderBorder", 0);
        t.addProperty("SliderBorderColor", "BDBDBD");
        t.addProperty("List2TitlesColor", "212121");
        t.addProperty("List2SubTitlesColor", "212121");
        t.addProperty("List2RestColor", "212121");
        t.addProperty("List2TitlesFont", "default");
        t.addProperty("List2SubTitlesFont", "default");
        t.addProperty("List2RestTitlesFont", "default");
        t.addProperty("List2TitlesFontSize", 16);
        t.addProperty("List2SubTitlesFontSize", 14);
        t.addProperty("List2RestFontSize", 12);
        t.addProperty("List2ShowDescription", true);
        t.addProperty("List2TitlesFontios", "");
        t.addProperty("List2SubTitlesFontios", "");
        t.addProperty("List2RestFontios", "");
        t.addProperty("List2BackColor", "FFFFFF");
        t.addProperty("List2BackReadColor", "FFFFFF");
        t.addProperty("List2Image", "");
        t.addProperty("List2Border", 1);
        t.addProperty("List2BorderColor", "BDBDBD");
        t.addProperty("List2IconColor", "B71C1C");
        t.addProperty("List2Corner", 10);
        t.addProperty("List2SplitMargin", 0);
        t.addProperty("List2MarginLeftRight", 10);
        t.addProperty("List2Margin", 5);
        t.addProperty("StartNumberRow", 3);
        t.addProperty("SubNumberRow", 3);
        t.addProperty("ShowHeader", true);
        t.addProperty("ShowHeaderHeadMenu", false);
        t.addProperty("HeightHeader", 8);
        t.addProperty("ShowImage", false);
        t.addProperty("ListBlock", false);
        t.addProperty("SubMenuBlock", false);
        t.addProperty("ShowMenuLeft", false);
        t.addProperty("ShowMenuFixed", false);
        t.addProperty("DisclaimerText", "<p>Aan de informatie in deze app kunnen geen rechten worden ontleend.</p>");
        t.addProperty("ChatId", 0);
        t.addProperty("Valuta", "€");
        t.addProperty("MapList", arr(obj("Min", "1", "Max", "8", "Location", s.pic("maptafels"), "Search", "terras, tuin"))
                .toString());
        t.addProperty("SendChat", true);
        t.addProperty("SendChatTable", true);
        t.addProperty("SendChatDiscount", true);
        t.addProperty("SendChatOrder", true);
        t.addProperty("ShowPhotoAboveMenu", false);
        t.addProperty("ShowSearchSettings", false);
        t.addProperty("ShowOptionsCompany", false);
        t.addProperty("ShowInactiveSettings", true);
        t.addProperty("PrintPort", "BT:TSP100");
        t.addProperty("PrintName", "Star TSP100");
        t.addProperty("RandomImagesHead", false);
        t.addProperty("ShowSubMenuTitleBelow", false);
        t.addProperty("ShowListTitleBelow", false);
        t.addProperty("ShowGeneralTitleBelow", false);
        t.addProperty("StartNumberTotal", 12);
        t.addProperty("ListNumColumns", 0);
        t.addProperty("HeaderPaddingLeft", 0);
        t.addProperty("HeaderPaddingTop", 0);
        t.addProperty("StartHeaderPaddingTop", 0);
        t.addProperty("HeaderPaddingRight", 0);
        t.addProperty("HeaderPaddingBottom", 0);
        t.addProperty("SubMenuMarginLeftRight", 10);
        t.addProperty("LogoStart", "");
        t.addProperty("LogoHeader", "");
        t.addProperty("TitleHeaderLogo", "");
        t.addProperty("TitleHeaderText", "");
        t.addProperty("TitleHeaderLeft", 0);
        t.addProperty("TitleHeaderTop", 0);
        t.addProperty("TitleHeaderHeight", 0);
        t.addProperty("TitleHeaderFont", "default");
        t.addProperty("TitleHeaderFontSize", 18);
        t.addProperty("TitleHeaderBackground", "B71C1C");
        t.addProperty("TitleHeaderColor", "FFFFFF");
        t.addProperty("TitleHeaderLogoColor", "FFFFFF");
        t.addProperty("TitleHeaderLogoLeft", 0);
        t.addProperty("TitleHeaderLogoTop", 0);
        t.addProperty("TitleHeaderLogoHeight", 0);
        t.addProperty("TitleHeaderAlignment", 1);
        t.addProperty("ShowTitleBelowColor", "FFFFFF");
        t.addProperty("ShowTitleBelowFont", "default");
        t.addProperty("ShowTitleBelowFontSize", "16");
        t.addProperty("ShowTitleBelowCorner", "1");
        t.addProperty("ShowTitleBelowBorder", "1");
        t.addProperty("ShowTitleBelowBorderColor", "BDBDBD");
        t.addProperty("ShowTitleBelowBack", "B71C1C");
        t.addProperty("ShowTitleBelowBack1", "B71C1C");
        t.addProperty("ShowTitleBelowImage", "");
        t.addProperty("ShowTitleBelowAlignment", "1");
        t.addProperty("ShowTitleBelowGradient", "0");
        t.addProperty("FlyButtonPercGeb", 15);
        t.addProperty("FlyButtonPercAdmin", 15);
        t.addProperty("FlyButtonBorder", "1");
        t.addProperty("FlyButtonCorner", "20");
        t.addProperty("FlyButtonColor", "B71C1C");
        t.addProperty("FlyButtonColorIcon", "FFFFFF");
        t.addProperty("FlyButtonBorderColor", "BDBDBD");
        t.addProperty("FlyButtonImage", "");
        t.addProperty("FlyButtonImagePlus", "");
        t.addProperty("FlyButtonImageEuro", "");
        t.addProperty("FlyButtonImagePen", "");
        t.addProperty("FlyButtonImageShop", "");
        t.addProperty("FlyButtonImageShopBack", "B71C1C");
        t.addProperty("FlyButtonImageShopColor", "FFFFFF");
        t.addProperty("FlyButtonImageMail", "");
        t.addProperty("FlyButtonImageMenu", "");
        t.addProperty("FlyButtonImageDelete", "");
        t.addProperty("FlyButtonImageOk", "");
        t.addProperty("Messages", "");
        t.addProperty("OrdersLocation", 0);
        t.addProperty("OrdersPick", 0);
        t.addProperty("OrdersDeliver", 0);
        t.addProperty("OrdersOther", 0);
        t.addProperty("ChatMessages", 0);
        t.addProperty("Table", 0);
        t.addProperty("Saldo", 0);
        t.addProperty("SaldoSilver", 0);
        t.addProperty("Reviews", 0);
        t.addProperty("Revenue", 0);
        t.addProperty("ReservationsCount", 0);
        t.addProperty("DeliverOutsideOpen", true);
        t.addProperty("LocationOutsideOpen", true);
        t.addProperty("PickUpOutsideOpen", true);
        t.addProperty("OpenMonday", true);
        t.addProperty("OpenTuesday", true);
        t.addProperty("OpenWednesday", true);
        t.addProperty("OpenThursday", true);
        t.addProperty("OpenFriday", true);
        t.addProperty("OpenSaturday", true);
        t.addProperty("OpenSunday", true);
        t.addProperty("ContractEndDate", "31-12-2030");
        t.addProperty("KitchenDeliverOpenText", "");
        t.addProperty("KitchenPickUpOpenText", "");
        t.addProperty("KitchenLocationOpenText", "");
        t.addProperty("Savings", false);
        t.addProperty("MenuHeaderFont", "default");
        t.addProperty("MenuHeaderCatFont", "default");
        t.addProperty("MenuTextColor", "212121");
        t.addProperty("MenuSlideColor", "B71C1C");
        t.addProperty("MenuHeaderTextColor", "FFFFFF");
        t.addProperty("MenuBackColor", "FFFFFF");
        t.addProperty("MenuBackColor1", "FFFFFF");
        t.addProperty("MenuHeaderTextSize", "16");
        t.addProperty("MenuHeaderBackColor", "B71C1C");
        t.addProperty("MenuHeaderBackColor1", "B71C1C");
        t.addProperty("MenuHeaderIconColor", "FFFFFF");
        t.addProperty("MenuHeaderGradient", "0");
        t.addProperty("MenuGradient", "0");
        t.addProperty("BackgroundImage", "");
        t.addProperty("MenuDivider", "DDDDDD");
        t.addProperty("MenuDividerHeight", 1);
        t.addProperty("MenuNumberColomns", 1);
        t.addProperty("MenuMarginLeftRight", 10);
        t.addProperty("MenuHeaderCatTextColor", "212121");
        t.addProperty("MenuHeaderCatTextSize", "16");
        t.addProperty("MenuHeaderCatBackColor", "FFFFFF");
        t.addProperty("MenuHeaderCatBackColor1", "FFFFFF");
        t.addProperty("MenuHeaderCatGradient", "0");
        t.addProperty("OrderButtonsBelow", false);
        return t;
    }
}
