// Stand-in for the two servers the app talks to: the VDCS API (https://service.example/Vdcs/GetAPIURl
// and the base URL it hands out, served on http and https) and the union's CRM API
// (http:// and https://crm.service.example/CRMAPI/). Only the JDK: com.sun.net.httpserver, javax.net.ssl.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.Dairy.Bill;
import standin.Dairy.Call;
import standin.Dairy.Circular;
import standin.Dairy.Farmer;
import standin.Dairy.Milk;
import standin.Dairy.Society;
import standin.Dairy.User;

public final class StandInServers {
    /** Password of the key store and the trust store that start() makes. */
    public static final String PASSWORD = "changeit";
    static final String API_BASE = "service.example/Vdcs/";

    private static HttpServer http;
    private static HttpsServer https;
    private static StandInServers api;

    private final Dairy dairy;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> issued = new HashMap<>();      // mobile -> OTP, APIKey, APISecret
    private final Map<String, String> lastOtp = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();     // type-2 Token -> session
    private final Map<String, User> legacyTokens = new HashMap<>();    // pTokenNo -> user
    private final Map<String, LocalDateTime[]> live = new HashMap<>(); // live milk session -> start, seen
    private final Set<String> read = new HashSet<>();                  // mobile:PushNotificationId
    private final Map<Integer, double[]> locations = new HashMap<>();  // FarmerId -> latitude, longitude
    private final Map<String, String> cultures = new HashMap<>();      // mobile -> Cultureid
    private final Map<String, String> pushIds = new HashMap<>();       // mobile -> push id of the device it registered

    private static final class Session { User user; String key, secret; }

    /** An error answer: StatusCode code for type 2, Status.SC sc for the other types, CRM status code. */
    private static final class Fail extends RuntimeException {
        final int code, sc;
        Fail(int code, int sc, String message) { super(message); this.code = code; this.sc = sc; }
    }

    private StandInServers(Dairy dairy) { this.dairy = dairy; }

    // ---------------------------------------------------------------- lifecycle

    /**
     * Starts both servers on 127.0.0.1:80 (http) and 127.0.0.1:443 (https) unless already started,
     * making dir/standin.p12 (key) and dir/truststore.p12 (the certificate, for the app's JVM) with
     * keytool when missing. Data: system property standin.data, default stubs/data/dairy.tsv.
     */
    public static synchronized void start(Path dir) throws Exception {
        if (http != null) return;
        Files.createDirectories(dir);
        Path keys = dir.resolve("standin.p12"), cert = dir.resolve("standin.cer"), trust = trustStore(dir);
        if (!Files.exists(keys)) {
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=service.example, O=Stand-in servers", "-ext", "SAN=DNS:service.example,DNS:crm.service.example",
                    "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
            Files.deleteIfExists(trust);
        }
        if (!Files.exists(trust)) {
            keytool("-exportcert", "-alias", "standin", "-keystore", keys.toString(), "-storepass", PASSWORD, "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(), "-storetype", "PKCS12",
                    "-keystore", trust.toString(), "-storepass", PASSWORD);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keys.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now, before a test host (Robolectric) puts its own
        // provider first, whose EC parameters they cannot be built from.
        tls.createSSLEngine();

        api = new StandInServers(new Dairy(Path.of(System.getProperty("standin.data", "stubs/data/dairy.tsv"))));
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpServer plain = HttpServer.create(new InetSocketAddress(local, 80), 0);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[]{plain, secure}) {
            s.createContext("/", api::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        http = plain;
        https = secure;
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    /** The PKCS12 trust store (password {@link #PASSWORD}) holding the servers' certificate. */
    public static Path trustStore(Path dir) { return dir.resolve("truststore.p12"); }

    /** The last OTP issued for a mobile number (ValidateMobileNo / AuthenticateUser), or null. */
    public static synchronized String lastOtp(String mobile) {
        synchronized (api) {
            return api.lastOtp.get(mobile);
        }
    }

    /** The location registered for a farmer (RegisterFarmerLocation): latitude, longitude; or null. */
    public static synchronized double[] location(int farmerId) {
        synchronized (api) {
            return api.locations.get(farmerId);
        }
    }

    /** The Cultureid a user chose last (ChangeCulture), or null. */
    public static synchronized String culture(String mobile) {
        synchronized (api) {
            return api.cultures.get(mobile);
        }
    }

    /** The push id the device sent when it registered the number last (ValidateMobileNo / AuthenticateUser), or null. */
    public static synchronized String pushId(String mobile) {
        synchronized (api) {
            return api.pushIds.get(mobile);
        }
    }

    /** Sets the servers' clock to the given time; it runs on from there. Collections arrive by it. */
    public static void setTime(LocalDateTime time) { Dairy.offset = Duration.between(LocalDateTime.now(), time); }

    /** The servers' clock. */
    public static LocalDateTime now() { return Dairy.now(); }

    /** Runs the servers on their own: java standin.StandInServers [dir, default target/standin]. */
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "target/standin");
        start(dir);
        System.out.println("VDCS API: https://service.example/Vdcs/GetAPIURl, base http(s)://" + API_BASE);
        System.out.println("CRM API:  http(s)://crm.service.example/CRMAPI/");
        System.out.println("Trust store: " + trustStore(dir).toAbsolutePath() + " (PKCS12, password " + PASSWORD + "); hosts: -Djdk.net.hosts.file=stubs/hosts");
        for (User u : api.dairy.users.values()) System.out.println("User " + u.mobile + " type " + u.type + " " + u.name);
        Thread.currentThread().join();
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceAll(":\\d+$", "");
        String path = x.getRequestURI().getPath();
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8", out;
        try {
            synchronized (this) {
                if (host.equals("crm.service.example") && path.startsWith("/CRMAPI/")) {
                    out = Json.write(crm(path.substring(8), map(Json.parse(body))));
                } else if (host.equals("service.example") && path.equalsIgnoreCase("/Vdcs/AboutUs.aspx")) {
                    type = "text/html; charset=utf-8";
                    out = aboutUs(x.getRequestURI().getQuery());
                } else if (host.equals("service.example") && path.startsWith("/Vdcs/")) {
                    out = Json.write(vdcs(path.substring(6), map(Json.parse(body)), x.getRequestHeaders().getFirst("Authorization")));
                } else {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    out = "Not found: " + host + path;
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            type = "text/plain; charset=utf-8";
            out = "Bad request: " + e;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("a JSON object is expected");
        return (Map<String, Object>) o;
    }

    /** The first present field as text; whole numbers without ".0". */
    private static String s(Map<String, Object> b, String... keys) {
        for (String k : keys) {
            Object v = b.get(k);
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
            if (v != null) return v.toString();
        }
        return "";
    }

    private static int i(Map<String, Object> b, int def, String... keys) {
        try {
            return Integer.parseInt(s(b, keys).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder h = new StringBuilder();
        for (byte v : b) h.append(String.format("%02x", v));
        return h.toString();
    }

    // ---------------------------------------------------------------- VDCS API

    /** One request to the VDCS API: its fields, and whether it is of the p-prefixed (other user types) kind. */
    private static final class Req {
        final Map<String, Object> b;
        final boolean legacy;
        final String auth;
        Req(Map<String, Object> b, String auth) {
            this.b = b;
            this.auth = auth;
            legacy = b.keySet().stream().anyMatch(k -> k.matches("p[A-Z].*"));
        }
    }

    private Map<String, Object> vdcs(String name, Map<String, Object> body, String auth) {
        Req r = new Req(body, auth);
        try {
            Object data = endpoint(name.toLowerCase(Locale.ROOT), r);
            Map<String, Object> reply = r.legacy ? Json.obj("Status", Json.obj("SC", 1, "SM", "Success"))
                    : Json.obj("StatusCode", 200, "Message", "Success");
            if (data instanceof Object[]) {
                reply.put("Token", ((Object[]) data)[0]);
                data = ((Object[]) data)[1];
            }
            reply.put("Data", data);
            return reply;
        } catch (Fail f) {
            return r.legacy ? Json.obj("Status", Json.obj("SC", f.sc, "SM", f.getMessage()), "Data", List.of())
                    : Json.obj("StatusCode", f.code, "Message", f.getMessage(), "Data", null);
        }
    }

    private Object endpoint(String name, Req r) {
        Map<String, Object> b = r.b;
        switch (name) {
            case "getapiurl": {
                User u = known(s(b, "MobileNo"));
                return Json.obj("Url", API_BASE, "UserType", u.type, "AboutUsUrl", API_BASE + "AboutUs.aspx?CompanyId=" + u.company.id,
                        "HostName", "crm.service.example");
            }
            case "validatemobileno": {
                String[] k = issue(known(s(b, "MobileNo")));
                pushIds.put(s(b, "MobileNo"), s(b, "pushnotificationid"));
                return Json.obj("APIKey", k[1], "APISecret", k[2]);
            }
            case "authenticateuser":
                issue(known(s(b, "pMobileNo")));
                pushIds.put(s(b, "pMobileNo"), s(b, "pGCMId"));
                return List.of();
            case "registermobileno": {
                User u = checkOtp(s(b, "MobileNo"), s(b, "Otp"));
                Session se = new Session();
                se.user = u;
                se.key = issued.get(u.mobile)[1];
                se.secret = issued.get(u.mobile)[2];
                String token = hex(16);
                sessions.put(token, se);
                return List.of(Json.obj("Token", token, "UserName", u.name, "CompanyId", u.company.id,
                        "CompanyCode", u.company.code, "CRMUnionId", u.company.crmUnion));
            }
            case "registeruser_v1": {
                User u = checkOtp(s(b, "pMobileNo"), s(b, "pOTP"));
                String token = hex(16);
                legacyTokens.put(token, u);
                return new Object[]{token, List.of(Json.obj("UserName", u.name))};
            }
            case "getsocietylist": {
                User u = r.legacy || !tokenOf(r).isEmpty() ? me(r) : registered(s(b, "MobileNo"));
                List<Object> list = new ArrayList<>();
                for (Society s : u.societies) {
                    list.add(r.legacy ? Json.obj("SocietyId", "" + s.id, "Mandlicode", s.code, "MandliName", s.name, "MilkType", milkTypes(s))
                            : Json.obj("SocietyId", "" + s.id, "SocietyCode", s.code, "SocietyName", s.name));
                }
                return list;
            }
            case "getversiondetailnew": {
                user(r);
                return version(s(b, "AppVersion", "pAppVersion"));
            }
            case "getunreadnotificationcount": {
                User u = user(r);
                int n = 0;
                for (Note note : notes(u)) if (!isRead(u, note)) n++;
                return n;
            }
            case "logout": {
                User u = user(r);
                if (r.legacy) legacyTokens.remove(s(b, "pTokenNo"));
                else sessions.remove(tokenOf(r));
                live.keySet().removeIf(k -> k.startsWith((r.legacy ? s(b, "pTokenNo") : tokenOf(r)) + "|"));
                return u != null;
            }
            case "changeculture": {
                User u = me(r);
                cultures.put(u.mobile, s(b, "Cultureid"));
                return true;
            }
            case "getdashboarddata": return dashboard(r, society(r, user(r)));
            case "getchartdata": {
                Society s = society(r, user(r));
                if (r.legacy) return List.of(chart(s, i(b, 1, "pXData"), i(b, 1, "pYData")));
                Map<String, Object> rd = b.get("RequestData") instanceof Map ? map(b.get("RequestData")) : Map.of();
                return Json.obj("chartSummary", chart(s, i(rd, 1, "Xdata"), i(rd, 1, "Ydata")));
            }
            case "removesession": {
                Society s = society(r, user(r));
                String prefix = (r.legacy ? s(b, "pTokenNo") : tokenOf(r)) + "|" + s.id + "|";
                live.keySet().removeIf(k -> k.startsWith(prefix));
                return true;
            }
            case "getlivemilkcollection": return liveMilk(r, society(r, user(r)));
            case "getrealtimemilkcollection": return realTimeMilk(r, society(r, user(r)));
            case "getlivemilkcollectiongraphdata": return memberGraph(r, society(r, user(r)));
            case "getpurchasesummary": return purchaseSummary(r, society(r, user(r)));
            case "getmilkeditdetail": return editRegister(r, society(r, user(r)));
            case "getsocietyslipdetail": return societySlips(r, society(r, user(r)));
            case "getfarmerdetail": {
                Society s = society(r, user(r));
                List<Object> rows = new ArrayList<>();
                for (Farmer f : s.farmers) rows.add(farmerRow(r, f));
                return page(r, rows);
            }
            case "getfarmerbycodeandname": {
                Society s = society(r, user(r));
                String key = s(b, "SearchKey", "pSearchKey").trim().toLowerCase(Locale.ROOT);
                List<Object> rows = new ArrayList<>();
                for (Farmer f : s.farmers) {
                    if (f.code.toLowerCase(Locale.ROOT).contains(key) || f.name.toLowerCase(Locale.ROOT).contains(key))
                        rows.add(Json.obj("FarmerId", "" + f.id, "FarmerCode", f.code, "FarmerName", f.name, "MobileNo", f.mobile,
                                "BankName", f.bank, "BankAccountNo", f.account));
                }
                return Json.obj("Count", rows.size(), "Data", rows);
            }
            case "registerfarmerlocation": return registerLocation(r, user(r));
            case "getfarmernotsubmittedmilk": return notPouring(r, society(r, user(r)));
            case "getnotifilcationlist": return notificationList(r, society(r, user(r)));
            case "getnotificationdetail": return notificationDetail(r, society(r, user(r)));
            case "getallnotifications": {
                User u = user(r);
                List<Object> rows = new ArrayList<>();
                for (Note n : notes(u)) {
                    rows.add(Json.obj("PushNotificationId", n.pid, "IsRead", isRead(u, n) ? 1 : 0, "Type", n.type,
                            "Message", n.message, "Param", Json.write(n.param)));
                }
                return r.legacy ? Json.obj("Count", rows.size(), "Data", page(r, rows)) : page(r, rows);
            }
            case "updatereadnotification": {
                User u = user(r);
                int pid = i(b, -1, "pushNotificationId");
                for (Note n : notes(u)) {
                    if (n.pid == pid) {
                        read.add(u.mobile + ":" + pid);
                        return true;
                    }
                }
                throw new Fail(404, 2, "Notification " + s(b, "pushNotificationId") + " not found");
            }
            default: throw new Fail(404, 2, "Unknown method " + name);
        }
    }

    // ---------------------------------------------------------------- users, OTP, tokens

    private User known(String mobile) {
        User u = dairy.users.get(mobile.trim());
        if (u == null) throw new Fail(404, 2, "Mobile number " + mobile + " is not registered");
        return u;
    }

    /** A new OTP (printed, as an SMS gateway would send it) and a new APIKey and APISecret for the number. */
    private String[] issue(User u) {
        String[] k = {String.valueOf(1000 + random.nextInt(9000)), hex(8), Base64.getEncoder().encodeToString(random.generateSeed(24))};
        issued.put(u.mobile, k);
        lastOtp.put(u.mobile, k[0]);
        System.out.println("OTP for " + u.mobile + ": " + k[0]);
        return k;
    }

    private User checkOtp(String mobile, String otp) {
        User u = known(mobile);
        String[] k = issued.get(u.mobile);
        if (k == null || k[0] == null || !k[0].equals(otp.trim())) throw new Fail(401, 2, "Invalid OTP");
        k[0] = null;
        return u;
    }

    /** A number that registered a device (holds a live token); used where the app sends no token. */
    private User registered(String mobile) {
        User u = known(mobile);
        for (Session se : sessions.values()) if (se.user == u) return u;
        throw new Fail(1009, 4, "Mobile number " + mobile + " has no registered device");
    }

    private static String tokenOf(Req r) {
        try {
            String t = r.auth == null ? "" : r.auth.replaceFirst("^Bearer ?", "");
            return t.isEmpty() ? "" : new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8).split(":", -1)[0];
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * The caller. Type 2: Bearer base64("Token:deviceId:nonce:sig") with sig = base64(HMAC-SHA256(APISecret,
     * "APIKey:nonce:deviceId")) for the token the server issued. Other types: pTokenNo, or null when
     * the caller sends none.
     */
    private User user(Req r) {
        if (r.legacy) {
            String t = s(r.b, "pTokenNo");
            if (t.isEmpty()) return null;
            User u = legacyTokens.get(t);
            if (u == null) throw new Fail(1009, 4, "Your session has ended, please log in again");
            return u;
        }
        String[] p;
        try {
            p = new String(Base64.getDecoder().decode(r.auth.replaceFirst("^Bearer ?", "")), StandardCharsets.UTF_8).split(":", -1);
        } catch (RuntimeException e) {
            throw new Fail(1020, 4, "Authorization is missing");
        }
        Session se = p.length >= 4 ? sessions.get(p[0]) : null;
        if (se == null) throw new Fail(1009, 4, "Your session has ended, please log in again");
        String device = String.join(":", List.of(p).subList(1, p.length - 2));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(se.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((se.key + ":" + p[p.length - 2] + ":" + device).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(Base64.getEncoder().encodeToString(sig).getBytes(StandardCharsets.UTF_8),
                    p[p.length - 1].getBytes(StandardCharsets.UTF_8))) throw new Fail(1020, 4, "Invalid request signature");
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return se.user;
    }

    /** The caller, who must be known. */
    private User me(Req r) {
        User u = user(r);
        if (u == null) throw new Fail(1009, 4, "pTokenNo is missing");
        return u;
    }

    /** The society the request names (SocietyId, Societyid or pSocietyid), which must be the caller's. */
    private Society society(Req r, User u) {
        Society s = dairy.societies.get(i(r.b, -1, "SocietyId", "Societyid", "pSocietyid"));
        if (s == null) throw new Fail(404, 2, "Society " + s(r.b, "SocietyId", "Societyid", "pSocietyid") + " not found");
        if (u != null && !u.societies.contains(s)) throw new Fail(403, 2, "Society " + s.code + " is not linked to " + u.mobile);
        return s;
    }

    private static String milkTypes(Society s) {
        Set<String> t = new LinkedHashSet<>();
        for (Farmer f : s.farmers) t.add(f.type);
        return String.join("", t);
    }

    /** The newest version; mandatory when any version newer than the caller's is mandatory. */
    private Map<String, Object> version(String appVersion) {
        String newest = appVersion;
        int mandatory = 0;
        for (String[] v : dairy.versions) {
            if (compareVersions(v[0], appVersion) > 0) {
                if (v[1].equals("1")) mandatory = 1;
                if (compareVersions(v[0], newest) > 0) newest = v[0];
            }
        }
        return Json.obj("APPVersion", newest, "IsMandatory", mandatory);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int c = Integer.compare(k < x.length ? num(x[k]) : 0, k < y.length ? num(y[k]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- milk

    private static int shift(String s) {
        return s.equalsIgnoreCase("1") || s.equalsIgnoreCase("M") ? 1 : s.equalsIgnoreCase("2") || s.equalsIgnoreCase("E") ? 2 : 0;
    }

    private static String shiftKey(int shift) { return shift == 1 ? "morning" : "evening"; }

    private static LocalDate date(Req r, String... keys) {
        LocalDate d = Dairy.parseDate(s(r.b, keys));
        if (d == null) throw new Fail(400, 2, "Date is missing or not dd-MMM-yyyy: '" + s(r.b, keys) + "'");
        return d;
    }

    /** Rows of a page: type 2 {Count, Data[]} by PageIndex/PageSize; the other types Data[] by pPageIndex/pPageSize. */
    private static Object page(Req r, List<Object> rows) {
        int size = i(r.b, 10, "PageSize", "pPageSize"), index = i(r.b, 0, "PageIndex", "pPageIndex");
        List<Object> out = new ArrayList<>();
        for (int k = Math.max(0, index * size); k < Math.min(rows.size(), (index + 1) * size); k++) out.add(rows.get(k));
        return r.legacy ? out : Json.obj("Count", rows.size(), "Data", out);
    }

    /** Adds Count and RowNumber (1-based) to numbered rows; the other types read Count as text. */
    private static List<Object> numbered(List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            row.put("Count", "" + rows.size());
            row.put("RowNumber", "" + (out.size() + 1));
            out.add(row);
        }
        return out;
    }

    private Object dashboard(Req r, Society s) {
        LocalDateTime now = Dairy.now();
        List<Milk> today = dairy.collected(s, now.toLocalDate(), 0);
        int[] edits = new int[3];
        double[][] qty = new double[3][2];
        Set<Farmer> pouring = new HashSet<>();
        for (Milk m : today) {
            if (m.edited(now)) edits[m.shift]++;
            qty[m.shift][m.farmer.type.equals("C") ? 0 : 1] += m.qty[m.v(now)];
            pouring.add(m.farmer);
        }
        List<Object> editRows = new ArrayList<>(), milkRows = new ArrayList<>();
        for (int sh = 1; sh <= 2; sh++) {
            editRows.add(Json.obj("Shift", r.legacy ? (sh == 1 ? "M" : "E") : "" + sh, "EditCount", "" + edits[sh]));
            for (int t = 0; t < 2; t++) {
                milkRows.add(r.legacy ? Json.obj("Shift", sh == 1 ? "M" : "E", "ICode", t == 0 ? "C" : "B", "Qty", Dairy.f2(qty[sh][t]))
                        : Json.obj("Shift", "" + sh, "ItemId", t == 0 ? "2" : "1", "Qty", Dairy.f2(qty[sh][t])));
            }
        }
        if (r.legacy) {
            return List.of(Json.obj("ServerDate", now.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.US)),
                    "_VDCSMilkEditSummary", editRows, "_VDCSTodayMilkSummary", milkRows,
                    "_VDCSFarmersCount", List.of(Json.obj("TotalFarmer", "" + s.farmers.size(), "Procurefarmer", "" + pouring.size())),
                    "_VDCSAPPMilkTrends", chart(s, i(r.b, 1, "pXdata"), i(r.b, 1, "pYdata"))));
        }
        return Json.obj("ServerDate", now.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss", Locale.US)),
                "MilkEdit", editRows, "MilkSummary", milkRows, "ProcureFarmer", "" + pouring.size(),
                "NonProcureFarmer", "" + (s.farmers.size() - pouring.size()), "TotalFarmer", "" + s.farmers.size());
    }

    /** Cow (ChartLineY) and buffalo (ChartLineX) totals: x 1 the last 25 days by day of month, x 2 the last 12 months; y 1 litres, 2 amount. */
    private Map<String, Object> chart(Society s, int x, int y) {
        LocalDateTime now = Dairy.now();
        LocalDate today = now.toLocalDate();
        List<Object> cow = new ArrayList<>(), buffalo = new ArrayList<>();
        int points = x == 2 ? 12 : 25;
        for (int k = points - 1; k >= 0; k--) {
            LocalDate from = x == 2 ? YearMonth.from(today).minusMonths(k).atDay(1) : today.minusDays(k);
            LocalDate to = x == 2 ? YearMonth.from(from).atEndOfMonth() : from;
            double[] sum = new double[2];
            for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(today); d = d.plusDays(1)) {
                for (Milk m : dairy.collected(s, d, 0)) sum[m.farmer.type.equals("C") ? 0 : 1] += y == 2 ? m.amount[m.v(now)] : m.qty[m.v(now)];
            }
            String label = "" + (x == 2 ? from.getMonthValue() : from.getDayOfMonth());
            cow.add(Json.obj("XData", label, "YData", Dairy.f2(sum[0])));
            buffalo.add(Json.obj("XData", label, "YData", Dairy.f2(sum[1])));
        }
        return Json.obj("ChartLineY", cow, "ChartLineX", buffalo, "LegendLineY", "Cow", "LegendLineX", "Buffalo");
    }

    /**
     * One live-milk row. The field names follow the reader: GetLiveMilkCollection type 2 and
     * GetRealTimeMilkCollection of the other types read Sample/SabhasadId/Qty/MemDetail/ICon; the
     * other two read TransactionNo/FarmerCode/Litre/FarmerName/Icon.
     */
    private Map<String, Object> liveRow(Milk m, boolean type2, boolean sampleNames, boolean arrived) {
        LocalDateTime now = Dairy.now();
        int v = m.v(now);
        String[] icon = dairy.icon(m, type2, arrived);
        String flag = m.edited(now) && !arrived ? (type2 ? "1" : "2") : "0";
        String time = m.entry.toLocalTime().toString().substring(0, 5);
        if (sampleNames) {
            return Json.obj("MilkType", m.farmer.type, "Sample", "" + m.sample, "SabhasadId", m.farmer.code, "Qty", Dairy.f2(m.qty[v]),
                    "Fat", "" + m.fat[v], "Rate", Dairy.f2(m.rate[v]), "Amount", Dairy.f2(m.amount[v]), "EntryTime", time,
                    "UserCode", m.operator[0], "UserName", m.operator[1], "MemDetail", m.farmer.name, "ICon", icon[0],
                    "IConMessage", icon[1], "InsertUpdateFlag", flag);
        }
        return Json.obj("MilkType", m.farmer.type, "TransactionNo", "" + m.sample, "FarmerCode", m.farmer.code, "Litre", Dairy.f2(m.qty[v]),
                "Fat", "" + m.fat[v], "Rate", Dairy.f2(m.rate[v]), "Amount", Dairy.f2(m.amount[v]), "EntryTime", time,
                "UserName", m.operator[1], "FarmerName", m.farmer.name, "Icon", icon[0], "IconMessage", icon[1], "InsertUpdateFlag", flag);
    }

    private String liveKey(Req r, Society s, LocalDate d, int shift) {
        return (r.legacy ? s(r.b, "pTokenNo") : tokenOf(r)) + "|" + s.id + "|" + d + "|" + shift;
    }

    /** Newest first. The first page opens a session; later pages list what was collected when it opened. */
    private Object liveMilk(Req r, Society s) {
        LocalDate d = date(r, "Date", "pDate");
        int shift = shift(s(r.b, "Shift", "pShift"));
        String key = liveKey(r, s, d, shift);
        String last = s(r.b, "LastTransactioNo");
        boolean first = r.legacy ? i(r.b, 0, "pStart") == 0 : last.isEmpty() || last.equals("0");
        if (first || !live.containsKey(key)) live.put(key, new LocalDateTime[]{Dairy.now(), Dairy.now()});
        LocalDateTime start = live.get(key)[0];
        List<Milk> rows = new ArrayList<>();
        for (Milk m : dairy.collected(s, d, shift)) {
            if (!m.entry.isAfter(start) && (r.legacy || first || m.sample < num(last))) rows.add(m);
        }
        rows.sort(Comparator.comparingInt((Milk m) -> m.sample).reversed());
        int skip = r.legacy ? i(r.b, 0, "pStart") : 0, size = i(r.b, 10, "PageSize", "pRecCount");
        List<Object> out = new ArrayList<>();
        for (int k = skip; k < Math.min(rows.size(), skip + size); k++) out.add(liveRow(rows.get(k), !r.legacy, !r.legacy, false));
        return out;
    }

    /**
     * What arrived or was edited since the session's last look, oldest first, a page of it
     * (PageIndex/PageSize, pStart/pRecCount); edits of rows shown before carry the update flag.
     * What is past the page stays unseen for the next look.
     */
    private Object realTimeMilk(Req r, Society s) {
        LocalDate d = date(r, "Date", "pDate");
        int shift = shift(s(r.b, "Shift", "pShift"));
        String key = liveKey(r, s, d, shift);
        LocalDateTime now = Dairy.now();
        LocalDateTime[] session = live.computeIfAbsent(key, k -> new LocalDateTime[]{now, now});
        LocalDateTime seen = session[1];
        session[1] = now;
        List<Milk> events = new ArrayList<>();
        for (Milk m : dairy.collected(s, d, shift)) {
            if (m.entry.isAfter(seen) || (m.edit != null && m.edit.isAfter(seen) && !m.edit.isAfter(now))) events.add(m);
        }
        java.util.function.Function<Milk, LocalDateTime> at = m -> m.entry.isAfter(seen) ? m.entry : m.edit;
        events.sort(Comparator.comparing(at));
        int size = i(r.b, 10, "PageSize", "pRecCount"), skip = r.legacy ? i(r.b, 0, "pStart") : i(r.b, 0, "PageIndex") * size;
        if (events.size() > skip + size) session[1] = at.apply(events.get(skip + size - 1));
        List<Object> out = new ArrayList<>();
        for (int k = skip; k < Math.min(events.size(), skip + size); k++) out.add(liveRow(events.get(k), !r.legacy, r.legacy, events.get(k).entry.isAfter(seen)));
        return out;
    }

    /** Six days up to the date: litres, fat and SNF of the member's milk; days without milk are left out. */
    private Object memberGraph(Req r, Society s) {
        LocalDate d = date(r, "Date", "pDate");
        int shift = shift(s(r.b, "Shift", "pShift"));
        String code = s(r.b, "FarmerCode", "pSabhasadId"), item = s(r.b, "ItemCode", "pICode");
        Farmer f = s.farmers.stream().filter(x -> x.code.equals(code)).findFirst().orElseThrow(() -> new Fail(404, 2, "Member " + code + " not found"));
        LocalDateTime now = Dairy.now();
        List<Object> out = new ArrayList<>();
        for (LocalDate day = d.minusDays(5); !day.isAfter(d); day = day.plusDays(1)) {
            double q = 0, fat = 0, snf = 0;
            for (Milk m : dairy.collected(s, day, shift)) {
                if (m.farmer != f || !(item.equals(m.farmer.type) || !item.matches("[CBM]"))) continue;
                int v = m.v(now);
                q += m.qty[v]; fat += m.qty[v] * m.fat[v]; snf += m.qty[v] * m.snf[v];
            }
            if (q > 0) out.add(Json.obj("Date", day.format(DateTimeFormatter.ofPattern("dd-MMM", Locale.US)), "Fat", Dairy.f2(fat / q),
                    "Snf", Dairy.f2(snf / q), r.legacy ? "Qty" : "Liter", Dairy.f2(q)));
        }
        return out;
    }

    private LocalDate[] range(Req r) {
        LocalDate from = date(r, "FromDate", "pFromDate"), to = date(r, "ToDate", "pToDate");
        if (from.isAfter(to)) throw new Fail(400, 2, "From date is after to date");
        return new LocalDate[]{from, to};
    }

    /** Per date and shift: litres, fat averaged by litres and amount of cow and buffalo milk. */
    private Object purchaseSummary(Req r, Society s) {
        LocalDate[] range = range(r);
        LocalDateTime now = Dairy.now();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LocalDate d = range[0]; !d.isAfter(range[1]); d = d.plusDays(1)) {
            for (int sh = 1; sh <= 2; sh++) {
                double[][] t = new double[2][3];
                List<Milk> list = dairy.collected(s, d, sh);
                if (list.isEmpty()) continue;
                for (Milk m : list) {
                    int v = m.v(now), k = m.farmer.type.equals("C") ? 0 : 1;
                    t[k][0] += m.qty[v]; t[k][1] += m.qty[v] * m.fat[v]; t[k][2] += m.amount[v];
                }
                rows.add(Json.obj("Date", d.format(Dairy.DMMMY), "Shift", shiftKey(sh), "CowQty", Dairy.f2(t[0][0]), "BuffQty", Dairy.f2(t[1][0]),
                        "CowAvgFat", Dairy.f2(t[0][0] > 0 ? t[0][1] / t[0][0] : 0), "BuffAvgFat", Dairy.f2(t[1][0] > 0 ? t[1][1] / t[1][0] : 0),
                        "CowAmount", Dairy.f2(t[0][2]), "BuffAmount", Dairy.f2(t[1][2])));
            }
        }
        return page(r, numbered(rows));
    }

    /** Every edited collection in the range: old, new and the difference. */
    private Object editRegister(Req r, Society s) {
        LocalDate[] range = range(r);
        LocalDateTime now = Dairy.now();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LocalDate d = range[0]; !d.isAfter(range[1]); d = d.plusDays(1)) {
            for (Milk m : dairy.collected(s, d, 0)) {
                if (!m.edited(now)) continue;
                rows.add(Json.obj(r.legacy ? "SabhasadId" : "FarmerCode", m.farmer.code, "Date", d.format(Dairy.DMMMY), "Shift", shiftKey(m.shift),
                        r.legacy ? "ICode" : "MilkType", m.farmer.type, "OldQty", Dairy.f2(m.qty[0]), "OldFat", "" + m.fat[0],
                        "OldAmount", Dairy.f2(m.amount[0]), "Qty", Dairy.f2(m.qty[1]), "Fat", "" + m.fat[1], "Amount", Dairy.f2(m.amount[1]),
                        "DiffQty", Dairy.f2(m.qty[1] - m.qty[0]), "DiffFat", Dairy.f2(m.fat[1] - m.fat[0]), "DiffAmount", Dairy.f2(m.amount[1] - m.amount[0])));
            }
        }
        return page(r, new ArrayList<>(rows));
    }

    /** The society's slips to the union, per date, shift and milk type, from (FromDate, FromShift) to (ToDate, ToShift). */
    private Object societySlips(Req r, Society s) {
        LocalDate[] range = range(r);
        int fromShift = Math.max(1, shift(s(r.b, "FromShift"))), toShift = shift(s(r.b, "ToShift")) == 1 ? 1 : 2;
        LocalDateTime now = Dairy.now();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LocalDate d = range[0]; !d.isAfter(range[1]); d = d.plusDays(1)) {
            int no = 0;
            for (int sh = 1; sh <= 2; sh++) {
                if ((d.equals(range[0]) && sh < fromShift) || (d.equals(range[1]) && sh > toShift)) continue;
                for (String type : new String[]{"C", "B"}) {
                    double q = 0, fat = 0, snf = 0;
                    for (Milk m : dairy.collected(s, d, sh)) {
                        if (!m.farmer.type.equals(type)) continue;
                        int v = m.v(now);
                        q += m.qty[v]; fat += m.qty[v] * m.fat[v]; snf += m.qty[v] * m.snf[v];
                    }
                    if (q == 0) continue;
                    double kg = q * 1.03;
                    boolean good = snf / q >= dairy.rates.get(type).minSnf;
                    rows.add(Json.obj("SocietyId", "" + s.id, "SocietyCode", s.code, "SocietyName", s.name, "TransactionDate", d.format(Dairy.DMMMY),
                            "ItemId", type.equals("C") ? "2" : "1", "MilkType", type, "MilkCategory1", good ? "Good" : "Low SNF", "Shift", shiftKey(sh),
                            "Weight", Dairy.f2(kg), "Fat", Dairy.f2(fat / q), "Snf", Dairy.f2(snf / q), "CanNo", "" + (int) Math.ceil(kg / 40),
                            "SampleNo", "" + (++no)));
                }
            }
        }
        return page(r, numbered(rows));
    }

    // ---------------------------------------------------------------- farmers

    private Map<String, Object> farmerRow(Req r, Farmer f) {
        int count = f.society.farmers.size();
        return r.legacy ? Json.obj("Count", "" + count, "SabhasadId", f.code, "SName", f.name, "MobileNo", f.mobile, "Bank", f.bank,
                "Bankacno", f.account, "RowNumber", "" + (f.index + 1))
                : Json.obj("FarmerId", "" + f.id, "FarmerCode", f.code, "FarmerName", f.name, "MobileNo", f.mobile, "BankName", f.bank,
                "BankAccountNo", f.account, "Count", "" + count, "RowNumber", "" + (f.index + 1));
    }

    private Object registerLocation(Req r, User u) {
        Map<String, Object> rd = r.b.get("RequestData") instanceof Map ? map(r.b.get("RequestData")) : Map.of();
        Map<String, Object> geo = rd.get("FarmerGeoLocation") instanceof Map ? map(rd.get("FarmerGeoLocation")) : Map.of();
        Society s = society(new Req(rd, r.auth), u);
        int id = i(rd, -1, "FarmerId");
        Farmer f = s.farmers.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(404, 2, "Farmer " + id + " not found"));
        double lat, lon;
        try {
            lat = Double.parseDouble(s(geo, "Latitude"));
            lon = Double.parseDouble(s(geo, "Longitude"));
        } catch (NumberFormatException e) {
            throw new Fail(400, 2, "Latitude and Longitude are required");
        }
        locations.put(f.id, new double[]{lat, lon});
        return Json.obj("Result", "true");
    }

    /** Farmers whose last collection is Days days ago by the operator (>, >=, <, <=, =), longest first. */
    private Object notPouring(Req r, Society s) {
        int days = i(r.b, -1, "Days", "pDaysDiff");
        String op = s(r.b, "Operator", "pOperator").trim();
        if (days < 0 || !List.of(">", ">=", "<", "<=", "=").contains(op)) throw new Fail(400, 2, "Days and Operator are required");
        LocalDate today = Dairy.today();
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Object[]> found = new ArrayList<>();
        for (Farmer f : s.farmers) {
            LocalDate last = dairy.lastCollection(f);
            if (last == null) continue;
            long n = today.toEpochDay() - last.toEpochDay();
            int c = Long.compare(n, days);
            if (op.equals(">") ? c > 0 : op.equals(">=") ? c >= 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : c == 0)
                found.add(new Object[]{f, last, n});
        }
        found.sort(Comparator.comparingLong((Object[] o) -> (Long) o[2]).reversed());
        for (Object[] o : found) {
            Farmer f = (Farmer) o[0];
            rows.add(Json.obj(r.legacy ? "SabhasadId" : "FarmerCode", f.code, r.legacy ? "SName" : "FarmerName", f.name,
                    "LastSubmittedDate", ((LocalDate) o[1]).format(Dairy.DMMMY), "DaysDiff", "" + o[2]));
        }
        return page(r, numbered(rows));
    }

    // ---------------------------------------------------------------- bills, circulars, notifications

    private static final class Note { int pid, type; LocalDateTime at; String message; Map<String, Object> param; }

    /** A non-primary user's notifications, newest first: society slips of the last days (9), milk bills (10), circulars (11). */
    private List<Note> notes(User u) {
        List<Note> out = new ArrayList<>();
        if (u == null || u.type == 1) return out;
        LocalDateTime now = Dairy.now();
        LocalDate today = now.toLocalDate();
        for (int k = 0; k < u.societies.size(); k++) {
            Society s = u.societies.get(k);
            String sn = s.code + "-" + s.name;
            for (int ago = 0; ago <= 3; ago++) {
                LocalDate d = today.minusDays(ago);
                for (int sh = 1; sh <= 2; sh++) {
                    LocalDateTime at = d.atTime(sh == 1 ? 9 : 20, 30);
                    if (at.isAfter(now) || dairy.collected(s, d, sh).isEmpty()) continue;
                    out.add(note(k, 9, sh, at, "Society slip of " + d.format(Dairy.DMY) + " " + shiftKey(sh),
                            Json.obj("CI", s.company.id, "SI", s.id, "SN", sn, "FD", d.format(Dairy.DMY), "FS", sh)));
                }
            }
            for (Bill b : dairy.bills(s, today.minusDays(30))) {
                out.add(note(k, 10, 0, b.issued.atTime(10, 0), "Milk bill " + b.from.format(Dairy.DMY) + " to " + b.to.format(Dairy.DMY),
                        Json.obj("CI", s.company.id, "SI", s.id, "SN", sn, "FD", b.from.format(Dairy.DMY), "FS", 1,
                                "TD", b.to.format(Dairy.DMY), "TS", 2, "NT", "Milk bill", "NID", b.id)));
            }
        }
        Society first = u.societies.get(0);
        for (Circular c : dairy.circulars) {
            if (c.company != u.company || c.daysAgo > 30) continue;
            LocalDate d = today.minusDays(c.daysAgo);
            out.add(note(0, 11, 0, d.atTime(12, 0), c.title, Json.obj("CI", c.company.id, "SI", first.id,
                    "SN", first.code + "-" + first.name, "FD", d.format(Dairy.DMY), "FS", 1, "TD", d.format(Dairy.DMY), "TS", 1, "NT", c.title, "NID", c.id)));
        }
        out.sort(Comparator.comparing((Note n) -> n.at).reversed());
        return out;
    }

    private static Note note(int societyIndex, int type, int shift, LocalDateTime at, String message, Map<String, Object> param) {
        Note n = new Note();
        n.pid = (int) ((at.toLocalDate().toEpochDay() - 19000) * 100000 + societyIndex * 100 + type * 10 + shift);
        n.type = type; n.at = at; n.message = message; n.param = param;
        return n;
    }

    /** Read when marked read, or older than three days. */
    private boolean isRead(User u, Note n) {
        return read.contains(u.mobile + ":" + n.pid) || n.at.isBefore(Dairy.now().minusDays(3));
    }

    /** NotificationType 4: the society's milk bills of the last 120 days; 2: its union's circulars. Date narrows to one day. */
    private Object notificationList(Req r, Society s) {
        int type = i(r.b, 0, "NotificationType");
        LocalDate only = Dairy.parseDate(s(r.b, "Date"));
        LocalDate today = Dairy.today();
        List<Object> rows = new ArrayList<>();
        if (type == 4) {
            for (Bill b : dairy.bills(s, today.minusDays(120))) {
                if (only == null || only.equals(b.issued))
                    rows.add(Json.obj("NotificationId", b.id, "NotificationDate", b.issued.format(Dairy.DMMMY),
                            "NotificationTitle", "Milk bill " + b.from.format(Dairy.DMY) + " to " + b.to.format(Dairy.DMY)));
            }
        } else if (type == 2) {
            for (Circular c : dairy.circulars) {
                LocalDate d = today.minusDays(c.daysAgo);
                if (c.company == s.company && (only == null || only.equals(d)))
                    rows.add(Json.obj("NotificationId", c.id, "NotificationDate", d.format(Dairy.DMMMY), "NotificationTitle", c.title));
            }
        } else throw new Fail(400, 2, "NotificationType must be 2 or 4");
        return page(r, rows);
    }

    /** Title, date, message and the file: base64 of a zip holding a PDF made from the bill or circular. */
    private Object notificationDetail(Req r, Society s) {
        int id = i(r.b, -1, "NotificationId", "pNotificationId"), type = i(r.b, 0, "NotificationType", "pNotificationType");
        LocalDate today = Dairy.today();
        if (type == 4) {
            for (Bill b : dairy.bills(s, today.minusDays(Dairy.DAYS_KEPT))) {
                if (b.id != id) continue;
                List<String> lines = dairy.billLines(b);
                String title = "Milk bill " + b.from.format(Dairy.DMY) + " to " + b.to.format(Dairy.DMY);
                return Json.obj("NotificationTitle", title, "NotificationDate", b.issued.format(Dairy.DMMMY),
                        "NotificationMessage", String.join("\n", lines.subList(2, lines.size())),
                        "NotificationFile", Base64.getEncoder().encodeToString(Dairy.zip("milkbill_" + b.id + ".pdf", Dairy.pdf(lines))));
            }
        } else if (type == 2) {
            for (Circular c : dairy.circulars) {
                if (c.id != id || c.company != s.company) continue;
                String date = today.minusDays(c.daysAgo).format(Dairy.DMMMY);
                List<String> lines = new ArrayList<>(List.of(c.company.name, "Paripatra (circular) of " + date, c.title, ""));
                for (String w = c.message; !w.isEmpty(); ) {
                    int cut = w.length() <= 80 ? w.length() : Math.max(1, w.lastIndexOf(' ', 80));
                    lines.add(w.substring(0, cut).trim());
                    w = w.substring(cut).trim();
                }
                return Json.obj("NotificationTitle", c.title, "NotificationDate", date, "NotificationMessage", c.message,
                        "NotificationFile", c.file ? Base64.getEncoder().encodeToString(Dairy.zip("paripatra_" + c.id + ".pdf", Dairy.pdf(lines))) : "");
            }
        }
        throw new Fail(404, 2, "Notification " + id + " of type " + type + " not found");
    }

    private String aboutUs(String query) {
        int id = query != null && query.matches("CompanyId=\\d+") ? Integer.parseInt(query.substring(10)) : -1;
        Dairy.Company c = dairy.companies.getOrDefault(id, dairy.companies.values().iterator().next());
        StringBuilder societies = new StringBuilder();
        for (Society s : dairy.societies.values()) if (s.company == c) societies.append("<li>").append(s.code).append(" ").append(s.name).append("</li>");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>About us</title></head><body>"
                + "<h2>" + c.name + " (" + c.code + ")</h2><p>VDCS shows the milk business of the union's village dairy"
                + " cooperative societies to their secretaries.</p><ul>" + societies + "</ul>"
                + "<p id=\"AppVersion\"></p></body></html>";
    }

    // ---------------------------------------------------------------- CRM API

    private Map<String, Object> crm(String name, Map<String, Object> b) {
        try {
            return Json.obj("status", 200, "message", "Success", "result", crmEndpoint(name.toLowerCase(Locale.ROOT), b));
        } catch (Fail f) {
            return Json.obj("status", f.code, "message", f.getMessage(), "result", List.of());
        }
    }

    private Object crmEndpoint(String name, Map<String, Object> b) {
        Society s = null;
        for (Society x : dairy.societies.values()) if (x.code.equals(s(b, "SocietyCode"))) s = x;
        if (s == null) throw new Fail(404, 2, "Society code '" + s(b, "SocietyCode") + "' not found");
        if (!s.company.apiKey.equals(s(b, "APIKey"))) throw new Fail(401, 2, "Invalid APIKey");
        if (!s(b, "UnionId").equals("" + s.company.crmUnion)) throw new Fail(403, 2, "Society " + s.code + " is not in union " + s(b, "UnionId"));
        String status = s(b, "CallMainStatus");
        switch (name) {
            case "getpendingcounterdatafromservicecalls.aspx": {
                List<Object> out = new ArrayList<>();
                for (String product : dairy.products.keySet()) {
                    int all = 0, n = 0;
                    for (Call c : dairy.calls) {
                        if (c.society != s || !c.product.equals(product)) continue;
                        all++;
                        if (matches(c, status)) n++;
                    }
                    if (all > 0) out.add(Json.obj("ProductType", product, "CountOfServiceCalls", n));
                }
                if (out.isEmpty()) throw new Fail(210, 2, "No service calls");
                return out;
            }
            case "getpendingcalllist.aspx": {
                List<Call> list = new ArrayList<>();
                for (Call c : dairy.calls) if (c.society == s && c.product.equals(s(b, "ProductType")) && matches(c, status)) list.add(c);
                list.sort(Comparator.comparing((Call c) -> c.raised).reversed());
                int size = Math.max(1, i(b, 15, "PageOffset")), pageNo = i(b, 0, "PageNumber");
                int pages = (list.size() + size - 1) / size;
                List<Object> out = new ArrayList<>();
                for (int k = pageNo * size; k < Math.min(list.size(), (pageNo + 1) * size); k++) {
                    Call c = list.get(k);
                    out.add(Json.obj("Date", c.raised.format(Dairy.MDY_TIME), "CallNumber", c.number, "CallStatus", c.status,
                            "CallSubStatus", c.sub, "WebUrl", "https://crm.service.example/CRMAPI/CallView.aspx?CallNo=" + c.number,
                            "TotalNoOfPages", "" + pages));
                }
                if (out.isEmpty()) throw new Fail(210, 2, "No service calls");
                return out;
            }
            case "getcalldetail.aspx": {
                Call c = call(s, b);
                return List.of(Json.obj("CallNumber", c.number, "CallStatus", c.status, "CallSubStatus", c.sub,
                        "CALLDate", c.raised.format(Dairy.MDY_TIME), "VisitDate", c.visit == null ? "" : c.visit.format(Dairy.MDY_TIME),
                        "SpareApprovalRequired", c.spareRequired, "SpareApprovedOrNot", !c.spareOpen, "CallApprovedOrNot", !c.callOpen,
                        "ListTableForCharges", c.charges.isEmpty() ? List.of(Json.obj()) : c.charges,
                        "ListTableForQuery", queryRows(c.queries), "ListTableForSpareQuery", queryRows(c.spareQueries)));
            }
            case "getapprovalorqueryforcall.aspx":
            case "getspareapprovalorqueryforcall.aspx": {
                Call c = call(s, b);
                boolean spare = name.startsWith("getspare");
                if (Boolean.parseBoolean(s(b, "IsApproved"))) {
                    if (spare ? !c.spareOpen : !c.callOpen) throw new Fail(400, 2, (spare ? "Spares of call " + c.number + " are" : "Call " + c.number + " is") + " not awaiting approval");
                    if (spare) {
                        c.spareOpen = false;
                        c.sub = "Spare Approved";
                    } else {
                        c.callOpen = false;
                        c.sub = "Approved";
                    }
                    return (spare ? "Spares of call " : "Call ") + c.number + " approved";
                }
                String q = s(b, "Query").trim();
                if (q.isEmpty()) throw new Fail(400, 2, "Query is empty");
                List<String[]> to = spare ? c.spareQueries : c.queries;
                to.add(new String[]{"" + (to.size() + 1), q, s(b, "QueryBy"), Dairy.now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.US)), "", "", ""});
                return "Query " + to.size() + " recorded on call " + c.number;
            }
            default: throw new Fail(404, 2, "Unknown method " + name);
        }
    }

    private static boolean matches(Call c, String status) { return status.equalsIgnoreCase("ALL") || status.equalsIgnoreCase(c.status); }

    private Call call(Society s, Map<String, Object> b) {
        for (Call c : dairy.calls) if (c.society == s && c.number.equals(s(b, "CallNo"))) return c;
        throw new Fail(404, 2, "Call '" + s(b, "CallNo") + "' not found");
    }

    private static List<Object> queryRows(List<String[]> rows) {
        List<Object> out = new ArrayList<>();
        for (String[] q : rows) out.add(Json.obj("SrNo", q[0], "Query", q[1], "QueryBy", q[2], "QueryOn", q[3], "Reply", q[4], "ReplyBy", q[5], "ReplyOn", q[6]));
        if (out.isEmpty()) out.add(Json.obj());
        return out;
    }
}
