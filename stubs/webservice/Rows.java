package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The rows the app's UserFunctions.put* converters read, built from stored records. A spec lists
 * the keys in the converter's order; ":b" boolean, ":i" int, ":a" array, ":n" null by default,
 * else text ("" by default). Every key is always sent.
 */
final class Rows {

    static final String COMPANY = "Id Title Subtitle Km Price HasInfo Sponsored FirstDate StartTime EndTime Active"
            + " IconUrl ListIcon OpenLink:b ObjectMenId MenId Raster:b Link Interaction";
    static final String EXT = "BannerText Title HeaderTitle Subtitle Km Price HasInfo CompanyName CompanyNameMap"
            + " Address Zip City ContactName Website Branche Email Fax Phone LinkMenu StartMenu EndMenu OrderFrom"
            + " OrderUntil OrderEvery PhoneEdit MobileEdit AddressEdit CityEdit ZipEdit WebsiteEdit EmailEdit"
            + " ChangeAddress ZipCheck HTMLPage Mobile Longi Lat LongiCompany LatCompany Id DescriptionCompany"
            + " DescriptionRent PriceDescription OpeningDescription HeadTitle Head PostTitle Post PreTitle Pre Remark"
            + " LinkRent LinkPage LinkUse LinkPageWifi:b WifiSSID Photo Map Info OpenInfo MinAmount DeliveryCost"
            + " MinDeliveryCost Conditions MenuView ChangeActive Active Sponsored Collapsed Collapsible ShowMenu FavItem"
            + " IdealCost IdealSaldo IdealSaldoAmount DayAction Saldo SaldoPerc SaldoPercType:i MapList:a PhotosCat:a"
            + " SubItem:a LinkPDF History LinkPDFTitle Interaction:n Action:n Raster:n SCA_ID:n RES_ID:n ListType";
    static final String INTERACTION = "Payment PaymentOther PayMethodContant PayMethodIdealFrom PayMethodContantTo"
            + " LocationRequired:b PayMethodIdeal PayRequest Discount PayRequestText Order InterTitle InterDesc"
            + " InterCompany InterGender InterName InterAddress InterZip InterCity InterPhone InterMobile InterAge"
            + " InterBirth InterEmail InterRoom ButtonTitle ButtonActionTitle InterExtra1 InterExtra2 InterExtra3"
            + " InterExtra4 InterExtra5 InterExtra6 InterExtra7 InterExtra8 InterExtra9 InterExtra10 Inter1Required"
            + " Inter2Required Inter3Required Inter4Required Inter5Required Inter6Required Inter7Required"
            + " Inter8Required Inter9Required Inter10Required Inter1Grootte:i Inter1Type:i Inter2Grootte:i"
            + " Inter2Type:i Inter3Grootte:i Inter3Type:i Inter4Grootte:i Inter4Type:i Inter5Grootte:i Inter5Type:i"
            + " Inter6Grootte:i Inter6Type:i Inter7Grootte:i Inter7Type:i Inter8Grootte:i Inter8Type:i"
            + " Inter9Grootte:i Inter9Type:i Inter10Grootte:i Inter10Type:i Inter1Options Inter2Options Inter3Options"
            + " Inter4Options Inter5Options Inter6Options Inter7Options Inter8Options Inter9Options Inter10Options"
            + " AddPhotos:b PhotosTitle InterMessageOk";
    static final String SUBITEM = "Menu Unit Id Desc PriceDesc Price Number PriceOf ToOrder Tax";
    static final String CATEGORY = "Id Nl En Du Fr Sp SubNl SubEn SubDu SubFr SubSp Parent Number Pos File File1 File2"
            + " File3 File4 Children First SubCatNum Reserve Type FileTop FileLeft FileWidth FileScale ListType";
    static final String ACTIONS = "Title Subtitle Price Id Start StartTime End EndTime Repeat Sun Sat Mon Tue Wed Thu"
            + " Fri SelectProducts ActionId Num Max";
    static final String PRODUCTS = "Title Id Parent Category";
    static final String ADMIN = "Email Company CompanyName Id";
    static final String OPTIONS = "Desc Amount Id Active Edit Title AmountFrom Contact Try Period";
    static final String DISCOUNT = "Id Title Subtitle Description Time Price DateFrom DateTo Perc Date Photo HeadPhoto";
    static final String REVIEW = "Id Title Cat1 Cat2 Cat3 Cat4 Cat5 Cat6 Alias From Subtitle Subtitle2 Price EndTotal"
            + " OrderDate Description Photo Confirmed Payed PayRequest Discount Closed Reaction Pos1 Pos2 Pos3 Pos4"
            + " Pos5 Neg1 Neg2 Neg3 Neg4 Neg5 TitlePos TitleNeg Different Diff1 Diff2 Diff3";
    static final String CATS = "Own Id Active Title Path";
    static final String NOTIFICATIONS = "Id Active Title";
    static final String LICENSE = "Name City Id";
    static final String SELECTPARC = "CompanyId Image Text Distance Discount Type Filter Kitchen Open MinOrder"
            + " DeliverCost Customer Saldo";
    static final String PERSONS = "Name Num Confirm Info Remark";
    static final String MESSAGES = "Title CompanyName Id Desc Send Image Reac Data TitlePos TitleNeg Pos1 Pos2 Pos3"
            + " Pos4 Pos5 Neg1 Neg2 Neg3 Neg4 Neg5 ReactionTitle ReactionSize ButtonTitle Company:b Gender:b Name:b"
            + " Adress:b Phone:b Email:b Birth:b Stay:b Start:b Number:b OtherId Type MessageImage MessageFont"
            + " MessageType ImageId MessageFontSize MessageSubTextFontSize MessageFontColor MessageSubTextFontColor"
            + " Discount ReactionMail:b Received:b Status ReservationName";
    static final String SALDOS = "Date Time Id Amount Perc Confirm User Name History Bon Foto SilverAmount";
    static final String RESELLER = "Company Str1 Num1 Num2";
    static final String TABLERES = "Date Time Id Num Free Reserve NegReason1 NegReason2 NegReason3 Description"
            + " EndTotal Subtitle";
    static final String OPENORDERS = "Date DateStr Time Id Who Zip Nr Phone Products Amount Total Paid Message"
            + " TimeToOrder Company DeliverTime Status Neg1 Neg2 Neg3 Pos1 Pos2 Pos3 Text TitlePos TitleNeg State"
            + " OrderList:a OrderListOther:a Collection Ref Remarks TaxHigh TaxLow TaxHighCollection TaxLowCollection"
            + " CompanyName CompanyAddress CompanyZip CompanyPhone CompanyOpen CompanyWebsite CompanyRemarks"
            + " CompanyLogo CompanyBonLogo CompanyQR CompanySubname OrderAddress OrderMessage";
    static final String INVOICES = "Number SendDate DelayDate DeliverDate Email Id City Company Amount Days Reminders";
    static final String USERS = "Name Email Id City Company Zip Phone Address";
    static final String REVENUE = "Date DateStr Time1 Time2 Id Who Orders Hours Products Total Paid BtwHigh BtwLow Type";
    static final String TABLE = "Id Date Time ListTable ListPersons Name";

    private Rows() {
    }

    /** A row with every key of spec, taken from src (converted to the key's type) or defaulted. */
    static JsonObject build(String spec, JsonObject src) {
        JsonObject o = new JsonObject();
        for (String k : spec.split(" ")) {
            String name = k;
            char t = 's';
            int c = k.indexOf(':');
            if (c > 0) {
                name = k.substring(0, c);
                t = k.charAt(c + 1);
            }
            JsonElement v = src == null ? null : src.get(name);
            o.add(name, typed(t, v));
        }
        return o;
    }

    static JsonElement typed(char t, JsonElement v) {
        boolean absent = v == null || v.isJsonNull();
        switch (t) {
            case 'b':
                return new JsonPrimitive(!absent && v.isJsonPrimitive() && "true".equalsIgnoreCase(v.getAsString()));
            case 'i':
                return new JsonPrimitive(absent || !v.isJsonPrimitive() ? 0 : StateServer.integer(v.getAsString()));
            case 'a':
                return absent || !v.isJsonArray() ? new JsonArray() : v;
            case 'n':
                return absent ? JsonNull.INSTANCE : v;
            default:
                return absent ? new JsonPrimitive("") : v;
        }
    }

    /** putCompany row of an item; Km from the phone's position when sent. */
    static JsonObject company(JsonObject item, String longi, String lati) {
        JsonObject row = build(COMPANY, item);
        row.addProperty("Km", km(item, longi, lati));
        row.add("Raster", new JsonPrimitive(item.get("Raster") != null && item.get("Raster").isJsonPrimitive()
                && item.get("Raster").getAsBoolean()));
        row.addProperty("Interaction", StateServer.str(item, "InteractionForm"));
        return row;
    }

    /** putCompanyExt object of an item. */
    static JsonObject companyExt(JsonObject item, String longi, String lati) {
        JsonObject o = build(EXT, item);
        o.addProperty("Km", km(item, longi, lati));
        JsonElement inter = item.get("Interaction");
        if (inter != null && inter.isJsonObject()) {
            o.add("Interaction", build(INTERACTION, inter.getAsJsonObject()));
        }
        JsonArray sub = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("SubItem")) {
            JsonObject s = build(SUBITEM, e.getAsJsonObject());
            for (String k : e.getAsJsonObject().keySet()) {
                if (!s.has(k) && !k.startsWith("_")) {
                    s.add(k, e.getAsJsonObject().get(k));
                }
            }
            sub.add(s);
        }
        // an item without sub-items or menu, or without photos, has none: null, as the app tells
        // "no Subitem" and "no Photos" (then the map) apart
        o.add("SubItem", sub.size() == 0 ? JsonNull.INSTANCE : sub);
        if (o.getAsJsonArray("PhotosCat").size() == 0) {
            o.add("PhotosCat", JsonNull.INSTANCE);
        }
        return o;
    }

    /** Distance text like "1,3 km" between the item and the phone, "" without a position. */
    static String km(JsonObject item, String longi, String lati) {
        double lo = StateServer.num(longi), la = StateServer.num(lati);
        double ilo = StateServer.num(StateServer.str(item, "LongiCompany"));
        double ila = StateServer.num(StateServer.str(item, "LatCompany"));
        // a phone without a position sends 0,0
        if (longi.isEmpty() || lati.isEmpty() || (lo == 0 && la == 0) || (ilo == 0 && ila == 0)) {
            return "";
        }
        double dx = (ilo - lo) * 111.32 * Math.cos(Math.toRadians(la)), dy = (ila - la) * 110.57;
        return String.format(java.util.Locale.ROOT, "%.1f", Math.sqrt(dx * dx + dy * dy)).replace('.', ',') + " km";
    }

    static JsonArray all(String spec, Iterable<JsonObject> src) {
        JsonArray a = new JsonArray();
        for (JsonObject o : src) {
            a.add(build(spec, o));
        }
        return a;
    }
}
