/*
 * Part of the stand-in for the app's backend (see StubServer): the customer and auth paths the app
 * posts to, answered with the envelope APIHelper.doFinal reads, and the pro paths APIHelper names,
 * for the seeded pros (tokens "pro-<id>"): no pro app exists, so a test or a person plays the pro
 * with plain HTTP, and the effects reach the customer as requests, messages whose actions open the
 * app's dialogs, and proLocation socket events.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

import static stubserver.Data.*;

class Api {

    static class Fail extends RuntimeException {
        final boolean logout;

        Fail(String message, boolean logout) {
            super(message);
            this.logout = logout;
        }
    }

    // verifyToken -> {mobile, code}; deviceId -> category last asked for
    static final Map<String, String[]> pending = new HashMap<>();
    static final Map<String, String> lastCategory = new HashMap<>();
    // mobile -> codes asked for since the number last signed in or passed the captcha
    static final Map<String, Integer> asked = new HashMap<>();

    static final String NOT_SERVED = "این خدمت در محدوده انتخاب شده ارائه نمی‌شود";

    static Fail fail(String message) {
        return new Fail(message, false);
    }

    static void check(boolean ok, String message) {
        if (!ok)
            throw fail(message);
    }

    /**
     * host is the request's Host header: links in replies (payment pages) use the address the app
     * reached the server at.
     */
    static JSONObject handle(String path, JSONObject d, String token, String device, String host) {
        synchronized (LOCK) {
            try {
                base = host == null ? base : "http://" + host + "/";
                return o("result", true, "data", route(path, d == null ? new JSONObject() : d, token, device));
            } catch (Fail f) {
                return o("result", false, "data", o("message", f.getMessage(), "errors", f.logout ? a(o("logout", true)) : null));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return o("result", false, "data", o("message", "خطای سرور"));
            }
        }
    }

    static String str(JSONObject j, String key) {
        Object v = j == null ? null : j.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    static int num(Object v) {
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static JSONArray page(List<JSONObject> list, JSONObject d) {
        int skip = Math.max(0, d.optInt("skip")), limit = d.optInt("limit", 20);
        return new JSONArray(list.subList(Math.min(skip, list.size()), Math.min(skip + limit, list.size())));
    }

    static JSONObject route(String path, JSONObject d, String token, String device) {
        User u = token == null ? null : tokens.get(token);
        switch (path) {
            case "auth/identify-by-mobile": {
                String mobile = str(d, "mobile").trim(), code = String.format("%05d", RND.nextInt(100000)), verifyToken = randomCode(24);
                check(mobile.matches("09\\d{9}"), "شماره موبایل صحیح نیست");
                // A number asked for a code twice without signing in passes the captcha (any token
                // the app's captcha page made) before it gets another.
                int n = str(d, "recaptchaToken").isEmpty() ? asked.getOrDefault(mobile, 0) + 1 : 1;
                asked.put(mobile, n);
                if (n > 2)
                    return o("recaptchaRequired", true);
                pending.put(verifyToken, new String[]{mobile, code});
                StubServer.sms(mobile, code);
                return o("verifyToken", verifyToken);
            }
            case "auth/verify-mobile-number":
                return verify(d);
            case "config/general": {
                // A bad token gets an empty userInfo: the app signs itself out but keeps working.
                JSONObject gc = generalConfig(u), out = o("userInfo", u == null ? new JSONObject() : userInfo(u, token));
                if (!StubServer.md5(gc.toString()).equalsIgnoreCase(str(d, "currentConfigHash")))
                    put(out, "generalConfig", gc);
                return out;
            }
            case "config/category-services": {
                String[] c = cat(str(d, "serviceCategoryName"));
                check(c != null && c[3].isEmpty() && regionServes(str(d, "neighborhoodName"), c[0]), NOT_SERVED);
                lastCategory.put(device, c[0]);
                return availableServices(c);
            }
            case "config/add-request-wizard": {
                // Step 1 only preselects a service, so the type may be empty or of another
                // category; the category this device last asked for decides then.
                Svc s = svc(str(d, "serviceRequestType"));
                String last = lastCategory.get(device);
                if (last != null && (s == null || !s.cat.equals(last)))
                    s = svc(last);
                check(s != null && regionServes(str(d, "locationRegion"), s.cat), NOT_SERVED);
                return wizard(s);
            }
        }
        if (u == null)
            throw new Fail(token == null ? "لطفا ابتدا وارد حساب کاربری خود شوید" : "لطفا دوباره وارد حساب کاربری خود شوید", true);
        if (path.startsWith("pro/")) {
            check(u.pro, "این بخش مخصوص متخصصین است");
            return proRoute(path, u, d);
        }
        switch (path) {
            case "customer/validate-discount-for-service-request": {
                long price = quote(wizard(requestService(d)), d, false)[0];
                String code = str(d, "discountCode").trim().toLowerCase();
                long off = discount(code, u, price);
                if (off < 0)
                    return o("valid", false, "discountDescription", "کد تخفیف معتبر نیست", "discountExtraDescription", "");
                return o("valid", true, "discountDescription", "کد تخفیف " + code, "discountExtraDescription", "تخفیف: " + money(off),
                        "priceWithDiscount", price - off, "supportedPaymentTypes", payment(false));
            }
            case "customer/add-service-request":
                return addRequest(u, d);
            case "customer/get-service-requests": {
                List<JSONObject> list = new ArrayList<>();
                for (Req r : reqs)
                    if (r.cust == u)
                        list.add(request(r));
                return o("serviceRequests", page(list, d));
            }
            case "customer/apply-cancel-service-request":
                // Asks why; the dialog then posts to customer/cancel-service-request.
                return o("action", o("type", "actionReasonDialog", "data", o("title", "لغو سفارش " + cancellable(u, d).code,
                        "description", "دلیل لغو را انتخاب کنید. مبلغ پرداخت‌شده به اعتبار شما برمی‌گردد.", "descriptionRequire", false,
                        "reasons", a(reason("plan", "تغییر برنامه"), reason("price", "هزینه بالا"), reason("other", "سایر موارد")),
                        "submitButton", o("action", o("type", "sendData", "data", o("path", "customer/cancel-service-request",
                                "params", o("requestId", str(d, "requestId"), "reasons", ":reasons", "description", ":description")))))));
            case "customer/cancel-service-request": {
                Req r = cancellable(u, d);
                r.status = "canceled";
                if (r.paid > 0) {
                    u.balance += r.paid;
                    payment(u, "بازگشت وجه سفارش " + r.code, money(r.paid) + " به اعتبار شما افزوده شد");
                    r.paid = 0;
                }
                return o("action", event(r, "سفارش لغو شد", "سفارش " + r.code + " لغو شد.", null));
            }
            case "customer/repeat-service-request":
                return repeat(own(u, d));
            case "customer/change-pro-service-request": {
                Req r = own(u, d);
                check(r.pro != null && r.status.equals("accepted"), "امکان تغییر متخصص وجود ندارد");
                r.excluded.add(r.pro.id);
                r.pro = null;
                r.status = "new";
                return o("message", "سفارش شما به متخصص دیگری پیشنهاد می‌شود.");
            }
            case "customer/late-payment-service-request": {
                Req r = own(u, d);
                String type = str(d, "paymentType");
                check(r.payable > r.paid && !r.status.equals("canceled"), "این سفارش پرداخت نشده‌ای ندارد");
                check(type.equals("1") || type.equals("2"), "نحوه پرداخت معتبر نیست");
                if (type.equals("1"))
                    return o("paymentStartUrl", base + "pay/" + r.code);
                payFromBalance(u, r.payable - r.paid, "پرداخت سفارش " + r.code);
                r.paid = r.payable;
                return o("message", "هزینه سفارش از اعتبار شما پرداخت شد");
            }
            case "customer/rate-pro-for-request": {
                Req r = own(u, d);
                int rate = num(d.opt("rate"));
                check(r.status.equals("done") && !r.rated && rate >= 1 && rate <= 5, "امکان امتیازدهی به این سفارش وجود ندارد");
                r.rated = true;
                r.pro.rates.add(o("customerName", u.name.isEmpty() ? "کاربر" : u.name, "rateDescription", str(d, "description"),
                        "date", now(), "serviceTypeIcon", "service_icon", "rateValue", rate));
                for (JSONObject m : u.msgs)
                    if (m.optJSONObject("action") != null && m.optJSONObject("action").optString("type").equals("rateForPro")
                            && str(m.optJSONObject("action").optJSONObject("data"), "requestId").equals("" + r.id))
                        put(m, "isRead", true);
                return o("message", "از ثبت نظر شما سپاسگزاریم");
            }
            case "customer/accept-cost-revision-request": {
                Rev v = revision(u, d);
                String type = str(d, "paymentType");
                check(type.equals("online") || type.equals("credit"), "نحوه پرداخت معتبر نیست");
                if (type.equals("credit"))
                    payFromBalance(u, v.fee, "بازنگری هزینه سفارش " + v.req.code);
                v.status = "accepted";
                v.req.cost += v.fee;
                v.req.payable += v.fee;
                if (type.equals("online"))
                    return o("paymentStartUrl", base + "pay/" + v.req.code);
                v.req.paid += v.fee;
                return o("message", "هزینه بازنگری از اعتبار شما پرداخت شد");
            }
            case "customer/deny-cost-revision-request":
                revision(u, d).status = "denied";
                return o("message", "بازنگری هزینه رد شد");
            case "customer/delete-place":
                for (Iterator<JSONObject> i = u.places.iterator(); i.hasNext(); )
                    if (str(i.next(), "id").equals(str(d, "placeId")))
                        i.remove();
                return o();
            case "user/support-request": {
                boolean known = false;
                for (String[] t : SUPPORT)
                    for (int i = 2; i < t.length; i += 2)
                        known |= t[0].equals(str(d, "type")) && t[i].equals(str(d, "group"));
                check(known, "نوع درخواست معتبر نیست");
                check(str(d, "description").trim().length() >= 10, "لطفا توضیحات را کامل‌تر بنویسید");
                if (!str(d, "serviceRequestId").isEmpty())
                    own(u, o("requestId", str(d, "serviceRequestId")));
                message(u, "درخواست پشتیبانی ثبت شد", str(d, "description"), null);
                return o("message", "درخواست شما ثبت شد و به زودی پیگیری می‌شود.");
            }
            case "user/edit-profile":
                return editProfile(u, d.optJSONObject("editObjects"));
            case "user/increase-balance": {
                long amount = d.optLong("requestAmount");
                check(amount >= 100 && amount <= 100000000, "مبلغ وارد شده معتبر نیست");
                return o("paymentStartUrl", base + "pay/topup-" + amount);
            }
            case "customer/get-messages":
                return o("messages", page(u.msgs, d));
            case "user/read-messages":
            case "user/delete-messages": {
                JSONArray ids = d.optJSONArray("ids");
                for (int i = 0; ids != null && i < ids.length(); i++)
                    for (Iterator<JSONObject> it = u.msgs.iterator(); it.hasNext(); ) {
                        JSONObject m = it.next();
                        if (m.optInt("id") == num(ids.opt(i)) && path.equals("user/read-messages"))
                            put(m, "isRead", true);
                        else if (m.optInt("id") == num(ids.opt(i)))
                            it.remove();
                    }
                return o();
            }
            case "customer/get-payments":
                return o("payments", page(u.pays, d));
            case "customer/list-of-favorite-pros": {
                JSONArray r = new JSONArray();
                for (int id : u.favs)
                    r.put(proSummary(users.get(id)));
                return o("favoritePros", r);
            }
            case "customer/list-of-suggested-pros": {
                JSONArray r = new JSONArray();
                for (JSONObject s : u.sugs)
                    r.put(suggestion(s));
                return o("suggestedPros", r);
            }
            case "customer/search-pros-for-favorites": {
                String k = str(d, "keyword").trim();
                JSONArray r = new JSONArray();
                for (User p : users.values())
                    if (p.pro && k.length() > 1 && (p.name.contains(k) || p.skills.contains(k)))
                        r.put(o("id", p.id, "firstName", p.first, "lastName", p.last, "avatarUrl", "avatar_pro", "professionalRate", rate(p)));
                return o("pros", r);
            }
            case "customer/pro-profile-info":
                return o("proProfileInfo", proProfile(pro(d)));
            case "customer/add-pro-to-favorite": {
                User p = pro(d);
                check(!u.favs.contains(p.id), "این متخصص در لیست شما هست");
                u.favs.add(p.id);
                return o("message", p.name + " به متخصصین منتخب شما اضافه شد");
            }
            case "customer/remove-pro-from-favorite": {
                User p = pro(d);
                check(u.favs.remove((Integer) p.id), "این متخصص در لیست شما نیست");
                return o("message", p.name + " از متخصصین منتخب شما حذف شد");
            }
            case "customer/pro-favorite-set-order": {
                final Map<Integer, Integer> order = new HashMap<>();
                JSONArray list = d.optJSONArray("proOrders");
                for (int i = 0; list != null && i < list.length(); i++)
                    order.put(num(list.optJSONObject(i).opt("proUserId")), num(list.optJSONObject(i).opt("order")));
                Collections.sort(u.favs, new Comparator<Integer>() {
                    public int compare(Integer x, Integer y) {
                        return Integer.compare(order.containsKey(y) ? order.get(y) : -1, order.containsKey(x) ? order.get(x) : -1);
                    }
                });
                return o();
            }
            case "customer/suggest-pro-for-user":
                return suggest(u, d);
            case "customer/accept-favorite-pro-suggest":
            case "customer/deny-favorite-pro-suggest": {
                JSONObject s = null;
                for (JSONObject x : u.sugs)
                    if (str(x, "id").equals(str(d, "favoriteProId")))
                        s = x;
                check(s != null, "این پیشنهاد یافت نشد");
                u.sugs.remove(s);
                if (path.contains("accept") && !u.favs.contains(s.optInt("proId")))
                    u.favs.add(s.optInt("proId"));
                return o();
            }
        }
        throw fail("درخواست نامعتبر");
    }

    static JSONObject verify(JSONObject d) {
        String[] p = pending.get(str(d, "verifyToken"));
        check(p != null, "ابتدا شماره موبایل خود را وارد کنید");
        check(p[1].equals(str(d, "verifyCode").trim()), "کد تایید صحیح نیست");
        pending.remove(str(d, "verifyToken"));
        asked.remove(p[0]);
        User u = userByMobile(p[0]);
        if (u == null) {
            u = new User();
            u.id = next();
            u.mobile = p[0];
            users.put(u.id, u);
        }
        String token = randomCode(32);
        tokens.put(token, u);
        return o("accessToken", token, "userInfo", userInfo(u, null));
    }

    static JSONObject reason(String id, String name) {
        return o("identifier", id, "displayName", name);
    }

    static Req own(User u, JSONObject d) {
        Req r = req(str(d, "requestId"));
        check(r != null && r.cust == u, "سفارش یافت نشد");
        return r;
    }

    static Req cancellable(User u, JSONObject d) {
        Req r = own(u, d);
        check(r.status.matches("new|accepted|onway"), "امکان لغو این سفارش وجود ندارد");
        return r;
    }

    static User pro(JSONObject d) {
        User p = users.get(num(d.opt("proUserId")));
        check(p != null && p.pro, "متخصص یافت نشد");
        return p;
    }

    static Rev revision(User u, JSONObject d) {
        Rev v = revs.get(num(d.opt("costRevisionId")));
        check(v != null && v.req.cust == u && v.status.equals("pending"), "این بازنگری هزینه معتبر نیست");
        return v;
    }

    static void payFromBalance(User u, long amount, String title) {
        check(u.balance >= amount, "اعتبار شما کافی نیست");
        u.balance -= amount;
        payment(u, title, money(amount) + " از اعتبار شما کسر شد");
    }

    static JSONObject openLink(String link) {
        return o("type", "custom", "data", o("title", "", "url", "espardus://" + link, "openWithApp", true));
    }

    static JSONObject event(Req r, String title, String description, JSONObject action) {
        JSONObject s = r.services.optJSONObject(0);
        return o("type", "requestEvent", "data", o("title", title, "description", description, "subDescription", "", "icon", "message_icon",
                "requestInfo", o("doDate", r.doDate, "services", a(o("displayName", s.optString("displayName"), "iconUrl", s.optString("iconUrl"))),
                        "place", o("address", r.address), "code", r.code, "cost", r.payable),
                "submitButton", o("title", action == null ? "متوجه شدم" : "مشاهده سفارش", "width", 150, "size", 150, "action", action)));
    }

    /**
     * The price the wizard showed, worked out as AddRequestWizardDataAdapter.calculateAndSetPrice
     * does (the configs have no time price effects): {price, delivery, chosen extra ids...}. strict
     * also checks date and gender.
     */
    static long[] quote(JSONObject w, JSONObject d, boolean strict) {
        JSONArray chosen = d.optJSONArray("services"), extras = w.optJSONObject("services").optJSONArray("extraItems");
        List<Integer> ids = new ArrayList<>();
        long price = w.optInt("basePrice");
        for (int i = 0; i < chosen.length() - 1; i++) {
            JSONObject e = null;
            for (int j = 0; j < extras.length(); j++)
                if (extras.optJSONObject(j).optInt("id") == num(chosen.optJSONObject(i).opt("id")))
                    e = extras.optJSONObject(j);
            check(e != null, "خدمات اضافه انتخاب‌شده معتبر نیست");
            if (!ids.contains(e.optInt("id"))) {
                ids.add(e.optInt("id"));
                price += e.optInt("price");
            }
        }
        JSONObject b = w.optJSONObject("belonging"), pc = b.optJSONObject("pricingConfig");
        JSONArray items = b.optJSONArray("items"), given = d.optJSONObject("placeInfo").optJSONArray("belonging");
        check(given != null && given.length() == items.length(), "مشخصات وارد شده کامل نیست");
        String key = "";
        for (int y = 0; y < items.length(); y++) {
            JSONObject item = items.optJSONObject(y), g = given.optJSONObject(y);
            int count = g != null && g.has("count") ? num(g.opt("count")) : 0;
            check(g != null && str(g, "name").equals(item.optString("name")) && (!item.has("defaultCount")
                    || count >= item.optInt("minimum") && count <= item.optInt("maximum")), "مشخصات وارد شده معتبر نیست");
            if (pc != null)
                price += (long) pc.optJSONObject("items").optInt(item.optString("name")) * count;
            key += g.has("count") ? str(g, "count") : str(g, "option");
        }
        JSONArray possible = b.optJSONArray("possibleSelectConfig");
        if (pc == null && items.length() > 0) {
            JSONObject match = null;
            for (int i = 0; i < possible.length(); i++) {
                String k = "";
                for (int j = 0; j < items.length(); j++)
                    k += possible.optJSONObject(i).optJSONArray("configs").optString(j);
                if (k.equals(key))
                    match = possible.optJSONObject(i);
            }
            check(match != null, "مشخصات وارد شده معتبر نیست");
            price += match.optInt("price");
        }
        JSONObject time = w.optJSONObject("time");
        int hours = d.optInt("requestedDuration"), gender = d.optInt("proGender"), p = (int) price;
        check(hours >= time.optInt("totalDurationMin") && hours <= time.optInt("totalDurationMax"), "مدت زمان سفارش معتبر نیست");
        p += w.optJSONObject("hourPrice").optInt("" + hours);
        String start = str(d, "doDate");
        check(!strict || date(start) != null && slot(time, start, hours), "زمان انتخاب شده معتبر نیست، زمان دیگری انتخاب کنید");
        check(!strict || gender >= 0 && gender <= 2, "جنسیت متخصص معتبر نیست");
        double g = w.optJSONObject("proGender").optJSONArray("priceEffect").optDouble(gender, 0);
        if (g > 0)
            p *= g;
        long[] r = new long[2 + ids.size()];
        r[0] = p;
        // The app ships free only above calculateDeliveryPriceOver.
        r[1] = pc != null && pc.optInt("calculateDeliveryPriceOver") >= p ? pc.optInt("deliveryPrice") : 0;
        for (int i = 0; i < ids.size(); i++)
            r[2 + i] = ids.get(i);
        return r;
    }

    /**
     * Whether doDate is one of the slots Step4WizardFragment offers from availableTimes.
     */
    static boolean slot(JSONObject time, String doDate, int hours) {
        JSONArray days = time.optJSONArray("availableTimes");
        int m = minutes(doDate.substring(11, 16));
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.optJSONObject(i);
            int start = minutes(day.optString("startTime")), unit = num(day.optString("unit"));
            if (doDate.startsWith(day.optString("date") + " ") && doDate.endsWith(":00") && m >= start && (m - start) % unit == 0
                    && m + hours * 60 <= minutes(day.optString("endTime")))
                return true;
        }
        return false;
    }

    static int minutes(String hm) {
        return num(hm.substring(0, 2)) * 60 + num(hm.substring(3, 5));
    }

    /**
     * The discount a code gives on a price, or -1 for an unknown code. Another customer's referral
     * code gives 15% up to 50,000.
     */
    static long discount(String code, User u, long price) {
        int[] rule = discounts.get(code);
        for (User x : users.values())
            if (rule == null && x != u && !x.pro && refCode(x).equals(code))
                rule = new int[]{15, 50000, 0};
        return rule == null ? -1 : Math.min(price, rule[2] > 0 ? rule[2] : Math.min(rule[1], price * rule[0] / 100));
    }

    static Svc requestService(JSONObject d) {
        JSONArray chosen = d.optJSONArray("services");
        check(chosen != null && chosen.length() > 0 && d.optJSONObject("placeInfo") != null, "اطلاعات سفارش کامل نیست");
        // The base service is the last one the app sends.
        Svc s = svc(num(chosen.optJSONObject(chosen.length() - 1).opt("id")));
        check(s != null && regionServes(str(d.optJSONObject("placeInfo"), "regionId"), s.cat), NOT_SERVED);
        return s;
    }

    static String itemName(JSONObject section, String name) {
        JSONArray items = section.optJSONArray("items");
        for (int i = 0; i < items.length(); i++)
            if (items.optJSONObject(i).optString("name").equals(name))
                return items.optJSONObject(i).optString("displayName");
        return null;
    }

    static JSONObject addRequest(User u, JSONObject d) {
        Svc s = requestService(d);
        JSONObject w = wizard(s), place = d.optJSONObject("placeInfo"), saved = null;
        long[] q = quote(w, d, true);
        String code = str(d, "discountCode").trim().toLowerCase(), type = str(d, "paymentType"), address = str(place, "address").trim();
        long off = code.isEmpty() ? 0 : discount(code, u, q[0]);
        check(off >= 0, "کد تخفیف معتبر نیست");
        check(itemName(payment(code.isEmpty()), type) != null, "نحوه پرداخت معتبر نیست");
        check(itemName(w.optJSONObject("repeat"), str(d, "repeat")) != null, "نوع تکرار سفارش معتبر نیست");
        check(address.length() >= 10, "لطفا آدرس را کامل وارد کنید");
        int placeId = num(place.opt("placeId"));
        for (JSONObject x : u.places)
            if (placeId > 0 ? x.optInt("id") == placeId : x.optString("fullAddress").equals(address))
                saved = x;
        check(placeId <= 0 || saved != null, "آدرس انتخاب شده یافت نشد");
        Req r = new Req();
        do
            r.code = randomCode(6);
        while (req(r.code) != null);
        r.cost = q[0] + q[1];
        r.payable = r.cost - off;
        if (type.equals("credit")) {
            payFromBalance(u, r.payable, "پرداخت سفارش " + r.code);
            r.paid = r.payable;
        }
        if (saved == null)
            u.places.add(saved = o("id", next(), "fullAddress", address));
        r.id = next();
        r.svc = s;
        r.cust = u;
        r.discount = code.isEmpty() ? null : code;
        r.placeId = saved.optInt("id");
        r.address = address;
        r.lat = place.optDouble("latitude", 0);
        r.lng = place.optDouble("longitude", 0);
        r.region = str(place, "regionId");
        r.doDate = str(d, "doDate");
        r.duration = d.optInt("requestedDuration");
        r.suggest = d.optInt("suggestDuration");
        r.belonging = place.optJSONArray("belonging");
        r.repeat = itemName(w.optJSONObject("repeat"), str(d, "repeat"));
        r.desc = str(d, "description");
        r.proGender = d.optInt("proGender");
        r.matching = d.optInt("matchingType");
        // The screens read services[0] as the main service.
        r.services = a(o("id", s.id, "displayName", s.displayName, "iconUrl", "service_icon", "previewIconUrl", "service_icon", "iconPath", "service.png"));
        JSONArray extras = w.optJSONObject("services").optJSONArray("extraItems");
        for (int i = 2; i < q.length; i++)
            for (int j = 0; j < extras.length(); j++)
                if (extras.optJSONObject(j).optInt("id") == q[i])
                    r.services.put(o("id", q[i], "displayName", extras.optJSONObject(j).optString("displayName"),
                            "iconUrl", "item_icon", "previewIconUrl", "item_icon", "iconPath", "service.png"));
        reqs.add(0, r);
        if (type.equals("online"))
            return o("paymentStartUrl", base + "pay/" + r.code);
        return o("action", event(r, "سفارش شما ثبت شد", "پس از پذیرش سفارش توسط متخصص به شما خبر می‌دهیم.", openLink("showrequestwithcode:" + r.code)));
    }

    /**
     * Opens the wizard at the date step, filled from the request (NotificationHelper
     * showAddRequestWizard): the config's defaults are the request's belongings, extra services
     * and pro gender, and wizardData holds its hours.
     */
    static JSONObject repeat(Req r) {
        JSONObject w = wizard(r.svc);
        JSONArray items = w.optJSONObject("belonging").optJSONArray("items"), extras = w.optJSONObject("services").optJSONArray("extraItems");
        for (int y = 0; y < items.length(); y++) {
            JSONObject g = r.belonging.optJSONObject(y);
            if (g.has("count"))
                put(items.optJSONObject(y), "defaultCount", num(g.opt("count")));
            else
                put(items.optJSONObject(y), "default", str(g, "option"));
        }
        for (int j = 0; j < extras.length(); j++)
            for (int i = 1; i < r.services.length(); i++)
                if (r.services.optJSONObject(i).optInt("id") == extras.optJSONObject(j).optInt("id"))
                    put(extras.optJSONObject(j), "default", true);
        put(w.optJSONObject("proGender"), "default", r.proGender);
        Object[] hood = hood(r.region);
        String placeId = "0";
        for (JSONObject p : r.cust.places)
            if (p.optInt("id") == r.placeId)
                placeId = "" + r.placeId;
        JSONObject wizardData = o("serviceType", r.svc.name, "selectedRegion", r.region, "selectedRegionDisplayName", hood[0] + "، " + hood[2],
                "locationInfo", o("latitude", r.lat, "longitude", r.lng, "selectedRegion", r.region),
                "address", r.address, "placeId", placeId, "requestDescription", r.desc, "proGender", r.proGender,
                "setCustomHour", r.duration != r.suggest, "customHour", r.duration, "suggestHour", r.suggest);
        return o("action", o("type", "showAddRequestWizard", "data", o("config", o("showFirstStep", false, "defaultStep", 4),
                "wizardData", wizardData, "addServiceRequestWizardConfig", w, "openDatePicker", true)));
    }

    static JSONObject editProfile(User u, JSONObject e) {
        String email = str(e, "email").trim(), birth = str(e, "birthDate").trim();
        int gender = e == null ? -1 : num(e.opt("gender"));
        Date born = date(birth + " 00:00:00");
        check(email.isEmpty() || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "ایمیل وارد شده صحیح نیست");
        check(birth.isEmpty() || born != null && born.before(new Date()), "تاریخ تولد معتبر نیست");
        check(gender >= 0 && gender <= 2, "جنسیت معتبر نیست");
        u.name = str(e, "name").trim();
        u.email = email;
        u.birthDate = birth;
        u.gender = gender;
        return o("userInfo", userInfo(u, null), "message", "اطلاعات شما ذخیره شد");
    }

    static JSONObject suggestion(JSONObject s) {
        return o("id", s.optInt("id"), "suggestDescription", s.optString("description"), "proUser", proSummary(users.get(s.optInt("proId"))));
    }

    /**
     * A friend who is a customer gets the suggestion in the app; anyone else an SMS invitation.
     */
    static JSONObject suggest(User u, JSONObject d) {
        User p = pro(d), friend = userByMobile(str(d, "customerUserMobile").trim());
        check(str(d, "customerUserMobile").trim().matches("09\\d{9}") && friend != u, "شماره موبایل صحیح نیست");
        if (friend == null || friend.pro)
            return o("contentForInvite", "سلام! " + p.name + " را برای خدمات منزل پیشنهاد می‌کنم. با کد معرف " + refCode(u) + " تخفیف بگیر.",
                    "message", "این شماره هنوز عضو نیست. با پیامک دعوتش می‌کنید؟");
        JSONObject s = o("id", next(), "proId", p.id, "description", "دوست شما " + p.name + " را پیشنهاد کرده است");
        friend.sugs.add(0, s);
        message(friend, "پیشنهاد متخصص", s.optString("description"), o("type", "suggestPro", "data", o("suggestInfo", suggestion(s))));
        return o("message", "پیشنهاد شما ارسال شد");
    }

    static boolean eligible(User p, Req r) {
        return r.status.equals("new") && r.pro == null && p.cats.contains(r.svc.cat) && !r.excluded.contains(p.id)
                && (r.proGender == 0 || r.proGender == p.gender)
                && (r.matching != 1 || r.cust.favs.isEmpty() || r.cust.favs.contains(p.id));
    }

    static Req mine(User p, JSONObject d, String... statuses) {
        Req r = req(str(d, "requestId"));
        check(r != null && r.pro == p, "سفارش یافت نشد");
        check(Arrays.asList(statuses).contains(r.status), "این کار در وضعیت فعلی سفارش ممکن نیست");
        return r;
    }

    /**
     * The pro paths; the customer hears of each step through a message.
     */
    static JSONObject proRoute(String path, User p, JSONObject d) {
        switch (path) {
            case "pro/demand-service-request": {
                Req r = req(str(d, "serviceRequestId"));
                check(r != null && eligible(p, r), "این سفارش برای شما قابل پذیرش نیست");
                r.pro = p;
                r.status = "accepted";
                message(r.cust, "سفارش شما پذیرفته شد", p.name + " سفارش " + r.code + " را پذیرفت.", o("type", "requestAcceptedByPro",
                        "data", o("proAvatarUrl", "avatar_pro", "proName", p.name, "requestCode", r.code, "serviceTypeIconUrl", "service_icon",
                                "serviceTypeTitle", r.svc.displayName, "serviceRequestAddress", r.address, "serviceRequestDoDate", r.doDate,
                                "proRate", rate(p), "submitButton", o("title", "مشاهده سفارش", "width", 150,
                                        "action", openLink("showrequestwithcode:" + r.code)))));
                return o("serviceRequest", request(r));
            }
            case "pro/declaration-on-way-service-request": {
                Req r = mine(p, d, "accepted");
                r.status = "onway";
                message(r.cust, "متخصص در راه است", p.name + " به سمت محل سفارش " + r.code + " در راه است.",
                        openLink("showprolocationforrequestwithcode:" + r.code));
                StubServer.pushLocation(p);
                return o();
            }
            case "pro/declaration-start-service-request": {
                Req r = mine(p, d, "onway");
                r.status = "started";
                message(r.cust, "کار آغاز شد", p.name + " کار سفارش " + r.code + " را آغاز کرد.", null);
                return o();
            }
            case "pro/declaration-complete-service-request": {
                Req r = mine(p, d, "started");
                r.status = "done";
                p.done++;
                p.hours += r.duration;
                message(r.cust, "سفارش شما انجام شد", "لطفا به " + p.name + " امتیاز دهید.", o("type", "rateForPro", "data", o(
                        "proAvatarUrl", "avatar_pro", "proName", p.name, "requestId", "" + r.id, "requestCode", r.code,
                        "rateSentences", a("با تپ روی ستاره‌ها امتیاز دهید", "خیلی بد", "بد", "معمولی", "خوب", "عالی"),
                        "downVoteReasons", a(reason("late", "تاخیر در حضور"), reason("quality", "کیفیت کار"),
                                reason("behavior", "برخورد نامناسب"), reason("incomplete", "کار ناتمام")))));
                return o();
            }
            case "pro/update-last-location": {
                double lat = d.optDouble("latitude", Double.NaN), lng = d.optDouble("longitude", Double.NaN);
                check(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180, "موقعیت معتبر نیست");
                p.lat = lat;
                p.lng = lng;
                StubServer.pushLocation(p);
                return o();
            }
            case "pro/cost-revision-request": {
                Req r = mine(p, d, "accepted", "onway", "started");
                int fee = num(d.opt("fee"));
                check(fee > 0, "مبلغ بازنگری معتبر نیست");
                Rev v = new Rev();
                v.id = next();
                v.req = r;
                v.fee = fee;
                revs.put(v.id, v);
                message(r.cust, "بازنگری هزینه سفارش", p.name + " برای سفارش " + r.code + " مبلغ " + money(fee) + " هزینه اضافه اعلام کرد.",
                        o("type", "costRevision", "data", o("title", "بازنگری هزینه سفارش " + r.code, "cost", fee, "costRevisionId", v.id,
                                "payment", o("default", "online", "items", a(named("online", "آنلاین", "submitButtonDisplayName", "پرداخت"),
                                        named("credit", "از اعتبار", "submitButtonDisplayName", "پرداخت از اعتبار"))))));
                return o("costRevisionId", v.id);
            }
        }
        throw fail("درخواست نامعتبر");
    }
}
