/*
 * Holds app-wide values in static fields. These include the server base address and an address
 * built from it, user details, vehicle and service selections, request codes, build switches, and
 * string constants for product types, sub-services and order states. Non-final fields are shared
 * mutable state: any code can read and write them directly, and they keep their values until the
 * process ends or code overwrites them. Static initializers run in textual order when the class is
 * first used, so derived fields capture the values present at that moment.
 */
package com.solbevex.service.helper;

import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.models.TireImage;

import java.util.ArrayList;

/**
 * Class Gdata get to global Variables.
 */
public class Gdata {
    /**
     * URL is not final, yet SERVER_URL and COUNTRIES_URL copy it once at class initialization. If
     * URL is reassigned later, both keep the old base, so COUNTRIES_URL still equals the first
     * base followed by "app_countries".
     */
    public static String URL = "https://service-app.solbevex.com.sa/services_api/";
    public static String SERVER_URL = URL;
    public static String Authorization = "";
    public static String email = "";
    public static String name = "";
    /**
     * The cart count is stored as text starting at "0", so callers must parse it before doing any
     * arithmetic.
     */
    public static String cart_count = "0";

    public static String notificationChannelId = "solbeVexService";
    /**
     * KEY_PENDING holds the same text as ORDER_STATUS_PENDING, so a plain string comparison cannot
     * tell the two apart.
     */
    public static String KEY_PENDING = "pending";
    public static String KEY_AFTER_SCREEN = "afterScreen";
    public static String CART_PRODUCT = "product";
    public static String CART_SERVICE = "service";

    /* new keys */

    public static String plate_en_let = "";
    public static String plate_ar_let = "";
    public static String plate_en_num = "";
    public static String plate_ar_num = "";
    public static String plate_type_img = "";
    /**
     * These codes are non-final, so they are not constant expressions and cannot serve as switch
     * case labels. Each request and its result use separate numbers, for example 325 and 330 for
     * QR.
     */
    public static int SCAN_QR_RESULT = 330; // QR Result
    public static int SCAN_QR_REQUEST = 325; // QR Request
    public static int BLUETOOTH_RESULT = 30; // Bluetooth Result
    public static int BLUETOOTH_REQUEST = 25; // Bluetooth Request

    public static int LOCATION_RESULT = 40; // Location permission Result

    public static String vehicle_brand = "";
    public static String vehicle_model = "";
    public static String vehicle_img = "";
    public static String type_id = "";
    public static String type_wash = "";
    public static String service_id = "";
    public static String desc_wash = "";
    public static String bill_id = "";
    public static String message = "";
    public static String cost = "";
    public static String version_name = "";
    /**
     * serviceId and style_id start at the int default of 0 until assigned. serviceId is distinct
     * from the String field service_id.
     */
    public static int serviceId;
    /**
     * Both coordinates start at -1 rather than Java's default of 0 for a double.
     */
    public static double gpsLat = -1;
    public static double gpsLong = -1;

    public static String username = "";
    /**
     * A fixed base64 data URI ending in a newline. imageBase64 starts empty and is separate from
     * it.
     */
    public static String imageBase = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAASgAAAAyCAYAAADvPUZQAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAAEnQAABJ0Ad5mH3gAAAdRSURBVHhe7Z2JctMwFEWbLlB2ppQB/v/raGGgdKM7OnKueVXj2BQaJLhnRmixrHQS++RJsc3sJrH2B2G42Ww2r3X84ZcwxlTE0Plett+HBxHU9fX1vNbVlVQ3xrQN8pGAVI7pT3FvQZW7ISXayCUo9Yn5+vp6Lhtj2kXneCklzm8SdeW/w28JSklSinKCRX/cPV/OGFMR5bkdz2vJaXNzs5fUfUX1S4JSV3JEdHV1lRN10n3/CGPMv4VcIVFtbGwMRlTL3DFJULELYrq8vMw57RN2N8b8Z8gLip5IEpXqU5gcQSliinIS8cUsLGPMIoigYkQlb+CMIWGNCorNJMREQlJT7WeMMYAzCGzIp0z7xKigENLFxUW/1gTkcVC100YaGdIY849TOkC+oJ0kSW1tbS2V1FJBYbyzs7McOWlQiLuUQrKgjDEgD0T5yA8kyo8ePeoltYgsKHWOKHKSnIwxZgryRekUESXFNI+EqBZJqheUYGcip/Pz8yyoKcT9TTsMHUDGrJqhSKqf4pEtkpPlY4x5aHDP9vZ2XpcStN1Zg2JK9/3791/6tQ6pmfYYmvcbs2pwCFEUKV6CcGsNCikpeqItd5ggKfYz7cGBYExNSFJ8eWYvZT3NZYSc+NVOdeVjTO1n6mJqhGzMQ4OQiKL40oxTvX6KRxTE1A5J5Q3p4LWg/m0sKFMTEhT/ecKbN29+Ps2ARq6D+vz5c77xV8LRDotATIRhFlS7WFCmFqJruLxgZ2cnH5+9oBDNwcFBXouivkxOELf7aQZt4kVyUxP4hFnZ27dv8xSPchYUGxEUv8Z9/PgxC4f6mKDoQ+4Iqk0cQZmaQEjc3sLlBUzvoBcUGYl1qP39/dx5TDz0YR8Lqk34/Iz52xDkAGtPyEnRE265JShQFMWtL0RIy9A0z4JqE0dQZtXIGaReQvM21p1ILD2orV+Dijty2wtR1NRnlFtQbWJBmVVD0KPjDm9Qxis83pfoKd8gnFwk7ggKyFkw//TpU/51T4MwIP3iADAWaZk68RTPrJLoGJXJWW/68OFDXn8qj8leULkyFw91ZCRJ6VaWsp9wBNUmjqDMqsEd+nGNpEXx/OSC4BXK+OaOoFQGxMOi+d7eXr4NRgd07G/uSXoLeffyO5jKN7M0vVZ9zvW8kjbNC7lrymIvY9oAb5AUJRE5cTtLfvZ4ckkvpXmey+kfHf65AWIHLjnggXZcxMnalKTENpXNYnqxLOAmyGY9zZCv0mdGG2XeVdIVfVLaZAadOmdhLRvUmIrBGVouYq1JkRPCwiWlT7Jj0j/5iJ9ntwQkiKSQE7/ucb9e3GYGSG/R7bf7NryDV+vpQ0kFBHSZBIWANlJ5fb4v0qJtK82gcz0PODKwMZWCW5ARERMXY8YF8dI7fXtq6FqWQBcSa1FEU1o8Zy5JuwaDOFx8cS2kx77/O7xTRFC8I/ndSQWEpXeI7aQcEKcC0VTXYszDM3Qug9aRQP3iuU1Z57wiJEVN/GcIRFK0kUqHREYFFXemzJRPlyHwoDvqtCvFF6Ie0R9jjGkTnd9RUELnP4ntXHgJXNfEkwm4xqn8pa4co2SyoMoIiDqCIppi2sciOm1lvzg8f9jIyxljKmHRORyJcomeIEdOPMySNSaeTED0tEhM2m+IpYLSJgaI3VQnaX0KSZGYBsbpn4hlY0w7lOe+iF6gLCkRJSEk1pq2t7f7KV6k3HeISWtQU0BIyIlICmFJVORIjKkgOckY0ybIhISIWEdi+kZCREiJnMsH4u0qcT8R2ynHbZHJi+SL0KCKllSnTFuUkcaY8HLGmMrRuU5OIkpSpESSD0hC535sA1wRp38/WVv7ASjpGZ9wLN0lAAAAAElFTkSuQmCC\n";
    public static String imageBase64 = "";
    public static String language = "";
    public static boolean isNFC = false;
    public static int style_id;

    /* build switches: all off in a release build, LOCATION_REQUIRE on */
    public static final boolean ACCESS_PROCESS = false;
    /**
     * As compile-time constants, these flags are fixed into every class that reads them when that
     * class is built. Changing a flag therefore needs those readers rebuilt too.
     */
    public static final boolean EMULATOR_TEST = false;
    public static final boolean ENV_TEST = false;
    public static final boolean ENV_SELECTED = false;
    public static final boolean LOCATION_REQUIRE = true;

    /**
     * Concatenated once from URL's value at initialization; it does not follow later changes to
     * URL.
     */
    public static String COUNTRIES_URL = URL + "app_countries";

    /* product categories (belongs_to); also the suffixes of the cart's message names */
    public static final String TYPE_OIL = "oil";
    /**
     * These final String literals are constants shared by value. Compare them with equals, because
     * a string from the server is a different object.
     */
    public static final String TYPE_FILTER = "filter";
    public static final String TYPE_TIRE = "tire";
    public static final String TYPE_BATTERY = "battery";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_CURRENT_TIRE = "current_tire";

    /* sub-service names; each is also a string resource name */
    public static final String SERVICE_FEES = "service_fees";
    public static final String SERVICE_INSTALLATION = "installation_fees";
    public static final String SERVICE_DAMAGED = "damaged_battery";
    public static final String SERVICE_ARM_WEIGHING = "wheel_alignment";
    public static final String SERVICE_AGGLUTINATION = "tire_agglutination";
    public static final String SERVICE_TOTAL_ADDITIONS = "total_additions";

    /* order status sent with GET orders */
    public static final String ORDER_NEW = "new";
    public static final String ORDER_CONFIRM = "confirmed";
    public static final String ORDER_IS_PROGRESS = "in_progress";
    public static final String ORDER_COMPLETE = "complete";

    /* status of an order's vehicle */
    public static final String ORDER_STATUS_NFC = "nfc";
    public static final String ORDER_STATUS_PENDING = "pending";
    /**
     * The same text as ORDER_COMPLETE, so a value alone does not show which of the two sets it
     * came from.
     */
    public static final String ORDER_STATUS_COMPLETE = "complete";

    /**
     * Unlike KEY_PENDING and KEY_AFTER_SCREEN above, these keys are final and cannot be
     * reassigned.
     */
    public static final String KEY_CONTINUE = "continue";
    public static final String KEY_INVOICE = "invoice";
    public static final String KEY_ORDER = "order";
    public static final String KEY_ORDER_OPEN = "orderOpen";
    public static final String KEY_PENDING_OPEN = "pendingOpen";

    public static int PRODUCT_RESULT = 370; // product images Result

    /**
     * Stays null until some code assigns it, so readers must handle null.
     */
    public static NFCVehicleRequest pendingRequest;
    /**
     * Both lists are created once at class load. All callers share and mutate the same instances,
     * so contents persist until cleared.
     */
    public static ArrayList<TireImage> currentTireImages = new ArrayList<>();
    public static ArrayList<TireImage> imagesProduct = new ArrayList<>();
}
