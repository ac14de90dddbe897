/*
 * Part of the stand-in for the app's backend (see StubServer): the in-memory state guarded by LOCK,
 * the data seeded at start, and the JSON shapes the customer app reads.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.*;

class Data {

    static final Object LOCK = new Object();
    static final Random RND = new Random();
    static String base = "http://127.0.0.1:8765/";
    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<String, User> tokens = new HashMap<>();
    static final List<Req> reqs = new ArrayList<>(); // newest first
    static final Map<Integer, Rev> revs = new HashMap<>();
    static final Map<String, int[]> discounts = new HashMap<>(); // code -> {percent, max, fixed}
    static int seq = 1000;

    static class User {
        int id, gender, done, hours;
        String mobile, name = "", first = "", last = "", email = "", birthDate = "", skills = "";
        long balance;
        boolean pro;
        Double lat, lng;
        final Set<String> cats = new HashSet<>();
        final List<JSONObject> places = new ArrayList<>(), msgs = new ArrayList<>(), pays = new ArrayList<>(),
                sugs = new ArrayList<>(), rates = new ArrayList<>();
        final List<Integer> favs = new ArrayList<>();
    }

    static class Svc {
        final int id, basePrice;
        final String name, displayName, description, cat;

        Svc(int id, String name, String displayName, String description, int basePrice, String cat) {
            this.id = id;
            this.name = name;
            this.displayName = displayName;
            this.description = description;
            this.basePrice = basePrice;
            this.cat = cat;
        }
    }

    static class Req {
        int id, duration, suggest, proGender, placeId, matching;
        String code, status = "new", doDate, repeat, desc, region, discount, address;
        Svc svc;
        User cust, pro;
        double lat, lng;
        long cost, payable, paid;
        JSONArray services, belonging;
        boolean rated;
        final Set<Integer> excluded = new HashSet<>();
    }

    static class Rev {
        int id;
        Req req;
        long fee;
        String status = "pending";
    }

    // {name, displayName, icon, status}; a status text marks a category not offered yet
    static final String[][] CATS = {{"cleaning", "نظافت", "category_1", ""}, {"carpet", "قالیشویی", "category_2", ""},
            {"repair", "تعمیرات", "category_3", "به زودی"}};
    static final Svc[] SVCS = {new Svc(1, "home_cleaning", "نظافت منزل", "نظافت کامل منزل", 150000, "cleaning"),
            new Svc(2, "office_cleaning", "نظافت محل کار", "نظافت دفتر کار و مغازه", 200000, "cleaning"),
            new Svc(3, "carpet_washing", "شستشوی فرش", "جمع‌آوری، شستشو و تحویل فرش و موکت", 0, "carpet")};
    // {town, name, displayName, latitude, longitude, categories...}
    static final Object[][] HOODS = {{"تهران", "vanak", "ونک", 35.7575, 51.4100, "cleaning", "carpet"},
            {"تهران", "tajrish", "تجریش", 35.8040, 51.4336, "cleaning", "carpet"},
            {"تهران", "saadat_abad", "سعادت‌آباد", 35.7797, 51.3770, "cleaning", "carpet"},
            {"تهران", "yousef_abad", "یوسف‌آباد", 35.7300, 51.4080, "cleaning", "carpet"},
            {"تهران", "narmak", "نارمک", 35.7460, 51.5010, "cleaning"}, {"کرج", "gohardasht", "گوهردشت", 35.8220, 50.9550, "cleaning"}};
    static final String[][] SUPPORT = {{"request", "سفارش", "pro", "رفتار متخصص", "quality", "کیفیت خدمات"},
            {"finance", "مالی", "refund", "بازگشت وجه", "payment", "مشکل پرداخت"}, {"app", "نرم‌افزار", "bug", "گزارش خطا"}};
    static final String[][] STATUS = {{"new", "در انتظار تایید متخصص", "#FDB853"}, {"accepted", "تایید شده توسط متخصص", "#33ABFD"},
            {"onway", "متخصص در راه است", "#7B61FF"}, {"started", "در حال انجام", "#46C9A7"}, {"done", "انجام شده", "#2ECC71"},
            {"canceled", "لغو شده", "#F9467E"}};

    static void seed() {
        pro(101, "مریم", "احمدی", 2, "نظافت منزل، اتوکشی", 35.7600, 51.4050, 5, "cleaning");
        pro(102, "علی", "رضایی", 1, "نظافت منزل و محل کار", 35.7790, 51.3800, 4, "cleaning");
        pro(103, "حسین", "کریمی", 1, "شستشوی فرش و موکت", 35.7310, 51.4100, 3, "carpet");
        pro(104, "زهرا", "محمدی", 2, "نظافت، شستشوی ظروف", 35.7470, 51.4950, 5, "cleaning");
        User c = new User();
        c.id = 1;
        c.mobile = "09121111111";
        c.name = "کاربر نمونه";
        c.balance = 1000000;
        users.put(c.id, c);
        tokens.put("customer-1", c);
        discounts.put("welcome20", new int[]{20, 100000, 0});
        discounts.put("takhfif50", new int[]{0, 0, 50000});
    }

    static void pro(int id, String first, String last, int gender, String skills, double lat, double lng, int rate, String cat) {
        User p = new User();
        p.id = id;
        p.pro = true;
        p.first = first;
        p.last = last;
        p.name = first + " " + last;
        p.mobile = "09350000" + id;
        p.gender = gender;
        p.skills = skills;
        p.lat = lat;
        p.lng = lng;
        p.done = 20 + id % 10;
        p.hours = p.done * 3;
        p.cats.add(cat);
        p.rates.add(o("customerName", "سارا", "rateDescription", "دقیق و منظم", "date", "2024-03-02 11:20:00", "serviceTypeIcon", "service_icon", "rateValue", 5));
        p.rates.add(o("customerName", "رضا", "rateDescription", "به موقع رسیدند", "date", "2024-04-15 16:05:00", "serviceTypeIcon", "service_icon", "rateValue", rate));
        users.put(id, p);
        tokens.put("pro-" + id, p);
    }

    static int next() {
        return ++seq;
    }

    // JSON helpers; Android's org.json throws a checked exception from put

    /**
     * Null values are left out: the app takes an explicit JSON null as present.
     */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2)
                if (kv[i + 1] != null)
                    j.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static JSONObject put(JSONObject j, String k, Object v) {
        try {
            return j.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONArray a(Object... items) {
        return new JSONArray(Arrays.asList(items));
    }

    static JSONObject parse(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    static String fmt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    static Date date(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setLenient(false);
        return f.parse(s, new java.text.ParsePosition(0));
    }

    static String now() {
        return fmt(new Date());
    }

    static String money(long v) {
        return String.format(Locale.US, "%,d تومان", v);
    }

    static String randomCode(int len) {
        String b = "";
        while (b.length() < len)
            b += "abcdefghjkmnpqrstuvwxyz23456789".charAt(RND.nextInt(31));
        return b;
    }

    /**
     * A service by id or name, or the first service of a category by the category's name.
     */
    static Svc svc(Object key) {
        for (Svc s : SVCS)
            if (key != null && (key.equals(s.id) || key.equals(s.name) || key.equals(s.cat)))
                return s;
        return null;
    }

    static String[] cat(String name) {
        for (String[] c : CATS)
            if (c[0].equals(name))
                return c;
        return null;
    }

    static Object[] hood(String name) {
        for (Object[] h : HOODS)
            if (h[1].equals(name))
                return h;
        return null;
    }

    static boolean regionServes(String region, String cat) {
        Object[] h = hood(region);
        return h != null && Arrays.asList(h).subList(5, h.length).contains(cat);
    }

    static User userByMobile(String mobile) {
        for (User u : users.values())
            if (mobile.equals(u.mobile))
                return u;
        return null;
    }

    /**
     * A request by id or code (a person playing the pro sees only the code).
     */
    static Req req(String id) {
        for (Req r : reqs)
            if (String.valueOf(r.id).equals(id) || r.code.equals(id))
                return r;
        return null;
    }

    static int rate(User p) {
        float sum = 0;
        for (JSONObject r : p.rates)
            sum += r.optInt("rateValue");
        return Math.round(sum / p.rates.size());
    }

    static String refCode(User u) {
        return "dost" + (1000 + u.id);
    }

    static void message(User u, String title, String content, JSONObject action) {
        int id = next();
        u.msgs.add(0, o("id", id, "title", title, "content", content, "isRead", false, "triggerTime", now(), "iconUrl", "message_icon",
                "action", action == null ? null : put(action, "messageId", id)));
    }

    static void payment(User u, String title, String content) {
        u.pays.add(0, o("title", title, "date", now(), "content", content));
    }

    static JSONObject userInfo(User u, String token) {
        return o("accessToken", token, "id", u.id, "name", u.name, "mobile", u.mobile, "email", u.email, "unverifiedEmail", "",
                "gender", u.gender, "birthDate", u.birthDate, "balance", u.balance, "places", new JSONArray(u.places));
    }

    static JSONObject generalConfig(User u) {
        JSONArray cats = new JSONArray(), towns = new JSONArray(), types = new JSONArray();
        for (String[] c : CATS)
            cats.put(o("name", c[0], "displayName", c[1], "statusDisplayText", c[3], "showStatusLabel", c[3].length() > 0,
                    "statusDisplayColor", "#FDB853", "iconUrl", c[2], "enable", c[3].isEmpty()));
        for (Object[] h : HOODS) {
            double lat = (Double) h[3], lng = (Double) h[4];
            JSONObject town = towns.optJSONObject(towns.length() - 1);
            if (town == null || !town.optString("displayName").equals(h[0]))
                towns.put(town = o("displayName", h[0], "neighborhoods", new JSONArray()));
            town.optJSONArray("neighborhoods").put(o("name", h[1], "displayName", h[2],
                    "serviceCategoryNames", new JSONArray(Arrays.asList(h).subList(5, h.length)),
                    "points", a(a(lat, lng), a(r4(lat + 0.008), lng), a(r4(lat - 0.008), lng), a(lat, r4(lng + 0.01)), a(lat, r4(lng - 0.01)))));
        }
        for (String[] t : SUPPORT) {
            JSONArray subs = new JSONArray();
            for (int i = 2; i < t.length; i += 2)
                subs.put(o("identifier", t[i], "displayName", t[i + 1]));
            types.put(o("identifier", t[0], "displayName", t[1], "subItems", subs));
        }
        JSONObject referral = u == null || u.pro ? o("enable", false) : o("enable", true, "title", "دعوت از دوستان",
                "subTitle", "۱۵٪ تخفیف برای دوستان شما", "description", "دوستانتان با کد معرف شما ۱۵٪ (تا ۵۰,۰۰۰ تومان) تخفیف می‌گیرند.",
                "discountCode", refCode(u), "shareText", "با کد معرف " + refCode(u) + " سفارش بدهید و تخفیف بگیرید.");
        return o("serviceCategories", cats, "towns", towns, "minDistanceForSupportRegionInKM", 3, "DefaultSupportedType", "",
                "currencyDisplayName", "تومان", "coverImage", "cover_image", "logoUrl", "cover_image", "rulesAndConditionsUrl", base + "rules",
                "supportRequest", o("typeItems", types, "callDescription", "تماس با پشتیبانی: ۰۲۱-۹۱۰۰۰۰۰۰", "callURL", "tel:02191000000"),
                "customerReferral", referral);
    }

    static double r4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    static JSONObject availableServices(String[] c) {
        JSONArray s = new JSONArray();
        for (Svc v : SVCS)
            if (v.cat.equals(c[0]))
                s.put(o("identifier", v.name, "name", v.name, "displayName", v.displayName, "description", v.description,
                        "extraDescription", "هزینه نهایی در پایان مراحل سفارش نمایش داده می‌شود.", "iconUrl", "service_icon"));
        return o("title", "خدمات " + c[1], "defaultServiceIdentifier", svc(c[0]).name, "services", s);
    }

    static JSONObject section(boolean display, String title, String hint) {
        return o("display", display, "title", title, "hint", hint, "showPredicatedCost", true, "showPredicatedTime", true,
                "predicatedCostLabel", "هزینه تقریبی", "predicatedTimeLabel", "زمان تقریبی");
    }

    static JSONObject icons(JSONObject j) {
        return put(put(j, "iconUrl", "item_icon"), "selectedIconUrl", "item_icon_selected");
    }

    static JSONObject item(String name, String displayName, String type, int def, int min, int max) {
        return icons(o("name", name, "displayName", displayName, "type", type, "defaultCount", def, "minimum", min, "maximum", max, "unit", 1));
    }

    static JSONObject extra(int id, String name, double hour, int price) {
        return icons(o("id", id, "displayName", name, "default", false, "hour", hour, "price", price));
    }

    static JSONObject named(String name, String displayName, Object... more) {
        JSONObject j = o(more);
        return put(put(j, "name", name), "displayName", displayName);
    }

    static JSONObject payment(boolean withCash) {
        JSONArray items = a(named("online", "آنلاین", "submitButtonDisplayName", "پرداخت و ثبت سفارش"),
                named("credit", "از اعتبار", "submitButtonDisplayName", "ثبت و پرداخت از اعتبار"));
        if (withCash)
            items.put(named("cash", "نقدی", "submitButtonDisplayName", "ثبت سفارش"));
        return o("enable", true, "title", "نحوه پرداخت", "hint", "نحوه پرداخت هزینه سفارش را انتخاب کنید.", "discountHint", "کد تخفیف دارید؟", "activeGiftCode", true,
                "default", "online", "description", withCash ? "" : "با کد تخفیف پرداخت نقدی ممکن نیست.", "costLabel", "هزینه قابل پرداخت",
                "showCost", true, "items", items);
    }

    /**
     * The add-request wizard config of a service; its dates start tomorrow, so it is built per call.
     */
    static JSONObject wizard(Svc s) {
        boolean clean = s.cat.equals("cleaning");
        JSONObject belonging = section(true, clean ? "مشخصات محل" : "فرش‌ها", clean ? "تعداد اتاق‌ها و سرویس‌ها و متراژ محل را بگویید تا زمان و هزینه تخمین زده شود."
                : "تعداد فرش‌ها و متراژ موکت را بگویید تا هزینه تخمین زده شود."),
                services = section(clean, "خدمات اضافه", "هر خدمت اضافه‌ای که انتخاب کنید به زمان و هزینه سفارش افزوده می‌شود.");
        JSONArray possible = new JSONArray(), times = new JSONArray();
        JSONObject hourPrice = new JSONObject();
        put(services, "baseServiceId", String.valueOf(s.id));
        if (clean) {
            JSONObject size = icons(named("size", "متراژ", "type", "selectable", "default", "medium", "options", a(icons(named("small", "تا ۸۰ متر")),
                    icons(named("medium", "۸۰ تا ۱۵۰ متر")), icons(named("large", "بیش از ۱۵۰ متر")))));
            put(belonging, "items", a(item("rooms", "اتاق خواب", "counter", 1, 0, 5), item("bathrooms", "سرویس بهداشتی", "counter", 1, 1, 3), size));
            String[] sizes = {"small", "medium", "large"};
            for (int r = 0; r <= 5; r++)
                for (int b = 1; b <= 3; b++)
                    for (int z = 0; z < 3; z++)
                        possible.put(o("configs", a("" + r, "" + b, sizes[z]), "hour", 0.5 * r + 0.5 * b + z, "price", 20000 * r + 15000 * b + 40000 * z));
            put(services, "extraItems", a(extra(11, "تمیز کردن یخچال", 0.5, 30000), extra(12, "اتوکشی", 1, 40000),
                    extra(13, "شستشوی ظروف", 1, 35000), extra(14, "نظافت بالکن", 0.5, 25000)));
            for (int h = 2; h <= 10; h++)
                put(hourPrice, "" + h, h * 60000);
        } else {
            put(belonging, "items", a(item("machine", "فرش ماشینی", "counter", 1, 0, 10), item("handmade", "فرش دستباف", "counter", 0, 0, 10),
                    item("meter", "موکت (متر مربع)", "editableCounter", 0, 0, 200)));
            put(belonging, "pricingConfig", o("items", o("machine", 80000, "handmade", 150000, "meter", 12000), "deliveryPrice", 30000,
                    "calculateDeliveryPriceOver", 500000));
            put(services, "extraItems", new JSONArray());
        }
        put(belonging, "possibleSelectConfig", possible);
        Calendar day = Calendar.getInstance();
        for (int i = 1; i <= 7; i++) {
            day.add(Calendar.DATE, 1);
            times.put(o("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()), "startTime", clean ? "08:00" : "09:00",
                    "endTime", clean ? "21:00" : "18:00", "unit", clean ? "30" : "60", "until", !clean));
        }
        JSONObject none = o("start", new JSONObject(), "end", new JSONObject());
        JSONObject time = o("display", true, "stepDisplay", true, "title", clean ? "زمان انجام کار" : "زمان جمع‌آوری فرش", "description", "",
                "default", times.optJSONObject(0).optString("date") + (clean ? " 10:00:00" : " 09:00:00"), "showEndHour", clean,
                "showPredicatedCost", true, "showPredicatedTime", clean, "predicatedCostLabel", "هزینه تقریبی", "predicatedTimeLabel", "زمان تقریبی",
                "totalDurationMin", clean ? 2 : 1, "totalDurationMax", clean ? 10 : 1, "customHourHint", "مدت زمان را می‌توانید تغییر دهید",
                "doDateHint", "زمان را انتخاب کنید", "availableTimes", times, "descriptions", none, "staticPriceEffect", none, "factorPriceEffect", none);
        JSONArray repeats = a(named("once", "یک‌بار"));
        if (clean)
            repeats = a(named("once", "یک‌بار"), named("weekly", "هفتگی"), named("monthly", "ماهانه"));
        return o("basePrice", s.basePrice, "baseHour", clean ? 2 : 1, "hourPrice", hourPrice, "belonging", belonging, "services", services, "time", time,
                "proGender", o("display", clean, "enable", clean, "default", 0, "hint", "اگر می‌خواهید متخصص خانم یا آقا باشد، اینجا انتخاب کنید.", "priceEffect", clean ? a(0, 0, 1.1) : a(0, 0, 0)),
                "address", o("title", "آدرس", "hint", "آدرس دقیق را وارد کنید"), "requestDescription", o("hint", "اگر نکته‌ای برای متخصص دارید، اینجا بنویسید.", "placeHolder", "توضیحات (اختیاری)"),
                "repeat", o("enable", clean, "title", "تکرار سفارش", "hint", "اگر می‌خواهید این سفارش هر هفته یا هر ماه تکرار شود، انتخاب کنید.", "default", "once", "items", repeats),
                "matching", o("enable", clean, "title", "انتخاب متخصص", "hint", "می‌توانید سفارش را فقط به متخصصین منتخب خود بسپارید.", "default", "0",
                        "items", a(named("0", "فرقی نمی‌کند"), named("1", "از متخصصین منتخب من"))),
                "payment", payment(true));
    }

    static JSONObject request(Req r) {
        String[] st = STATUS[0];
        for (String[] x : STATUS)
            if (x[0].equals(r.status))
                st = x;
        boolean active = !r.status.equals("done") && !r.status.equals("canceled"), call = r.pro != null && active, paid = r.paid >= r.payable;
        boolean location = r.pro != null && (r.status.equals("onway") || r.status.equals("started"));
        return o("id", r.id, "requestCode", r.code, "code", r.code, "showInHome", active, "statusDisplayText", st[1], "statusColor", st[2],
                "showInProgress", active, "inProgressColor", "#33ABFD", "services", r.services,
                "place", o("address", r.address, "fullAddress", r.address), "doDate", r.doDate, "duration", r.duration,
                "repeatTypeDisplayText", r.repeat, "isPayed", paid, "showPaymentButton", !paid && !r.status.equals("canceled"),
                "discount", r.discount == null ? null : o("code", r.discount), "cost", r.cost, "payableCost", r.payable, "requestDescription", r.desc,
                "showCancelRequestButton", r.status.matches("new|accepted|onway"), "showSupportRequestButton", true, "showRepeatRequestButton", !active,
                "userCanCallPro", call, "userCantCallProDesc", "پس از پذیرش سفارش توسط متخصص امکان تماس فراهم می‌شود.",
                "proCallUrl", call ? "tel:" + r.pro.mobile : null, "proGender", r.proGender,
                "proUser", r.pro == null ? null : o("id", r.pro.id, "name", r.pro.name, "avatarUrl", "avatar_pro", "professionalRate", rate(r.pro)),
                "canChangePro", r.pro != null && r.status.equals("accepted"), "showProLocation", location, "showDestinationMarker", location,
                "destinationAccurateLocation", o("latitude", r.lat, "longitude", r.lng));
    }

    static JSONObject proSummary(User p) {
        return o("id", p.id, "name", p.name, "professionalRate", rate(p), "avatarUrl", "avatar_pro", "skills", p.skills,
                "doneRequestsSum", p.done, "requestsDurationSum", p.hours);
    }

    static JSONObject proProfile(User p) {
        List<JSONObject> rates = new ArrayList<>(p.rates);
        Collections.reverse(rates);
        return o("id", String.valueOf(p.id), "name", p.name, "professionalRate", rate(p), "avatarUrl", "avatar_pro",
                "experiences", o("skills", p.skills, "doneRequests", o("sum", "" + p.done, "description", "سفارش انجام شده"),
                        "requestsDuration", o("sum", "" + p.hours, "description", "ساعت کار")), "customerRates", new JSONArray(rates));
    }
}
