// Stand-in for the app's REST server, used by tests and local runs. It serves every path of the
// app's UserService from the data in stubs/server/seed.json (or the file named by -Dstub.seed),
// on 127.0.0.1 only, and keeps what the calls change in memory until stop().
package com.solbevex.service.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    private static final int PAGE_SIZE = 5;
    private static final String PREFIX = "services_api";
    private static final List<String> ORDER_STATUSES = Arrays.asList("new", "confirmed", "in_progress", "complete");
    private static final String[][] LIMITS = {{"oil", "num_of_liters"}, {"filter", "num_of_filters"},
            {"tire", "num_of_tires"}, {"battery", "num_of_batteries"}};

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, JsonArray> mRecords = new HashMap<>();
    private int mNextId;

    /**
     * An answer other than success: code 200 gives {"success": false, "message"} (a refusal the
     * app shows as ERROR); 401, 404 and 422 give the same body with that status.
     */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Req {
        String method, prefix, path, arg, user, token = "";
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
    }

    private StubServer(int port) throws IOException {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The seed's bill photos are Base64, as the app sends them, and are kept as files likewise.
        for (JsonElement e : arr("bills")) {
            JsonObject bill = e.getAsJsonObject();
            mNextId = Math.max(mNextId, bill.get("id").getAsInt() + 1);
            if (bill.has("kilometers_image")) bill.addProperty("kilometers_image_path", file(str(bill, "kilometers_image")));
            for (JsonElement line : bill.getAsJsonArray("products"))
                if (line.getAsJsonObject().has("product_details"))
                    line.getAsJsonObject().add("product_details", images(line.getAsJsonObject().getAsJsonArray("product_details")));
        }
        mServer.createContext("/", this::exchange);
        mServer.start();
    }

    /** Starts a server on a fresh copy of the seed; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return root() + PREFIX + "/";
    }

    public String countriesUrl() {
        return baseUrl() + "app_countries";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** What was sent to send_complaint ("complaints"), device_errors or store_points_subscriber. */
    public synchronized JsonArray records(String name) {
        return record(name).deepCopy();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private String root() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    //region transport
    private void exchange(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String[] parts = exchange.getRequestURI().getPath().split("/", 3);
            if (parts.length == 3 && parts[1].equals("files")) {
                out = mFiles.get(parts[2]);
                if (out == null) throw new Fail(404, "No such file.");
                type = "image/jpeg";
            } else {
                if (parts.length < 3 || find(arr("countries"), "prefix", parts[1]) == null)
                    throw new Fail(404, "Not found.");
                out = handle(request(exchange, parts[1], parts[2])).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail fail) {
            code = fail.code;
            out = refusal(fail.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = refusal("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Req request(HttpExchange exchange, String prefix, String path) throws IOException {
        Req r = new Req();
        r.method = exchange.getRequestMethod();
        r.prefix = prefix;
        int slash = path.indexOf('/');
        r.path = slash < 0 ? path : path.substring(0, slash);
        r.arg = slash < 0 ? "" : path.substring(slash + 1);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            r.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isBlank()) {
            try {
                r.body = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(422, "The request body is not a JSON object.");
            }
        }
        return r;
    }

    private synchronized JsonObject handle(Req r) {
        String key = r.method + " " + r.path;
        switch (key) {
            case "POST login": return login(r);
            case "POST app_countries": return countries(r);
            case "POST device_errors": return deviceError(r);
            case "POST send_complaint": return complaint(r);
        }
        r.user = user(r);
        switch (key) {
            case "GET logout": mTokens.remove(r.token); return ok("done", "You are logged out.");
            case "GET fetch_user_data": return ok(register(r.user, r.token), "");
            case "POST update_push_token": return pushToken(r);
            case "GET profile": return profile(r);
            case "POST permission_clear_cache": return clearCache(r);
            case "POST check_vehicle": return checkVehicle(r);
            case "POST check_delegate_code": return checkDelegateCode(r);
            case "GET services": return serviceTree(r);
            case "POST services": return suggested(r);
            case "GET services_products": return serviceProducts(r);
            case "POST old_battery_options": return oldBatteries(r);
            case "GET vat": return vat(r);
            case "POST save_pending_bill": return savePendingBill(r);
            case "POST update_bill": return updateBill(r);
            case "POST add_bill": return addBill(r);
            case "GET bills": return ok(page(bills(r.user, "finished"), r), "");
            case "GET pending_bills": return ok(page(bills(r.user, "pending"), r), "");
            case "GET vehicle_kilometers": return kilometers(r);
            case "GET orders": return orders(r);
            case "GET order_products": return orderProducts(order(r.arg));
            case "GET order_vehicles": return ok(orderJson(order(r.arg), true), "");
            case "GET get-invoice": return ok(orderJson(order(r.query.getOrDefault("order_id", "")), true), "");
            case "GET settings": return ok(mData.get("settings").deepCopy(), "");
            case "GET fuel_types": return ok(arr("fuel_types").deepCopy(), "");
            case "POST store_points_subscriber": return subscribe(r);
            case "GET alert": return alerts();
            default: throw new Fail(404, "Unknown path: " + key);
        }
    }
    //endregion

    //region start: login, countries, complaints, device errors
    private JsonObject login(Req r) {
        String name = str(r.body, "username"), password = str(r.body, "password");
        if (name.isEmpty() || password.isEmpty()) throw new Fail(422, "The username and password are required.");
        JsonObject user = find(arr("users"), "username", name);
        if (user == null || !password.equals(str(user, "password")))
            throw new Fail(200, "Wrong username or password.");
        if (!str(user, "prefix").equals(r.prefix)) {
            JsonObject redirect = new JsonObject();
            redirect.addProperty("base_url", root() + str(user, "prefix") + "/");
            return ok(redirect, "");
        }
        if (user.getAsJsonObject("register").get("stop").getAsInt() == 1) return ok(register(name, null), "");
        String token = UUID.randomUUID().toString();
        mTokens.put(token, name);
        return ok(register(name, token), "Welcome, " + name + ".");
    }

    private JsonObject register(String name, String token) {
        JsonObject register = find(arr("users"), "username", name).getAsJsonObject("register").deepCopy();
        if (token != null) {
            register.addProperty("token", token);
            register.addProperty("expirateion_date", (int) (System.currentTimeMillis() / 1000 + 30 * 86400));
        }
        return register;
    }

    private JsonObject countries(Req r) {
        if (!"serviceapp".equals(str(r.body, "app_type"))) throw new Fail(422, "Unknown app type.");
        long sent;
        try {
            byte[] secret = Base64.getDecoder().decode(str(r.body, "secret_key"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(str(mData, "countries_key")
                    .getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(secret, 0, 16));
            sent = Long.parseLong(new String(cipher.doFinal(secret, 16, secret.length - 16), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Fail(422, "The secret key is not valid.");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - sent) > 86400) throw new Fail(422, "The secret key has expired.");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("countries")) {
            JsonObject country = e.getAsJsonObject().deepCopy();
            country.addProperty("base_url", root() + country.remove("prefix").getAsString() + "/");
            list.add(country);
        }
        return ok(list, "");
    }

    private JsonObject complaint(Req r) {
        String user = r.token.isEmpty() ? null : user(r), email = str(r.body, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "Enter a valid email address.");
        if (user == null) {
            // without a session only the forgotten-password form (an email alone) is taken
            if (find(arr("users"), "email", email) == null) throw new Fail(422, "No account uses this email.");
            return ok(keep("password_resets", r.body, null), "We sent the instructions to reset your password to " + email + ".");
        }
        for (String field : new String[]{"name", "phone", "title", "content"})
            if (str(r.body, field).isEmpty()) throw new Fail(422, "The " + field + " field is required.");
        return ok(keep("complaints", r.body, user), "Your complaint was received.");
    }

    private JsonObject deviceError(Req r) {
        if (str(r.body, "page").isEmpty() || str(r.body, "exception").isEmpty())
            throw new Fail(422, "The page and the exception are required.");
        return ok(keep("device_errors", r.body, r.token.isEmpty() ? null : mTokens.get(r.token)), "The error was recorded.");
    }

    /** Keeps a copy of the body and answers its number. */
    private String keep(String name, JsonObject body, String user) {
        JsonObject copy = body.deepCopy();
        if (user != null) copy.addProperty("user", user);
        record(name).add(copy);
        return String.valueOf(record(name).size());
    }

    private JsonArray record(String name) {
        return mRecords.computeIfAbsent(name, k -> new JsonArray());
    }
    //endregion

    //region account
    private String user(Req r) {
        String name = mTokens.get(r.token);
        if (name == null) throw new Fail(401, "Unauthenticated.");
        return name;
    }

    private JsonObject pushToken(Req r) {
        if (str(r.body, "push_token").isEmpty()) throw new Fail(422, "The push token is required.");
        return ok("done", "");
    }

    private JsonObject profile(Req r) {
        JsonObject user = find(arr("users"), "username", r.user), profile = new JsonObject();
        for (String field : new String[]{"username", "email", "mobile"}) profile.add(field, user.get(field));
        return ok(profile, "");
    }

    private JsonObject clearCache(Req r) {
        String password = str(r.body, "password");
        if (password.isEmpty()) throw new Fail(422, "Enter your password.");
        if (!password.equals(str(find(arr("users"), "username", r.user), "password")))
            throw new Fail(200, "The password is wrong.");
        return ok("done", "You may clear the cache.");
    }

    private JsonObject subscribe(Req r) {
        JsonObject register = find(arr("users"), "username", r.user).getAsJsonObject("register");
        if (!"0".equals(str(register, "stop_points"))) throw new Fail(200, "Points are stopped for this account.");
        String mobile = str(r.body, "mobile").trim(), qrcode = str(r.body, "qrcode"), by = str(register, "enable_points_by");
        if (mobile.isEmpty() == qrcode.isEmpty()) throw new Fail(422, "Give either a mobile number or a QR code.");
        if (by.equals("mobile") && mobile.isEmpty() || by.equals("qrcode") && qrcode.isEmpty())
            throw new Fail(422, "This account subscribes customers by " + by + ".");
        if (!mobile.isEmpty() && !mobile.matches("\\+?\\d{9,15}")) throw new Fail(422, "Enter a valid mobile number.");
        double cost = number(str(r.body, "cost"), "amount");
        if (cost <= 0) throw new Fail(422, "The amount must be more than zero.");
        if (find(arr("fuel_types"), "id", str(r.body, "fueltype_id")) == null) throw new Fail(422, "Choose a type of fuel.");
        JsonObject subscription = r.body.deepCopy();
        subscription.addProperty("points", (int) cost);
        return ok(keep("subscriptions", subscription, r.user), "The customer earned " + (int) cost + " points.");
    }

    private JsonObject alerts() {
        String today = LocalDate.now().toString();
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("alerts")) {
            JsonObject alert = e.getAsJsonObject();
            if (str(alert, "date_from").compareTo(today) <= 0 && str(alert, "date_to").compareTo(today) >= 0) list.add(alert.deepCopy());
        }
        return ok(list, "");
    }
    //endregion

    //region home: vehicles
    private JsonObject checkVehicle(Req r) {
        String nfc = str(r.body, "nfc_serial"), qrcode = str(r.body, "qrcode"), plate = plain(str(r.body, "plate_number"));
        if (nfc.isEmpty() && qrcode.isEmpty() && plate.isEmpty())
            throw new Fail(422, "Scan a card or a QR code, or enter a plate number.");
        JsonObject vehicle = null;
        for (JsonElement e : arr("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (!nfc.isEmpty() ? nfc.equalsIgnoreCase(str(v, "nfc_serial")) : !qrcode.isEmpty()
                    ? qrcode.equalsIgnoreCase(str(v, "qrcode"))
                    : plate.equals(plain(str(v, "car_plate_letters_en") + str(v, "car_plate_numbers_en")))) vehicle = v;
        }
        if (vehicle == null) throw new Fail(200, "No vehicle is registered with this "
                + (!nfc.isEmpty() ? "card." : !qrcode.isEmpty() ? "QR code." : "plate number."));
        JsonObject out = vehicleJson(vehicle);
        if (vehicle.has("models")) {
            String modelId = str(r.body, "model_id");
            if (modelId.isEmpty()) {
                JsonObject answer = refusal("Choose the vehicle's model.");
                answer.addProperty("is_multi_models", true);
                answer.add("models", vehicle.get("models").deepCopy());
                return answer;
            }
            JsonObject model = find(vehicle.getAsJsonArray("models"), "id", modelId);
            if (model == null) throw new Fail(422, "Unknown model.");
            out.addProperty("car_model", str(model, "title"));
        }
        if (shared(vehicle)) {
            if (str(r.body, "additional_code").isEmpty()) {
                JsonObject answer = refusal("This vehicle is shared: enter the customer's code.");
                answer.addProperty("is_shared_vehicle", true);
                return answer;
            }
            checkCustomerCode(vehicle, r.body);
        }
        return ok(out, "");
    }

    private JsonObject checkDelegateCode(Req r) {
        JsonObject vehicle = vehicle(str(r.body, "vehicle_id"));
        if (str(r.body, "code").isEmpty()) throw new Fail(422, "Enter the delegate code.");
        if (!vehicle.has("delegate")) throw new Fail(200, "This vehicle has no delegate.");
        if (!str(r.body, "code").equals(str(vehicle, "delegate"))) throw new Fail(200, "The delegate code is wrong.");
        return ok("done", "The delegate code is correct.");
    }

    private JsonObject vehicle(String id) {
        JsonObject vehicle = find(arr("vehicles"), "id", id);
        if (vehicle == null) throw new Fail(422, "Vehicle " + id + " was not found.");
        return vehicle;
    }

    /** The vehicle as the app reads it, without the server's own keys. */
    private JsonObject vehicleJson(JsonObject vehicle) {
        JsonObject out = vehicle.deepCopy();
        for (String key : new String[]{"code", "delegate", "nfc_serial", "models", "limits"}) out.remove(key);
        out.addProperty("delegate_code", vehicle.has("delegate"));
        return out;
    }

    private static boolean shared(JsonObject vehicle) {
        return vehicle.has("is_shared_vehicle") && vehicle.get("is_shared_vehicle").getAsBoolean();
    }
    //endregion

    //region products
    private JsonObject serviceTree(Req r) {
        optionalVehicle(r);
        int parent = intParam(r, "parent_id", 0);
        if (parent != 0 && find(arr("services"), "id", "" + parent) == null)
            throw new Fail(422, "Service " + parent + " was not found.");
        return ok(tree(parent), "");
    }

    /** The services under parent, each with its own sub-services nested in products. */
    private JsonArray tree(int parent) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("services")) {
            JsonObject service = e.getAsJsonObject().deepCopy();
            if (service.get("parent_id").getAsInt() != parent) continue;
            JsonArray children = tree(service.get("id").getAsInt());
            service.addProperty("children", children.size() > 0);
            service.add("products", children);
            list.add(service);
        }
        return list;
    }

    private JsonObject suggested(Req r) {
        JsonObject vehicle = optionalVehicle(r);
        return limits(ok(items(vehicle, r, "service", null, false), ""), vehicle);
    }

    private JsonObject serviceProducts(Req r) {
        JsonObject vehicle = optionalVehicle(r);
        String service = r.query.getOrDefault("services_category_id", "");
        boolean byService = service.matches("\\d+");
        return limits(ok(page(items(vehicle, r, byService ? null : "product", byService ? service : null, false), r), ""), vehicle);
    }

    private JsonObject oldBatteries(Req r) {
        JsonObject battery = find(arr("products"), "id", r.query.getOrDefault("product_id", ""));
        if (battery == null || !"battery".equals(str(battery, "belongs_to")))
            throw new Fail(422, "Choose the new battery first.");
        return ok(page(items(null, r, "product", null, true), r), "");
    }

    /**
     * Catalogue items that fit the vehicle, of the type, in the service, in one of the belongs_to
     * query values and containing the name query; with old set, batteries taken in exchange.
     */
    private List<JsonObject> items(JsonObject vehicle, Req r, String type, String service, boolean old) {
        List<String> belongsTo = new ArrayList<>();
        for (Map.Entry<String, String> q : r.query.entrySet()) if (q.getKey().startsWith("belongs_to")) belongsTo.add(q.getValue());
        String name = r.query.getOrDefault("name", "").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr("products")) {
            JsonObject p = e.getAsJsonObject();
            if (fits(p, vehicle) && (type == null || type.equals(str(p, "type")))
                    && (service == null || p.has("services") && p.getAsJsonArray("services").contains(JsonParser.parseString(service)))
                    && (belongsTo.isEmpty() || belongsTo.contains(str(p, "belongs_to")))
                    && (str(p, "title") + " " + str(p, "full_title")).toLowerCase(Locale.ROOT).contains(name)
                    && (!old || "battery".equals(str(p, "belongs_to")) && num(p, "damaged_battery_price") > 0))
                list.add(productJson(p));
        }
        return list;
    }

    private JsonObject optionalVehicle(Req r) {
        int id = intParam(r, "vehicle_id", 0);
        return id == 0 ? null : vehicle("" + id);
    }

    private static boolean fits(JsonObject product, JsonObject vehicle) {
        return vehicle == null || !product.has("vehicles") || product.getAsJsonArray("vehicles").contains(vehicle.get("id"));
    }

    /** Adds the vehicle's brand and quantity limits to the envelope. */
    private static JsonObject limits(JsonObject answer, JsonObject vehicle) {
        JsonObject limits = vehicle == null ? null : vehicle.getAsJsonObject("limits");
        if (limits != null) {
            JsonObject brands = limits.has("brands_limit") ? limits.getAsJsonObject("brands_limit") : new JsonObject();
            answer.add("brands_limit", brands.deepCopy());
            if (limits.has("max_quantity")) answer.add("max_quantity", limits.get("max_quantity").deepCopy());
            if (brands.has("tire")) answer.add("max_tire_brands", brands.get("tire"));
        }
        return answer;
    }

    private JsonObject product(String id) {
        JsonObject product = find(arr("products"), "id", id);
        if (product == null) throw new Fail(422, "Product " + id + " was not found.");
        return product;
    }

    private static JsonObject productJson(JsonObject product) {
        JsonObject out = product.deepCopy();
        out.remove("services");
        out.remove("vehicles");
        return out;
    }

    private JsonObject vat(Req r) {
        JsonObject total = mData.getAsJsonObject("vat").deepCopy();
        double cost = 0;
        for (JsonElement bill : bills(r.user, "finished")) cost += bill.getAsJsonObject().get("cost").getAsDouble();
        total.addProperty("total_cost", round(cost));
        return ok(total, "");
    }

    private double vatRate() {
        JsonObject vat = mData.getAsJsonObject("vat");
        return vat.get("use_vat").getAsBoolean() ? vat.get("vat").getAsDouble() : 0;
    }
    //endregion

    //region process: bills
    private JsonObject savePendingBill(Req r) {
        JsonObject vehicle = vehicle(str(r.body, "vehicle_id"));
        double kilometers = number(str(r.body, "vehicle_kilometers"), "vehicle kilometers");
        String changeOilAfter = str(r.body, "change_oil_after");
        double oilExpiry = changeOilAfter.isEmpty() ? 0 : number(changeOilAfter, "change oil after");
        if (str(r.body, "kilometers_image").isEmpty()) throw new Fail(422, "Take a photo of the odometer.");
        JsonArray lines = lines(r.body.get("products"), vehicle);
        if (kilometers < num(vehicle, "odometer"))
            throw new Fail(200, "The reading is below the vehicle's last one (" + (long) num(vehicle, "odometer") + " km).");
        JsonArray tires = r.body.has("current_tires") && r.body.get("current_tires").isJsonArray()
                ? r.body.getAsJsonArray("current_tires") : new JsonArray();
        boolean tireInCart = false;
        for (JsonElement line : lines) tireInCart |= "tire".equals(str(product(str(line.getAsJsonObject(), "product_id")), "belongs_to"));
        if (tireInCart && vehicle.has("has_tires_images") && !vehicle.get("has_tires_images").getAsBoolean()
                && tires.size() < vehicle.getAsJsonArray("tires_positions").size())
            throw new Fail(422, "Photograph all current tires of the vehicle.");
        String orderId = str(r.body, "order_id");
        JsonObject order = orderId.isEmpty() ? null : order(orderId);
        JsonObject orderVehicle = order == null ? null : orderVehicle(order, vehicle);
        if (orderVehicle != null && !"nfc".equals(str(orderVehicle, "status")))
            throw new Fail(200, "This vehicle of the order already has a bill.");
        String imagePath = file(str(r.body, "kilometers_image"));
        JsonArray tireImages = images(tires);

        JsonObject bill = new JsonObject();
        bill.addProperty("id", mNextId++);
        bill.addProperty("user", r.user);
        bill.addProperty("status", "pending");
        bill.add("vehicle_id", vehicle.get("id"));
        bill.addProperty("vehicle_kilometers", str(r.body, "vehicle_kilometers"));
        bill.addProperty("kilometers_image_path", imagePath);
        bill.add("products", lines);
        bill.add("current_tires", tireImages);
        if (orderVehicle != null) bill.addProperty("order_id", orderId);
        arr("bills").add(bill);
        vehicle.addProperty("odometer", kilometers);
        if (oilExpiry > 0) vehicle.addProperty("oil_expiry_after_kilo", oilExpiry);
        if (orderVehicle != null) {
            orderVehicle.addProperty("status", "pending");
            orderVehicle.add("bill_id", bill.get("id"));
            if (order.get("status").getAsString().matches("new|confirmed")) order.addProperty("status", "in_progress");
        }
        return ok(billJson(bill), "The bill was saved as pending.");
    }

    private JsonObject updateBill(Req r) {
        JsonObject bill = pendingBill(str(r.body, "bill_id"), r.user);
        bill.add("products", lines(r.body.get("products"), vehicle(str(bill, "vehicle_id"))));
        return ok(billJson(bill), "The bill was updated.");
    }

    private JsonObject addBill(Req r) {
        JsonObject bill = pendingBill(str(r.body, "id"), r.user), vehicle = vehicle(str(bill, "vehicle_id"));
        if (str(r.body, "delegate_code").isEmpty()) throw new Fail(422, "Enter the customer's code.");
        checkCustomerCode(vehicle, r.body);
        JsonArray lines = r.body.has("products") && !r.body.get("products").isJsonNull()
                ? lines(r.body.get("products"), vehicle) : bill.getAsJsonArray("products");
        String orderId = bill.has("order_id") ? str(bill, "order_id") : str(r.body, "order_id");
        JsonObject order = orderId.isEmpty() ? null : order(orderId);
        JsonObject orderVehicle = order == null ? null : orderVehicle(order, vehicle);
        for (String key : new String[]{"location_lat", "location_long"})
            if (!str(r.body, key).isEmpty()) bill.addProperty(key, number(str(r.body, key), key.replace('_', ' ')));

        bill.add("products", lines);
        bill.addProperty("status", "finished");
        bill.addProperty("vat", vatRate());
        if (orderVehicle != null) {
            orderVehicle.addProperty("status", "complete");
            orderVehicle.add("bill_id", bill.get("id"));
            boolean complete = true;
            for (JsonElement v : order.getAsJsonArray("vehicles")) complete &= "complete".equals(str(v.getAsJsonObject(), "status"));
            if (complete) order.addProperty("status", "complete");
        }
        return ok(str(bill, "id"), "The bill was completed.");
    }

    /** The customer's code as sent: a shared vehicle's code is the two parts together. */
    private static void checkCustomerCode(JsonObject vehicle, JsonObject body) {
        String sent = str(body, "delegate_code") + (shared(vehicle) ? str(body, "additional_code") : "");
        if (!sent.equals(str(vehicle, "code"))) throw new Fail(200, "The customer's code is wrong.");
    }

    /** The user's pending bill, or an order's: orders, and so their bills, are shared by all users. */
    private JsonObject pendingBill(String id, String user) {
        for (JsonElement e : arr("bills")) {
            JsonObject bill = e.getAsJsonObject();
            if (str(bill, "id").equals(id) && (str(bill, "user").equals(user) || bill.has("order_id"))
                    && str(bill, "status").equals("pending")) return bill;
        }
        throw new Fail(422, "Pending bill " + id + " was not found.");
    }

    /** The user's bills of the status, newest first, as the app reads them. */
    private List<JsonObject> bills(String user, String status) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr("bills")) {
            JsonObject bill = e.getAsJsonObject();
            if (str(bill, "user").equals(user) && str(bill, "status").equals(status)) list.add(0, billJson(bill));
        }
        return list;
    }

    /** A pending bill as PendingInvoice, a finished one as Bill; cost includes VAT. */
    private JsonObject billJson(JsonObject bill) {
        boolean finished = str(bill, "status").equals("finished");
        double vat = finished ? bill.get("vat").getAsDouble() : vatRate(), total = 0;
        JsonArray products = new JsonArray();
        for (JsonElement e : bill.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject(), product = product(str(line, "product_id")), out = productJson(product);
            int quantity = line.get("quantity").getAsInt();
            double unit = number(str(product, "price"), "price") + num(product, "service_fees") + num(product, "installation_fees");
            for (String fee : new String[]{"wheel_alignment", "tire_agglutination"}) {
                if (line.has(fee) && line.get(fee).getAsBoolean()) unit += num(product, fee);
                else out.remove(fee);
            }
            total += unit * quantity;
            JsonArray damaged = new JsonArray();
            if (line.has("damaged_batteries")) for (JsonElement id : line.getAsJsonArray("damaged_batteries")) {
                JsonObject old = product(id.getAsString()), battery = new JsonObject();
                battery.addProperty("id", id.getAsString());
                battery.addProperty("title", str(old, "full_title"));
                battery.addProperty("price", num(old, "damaged_battery_price"));
                damaged.add(battery);
                total -= num(old, "damaged_battery_price");
            }
            out.addProperty("quantity", quantity);
            out.add("damaged_batteries", damaged);
            out.add("product_details", line.has("product_details") ? line.get("product_details").deepCopy() : new JsonArray());
            products.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("id", bill.get("id"));
        out.addProperty("cost", round(total * (1 + vat)));
        out.add("kilometers_image_path", bill.get("kilometers_image_path"));
        out.add("vehicle", vehicleJson(vehicle(str(bill, "vehicle_id"))));
        out.add("products", products);
        if (finished) out.addProperty("vat_percent", vat);
        else out.addProperty("order_status", "pending");
        return out;
    }

    /**
     * Checks the bill's product lines against the catalogue and the vehicle's limits, and keeps
     * them with the chosen extra services as flags and tyre photos as file URLs.
     */
    private JsonArray lines(JsonElement products, JsonObject vehicle) {
        if (products == null || !products.isJsonArray() || products.getAsJsonArray().isEmpty())
            throw new Fail(422, "Add at least one product.");
        JsonArray lines = new JsonArray();
        Map<String, Integer> quantities = new HashMap<>(), brands = new HashMap<>();
        for (JsonElement e : products.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new Fail(422, "A product line is not an object.");
            JsonObject request = e.getAsJsonObject(), product = product(str(request, "product_id")), line = new JsonObject();
            if (!fits(product, vehicle)) throw new Fail(422, str(product, "title") + " does not fit this vehicle.");
            int quantity = (int) number(str(request, "quantity"), "quantity");
            if (quantity < 1) throw new Fail(422, "The quantity of " + str(product, "title") + " must be at least 1.");
            line.add("product_id", product.get("id"));
            line.addProperty("quantity", quantity);
            for (String fee : new String[]{"wheel_alignment", "tire_agglutination"})
                line.addProperty(fee, num(request, fee) > 0 && product.has(fee));
            JsonArray damaged = new JsonArray();
            if (request.has("damaged_batteries") && request.get("damaged_batteries").isJsonArray())
                for (JsonElement id : request.getAsJsonArray("damaged_batteries")) {
                    JsonObject old = product(id.getAsString());
                    if (!"battery".equals(str(product, "belongs_to")) || num(old, "damaged_battery_price") <= 0)
                        throw new Fail(422, str(old, "title") + " cannot be taken in exchange here.");
                    damaged.add(id.getAsString());
                }
            line.add("damaged_batteries", damaged);
            if (request.has("product_details") && request.get("product_details").isJsonArray())
                line.add("product_details", images(request.getAsJsonArray("product_details")));
            if ("product".equals(str(product, "type"))) {
                quantities.merge(str(product, "belongs_to"), quantity, Integer::sum);
                brands.merge(str(product, "belongs_to"), 1, Integer::sum);
            }
            lines.add(line);
        }
        JsonObject limits = vehicle.has("limits") ? vehicle.getAsJsonObject("limits") : new JsonObject();
        for (String[] limit : LIMITS) {
            int quantity = quantities.getOrDefault(limit[0], 0);
            JsonElement max = limits.has("max_quantity") ? limits.getAsJsonObject("max_quantity").get(limit[1]) : null;
            JsonElement brand = limits.has("brands_limit") ? limits.getAsJsonObject("brands_limit").get(limit[0]) : null;
            if (quantity == 0) continue;
            if (max != null && max.getAsInt() == 0) throw new Fail(200, "This vehicle is not allowed to buy " + limit[0] + ".");
            if (max != null && max.getAsInt() > 0 && quantity > max.getAsInt())
                throw new Fail(200, "This vehicle may take at most " + max + " " + limit[0] + ".");
            if (brand != null && brand.getAsInt() > 0 && brands.get(limit[0]) > brand.getAsInt())
                throw new Fail(200, "This vehicle may take " + limit[0] + " of at most " + brand + " brands.");
        }
        return lines;
    }

    /** Copies of the photo records with each Base64 image kept as a file and replaced by its URL. */
    private JsonArray images(JsonArray records) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            if (!e.isJsonObject()) throw new Fail(422, "A photo record is not an object.");
            JsonObject record = e.getAsJsonObject().deepCopy();
            for (String key : new String[]{"image", "warranty_image"})
                if (!str(record, key).isEmpty()) record.addProperty(key, file(str(record, key)));
            out.add(record);
        }
        return out;
    }

    private String file(String base64) {
        String name = "image" + (mFiles.size() + 1) + ".jpg";
        try {
            mFiles.put(name, Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1)));
        } catch (IllegalArgumentException e) {
            throw new Fail(422, "An image is not valid Base64.");
        }
        return root() + "files/" + name;
    }

    /** The odometer readings of the user's bills, newest first. */
    private JsonObject kilometers(Req r) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : arr("bills"))
            if (str(e.getAsJsonObject(), "user").equals(r.user)) list.add(0, e.getAsJsonObject().get("vehicle_kilometers"));
        return ok(list, "");
    }
    //endregion

    //region orders
    private JsonObject orders(Req r) {
        String status = r.query.getOrDefault("status", "");
        if (!ORDER_STATUSES.contains(status)) throw new Fail(422, "Unknown order status.");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr("orders"))
            if (str(e.getAsJsonObject(), "status").equals(status)) list.add(orderJson(e.getAsJsonObject(), false));
        return ok(page(list, r), "");
    }

    private JsonObject order(String id) {
        JsonObject order = find(arr("orders"), "id", id);
        if (order == null) throw new Fail(422, "Order " + id + " was not found.");
        return order;
    }

    private JsonObject orderVehicle(JsonObject order, JsonObject vehicle) {
        JsonObject orderVehicle = find(order.getAsJsonArray("vehicles"), "vehicle_id", str(vehicle, "id"));
        if (orderVehicle == null) throw new Fail(422, "This vehicle is not part of order " + str(order, "id") + ".");
        return orderVehicle;
    }

    /** The order with its counts and totals (VAT as a percentage), and its vehicles if asked. */
    private JsonObject orderJson(JsonObject order, boolean withVehicles) {
        JsonObject out = new JsonObject();
        out.add("order_id", order.get("id"));
        for (String key : new String[]{"status", "customer_name", "created_at", "lat", "lng", "address"}) out.add(key, order.get(key));
        out.addProperty("time", str(order, "created_at").substring(11, 16));
        JsonArray vehicles = new JsonArray();
        int count = 0;
        double sum = 0;
        for (JsonElement e : order.getAsJsonArray("vehicles")) {
            JsonObject orderVehicle = e.getAsJsonObject(), item = new JsonObject();
            JsonArray products = new JsonArray();
            for (JsonElement l : orderVehicle.getAsJsonArray("products")) {
                JsonObject product = productJson(product(str(l.getAsJsonObject(), "product_id")));
                int quantity = l.getAsJsonObject().get("quantity").getAsInt();
                product.addProperty("quantity", quantity);
                products.add(product);
                count += quantity;
                sum += quantity * number(str(product, "price"), "price");
            }
            item.add("vehicle", vehicleJson(vehicle(str(orderVehicle, "vehicle_id"))));
            item.add("products", products);
            item.add("status", orderVehicle.get("status"));
            if (orderVehicle.has("bill_id")) item.add("bill_id", orderVehicle.get("bill_id"));
            vehicles.add(item);
        }
        double before = round(sum + num(order, "service_fees") + num(order, "delivery_cost") - num(order, "discount"));
        out.addProperty("vehicles_count", vehicles.size());
        out.addProperty("product_count", count);
        for (String key : new String[]{"service_fees", "delivery_cost", "discount"}) out.addProperty(key, num(order, key));
        out.addProperty("total_before_vat", before);
        double vat = vatRate(), after = round(before * (1 + vat));
        out.addProperty("vat_percentage", round(vat * 100));
        out.addProperty("total_after_vat", after);
        out.addProperty("total_cost", after);
        if (withVehicles) out.add("vehicles", vehicles);
        return out;
    }

    private JsonObject orderProducts(JsonObject order) {
        JsonObject summary = orderJson(order, true), out = new JsonObject();
        Map<String, JsonObject> products = new LinkedHashMap<>();
        for (JsonElement v : summary.getAsJsonArray("vehicles"))
            for (JsonElement p : v.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject product = p.getAsJsonObject();
                JsonObject line = products.computeIfAbsent(str(product, "id"), id -> {
                    JsonObject l = new JsonObject();
                    l.add("id", product.get("id"));
                    l.add("name", product.get("title"));
                    l.addProperty("quantity", 0);
                    return l;
                });
                line.addProperty("quantity", line.get("quantity").getAsInt() + product.get("quantity").getAsInt());
            }
        JsonArray list = new JsonArray();
        products.values().forEach(list::add);
        out.add("id", order.get("id"));
        out.add("customer_name", order.get("customer_name"));
        out.add("created_at", order.get("created_at"));
        out.add("total_product_count", summary.get("product_count"));
        out.add("cost", summary.get("total_after_vat"));
        out.add("products", list);
        return ok(out, "");
    }
    //endregion

    //region helpers
    private static JsonObject ok(Object data, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", message);
        if (data instanceof JsonElement) answer.add("data", (JsonElement) data);
        else if (data instanceof List) {
            JsonArray list = new JsonArray();
            for (Object item : (List<?>) data) list.add((JsonElement) item);
            answer.add("data", list);
        } else answer.addProperty("data", String.valueOf(data));
        return answer;
    }

    private static JsonObject refusal(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonArray page(List<JsonObject> all, Req r) {
        int page = Math.max(1, intParam(r, "page", 1));
        JsonArray out = new JsonArray();
        for (long i = (page - 1L) * PAGE_SIZE; i < Math.min(all.size(), (long) page * PAGE_SIZE); i++) out.add(all.get((int) i));
        return out;
    }

    private static int intParam(Req r, String key, int fallback) {
        String value = r.query.getOrDefault(key, "");
        return value.isEmpty() ? fallback : (int) number(value, key.replace('_', ' '));
    }

    /** Parses a number sent as text, also with Arabic digits or thousands separators. */
    private static double number(String text, String field) {
        StringBuilder plain = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            if (Character.isDigit(c)) plain.append(Character.digit(c, 10));
            else if (c == '\u066B') plain.append('.');
            else if (c != ',' && c != '\u066C') plain.append(c);
        }
        try {
            return Double.parseDouble(plain.toString());
        } catch (NumberFormatException e) {
            throw new Fail(422, "The " + field + " must be a number.");
        }
    }

    private static double num(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : number(value.getAsString(), key.replace('_', ' '));
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static String plain(String plate) {
        return plate.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    private static double round(double value) {
        return Math.round(value * 1000) / 1000.0;
    }

    private JsonArray arr(String name) {
        return mData.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }
    //endregion
}
