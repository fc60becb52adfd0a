/*
 * STAND-IN: this is not the maker's software. It stands in for the maker's REST platform (sign-in,
 * subscribers, seats, installations, accounts) and for the ERP account server the account record
 * points at (token, customers, products, orders, groups, approvals, AR, printers, help, videos,
 * images), so that the app runs and is tested on this machine. It is one small HTTP server on
 * localhost (JDK com.sun.net.httpserver, Jackson 1.9) working on an in-memory copy of
 * data.json (beside this class on the test classpath): it searches, filters, pages, sorts,
 * creates, updates, deletes and totals that data. Every server instance has its own copy.
 *
 * Start: PlatformServer.start(port) (0 = a free port), getBaseUrl() = http://localhost:<port>/miralia/api,
 * stop(); or run main with the port as argument (default 8090) until killed.
 *
 * Everything is served under /miralia/api. Empty path segments are ignored ("sales/orders//1").
 * JSON property names are those of the app's model getters; dates are epoch milliseconds; query
 * dates are read in the default locale's short form (as the app writes them), M/d/yyyy or yyyy-MM-dd.
 * Errors answer {"message": ..., "status": ...}. "204" = no body.
 *
 * Platform (no token needed):
 *   POST /login?username[&domain] {password}        -> NovoUser {_id, username, name, email, userType, aliases, ...}; 401 wrong credentials
 *   POST /login/erp?username[&domain] {password}    ERP sign-in with the ERP alias name -> NovoUser with apiUser true
 *   GET  /subscribers?domainName=                   -> [{_id, name, domainName}] (unknown domain: [])
 *   GET  /subscriptions[?appId=]                    -> [] (there is no subscription)
 *   POST /subscriptions/{appId}/checkSeat           -> always 403: no seat is available
 *   POST /requestPasswordReset {email, domain, apiPasswordReset}   -> 204; 404 unknown email
 *   POST /changePassword {userId, newPassword}      -> 204; 400 shorter than 8; 404 unknown user
 *   POST /requestAccess {appId, bundleId, name, company, email, phone, domain} -> 204; 400 without name/email
 *   POST /security/token (form client_id, client_secret, username = ERP alias, grant_type=client_credentials)
 *                                                   -> {accessToken, expiresIn (s)}
 *   GET  /productInstallations?appId&userId&installationId -> [InstallationInfo]; POST (201, gets _id); PUT /productInstallations/{_id}
 *   GET  /accounts[?subDomain=|?default=true], GET /accounts/{accountId} -> account(s) {accountId, name, host localhost,
 *        port = this server's port, secure false, subDomain, defaultAccount}
 *   GET  /images/product/{id | .id | id.png}        -> the uploaded image, else a generated PNG thumbnail
 *   GET  /images/video/{videoId}                    -> generated PNG thumbnail
 *   GET  /oetouch/customhelppages/{name}            -> the help page's HTML
 *   GET  /youtube/v3/videos?id=a,b[&part=]          -> video details in the YouTube Data API shape (YouTubeVideoDetails)
 *   POST /analytics/events (one event or an array)  -> 204; GET /analytics/events -> every event received
 *   GET  /outbox                                    -> what the server "sent": password resets, access requests,
 *                                                      prints, e-mails, approval notices (stand-in inspection)
 * Account server (Authorization: Bearer <token from /security/token or a token listed in data.json>; else 401):
 *   GET  /sales/users/current[?cn=customerId]       -> the signed-in user's profile (model.User) for the customer
 *        (a customer user's own customer by default; an employee names one with cn)
 *   GET  /sales/customers?search=&startindex=&maxresults= -> {customers: [Customer], pagingInfo}
 *   GET  /sales/customers/{c}/shiptos               -> {customers: [bill-to and its ship-tos, with index]}
 *   GET  /sales/branches                            -> {branches: [Branch]}
 *   GET  /commerce/drills[?parent=id]               -> {drills: [{id, description, subDrillCount}]}
 *   GET  /commerce/promotions                       -> {promotions: [{id, name, description, startDate, endDate, productCount}]} (running ones)
 *   GET  /commerce/products?cn&search&drill&promoid&pns&include&sortby&reltype&startindex&maxresults
 *        -> {products: [Product], pagingInfo}; include = avail,price,specs,pack,reorderpad,related,reldet;
 *        sortby = ProductSortOrder sort key; no criteria or a 1-letter search: 400 "Please narrow your search"
 *        (no criteria with include=reorderpad and cn: the customer's previously ordered products)
 *   GET  /commerce/products/{id}?cn&include&reltype[&upc] -> Product (id, customer part number, catalog number or UPC)
 *   GET  /commerce/products/{id}/branchavail        -> {branchAvail: [BranchAvail {branch, name, address, phone, availQty, availUom, availDate}]}
 *   GET  /commerce/customers/{c}/productgroups[?type=all][&limit=user][&view=select] -> {productGroups: [ProductGroup]}
 *   POST /commerce/customers/{c}/productgroups {name, items} -> ProductGroup (409 name in use, 400 bad name)
 *   DELETE /commerce/productgroups/{id+id...}       -> 204
 *   PUT  /commerce/productgroups/{id}/name {value}  -> 204
 *   GET  /commerce/productgroups/{id}/items?sort=   -> {items: [ProductGroupItem]}; PUT (replace) / POST (add) {items} -> {items}
 *   PUT  /commerce/productgroups/{id}/customer/{c}/copy {value} -> ProductGroup
 *   POST /sales/customers/{c}/orders (OrderSubmittal) -> OrderConfirmation {orderId, orderReleaseId, orderType, totals}
 *   GET  /sales/customers/{c}/orders?ordertype(0 bids,1 open,2 invoices,3 all,4 AR)[&searchtype&searchtext][&itemtype&itemtext]
 *        [&stdt][&edt][&searchst][&arCustType(1 ship-to,2 bill-to)&arAsOfDate][&startindex&maxresults] -> {orders: [Order], pagingInfo}
 *   GET  /sales/orders/{orderId|orderReleaseId}/releases/{type}[?subtotals=YES] -> OrderRelease {order, orderLines}
 *   PUT  /sales/orders/{orderId}/releases/{releaseId}/updateOrderHeader | updateOrderLines (OrderRelease) -> OrderRelease
 *   POST /sales/orders/{id}/printorder?printer&printerlocation -> 204;  PUT /sales/orders/{id}/sendemail {emailAddress, message} -> 204
 *   GET  /sales/printerlocations -> {printerLocations}; GET /sales/printerlocations/{id}/printers -> {printers, isEclipseForms}
 *   POST /sales/cart/changePrice (PriceOverride {productId, unitPrice, ...}) -> the same with cost and gross-profit figures
 *   GET  /approvals -> {approvals}; GET /approvals/approvalrequest/{id} -> ApprovalRequest {approvalId, ..., products}
 *   GET  /approvals/{id}/sendapproval -> 204; DELETE /approvals/{id}/approval -> {approvals} (those left)
 *   PUT  /approvals/orderapproval (ApprovalRequestSubmittal {order: OrderSubmittal}) -> ApprovalRequest
 *   GET  /ar/customers/{c}/summary?customerType=1|2&asOfDate -> ARSummary (aging, credit, sales, payments)
 *   GET  /oetouch/customhelppages -> {pages}; GET /v3/oetouch/videos -> {videoUrls}
 *   PUT  /images/product/.{productId} (multipart imageData) -> 204; the image is then served by GET
 */
package stub.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class PlatformServer {

    private static final String ROOT = "/miralia/api";
    private static final int TOKEN_SECONDS = 7 * 24 * 3600;
    private static final String[] AR_BUCKETS = {"Future", "Current", "30 Days", "60 Days", "90 Days", "120+ Days"};

    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode data;
    private final Map<String, String> tokens = new HashMap<>();   // access token -> user _id
    private final Map<String, byte[]> images = new HashMap<>();   // product id -> uploaded image
    private final ArrayNode installations, events, outbox;
    private final HttpServer http;
    private final ExecutorService executor;
    private int serial = 1;

    /** A failed request: HTTP status and the message the client shows. */
    private static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static final Reply NO_CONTENT = new Reply(204, null, null);

    /** One request: method, decoded path segments below /miralia/api, query and body. */
    private static final class Req {
        String method, contentType, auth;
        List<String> seg = new ArrayList<>();
        List<String> args = new ArrayList<>();
        Map<String, String> q = new LinkedHashMap<>();
        byte[] body;
        String q(String name) { String v = q.get(name); return v == null || v.isEmpty() ? null : v; }
        String arg(int i) { return args.get(i); }
    }

    // ---- life cycle ------------------------------------------------------------------------

    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    private PlatformServer(int port) throws IOException {
        try (InputStream in = PlatformServer.class.getResourceAsStream("data.json")) {
            if (in == null)
                throw new IOException("stub/platform/data.json is not on the classpath");
            data = (ObjectNode) mapper.readTree(in);
        }
        shiftDates(data, ChronoUnit.DAYS.between(LocalDate.parse(str(data, "dataDate")), LocalDate.now()));
        installations = mapper.createArrayNode();
        events = mapper.createArrayNode();
        outbox = mapper.createArrayNode();
        for (JsonNode t : data.get("tokens"))
            tokens.put(str(t, "accessToken"), str(t, "userId"));
        for (JsonNode o : data.get("orders"))
            totalOrder((ObjectNode) o);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(ROOT, this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Platform stand-in listening at " + server.getBaseUrl());
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = read(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (Fail f) {
            reply = error(f.status, f.getMessage());
        } catch (Exception e) {
            reply = error(500, "Stand-in error: " + e);
        }
        if (reply.type != null)
            ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        String path = ex.getRequestURI().getRawPath().substring(ROOT.length());
        for (String s : path.split("/"))
            if (!s.isEmpty())
                r.seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        r.q = form(ex.getRequestURI().getRawQuery());
        r.body = ex.getRequestBody().readAllBytes();
        return r;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty())
                    continue;
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return result;
    }

    /** True when the request has this method and its path matches the pattern ("*" = any one segment, kept in args). */
    private static boolean is(Req r, String method, String pattern) {
        String[] p = pattern.split("/");
        if (!r.method.equals(method) || p.length != r.seg.size())
            return false;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*"))
                args.add(r.seg.get(i));
            else if (!p[i].equals(r.seg.get(i)))
                return false;
        }
        r.args = args;
        return true;
    }

    private JsonNode body(Req r) {
        try {
            JsonNode node = r.body == null || r.body.length == 0 ? null : mapper.readTree(r.body);
            return node != null ? node : mapper.createObjectNode();
        } catch (IOException e) {
            throw new Fail(400, "The request body is not valid JSON");
        }
    }

    private Reply ok(JsonNode node) {
        return json(200, node);
    }

    private Reply json(int status, JsonNode node) {
        try {
            return new Reply(status, "application/json; charset=utf-8", mapper.writeValueAsBytes(node));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply error(int status, String message) {
        ObjectNode o = mapper.createObjectNode();
        o.put("message", message);
        o.put("status", status);
        return json(status, o);
    }

    // ---- routes ----------------------------------------------------------------------------

    private Reply route(Req r) throws IOException {
        // platform
        if (is(r, "POST", "login")) return ok(login(r, false));
        if (is(r, "POST", "login/erp")) return ok(login(r, true));
        if (is(r, "GET", "subscribers")) return ok(subscribers(r));
        if (is(r, "GET", "subscriptions")) return ok(mapper.createArrayNode().addAll(filter(data.get("subscriptions"), "appId", r.q("appId"))));
        if (is(r, "POST", "subscriptions/*/checkSeat"))
            throw new Fail(403, "No seat is available for this application on your subscription. Please contact your administrator.");
        if (is(r, "POST", "requestPasswordReset")) return passwordReset(r);
        if (is(r, "POST", "changePassword")) return changePassword(r);
        if (is(r, "POST", "requestAccess")) return requestAccess(r);
        if (is(r, "POST", "security/token")) return ok(token(r));
        if (is(r, "GET", "productInstallations")) return ok(findInstallations(r));
        if (is(r, "POST", "productInstallations")) return json(201, saveInstallation(null, body(r)));
        if (is(r, "PUT", "productInstallations/*")) return ok(saveInstallation(r.arg(0), body(r)));
        if (is(r, "GET", "accounts")) return ok(accounts(r));
        if (is(r, "GET", "accounts/*")) return ok(account(need("accounts", "accountId", r.arg(0), "No Account exists for id " + r.arg(0))));
        if (is(r, "GET", "images/product/*")) return productImage(r.arg(0));
        if (is(r, "GET", "images/video/*")) return new Reply(200, "image/png", png("video:" + r.arg(0)));
        if (is(r, "GET", "oetouch/customhelppages/*")) return helpPage(r.arg(0));
        if (is(r, "GET", "youtube/v3/videos")) return ok(videoDetails(r));
        if (is(r, "POST", "analytics/events")) { JsonNode b = body(r); if (b.isArray()) events.addAll((ArrayNode) b); else events.add(b); return NO_CONTENT; }
        if (is(r, "GET", "analytics/events")) return ok(events);
        if (is(r, "GET", "outbox")) return ok(outbox);

        // account server: the caller is named by its token
        ObjectNode me = caller(r);
        if (is(r, "GET", "sales/users/current")) return ok(profile(me, r.q("cn")));
        if (is(r, "GET", "sales/customers")) return ok(customers(me, r));
        if (is(r, "GET", "sales/customers/*/shiptos")) return ok(list("customers", shipTos(access(me, r.arg(0)))));
        if (is(r, "GET", "sales/branches")) return ok(list("branches", copyAll(data.get("branches"))));
        if (is(r, "GET", "commerce/drills")) return ok(drills(r.q("parent")));
        if (is(r, "GET", "commerce/promotions")) return ok(promotions());
        if (is(r, "GET", "commerce/products")) return ok(products(me, r));
        if (is(r, "GET", "commerce/products/*")) return ok(product(me, r));
        if (is(r, "GET", "commerce/products/*/branchavail")) return ok(branchAvailability(r.arg(0)));
        if (is(r, "GET", "commerce/customers/*/productgroups")) return ok(groups(me, r));
        if (is(r, "POST", "commerce/customers/*/productgroups")) return ok(createGroup(me, r.arg(0), body(r)));
        if (is(r, "DELETE", "commerce/productgroups/*")) return deleteGroups(me, r.arg(0));
        if (is(r, "PUT", "commerce/productgroups/*/name")) return renameGroup(me, r.arg(0), body(r));
        if (is(r, "GET", "commerce/productgroups/*/items")) return ok(groupItems(me, r.arg(0), r.q("sort")));
        if (is(r, "PUT", "commerce/productgroups/*/items")) return ok(saveGroupItems(me, r.arg(0), body(r), true));
        if (is(r, "POST", "commerce/productgroups/*/items")) return ok(saveGroupItems(me, r.arg(0), body(r), false));
        if (is(r, "PUT", "commerce/productgroups/*/customer/*/copy")) return ok(copyGroup(me, r.arg(0), r.arg(1), body(r)));
        if (is(r, "POST", "sales/customers/*/orders")) return ok(submitOrder(me, r.arg(0), body(r)));
        if (is(r, "GET", "sales/customers/*/orders")) return ok(orders(me, r));
        if (is(r, "GET", "sales/orders/*/releases/*")) return ok(release(order(me, r.arg(0))));
        if (is(r, "PUT", "sales/orders/*/releases/*/updateOrderHeader")) return ok(updateHeader(me, r.arg(1), body(r)));
        if (is(r, "PUT", "sales/orders/*/releases/*/updateOrderLines")) return ok(updateLines(me, r.arg(1), body(r)));
        if (is(r, "POST", "sales/orders/*/printorder")) return printOrder(me, r);
        if (is(r, "PUT", "sales/orders/*/sendemail")) return emailOrder(me, r.arg(0), body(r));
        if (is(r, "GET", "sales/printerlocations")) return ok(list("printerLocations", pickAll(data.get("printerLocations"), "id", "name")));
        if (is(r, "GET", "sales/printerlocations/*/printers")) return ok(printers(r.arg(0)));
        if (is(r, "POST", "sales/cart/changePrice")) return ok(changePrice(me, body(r)));
        if (is(r, "GET", "approvals")) return ok(approvals(me));
        if (is(r, "GET", "approvals/approvalrequest/*")) return ok(approvalRequest(approval(me, r.arg(0))));
        if (is(r, "GET", "approvals/*/sendapproval")) return sendApproval(me, r.arg(0));
        if (is(r, "DELETE", "approvals/*/approval")) return ok(deleteApproval(me, r.arg(0)));
        if (is(r, "PUT", "approvals/orderapproval")) return ok(requestApproval(me, body(r)));
        if (is(r, "GET", "ar/customers/*/summary")) return ok(arSummary(me, r));
        if (is(r, "GET", "oetouch/customhelppages")) return ok(helpPages());
        if (is(r, "GET", "v3/oetouch/videos")) return ok(videoUrls());
        if (is(r, "PUT", "images/product/*")) return uploadImage(me, r);
        throw new Fail(404, "No such resource: " + r.method + " /" + String.join("/", r.seg));
    }

    // ---- platform: sign-in, subscribers, seats, password, access, token ---------------------

    private ObjectNode login(Req r, boolean erp) {
        String username = r.q("username"), password = str(body(r), "password"), domain = r.q("domain");
        ObjectNode user = username == null || username.isEmpty() ? null
                : userBy(u -> erp ? str(erpAlias(u), "username") : str(u, "username"), username);
        String secret = user == null ? null : str(user, erp ? "erpPassword" : "password");
        if (secret == null || !secret.equals(password))
            throw new Fail(401, "Invalid username or password");
        if (domain != null) {
            ObjectNode sub = find("subscribers", "domainName", domain);
            if (sub == null || !str(sub, "_id").equals(str(user, "subscriberId")))
                throw new Fail(401, "The user " + username + " does not belong to " + domain);
        }
        ObjectNode out = pick(user, "_id", "username", "name", "email", "userType", "subscriberId", "subDomain", "resetPassword", "aliases");
        if (erp)
            out.put("apiUser", true);
        return out;
    }

    private ArrayNode subscribers(Req r) {
        String domain = r.q("domainName");
        ArrayNode out = mapper.createArrayNode();
        for (ObjectNode s : each("subscribers"))
            if (domain != null && domain.equalsIgnoreCase(str(s, "domainName")))
                out.add(s);
        return out;
    }

    private Reply passwordReset(Req r) {
        JsonNode b = body(r);
        String email = str(b, "email");
        ObjectNode user = userBy(u -> str(u, "email"), email);
        if (user == null)
            throw new Fail(404, "No account was found for " + email);
        ObjectNode sent = note("passwordReset", str(user, "email"));
        sent.put("domain", str(b, "domain"));
        sent.put("apiPasswordReset", flag(b, "apiPasswordReset"));
        return NO_CONTENT;
    }

    private Reply changePassword(Req r) {
        JsonNode b = body(r);
        ObjectNode user = need("users", "_id", str(b, "userId"), "No user " + str(b, "userId"));
        String pwd = str(b, "newPassword");
        if (pwd == null || pwd.length() < 8)
            throw new Fail(400, "The new password must have at least 8 characters");
        user.put("password", pwd);
        user.put("resetPassword", false);
        return NO_CONTENT;
    }

    private Reply requestAccess(Req r) {
        JsonNode b = body(r);
        if (blank(str(b, "name")) || blank(str(b, "email")) || !str(b, "email").contains("@"))
            throw new Fail(400, "A name and a valid email address are required");
        ObjectNode sent = note("accessRequest", str(b, "email"));
        for (String f : new String[] {"appId", "bundleId", "name", "company", "phone", "domain"})
            sent.put(f, str(b, f));
        return NO_CONTENT;
    }

    private ObjectNode token(Req r) {
        Map<String, String> f = form(new String(r.body, StandardCharsets.UTF_8));
        if (!"client_credentials".equals(f.get("grant_type")))
            throw new Fail(400, "Unsupported grant type " + f.get("grant_type"));
        boolean client = false;
        for (ObjectNode c : each("clients"))
            client |= str(c, "clientId").equals(f.get("client_id")) && str(c, "clientSecret").equals(f.get("client_secret"));
        if (!client)
            throw new Fail(401, "Unknown client credentials");
        ObjectNode user = userBy(u -> str(erpAlias(u), "username"), f.get("username"));
        if (user == null)
            throw new Fail(400, "No ERP user " + f.get("username"));
        String token = "tok-" + UUID.randomUUID();
        tokens.put(token, str(user, "_id"));
        ObjectNode out = mapper.createObjectNode();
        out.put("accessToken", token);
        out.put("expiresIn", TOKEN_SECONDS);
        return out;
    }

    /** The user's ERP alias (type ERP, else the first). */
    private static JsonNode erpAlias(JsonNode user) {
        for (JsonNode a : user.path("aliases"))
            if ("ERP".equals(str(a, "type")))
                return a;
        return user.path("aliases").path(0);
    }

    private ObjectNode caller(Req r) {
        String token = r.auth != null && r.auth.startsWith("Bearer ") ? r.auth.substring(7).trim() : null;
        String userId = token == null ? null : tokens.get(token);
        if (userId == null)
            throw new Fail(401, "The session token is missing or has expired. Please sign in again.");
        return find("users", "_id", userId);
    }

    // ---- installations, accounts -------------------------------------------------------------

    private ArrayNode findInstallations(Req r) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode i : installations)
            if (matches(i, "appId", r.q("appId")) && matches(i, "userId", r.q("userId")) && matches(i, "installationId", r.q("installationId")))
                out.add(i);
        return out;
    }

    private ObjectNode saveInstallation(String id, JsonNode b) {
        ObjectNode found = null;
        for (JsonNode i : installations)
            if (id != null && id.equals(str(i, "_id")))
                found = (ObjectNode) i;
        if (id != null && found == null)
            throw new Fail(404, "No installation " + id);
        if (found == null) {
            found = installations.addObject();
            found.put("_id", "inst-" + serial++);
        }
        Iterator<Map.Entry<String, JsonNode>> fields = b.getFields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> e = fields.next();
            if (!e.getKey().equals("_id"))
                found.put(e.getKey(), e.getValue());
        }
        return found;
    }

    private ArrayNode accounts(Req r) {
        ArrayNode out = mapper.createArrayNode();
        for (ObjectNode a : each("accounts")) {
            if (r.q("subDomain") != null && !r.q("subDomain").equalsIgnoreCase(str(a, "subDomain")))
                continue;
            if ("true".equals(r.q("default")) && !flag(a, "defaultAccount"))
                continue;
            out.add(account(a));
        }
        return out;
    }

    private ObjectNode account(ObjectNode a) {
        ObjectNode out = (ObjectNode) copy(a);
        out.put("host", "localhost");
        out.put("port", getPort());
        out.put("secure", false);
        return out;
    }

    // ---- customers and the user's profile ----------------------------------------------------

    private ObjectNode customer(String id) {
        return need("customers", "customerId", id, "Customer " + id + " was not found");
    }

    private ObjectNode billTo(ObjectNode c) {
        String parent = str(c, "billToCustomerId");
        return parent == null ? c : customer(parent);
    }

    /** A field of the customer, or of its bill-to when the ship-to has none. */
    private JsonNode attr(ObjectNode c, String field) {
        return c.get(field) != null ? c.get(field) : billTo(c).path(field);
    }

    /** The bill-to first, then its ship-tos. */
    private List<ObjectNode> family(ObjectNode c) {
        ObjectNode bt = billTo(c);
        List<ObjectNode> out = new ArrayList<>();
        out.add(bt);
        for (ObjectNode o : each("customers"))
            if (str(bt, "customerId").equals(str(o, "billToCustomerId")))
                out.add(o);
        return out;
    }

    private boolean inFamily(ObjectNode c, String customerId) {
        for (ObjectNode o : family(c))
            if (str(o, "customerId").equals(customerId))
                return true;
        return false;
    }

    private static boolean employee(ObjectNode me) {
        return flag(me.get("profile"), "employee");
    }

    /** Whether the caller may work for the customer: employees for every one, others for their own bill-to and ship-tos. */
    private boolean mayAccess(ObjectNode me, String customerId) {
        String own = str(me.get("profile"), "customerId");
        return employee(me) || (own != null && inFamily(customer(own), customerId));
    }

    /** The customer, when the caller may work for it (see mayAccess). */
    private ObjectNode access(ObjectNode me, String customerId) {
        ObjectNode c = customer(customerId);
        if (!mayAccess(me, customerId))
            throw new Fail(403, "You do not have access to customer " + customerId);
        return c;
    }

    private ObjectNode customerJson(ObjectNode c) {
        ObjectNode out = pick(c, "customerId", "name", "index", "address", "phone", "billToCustomerId");
        if (c.get("billToCustomerId") != null)
            out.put("billToCustomerName", str(billTo(c), "name"));
        return out;
    }

    private ArrayNode shipTos(ObjectNode c) {
        ArrayNode out = mapper.createArrayNode();
        for (ObjectNode o : family(c))
            out.add(customerJson(o));
        return out;
    }

    private ObjectNode customers(ObjectNode me, Req r) {
        List<JsonNode> found = new ArrayList<>();
        String own = str(me.get("profile"), "customerId");
        for (ObjectNode c : each("customers")) {
            if (c.get("billToCustomerId") != null || (!employee(me) && !str(c, "customerId").equals(own))
                    || (employee(me) && "WEB000".equals(str(c, "customerId"))))
                continue;
            if (r.q("search") == null || contains(r.q("search"), str(c, "customerId"), str(c, "name"), str(c, "phone"),
                    str(c.path("address"), "locality"), str(c.path("address"), "postalCode")))
                found.add(customerJson(c));
        }
        return page("customers", found, r, 25);
    }

    private ObjectNode profile(ObjectNode me, String cn) {
        ObjectNode p = (ObjectNode) me.get("profile");
        ObjectNode out = pick(p, "contactId", "contactFirstName", "contactLastName", "phone", "groupViewOnlyStatus",
                "prdImageUploadAllowed", "priceChangeAllowed", "useOrderApproval", "emailAllowed", "showPromos", "creditsAllowed",
                "productNotFoundAllowed", "hideARInquiry", "hideAccountReview", "hideHistory", "disableOrderSubmit", "hideOrderStatus",
                "editShipToRestricted");
        out.put("email", str(me, "email"));
        out.put("feedbackEmail", "feedback@maumeesupply.example");
        out.put("pricingDigits", 2);
        out.put("sessionTimeout", 0L);
        out.put("sellPackRule", "Warn");
        out.put("defaultProductSort", "Most Popular");
        out.put("defaultDrillProductSort", "Relevance in Category");
        out.put("defaultPO", "");
        out.put("defaultRelease", "");
        out.put("validShipVias", pickAll(data.get("shipVias"), "id", "description", "canOverrideShipBranch"));
        out.put("validStatuses", data.get("validStatuses"));
        out.put("standardComments", data.get("standardComments"));
        if (employee(me)) {
            ArrayNode views = out.putArray("orderViews");
            String[] names = {"Extended Price", "Price / COGS / GP", "Price / Comm Cost / GP"};
            for (int i = 0; i < names.length; i++)
                views.add(obj("viewName", names[i], "viewType", i));
        }
        String customerId = cn != null ? cn : str(p, "customerId");
        if (customerId == null)
            return out;
        ObjectNode c = access(me, customerId), bt = billTo(c);
        out.put("customerId", str(c, "customerId"));
        out.put("customerName", str(c, "name"));
        out.put("address", c.get("address"));
        out.put("billToEmail", str(bt, "email"));
        out.put("billToPhone", str(bt, "phone"));
        out.put("homeBranch", str(c, "homeBranch"));
        for (String f : new String[] {"insideSalesperson", "outsideSalesperson", "poRelRequired", "defaultShipInstructions"})
            out.put(f, str(bt, f));
        out.put("requiredDays", bt.path("requiredDays").asInt(1));
        out.put("useBillToAsDfltShipTo", c == bt);
        ArrayNode shipTos = shipTos(c);
        out.put("shipTos", shipTos);
        for (int i = 0; i < shipTos.size(); i++)
            if (str(shipTos.get(i), "customerId").equals(customerId))
                out.put("defaultShipToIndex", i);
        ArrayNode branches = out.putArray("authorizedBranches");
        for (ObjectNode b : each("branches"))
            branches.add(obj("id", str(b, "id"), "name", str(b, "name"), "default", str(b, "id").equals(str(c, "homeBranch"))));
        if (bt.get("authorizedBuyers") != null)
            out.put("authorizedBuyers", bt.get("authorizedBuyers"));
        return out;
    }

    // ---- products ----------------------------------------------------------------------------

    private ObjectNode findProduct(String id, ObjectNode cust) {
        if (id == null)
            return null;
        for (ObjectNode p : each("products"))
            if (id.equalsIgnoreCase(str(p, "productId")) || id.equalsIgnoreCase(str(p, "catalogNumber"))
                    || id.equals(str(p, "upc")) || (cust != null && id.equalsIgnoreCase(partNumber(p, cust))))
                return p;
        return null;
    }

    private ObjectNode needProduct(String id) {
        ObjectNode p = findProduct(id, null);
        if (p == null)
            throw new Fail(404, "Product " + id + " was not found");
        return p;
    }

    private String partNumber(ObjectNode p, ObjectNode cust) {
        return cust == null ? null : str(p.path("customerPartNumbers"), str(billTo(cust), "customerId"));
    }

    private ObjectNode promotionOf(ObjectNode p) {
        for (ObjectNode promo : each("promotions"))
            if (running(promo) && contains(promo.get("productIds"), str(p, "productId")))
                return promo;
        return null;
    }

    private boolean running(ObjectNode promo) {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(str(promo, "startDate"))) && !today.isAfter(LocalDate.parse(str(promo, "endDate")));
    }

    /** The customer's price of one base unit: list price times the customer's multiplier, less a running promotion. */
    private double price(ObjectNode p, ObjectNode cust) {
        double price = num(p, "listPrice") * (cust == null ? 1.0 : attr(cust, "priceMultiplier").asDouble(1.0));
        ObjectNode promo = promotionOf(p);
        if (promo != null)
            price *= 1.0 - num(promo, "discountPercent") / 100.0;
        return round2(price);
    }

    private static String baseUom(ObjectNode p) {
        return str(p.get("uoms").get(0), "uom");
    }

    private static JsonNode uomOf(ObjectNode p, int defaultIndex) {
        int i = p.get("defaults").get(defaultIndex).asInt() - 1;
        return p.get("uoms").get(Math.max(0, Math.min(i, p.get("uoms").size() - 1)));
    }

    private int stock(ObjectNode p, String branch) {
        if (branch != null)
            return p.path("stock").path(branch).asInt();
        int total = 0;
        for (JsonNode n : p.path("stock"))
            total += n.asInt();
        return total;
    }

    /** Quantity or the availability status code (-9004 custom message, -9005 direct, ...). */
    private int availQuantity(ObjectNode p, String branch) {
        return p.get("availStatus") != null ? p.get("availStatus").asInt() : stock(p, branch);
    }

    /** Puts the next receipt date under the field when the product is out (quantity 0) and one is known. */
    private static void availDate(ObjectNode out, String field, ObjectNode p, int quantity) {
        if (quantity == 0 && p.get("nextReceiptDate") != null)
            out.put(field, millis(str(p, "nextReceiptDate")));
    }

    private String imageUrl(String productId) {
        return getBaseUrl() + "/images/product/" + productId;
    }

    private ObjectNode productJson(ObjectNode p, ObjectNode cust, String include) {
        List<String> inc = Arrays.asList((include == null ? "" : include).split(","));
        ObjectNode out = pick(p, "productId", "description", "brand", "catalogNumber", "upc");
        out.put("customerPartNumber", partNumber(p, cust));
        out.put("thumbnailURL", imageUrl(str(p, "productId")));
        ObjectNode uoms = out.putObject("uomTable");
        uoms.put("defaults", p.get("defaults"));
        uoms.put("uoms", p.get("uoms"));
        if (inc.contains("price")) {
            ObjectNode price = out.putObject("price");
            price.put("price", price(p, cust));
            price.put("listPrice", num(p, "listPrice"));
            price.put("uom", baseUom(p));
            ObjectNode promo = promotionOf(p);
            if (promo != null)
                price.put("promoId", str(promo, "id"));
        }
        if (inc.contains("avail")) {
            ObjectNode a = out.putObject("availability");
            int quantity = availQuantity(p, null);
            a.put("quantity", quantity);
            availDate(a, "date", p, quantity);
            a.put("customMessage", str(p, "availMessage"));
            if (cust != null && p.get("availStatus") == null)
                a.put("shipQuantity", String.valueOf(stock(p, attr(cust, "homeBranch").asText())));
        }
        if (inc.contains("pack"))
            out.put("packInfo", obj("sellPackQty", p.path("sellPackQty").asInt(1), "sellPackUOM", str(p, "sellPackUOM")));
        if (inc.contains("specs")) {
            ObjectNode specs = out.putObject("specifications");
            specs.put("techSpecs", p.get("techSpecs") != null ? p.get("techSpecs") : mapper.createArrayNode());
            specs.put("externalLinks", p.get("externalLinks") != null ? p.get("externalLinks") : mapper.createArrayNode());
        }
        if (inc.contains("reorderpad") && cust != null) {
            ObjectNode last = lastPurchase(p, cust);
            if (last != null) {
                out.put("lastOrderDate", millis(str(last, "orderDate")));
                out.put("lastOrderId", str(last, "orderId"));
            }
        }
        if (inc.contains("related") || inc.contains("reldet")) {
            ArrayNode rel = out.putArray("relatedProducts");
            for (JsonNode id : p.path("related")) {
                ObjectNode other = needProduct(id.asText());
                rel.add(inc.contains("reldet") ? productJson(other, cust, "price,avail") : pick(other, "productId", "description"));
            }
        }
        return out;
    }

    /** The customer's (bill-to and ship-tos) latest non-bid order holding the product. */
    private ObjectNode lastPurchase(ObjectNode p, ObjectNode cust) {
        ObjectNode last = null;
        for (ObjectNode o : each("orders"))
            if (!"B".equals(str(o, "orderType")) && inFamily(cust, str(o, "customerId")) && hasProduct(o, str(p, "productId"))
                    && (last == null || str(o, "orderDate").compareTo(str(last, "orderDate")) > 0))
                last = o;
        return last;
    }

    private static boolean hasProduct(ObjectNode order, String productId) {
        for (JsonNode l : order.get("lines"))
            if (productId.equals(str(l, "productId")))
                return true;
        return false;
    }

    private ObjectNode product(ObjectNode me, Req r) {
        ObjectNode cust = r.q("cn") != null ? access(me, r.q("cn")) : null;
        ObjectNode p = findProduct(r.arg(0), cust);
        if (p == null)
            p = findProduct(r.q("upc"), cust);
        if (p == null)
            throw new Fail(404, "Product " + r.arg(0) + " was not found");
        return productJson(p, cust, r.q("include"));
    }

    private ObjectNode products(ObjectNode me, Req r) {
        ObjectNode cust = r.q("cn") != null ? access(me, r.q("cn")) : null;
        String search = r.q("search"), drill = r.q("drill"), promoId = r.q("promoid"), pns = r.q("pns");
        List<ObjectNode> found = new ArrayList<>();
        if (pns != null) {
            for (String pn : pns.split(",")) {
                ObjectNode p = findProduct(pn.trim(), cust);
                if (p != null && !found.contains(p))
                    found.add(p);
            }
        } else if (search == null && drill == null && promoId == null && cust != null && String.valueOf(r.q("include")).contains("reorderpad")) {
            for (ObjectNode p : each("products"))   // the reorder pad: what the customer has ordered before
                if (lastPurchase(p, cust) != null)
                    found.add(p);
            sortProducts(found, r.q("sortby"), cust);
        } else {
            if ((search == null && drill == null && promoId == null) || (search != null && search.trim().length() < 2))
                throw new Fail(400, "Please narrow your search: enter at least two characters, a category or a promotion");
            ObjectNode promo = promoId == null ? null : need("promotions", "id", promoId, "Promotion " + promoId + " was not found");
            for (ObjectNode p : each("products")) {
                if (drill != null && !underDrill(str(p, "drill"), drill))
                    continue;
                if (promo != null && !contains(promo.get("productIds"), str(p, "productId")))
                    continue;
                if (search != null && !allWords(search, str(p, "productId"), str(p, "description"), str(p, "brand"),
                        str(p, "catalogNumber"), str(p, "upc"), partNumber(p, cust)))
                    continue;
                found.add(p);
            }
            sortProducts(found, r.q("sortby"), cust);
        }
        List<JsonNode> out = new ArrayList<>();
        for (ObjectNode p : found)
            out.add(productJson(p, cust, r.q("include")));
        return page("products", out, r, pns != null ? Math.max(1, out.size()) : 10);
    }

    private boolean underDrill(String drillId, String ancestor) {
        for (String d = drillId; d != null; d = str(find("drills", "id", d), "parent"))
            if (d.equals(ancestor))
                return true;
        return false;
    }

    /** Sort keys of the app's ProductSortOrder: 1 availability, 2/3 price up/down, 4/5 description, 6 brand, 7 popularity, 8/9 last bought, 10 category order. */
    private void sortProducts(List<ObjectNode> list, String sortBy, ObjectNode cust) {
        Comparator<ObjectNode> byDesc = Comparator.comparing(p -> str(p, "description"), String.CASE_INSENSITIVE_ORDER);
        Comparator<ObjectNode> c;
        switch (sortBy == null ? "" : sortBy) {
            case "1": c = Comparator.comparingInt((ObjectNode p) -> -availQuantity(p, null)); break;
            case "2": c = Comparator.comparingDouble(p -> price(p, cust)); break;
            case "3": c = Comparator.comparingDouble((ObjectNode p) -> -price(p, cust)); break;
            case "4": c = byDesc; break;
            case "5": c = byDesc.reversed(); break;
            case "6": c = Comparator.comparing((ObjectNode p) -> str(p, "brand"), String.CASE_INSENSITIVE_ORDER).thenComparing(byDesc); break;
            case "7": c = Comparator.comparingInt((ObjectNode p) -> -p.path("popularity").asInt()); break;
            case "8": case "9":
                boolean desc = sortBy.equals("9");
                c = Comparator.comparing((ObjectNode p) -> lastBought(p, cust), (a, b) -> a.isEmpty() || b.isEmpty()
                        ? b.length() - a.length() : desc ? b.compareTo(a) : a.compareTo(b));
                break;
            default: return;   // 10 and none: the catalogue's own order
        }
        list.sort(c);
    }

    private String lastBought(ObjectNode p, ObjectNode cust) {
        ObjectNode last = cust == null ? null : lastPurchase(p, cust);
        return last == null ? "" : str(last, "orderDate");
    }

    private ObjectNode branchAvailability(String productId) {
        ObjectNode p = needProduct(productId);
        ArrayNode out = mapper.createArrayNode();
        for (ObjectNode b : each("branches")) {
            ObjectNode a = out.addObject();
            a.put("branch", str(b, "id"));
            a.put("name", str(b, "name"));
            a.put("address", b.get("address"));
            a.put("phone", str(b, "phone"));
            int qty = availQuantity(p, str(b, "id"));
            a.put("availQty", qty);
            a.put("availUom", str(uomOf(p, 4), "uom"));
            availDate(a, "availDate", p, qty);
        }
        return list("branchAvail", out);
    }

    private ObjectNode drills(String parent) {
        ArrayNode out = mapper.createArrayNode();
        for (ObjectNode d : each("drills")) {
            if (parent == null ? d.get("parent") != null : !parent.equals(str(d, "parent")))
                continue;
            ObjectNode o = out.addObject();
            o.put("id", str(d, "id"));
            o.put("description", str(d, "description"));
            o.put("subDrillCount", filter(data.get("drills"), "parent", str(d, "id")).size());
        }
        return list("drills", out);
    }

    private ObjectNode promotions() {
        ArrayNode out = mapper.createArrayNode();
        for (ObjectNode promo : each("promotions"))
            if (running(promo)) {
                ObjectNode o = pick(promo, "id", "name", "description");
                o.put("startDate", millis(str(promo, "startDate")));
                o.put("endDate", millis(str(promo, "endDate")));
                o.put("productCount", promo.get("productIds").size());
                out.add(o);
            }
        return list("promotions", out);
    }

    // ---- product groups ----------------------------------------------------------------------

    private ObjectNode group(ObjectNode me, String id, boolean change) {
        ObjectNode g = need("productGroups", "id", id, "Product group " + id + " was not found");
        access(me, str(g, "customerId"));
        if (change && (flag(g, "viewOnly") || "ViewOnly".equals(str(me.get("profile"), "groupViewOnlyStatus"))))
            throw new Fail(403, "The group " + str(g, "name") + " is view only");
        return g;
    }

    private ObjectNode groupJson(ObjectNode g, String forCustomer) {
        ObjectNode out = pick(g, "id", "name", "customerId");
        out.put("productCount", g.get("items").size());
        out.put("viewOnly", flag(g, "viewOnly"));
        if (!str(g, "customerId").equals(forCustomer))
            out.put("alternateCustomerName", str(customer(str(g, "customerId")), "name"));
        return out;
    }

    private ObjectNode groups(ObjectNode me, Req r) {
        ObjectNode c = access(me, r.arg(0));
        ArrayNode out = mapper.createArrayNode();
        for (ObjectNode g : each("productGroups")) {
            String owner = str(g, "owner");
            if (!str(g, "customerId").equals(str(c, "customerId")) && !str(g, "customerId").equals(str(billTo(c), "customerId")))
                continue;
            if ("favorites".equals(str(g, "kind")) && !"all".equals(r.q("type")))
                continue;
            if ("user".equals(r.q("limit")) && owner != null && !owner.equals(str(me, "_id")))
                continue;
            if ("select".equals(r.q("view")) && flag(g, "viewOnly"))
                continue;
            out.add(groupJson(g, str(c, "customerId")));
        }
        return list("productGroups", out);
    }

    /** A valid group name not yet used by the customer's groups (other than the one renamed). */
    private String groupName(String name, String customerId, ObjectNode renamed) {
        name = name == null ? "" : name.trim();
        if (name.isEmpty())
            throw new Fail(400, "Enter a name for the group");
        if (name.indexOf('_') >= 0 || name.indexOf('~') >= 0)
            throw new Fail(400, "A group name cannot contain _ or ~");
        for (ObjectNode g : each("productGroups"))
            if (g != renamed && customerId.equals(str(g, "customerId")) && name.equalsIgnoreCase(str(g, "name")))
                throw new Fail(409, "A group named " + name + " already exists");
        return name;
    }

    private ObjectNode newGroup(ObjectNode me, String customerId, String name, JsonNode items) {
        if ("ViewOnly".equals(str(me.get("profile"), "groupViewOnlyStatus")))
            throw new Fail(403, "You cannot create product groups");
        ObjectNode g = obj("id", "G-" + (600 + serial++), "customerId", customerId, "name", groupName(name, customerId, null),
                "owner", str(me, "_id"), "items", mapper.createArrayNode());
        mergeItems(g, items);
        ((ArrayNode) data.get("productGroups")).add(g);
        ObjectNode out = groupJson(g, customerId);
        out.put("items", itemsJson(g, null).get("items"));
        return out;
    }

    private ObjectNode createGroup(ObjectNode me, String customerId, JsonNode b) {
        access(me, customerId);
        return newGroup(me, customerId, str(b, "name"), b.path("items"));
    }

    private ObjectNode copyGroup(ObjectNode me, String id, String customerId, JsonNode b) {
        ObjectNode source = group(me, id, false);
        access(me, customerId);
        return newGroup(me, customerId, str(b, "value"), source.get("items"));
    }

    private Reply renameGroup(ObjectNode me, String id, JsonNode b) {
        ObjectNode g = group(me, id, true);
        g.put("name", groupName(str(b, "value"), str(g, "customerId"), g));
        return NO_CONTENT;
    }

    private Reply deleteGroups(ObjectNode me, String ids) {
        List<ObjectNode> doomed = new ArrayList<>();
        for (String id : ids.split("\\+"))
            doomed.add(group(me, id, true));
        ArrayNode all = (ArrayNode) data.get("productGroups");
        for (int i = all.size() - 1; i >= 0; i--)
            if (doomed.contains(all.get(i)))
                all.remove(i);
        return NO_CONTENT;
    }

    /** Adds the items (id = product id, quantity) to the group; an item already there gains the quantity. */
    private void mergeItems(ObjectNode g, JsonNode items) {
        ArrayNode mine = (ArrayNode) g.get("items");
        for (JsonNode item : items) {
            String id = needProduct(str(item, "id")).get("productId").asText();
            int qty = item.path("quantity").asInt(1);
            ObjectNode have = null;
            for (JsonNode m : mine)
                if (id.equals(str(m, "id")))
                    have = (ObjectNode) m;
            if (have == null)
                mine.add(obj("id", id, "quantity", qty));
            else
                have.put("quantity", have.path("quantity").asInt() + qty);
        }
    }

    /** Sort keys of GroupSortOrder: 0 group order, 1/2 description, 3/4 customer part number. */
    private ObjectNode itemsJson(ObjectNode g, String sort) {
        ObjectNode cust = customer(str(g, "customerId"));
        List<ObjectNode> items = new ArrayList<>();
        for (JsonNode m : g.get("items")) {
            ObjectNode p = needProduct(str(m, "id"));
            ObjectNode o = mapper.createObjectNode();
            o.put("id", str(p, "productId"));
            o.put("description", str(p, "description"));
            o.put("customerPartNumber", partNumber(p, cust));
            o.put("imageUrl", imageUrl(str(p, "productId")));
            o.put("defaultUom", str(uomOf(p, 0), "uom"));
            o.put("quantity", m.get("quantity"));
            items.add(o);
        }
        Comparator<ObjectNode> c = null;
        if ("1".equals(sort) || "2".equals(sort))
            c = Comparator.comparing(o -> str(o, "description"), String.CASE_INSENSITIVE_ORDER);
        if ("3".equals(sort) || "4".equals(sort))
            c = Comparator.comparing(o -> String.valueOf(str(o, "customerPartNumber")), String.CASE_INSENSITIVE_ORDER);
        if (c != null)
            items.sort("2".equals(sort) || "4".equals(sort) ? c.reversed() : c);
        return list("items", mapper.createArrayNode().addAll(new ArrayList<JsonNode>(items)));
    }

    private ObjectNode groupItems(ObjectNode me, String id, String sort) {
        return itemsJson(group(me, id, false), sort);
    }

    private ObjectNode saveGroupItems(ObjectNode me, String id, JsonNode b, boolean replace) {
        ObjectNode g = group(me, id, true);
        if (replace)
            g.put("items", mapper.createArrayNode());
        mergeItems(g, b.path("items"));
        return itemsJson(g, null);
    }

    // ---- orders ------------------------------------------------------------------------------

    /** Prices the lines (once: a line keeps its price) and totals the order. */
    private void totalOrder(ObjectNode o) {
        ObjectNode cust = customer(str(o, "customerId"));
        double subtotal = 0;
        int n = 0;
        for (JsonNode l : o.get("lines")) {
            ObjectNode line = (ObjectNode) l;
            line.put("lineItemId", String.valueOf(++n));
            ObjectNode p = findProduct(str(line, "productId"), null);
            if (p == null && line.get("unitPrice") == null)
                continue;   // comment line
            if (p != null) {
                if (line.get("productDescription") == null)
                    line.put("productDescription", str(p, "description"));
                if (line.get("unitPrice") == null)
                    line.put("unitPrice", price(p, cust));
                line.put("priceUom", baseUom(p));
            }
            double ext = extended(num(line, "orderQuantity"), line.path("orderUomQty"), num(line, "unitPrice"));
            line.put("extendedPrice", ext);
            subtotal += ext;
        }
        subtotal = round2(subtotal);
        ObjectNode via = find("shipVias", "id", str(o, "shipVia"));
        if (o.get("freightAmount") == null)
            o.put("freightAmount", via == null || (via.get("freeOver") != null && subtotal >= num(via, "freeOver")) ? 0 : num(via, "freight"));
        double tax = round2(subtotal * attr(cust, "taxRate").asDouble());
        double total = round2(subtotal + tax + num(o, "freightAmount") + num(o, "handlingAmount") - num(o, "discountAmount"));
        o.put("subtotalAmount", subtotal);
        o.put("taxAmount", tax);
        o.put("handlingAmount", num(o, "handlingAmount"));
        o.put("discountAmount", num(o, "discountAmount"));
        o.put("total", total);
        o.put("balance", "Invoiced".equals(str(o, "status")) ? round2(total - num(o, "paidAmount")) : total);
    }

    private ObjectNode orderJson(ObjectNode o) {
        ObjectNode out = pick(o, "orderId", "orderReleaseId", "orderType", "status", "customerId", "customerPo", "releaseNumber",
                "shipVia", "shipBranch", "orderedBy", "shipInstr", "internalNotes", "bidFollowupNotes", "subtotalAmount", "taxAmount",
                "freightAmount", "handlingAmount", "discountAmount", "total", "balance", "shippingAddress");
        out.put("shipToCustomerName", str(customer(str(o, "customerId")), "name"));
        for (String f : new String[] {"orderDate", "shipDate", "requiredDate", "invoiceDate", "bidFollowupDate"})
            if (o.get(f) != null)
                out.put(f, millis(str(o, f)));
        return out;
    }

    private ObjectNode release(ObjectNode o) {
        ObjectNode out = mapper.createObjectNode();
        out.put("order", orderJson(o));
        ArrayNode lines = out.putArray("orderLines");
        boolean invoiced = "Invoiced".equals(str(o, "status"));
        for (JsonNode l : o.get("lines")) {
            ObjectNode line = pick(l, "lineItemId", "productId", "productDescription", "orderQuantity", "orderUom", "orderUomQty",
                    "unitPrice", "priceUom", "extendedPrice", "productComment", "parentLineItemId");
            List<String> serials = new ArrayList<>();
            l.path("serialNumbers").forEach(n -> serials.add(n.asText()));
            if (!serials.isEmpty())
                line.put("serialNumbers", String.join(", ", serials));
            ObjectNode p = findProduct(str(l, "productId"), null);
            line.put("nonstockLine", p == null && l.get("unitPrice") != null);
            line.put("orderCommentLine", p == null && l.get("unitPrice") == null);
            line.put("shipQuantity", invoiced ? num(l, "orderQuantity") : num(l, "shipQuantity"));
            if (p != null) {
                line.put("thumbnailURL", imageUrl(str(p, "productId")));
                int qty = availQuantity(p, str(o, "shipBranch"));
                line.put("availQuantity", qty);
                line.put("availUom", str(uomOf(p, 4), "uom"));
                line.put("availCustomMessage", str(p, "availMessage"));
                availDate(line, "availDate", p, qty);
            }
            lines.add(line);
        }
        return out;
    }

    private ObjectNode order(ObjectNode me, String id) {
        for (ObjectNode o : each("orders"))
            if (id.equals(str(o, "orderReleaseId")) || id.equals(str(o, "orderId"))) {
                access(me, str(o, "customerId"));
                return o;
            }
        throw new Fail(404, "Order " + id + " was not found");
    }

    private ObjectNode orders(ObjectNode me, Req r) {
        ObjectNode c = access(me, r.arg(0));
        String type = r.q("ordertype") == null ? "3" : r.q("ordertype");
        LocalDate asOf = r.q("arAsOfDate") != null ? queryDate(r.q("arAsOfDate")) : LocalDate.now();
        LocalDate from = r.q("stdt") != null ? queryDate(r.q("stdt")) : null, to = r.q("edt") != null ? queryDate(r.q("edt")) : null;
        List<ObjectNode> scope = "4".equals(type) && "1".equals(r.q("arCustType")) ? List.of(c)
                : "4".equals(type) || c == billTo(c) ? family(c) : List.of(c);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode o : each("orders")) {
            String status = str(o, "status");
            boolean typeOk = type.equals("0") ? "B".equals(str(o, "orderType")) : type.equals("1") ? "Open".equals(status)
                    : type.equals("2") ? "Invoiced".equals(status) : !type.equals("4") || ("Invoiced".equals(status) && num(o, "balance") > 0);
            if (!typeOk || !scope.contains(customer(str(o, "customerId"))))
                continue;
            if (r.q("searchst") != null && !r.q("searchst").equals(str(o, "customerId")))
                continue;
            LocalDate date = LocalDate.parse(str(o, "orderDate"));
            if ((from != null && date.isBefore(from)) || (to != null && date.isAfter(to)))
                continue;
            if (r.q("searchtext") != null && !orderMatches(o, r.q("searchtype"), r.q("searchtext")))
                continue;
            if (r.q("itemtext") != null && !itemMatches(o, r.q("itemtype"), r.q("itemtext")))
                continue;
            found.add(o);
        }
        found.sort(Comparator.comparing((ObjectNode o) -> str(o, "orderDate")).thenComparing(o -> str(o, "orderId")).reversed());
        List<JsonNode> out = new ArrayList<>();
        for (ObjectNode o : found) {
            ObjectNode json = orderJson(o);
            if (type.equals("4"))
                json.put("arAge", age(LocalDate.parse(str(o, "invoiceDate")), asOf));
            out.add(json);
        }
        return page("orders", out, r, 50);
    }

    /** searchtype 0 order id, 1 customer PO, 2 release number, 3 (or none) any of them. */
    private static boolean orderMatches(ObjectNode o, String type, String text) {
        String[] fields = "0".equals(type) ? new String[] {"orderId", "orderReleaseId"} : "1".equals(type) ? new String[] {"customerPo"}
                : "2".equals(type) ? new String[] {"releaseNumber"} : new String[] {"orderId", "orderReleaseId", "customerPo", "releaseNumber"};
        for (String f : fields)
            if (contains(text, str(o, f)))
                return true;
        return false;
    }

    /** itemtype 0 customer part number, 1 catalogue number, 2 keyword in the description, 3 (or none) product id. */
    private boolean itemMatches(ObjectNode o, String type, String text) {
        ObjectNode cust = customer(str(o, "customerId"));
        for (JsonNode l : o.get("lines")) {
            ObjectNode p = findProduct(str(l, "productId"), null);
            if (p == null)
                continue;
            String value = "0".equals(type) ? partNumber(p, cust) : "1".equals(type) ? str(p, "catalogNumber")
                    : "2".equals(type) ? str(p, "description") : str(p, "productId");
            if ("2".equals(type) ? allWords(text, value) : text.equalsIgnoreCase(value))
                return true;
        }
        return false;
    }

    /** Order.ArAge of an invoice dated on the day, seen on the as-of day. */
    private static String age(LocalDate invoiced, LocalDate asOf) {
        long days = ChronoUnit.DAYS.between(invoiced, asOf);
        return days < 0 ? "Future" : days < 30 ? "Current" : days < 60 ? "Thirty" : days < 90 ? "Sixty" : days < 120 ? "Ninety" : "OneTwenty";
    }

    private ObjectNode submitOrder(ObjectNode me, String customerId, JsonNode s) {
        ObjectNode c = access(me, customerId);
        ObjectNode p = (ObjectNode) me.get("profile");
        if (flag(p, "disableOrderSubmit"))
            throw new Fail(403, "Orders cannot be submitted from this account");
        boolean bid = String.valueOf(str(s, "orderStatus")).startsWith("B");
        if (!bid && "PO".equals(str(billTo(c), "poRelRequired")) && blank(str(s, "customerPo")))
            throw new Fail(400, "A PO number is required for " + str(c, "name"));
        ObjectNode o = mapper.createObjectNode();
        String prefix = bid ? "B" : "S";
        int number = 0;
        for (ObjectNode other : each("orders"))
            if (str(other, "orderId").startsWith(prefix))
                number = Math.max(number, Integer.parseInt(str(other, "orderId").substring(1)));
        o.put("orderId", prefix + (number + 1));
        o.put("orderReleaseId", prefix + (number + 1) + ".001");
        o.put("orderType", prefix);
        o.put("status", bid ? "Bid" : "Open");
        o.put("customerId", customerId);
        o.put("orderDate", LocalDate.now().toString());
        copyHeader(s, o, c);
        String orderedBy = str(s, "orderByOverride") != null ? str(s, "orderByOverride")
                : (String.valueOf(str(s, "orderByFirstName")) + " " + String.valueOf(str(s, "orderByLastName"))).replace("null", "").trim();
        o.put("orderedBy", orderedBy.isEmpty() ? str(me, "name") : orderedBy);
        for (String f : new String[] {"orderByPhone", "orderByEmail"})
            o.put(f, str(s, f));
        o.put("lines", orderLines(s.path("orderLines"), c, flag(p, "priceChangeAllowed")));
        if (o.get("lines").size() == 0)
            throw new Fail(400, "The order has no lines");
        totalOrder(o);
        ((ArrayNode) data.get("orders")).add(o);
        ObjectNode out = pick(o, "orderId", "orderReleaseId", "orderType", "subtotalAmount", "taxAmount", "freightAmount", "total");
        if (bid && o.get("bidFollowupDate") != null)
            out.put("bidFollowupDate", millis(str(o, "bidFollowupDate")));
        return out;
    }

    /** The header fields an order takes from a submittal or an edited release; ship via and branch must exist. */
    private void copyHeader(JsonNode s, ObjectNode o, ObjectNode c) {
        for (String f : new String[] {"customerPo", "releaseNumber", "shipInstr", "internalNotes", "bidFollowupNotes"})
            if (s.get(f) != null)
                o.put(f, str(s, f));
        for (String f : new String[] {"requiredDate", "bidFollowupDate"})
            if (s.get(f) != null && !s.get(f).isNull())
                o.put(f, jsonDate(s.get(f)));
        if (s.get("shippingAddress") != null && !s.get("shippingAddress").isNull())
            o.put("shippingAddress", s.get("shippingAddress"));
        String via = str(s, "shipVia");
        if (via == null || via.equals("Use Default"))
            via = o.get("shipVia") != null ? str(o, "shipVia") : str(data.get("shipVias").get(0), "id");
        if (find("shipVias", "id", via) == null)
            throw new Fail(400, "Unknown ship via " + via);
        o.put("shipVia", via);
        String branch = str(s, "shipBranch");
        if (branch == null || branch.equals("Use Default"))
            branch = o.get("shipBranch") != null ? str(o, "shipBranch") : attr(c, "homeBranch").asText();
        if (find("branches", "id", branch) == null)
            throw new Fail(400, "Unknown branch " + branch);
        o.put("shipBranch", branch);
    }

    /** Order lines from the app's OrderLine list: stock lines (priced here unless overridden), nonstock lines and comment lines. */
    private ArrayNode orderLines(JsonNode lines, ObjectNode c, boolean mayChangePrice) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode l : lines) {
            ObjectNode line = pick(l, "lineItemId", "productComment", "parentLineItemId", "shipQuantity");
            String productId = str(l, "productId");
            double qty = num(l, "orderQuantity");
            if (blank(productId)) {
                if (qty > 0) {   // nonstock
                    line.put("productDescription", str(l, "productDescription"));
                    line.put("orderQuantity", qty);
                    line.put("orderUom", str(l, "orderUom") == null ? "ea" : str(l, "orderUom"));
                    line.put("orderUomQty", Math.max(1, l.path("orderUomQty").asInt(1)));
                    line.put("unitPrice", num(l, "unitPrice"));
                } else if (blank(str(l, "productComment")) && blank(str(l, "productDescription"))) {
                    throw new Fail(400, "A line has neither a product nor a comment");
                } else if (!blank(str(l, "productDescription"))) {   // order comment: its text is the description
                    line.put("productDescription", str(l, "productDescription"));
                    if (blank(str(l, "productComment")))
                        line.put("productComment", str(l, "productDescription"));
                }
                out.add(line);
                continue;
            }
            ObjectNode p = findProduct(productId, c);
            if (p == null)
                throw new Fail(400, "Product " + productId + " was not found");
            if (qty <= 0)
                throw new Fail(400, "The quantity of " + str(p, "description") + " must be more than zero");
            String uom = str(l, "orderUom") != null ? str(l, "orderUom") : str(uomOf(p, 0), "uom");
            JsonNode uomRow = null;
            for (JsonNode u : p.get("uoms"))
                if (uom.equalsIgnoreCase(str(u, "uom")))
                    uomRow = u;
            if (uomRow == null)
                throw new Fail(400, str(p, "description") + " is not sold by the " + uom);
            line.put("productId", str(p, "productId"));
            line.put("orderQuantity", qty);
            line.put("orderUom", str(uomRow, "uom"));
            line.put("orderUomQty", uomRow.get("quantity").asInt());
            if (flag(l, "priceOverride") && !mayChangePrice)
                throw new Fail(403, "You are not allowed to change the price of " + str(p, "description"));
            if (flag(l, "priceOverride"))
                line.put("unitPrice", num(l, "unitPrice"));
            out.add(line);
        }
        return out;
    }

    private ObjectNode editable(ObjectNode me, String releaseId) {
        ObjectNode o = order(me, releaseId);
        if ("Invoiced".equals(str(o, "status")))
            throw new Fail(409, "Order " + str(o, "orderId") + " is invoiced and cannot be changed");
        return o;
    }

    private ObjectNode updateHeader(ObjectNode me, String releaseId, JsonNode b) {
        ObjectNode o = editable(me, releaseId);
        copyHeader(b.path("order"), o, customer(str(o, "customerId")));
        o.remove("freightAmount");
        totalOrder(o);
        return release(o);
    }

    private ObjectNode updateLines(ObjectNode me, String releaseId, JsonNode b) {
        ObjectNode o = editable(me, releaseId);
        ObjectNode c = customer(str(o, "customerId"));
        ArrayNode lines = orderLines(b.path("orderLines"), c, flag(me.get("profile"), "priceChangeAllowed"));
        for (JsonNode l : lines) {   // kept lines keep their price; new products get the customer's price
            ObjectNode before = null;
            for (JsonNode old : o.get("lines"))
                if (str(l, "lineItemId") != null && str(l, "lineItemId").equals(str(old, "lineItemId")) && str(l, "productId") != null
                        && str(l, "productId").equals(str(old, "productId")))
                    before = (ObjectNode) old;
            if (before != null && l.get("unitPrice") == null)
                ((ObjectNode) l).put("unitPrice", num(before, "unitPrice"));
        }
        if (lines.size() == 0)
            throw new Fail(400, "An order must keep at least one line");
        o.put("lines", lines);
        o.remove("freightAmount");
        totalOrder(o);
        return release(o);
    }

    private Reply printOrder(ObjectNode me, Req r) {
        ObjectNode o = order(me, r.arg(0));
        String printer = r.q("printer"), location = r.q("printerlocation");
        if (printer == null)
            throw new Fail(400, "Choose a printer in Settings before printing");
        ObjectNode found = find("printers", "id", printer);
        if (found == null || (location != null && !location.equals(str(found, "locationId"))))
            throw new Fail(404, "Printer " + printer + " was not found" + (location != null ? " at " + location : ""));
        ObjectNode job = note("print", printer);
        job.put("orderId", str(o, "orderReleaseId"));
        job.put("printerLocation", str(found, "locationId"));
        return NO_CONTENT;
    }

    private Reply emailOrder(ObjectNode me, String id, JsonNode b) {
        ObjectNode o = order(me, id);
        if (!flag(me.get("profile"), "emailAllowed"))
            throw new Fail(403, "E-mail is not enabled for this account");
        String to = str(b, "emailAddress");
        if (blank(to) || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Fail(400, "Enter a valid e-mail address");
        ObjectNode mail = note("email", to);
        mail.put("orderId", str(o, "orderReleaseId"));
        mail.put("message", str(b, "message"));
        return NO_CONTENT;
    }

    private ObjectNode printers(String locationId) {
        ObjectNode location = need("printerLocations", "id", locationId, "Printer location " + locationId + " was not found");
        ObjectNode out = list("printers", pickAll(filter(data.get("printers"), "locationId", locationId), "id", "name"));
        out.put("isEclipseForms", flag(location, "eclipseForms"));
        return out;
    }

    private ObjectNode changePrice(ObjectNode me, JsonNode b) {
        if (!flag(me.get("profile"), "priceChangeAllowed"))
            throw new Fail(403, "You are not allowed to change prices");
        ObjectNode p = needProduct(str(b, "productId"));
        double price = b.get("unitPrice") != null ? num(b, "unitPrice") : b.get("price") != null ? num(b, "price") : num(b, "newPrice");
        if (price <= 0)
            throw new Fail(400, "Enter a price above zero");
        String cn = str(b, "customerId");
        ObjectNode out = b.isObject() ? (ObjectNode) copy(b) : mapper.createObjectNode();
        out.put("unitPrice", price);
        out.put("listPrice", num(p, "listPrice"));
        if (cn != null)
            out.put("customerPrice", price(p, access(me, cn)));
        out.put("cogsCost", num(p, "cogsCost"));
        out.put("commCost", num(p, "commCost"));
        out.put("gpCogs", round2((price - num(p, "cogsCost")) / price * 100.0));
        out.put("gpComm", round2((price - num(p, "commCost")) / price * 100.0));
        out.put("priceOverride", true);
        return out;
    }

    // ---- approvals ---------------------------------------------------------------------------

    private ObjectNode approval(ObjectNode me, String id) {
        ObjectNode a = need("approvals", "approvalId", id, "Approval " + id + " was not found");
        if (!mayAccess(me, str(a, "customerId")))
            throw new Fail(403, "You do not have access to approval " + id);
        return a;
    }

    /** The approval's items, each priced once for its customer (unit and extended price). */
    private ArrayNode pricedItems(ObjectNode a) {
        ArrayNode items = mapper.createArrayNode();
        ObjectNode cust = customer(str(a, "customerId"));
        for (JsonNode item : a.get("products")) {
            ObjectNode p = needProduct(str(item, "productId"));
            double unitPrice = price(p, cust);
            ObjectNode o = pick(item, "productId", "quantity", "uom", "uomQty");
            o.put("description", str(p, "description"));
            o.put("unitPrice", unitPrice);
            o.put("extendedPrice", extended(num(item, "quantity"), item.path("uomQty"), unitPrice));
            items.add(o);
        }
        return items;
    }

    private ObjectNode approvalJson(ObjectNode a, ArrayNode items) {
        ObjectNode out = pick(a, "approvalId", "time", "status", "denyReason", "customerId", "customerPo");
        out.put("date", millis(str(a, "date")));
        out.put("customerName", str(customer(str(a, "customerId")), "name"));
        double total = 0;
        for (JsonNode o : items)
            total += num(o, "extendedPrice");
        out.put("total", round2(total));
        return out;
    }

    private ObjectNode approvals(ObjectNode me) {
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode a : each("approvals"))
            if (mayAccess(me, str(a, "customerId")))
                mine.add(a);
        mine.sort(Comparator.comparing((ObjectNode a) -> str(a, "date")).reversed());
        ArrayNode out = mapper.createArrayNode();
        for (ObjectNode a : mine)
            out.add(approvalJson(a, pricedItems(a)));
        return list("approvals", out);
    }

    private ObjectNode approvalRequest(ObjectNode a) {
        ArrayNode items = pricedItems(a);
        ObjectNode out = approvalJson(a, items);
        for (String f : new String[] {"shipVia", "shipBranch", "requestedBy"})
            out.put(f, str(a, f));
        out.put("products", items);
        return out;
    }

    private Reply sendApproval(ObjectNode me, String id) {
        ObjectNode a = approval(me, id);
        a.put("status", "Pending");
        a.remove("denyReason");
        note("approvalRequest", str(billTo(customer(str(a, "customerId"))), "approverEmail")).put("approvalId", id);
        return NO_CONTENT;
    }

    private ObjectNode deleteApproval(ObjectNode me, String id) {
        ObjectNode a = approval(me, id);
        ArrayNode all = (ArrayNode) data.get("approvals");
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i) == a)
                all.remove(i);
        return approvals(me);
    }

    /** An approval request from the app's ApprovalRequestSubmittal (the order submittal's customer, PO and lines). */
    private ObjectNode requestApproval(ObjectNode me, JsonNode body) {
        JsonNode b = body.get("order") != null ? body.get("order") : body;
        String customerId = str(b, "customerId") != null ? str(b, "customerId") : str(me.get("profile"), "customerId");
        ObjectNode c = access(me, customerId);
        JsonNode lines = b.get("products") != null ? b.get("products") : b.get("orderLines") != null ? b.get("orderLines") : b.path("items");
        ObjectNode a = mapper.createObjectNode();
        a.put("approvalId", "AP-" + (3100 + serial++));
        a.put("customerId", str(c, "customerId"));
        a.put("requestedBy", str(me, "_id"));
        a.put("date", LocalDate.now().toString());
        a.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
        a.put("status", "Pending");
        a.put("customerPo", str(b, "customerPo"));
        a.put("shipVia", str(b, "shipVia"));
        a.put("shipBranch", str(b, "shipBranch"));
        ArrayNode items = a.putArray("products");
        for (JsonNode l : lines) {
            String productId = str(l, "productId");
            if (blank(productId))
                continue;
            ObjectNode p = findProduct(productId, c);
            if (p == null)
                throw new Fail(400, "Product " + productId + " was not found");
            double qty = l.get("quantity") != null ? num(l, "quantity") : num(l, "orderQuantity");
            if (qty <= 0)
                throw new Fail(400, "The quantity of " + str(p, "description") + " must be more than zero");
            items.add(obj("productId", str(p, "productId"), "quantity", (int) qty,
                    "uom", str(l, "uom") != null ? str(l, "uom") : str(l, "orderUom") != null ? str(l, "orderUom") : baseUom(p),
                    "uomQty", l.get("uomQty") != null ? l.get("uomQty").asInt(1) : l.path("orderUomQty").asInt(1)));
        }
        if (items.size() == 0)
            throw new Fail(400, "The order has no lines");
        ((ArrayNode) data.get("approvals")).add(a);
        note("approvalRequest", str(billTo(c), "approverEmail")).put("approvalId", str(a, "approvalId"));
        return approvalRequest(a);
    }

    // ---- AR ----------------------------------------------------------------------------------

    private ObjectNode arSummary(ObjectNode me, Req r) {
        ObjectNode c = access(me, r.arg(0)), bt = billTo(c);
        boolean shipTo = "1".equals(r.q("customerType"));
        List<ObjectNode> scope = shipTo ? List.of(c) : family(c);
        LocalDate asOf = r.q("asOfDate") != null ? queryDate(r.q("asOfDate")) : LocalDate.now();
        Map<String, Double> buckets = new LinkedHashMap<>();
        for (String b : new String[] {"Future", "Current", "Thirty", "Sixty", "Ninety", "OneTwenty"})
            buckets.put(b, 0.0);
        double open = 0, mtd = 0, ytd = 0, lastSaleAmount = 0;
        String lastSale = null;
        for (ObjectNode o : each("orders")) {
            if (!scope.contains(customer(str(o, "customerId"))))
                continue;
            if ("Open".equals(str(o, "status")))
                open += num(o, "total");
            if (!"Invoiced".equals(str(o, "status")))
                continue;
            LocalDate invoiced = LocalDate.parse(str(o, "invoiceDate"));
            if (num(o, "balance") > 0)
                buckets.merge(age(invoiced, asOf), num(o, "balance"), Double::sum);
            if (invoiced.isAfter(asOf))
                continue;
            if (invoiced.getYear() == asOf.getYear()) {
                ytd += num(o, "total");
                if (invoiced.getMonth() == asOf.getMonth())
                    mtd += num(o, "total");
            }
            if (lastSale == null || invoiced.toString().compareTo(lastSale) > 0) {
                lastSale = invoiced.toString();
                lastSaleAmount = num(o, "total");
            }
        }
        String lastPayment = null;
        double lastPaymentAmount = 0;
        for (ObjectNode pay : each("payments"))
            if (scope.contains(customer(str(pay, "customerId"))) && !LocalDate.parse(str(pay, "date")).isAfter(asOf)
                    && (lastPayment == null || str(pay, "date").compareTo(lastPayment) > 0)) {
                lastPayment = str(pay, "date");
                lastPaymentAmount = num(pay, "amount");
            }
        ObjectNode out = mapper.createObjectNode();
        double total = 0;
        for (Map.Entry<String, Double> e : buckets.entrySet()) {
            out.put(e.getKey().toLowerCase(Locale.ROOT), round2(e.getValue()));
            total += e.getValue();
        }
        double limit = num(bt, "creditLimit");
        out.put("total", round2(total));
        out.put("creditLimit", limit);
        out.put("creditAvail", round2(limit - total - open));
        out.put("openOrdersAmount", round2(open));
        out.put("deposits", num(bt, "deposits"));
        out.put("mtdAmount", round2(mtd));
        out.put("ytdAmount", round2(ytd));
        out.put("daysToPay", num(bt, "daysToPay"));
        out.put("lastSaleAmount", lastSaleAmount);
        out.put("lastPaymentAmount", lastPaymentAmount);
        if (lastSale != null)
            out.put("lastSale", millis(lastSale));
        if (lastPayment != null)
            out.put("lastPayment", millis(lastPayment));
        String message = limit > 0 && limit - total - open < 0 ? "Over credit limit: orders will be held for review" : str(bt, "creditMessage");
        out.put("creditMessage", message);
        ArrayNode names = out.putArray("arBucketNames");
        for (String n : AR_BUCKETS)
            names.add(n);
        out.put("customerId", str(shipTo ? c : bt, "customerId"));
        out.put("asOfDate", millis(asOf.toString()));
        return out;
    }

    // ---- help, videos, images ----------------------------------------------------------------

    private ObjectNode helpPages() {
        ArrayNode pages = mapper.createArrayNode();
        Iterator<String> names = data.get("helpPages").getFieldNames();
        while (names.hasNext())
            pages.add(names.next());
        return list("pages", pages);
    }

    private Reply helpPage(String name) {
        JsonNode page = data.get("helpPages").get(name);
        if (page == null)
            throw new Fail(404, "No help page " + name);
        return new Reply(200, "text/html; charset=utf-8", page.asText().getBytes(StandardCharsets.UTF_8));
    }

    private ObjectNode videoUrls() {
        ArrayNode urls = mapper.createArrayNode();
        for (ObjectNode v : each("videos"))
            urls.add("https://www.youtube.com/watch?v=" + str(v, "id"));
        return list("videoUrls", urls);
    }

    /**
     * Unlike the YouTube Data API's videos list, no API key or OAuth token is required and the
     * part parameter is ignored: every item always carries both snippet and contentDetails, and a
     * request without part gets no error.
     */
    private ObjectNode videoDetails(Req r) {
        ObjectNode out = mapper.createObjectNode();
        out.put("kind", "youtube#videoListResponse");
        // The etag is the same fixed text for every response, while YouTube's etag changes with
        // the resource.
        out.put("etag", "stand-in");
        ArrayNode items = mapper.createArrayNode();
        for (String id : (r.q("id") == null ? "" : r.q("id")).split(",")) {
            ObjectNode v = find("videos", "id", id.trim());
            if (v == null)
                continue;
            ObjectNode item = items.addObject();
            item.put("kind", "youtube#video");
            item.put("id", str(v, "id"));
            ObjectNode snippet = item.putObject("snippet");
            for (String f : new String[] {"publishedAt", "title", "description", "channelTitle"})
                snippet.put(f, str(v, f));
            // Only the default thumbnail size is listed, and it is served by this server; YouTube
            // also lists medium and high sizes from its own image host.
            ObjectNode thumbs = snippet.putObject("thumbnails");
            thumbs.put("default", obj("url", getBaseUrl() + "/images/video/" + str(v, "id"), "width", 120, "height", 90));
            snippet.put("localized", obj("title", str(v, "title"), "description", str(v, "description")));
            // Dimension and definition are the same for every video here, and the caption and
            // licensing fields that YouTube's contentDetails carries are left out.
            item.put("contentDetails", obj("duration", str(v, "duration"), "dimension", "2d", "definition", "hd"));
        }
        out.put("pageInfo", obj("totalResults", items.size(), "resultsPerPage", items.size()));
        out.put("items", items);
        return out;
    }

    private Reply productImage(String name) {
        String id = name.replaceFirst("^\\.", "").replaceFirst("\\.(png|jpg|jpeg)$", "");
        if (images.containsKey(id)) {
            byte[] image = images.get(id);
            boolean jpeg = image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
            return new Reply(200, jpeg ? "image/jpeg" : "image/png", image);
        }
        return new Reply(200, "image/png", png("product:" + needProduct(id).get("productId").asText()));
    }

    private Reply uploadImage(ObjectNode me, Req r) {
        if (!flag(me.get("profile"), "prdImageUploadAllowed"))
            throw new Fail(403, "You are not allowed to upload product images");
        String id = needProduct(r.arg(0).replaceFirst("^\\.", "")).get("productId").asText();
        byte[] image = r.contentType != null && r.contentType.startsWith("multipart/") ? multipartFile(r.contentType, r.body, "imageData") : r.body;
        if (image == null || image.length == 0)
            throw new Fail(400, "No image was sent in the imageData part");
        images.put(id, image);
        return NO_CONTENT;
    }

    private static byte[] multipartFile(String contentType, byte[] body, String field) {
        int at = contentType.indexOf("boundary=");
        if (at < 0)
            return null;
        byte[] delimiter = ("--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(body, delimiter, 0); pos >= 0; ) {
            int next = indexOf(body, delimiter, pos + delimiter.length);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (next < 0 || headEnd < 0)
                return null;
            if (headEnd < next && new String(body, pos, headEnd - pos, StandardCharsets.ISO_8859_1).contains("name=\"" + field + "\""))
                return Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** A small generated thumbnail: a rounded tile in a colour of the key's own. */
    private static byte[] png(String key) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 96);
        g.setColor(colour);
        g.fillRoundRect(10, 10, 76, 76, 18, 18);
        g.setColor(colour.darker());
        g.fillOval(30, 30, 36, 36);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static String str(JsonNode n, String field) {
        JsonNode v = n == null ? null : n.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static double num(JsonNode n, String field) {
        JsonNode v = n == null ? null : n.get(field);
        return v == null || v.isNull() ? 0 : v.asDouble();
    }

    private static boolean flag(JsonNode n, String field) {
        JsonNode v = n == null ? null : n.get(field);
        return v != null && v.asBoolean();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** A line's extended price: quantity times units per UOM (1 when missing) times unit price, rounded to cents. */
    private static double extended(double quantity, JsonNode uomQty, double unitPrice) {
        return round2(quantity * uomQty.asDouble(1) * unitPrice);
    }

    private static boolean matches(JsonNode n, String field, String value) {
        return value == null || value.equals(str(n, field));
    }

    /** The text is found in one of the values (case ignored). */
    private static boolean contains(String text, String... values) {
        for (String v : values)
            if (v != null && v.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT)))
                return true;
        return false;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode n : array)
            if (n.asText().equals(value))
                return true;
        return false;
    }

    /** Every word of the text is found in one of the values. */
    private static boolean allWords(String text, String... values) {
        for (String word : text.trim().split("\\s+"))
            if (!contains(word, values))
                return false;
        return true;
    }

    private List<ObjectNode> each(String list) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : data.get(list))
            out.add((ObjectNode) n);
        return out;
    }

    private ObjectNode find(String list, String key, String value) {
        for (JsonNode n : data.get(list))
            if (value != null && value.equals(str(n, key)))
                return (ObjectNode) n;
        return null;
    }

    /** The last user whose field (read by the function) equals the value, case ignored; null when none or no value. */
    private ObjectNode userBy(Function<ObjectNode, String> field, String value) {
        ObjectNode found = null;
        for (ObjectNode u : each("users"))
            if (value != null && value.equalsIgnoreCase(field.apply(u)))
                found = u;
        return found;
    }

    private ObjectNode need(String list, String key, String value, String message) {
        ObjectNode found = find(list, key, value);
        if (found == null)
            throw new Fail(404, message);
        return found;
    }

    private ArrayNode filter(JsonNode array, String key, String value) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode n : array)
            if (value != null && value.equals(str(n, key)))
                out.add(n);
        return out;
    }

    /** A new object of the key/value pairs (values: text, number, boolean, node or null). */
    private ObjectNode obj(Object... kv) {
        ObjectNode o = mapper.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.putNull(k);
            else if (v instanceof JsonNode) o.put(k, (JsonNode) v);
            else if (v instanceof Boolean) o.put(k, (Boolean) v);
            else if (v instanceof Integer) o.put(k, (Integer) v);
            else if (v instanceof Long) o.put(k, (Long) v);
            else if (v instanceof Number) o.put(k, ((Number) v).doubleValue());
            else o.put(k, v.toString());
        }
        return o;
    }

    private JsonNode copy(JsonNode n) {
        try {
            return mapper.readTree(mapper.writeValueAsString(n));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the node with only the named fields it has. */
    private ObjectNode pick(JsonNode n, String... fields) {
        ObjectNode out = mapper.createObjectNode();
        for (String f : fields)
            if (n.get(f) != null)
                out.put(f, n.get(f));
        return out;
    }

    private ArrayNode pickAll(JsonNode array, String... fields) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode n : array)
            out.add(pick(n, fields));
        return out;
    }

    private ArrayNode copyAll(JsonNode array) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode n : array)
            out.add(copy(n));
        return out;
    }

    private ObjectNode list(String name, JsonNode items) {
        ObjectNode out = mapper.createObjectNode();
        out.put(name, items);
        return out;
    }

    /** One page of the list (startindex, maxresults) with its PagingInfo. */
    private ObjectNode page(String name, List<JsonNode> all, Req r, int defaultSize) {
        int start = Math.max(0, r.q("startindex") == null ? 0 : Integer.parseInt(r.q("startindex")));
        int max = r.q("maxresults") == null ? defaultSize : Math.max(1, Integer.parseInt(r.q("maxresults")));
        ArrayNode items = mapper.createArrayNode();
        for (int i = start; i < Math.min(all.size(), start + max); i++)
            items.add(all.get(i));
        ObjectNode out = list(name, items);
        ObjectNode paging = out.putObject("pagingInfo");
        paging.put("startIndex", start);
        paging.put("endIndex", start + items.size() - 1);
        paging.put("maxResults", max);
        paging.put("totalItems", all.size());
        return out;
    }

    /** Records what the server would have sent out (e-mail, print, notice). */
    private ObjectNode note(String kind, String to) {
        ObjectNode o = outbox.addObject();
        o.put("kind", kind);
        o.put("to", to);
        o.put("at", Instant.now().toString());
        return o;
    }

    private static long millis(String isoDate) {
        return LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A date the app sent in JSON: epoch milliseconds or a yyyy-MM-dd... text. */
    private static String jsonDate(JsonNode n) {
        if (n.isNumber())
            return Instant.ofEpochMilli(n.asLong()).atZone(ZoneId.systemDefault()).toLocalDate().toString();
        return LocalDate.parse(n.asText().substring(0, Math.min(10, n.asText().length()))).toString();
    }

    /** A query date in the default locale's short form (what NumberDisplayFormat writes), M/d/yyyy or yyyy-MM-dd. */
    private static LocalDate queryDate(String text) {
        DateFormat[] formats = {DateFormat.getDateInstance(DateFormat.SHORT), DateFormat.getDateInstance(DateFormat.SHORT, Locale.US)};
        for (DateFormat f : formats) {
            try {
                f.setLenient(false);
                return f.parse(text).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            } catch (ParseException ignored) {
                // next form
            }
        }
        try {
            return text.contains("-") ? LocalDate.parse(text) : LocalDate.parse(text, DateTimeFormatter.ofPattern("M/d/yyyy"));
        } catch (RuntimeException e) {
            throw new Fail(400, "Unreadable date " + text);
        }
    }

    /** Moves every yyyy-MM-dd text in the data by the given number of days. */
    private static void shiftDates(JsonNode node, long days) {
        if (node.isObject()) {
            ObjectNode o = (ObjectNode) node;
            List<String> names = new ArrayList<>();
            o.getFieldNames().forEachRemaining(names::add);
            for (String name : names) {
                JsonNode v = o.get(name);
                if (v.isTextual() && v.asText().matches("\\d{4}-\\d{2}-\\d{2}") && !name.equals("dataDate"))
                    o.put(name, LocalDate.parse(v.asText()).plusDays(days).toString());
                else
                    shiftDates(v, days);
            }
        } else if (node.isArray()) {
            for (JsonNode child : node)
                shiftDates(child, days);
        }
    }
}
