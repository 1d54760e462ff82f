// Stand-in for the practice's server script controller_last.php, for runs and tests: the HTTP server and every call it answers.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Store.Appointment;
import standin.server.Store.Diet;
import standin.server.Store.Doc;
import standin.server.Store.Group;
import standin.server.Store.Message;
import standin.server.Store.Portion;
import standin.server.Store.Tracking;
import standin.server.Store.User;

/**
 * Answers form POSTs to /controller_last.php (field "funcion" names the call) with
 * {"state": "200" | other, "data": ...}, and serves by GET the images, pages and PDFs whose URLs it hands out.
 * Each start() begins from a freshly seeded store; write calls change it.
 */
public final class ControllerServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The failure state for a call that cannot be done (unknown user, wrong password, bad field ...). */
    static final String FAIL = "100";
    /** The failure state for a missing or unknown funcion. */
    static final String UNKNOWN = "404";

    private static final Set<String> USER_CALLS = new HashSet<String>(Arrays.asList("getAccessWeb", "sendToken",
            "getMessages", "sendMessage", "getUserInfo", "updateUser", "getLastTracking", "NewMedicalConsultation",
            "getTracking", "getGraphics", "getDiets", "getDailyMenuForDateDiet", "getWeekMenu", "getDailyMenu",
            "getDailyMenuForDate", "updateDailyMenu", "getPersonalDocuments", "getGenericDocuments", "getAppointments",
            "NewAppointment"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = Store.seeded();

    private ControllerServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    public static ControllerServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "controller-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            final ControllerServer server = new ControllerServer(http, pool);
            http.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ControllerServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ControllerServer listening on " + server.baseUrl());
        // The server's own dispatcher thread keeps the JVM running.
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Res {
        final int status; final String type; final byte[] body;
        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.endsWith("/controller_last.php") && ("POST".equals(method) || "GET".equals(method))) {
                Map<String, String> p = new LinkedHashMap<String, String>(query);
                if ("POST".equals(method)) p.putAll(form(new String(readAll(ex.getRequestBody()), Pages.UTF8)));
                Map<String, Object> reply;
                synchronized (store) {
                    reply = call(p);
                }
                res = new Res(200, "application/json; charset=utf-8", Pages.json(reply).getBytes(Pages.UTF8));
            } else if ("GET".equals(method)) {
                synchronized (store) {
                    res = get(path, query);
                }
                if (res == null) res = new Res(404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(Pages.UTF8));
            } else {
                res = new Res(405, "text/plain; charset=utf-8", "Method not allowed".getBytes(Pages.UTF8));
            }
        } catch (RuntimeException e) {
            res = new Res(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(Pages.UTF8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
            out.close();
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                m.put(k, v);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- replies

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("state", "200");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String state, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("state", state);
        m.put("data", null);
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String text(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private Map<String, Object> call(Map<String, String> p) {
        String f = p.get("funcion");
        if (f == null || f.isEmpty()) return fail(UNKNOWN, "missing funcion");
        if ("login".equals(f)) return login(p);
        if ("recoverAccount".equals(f)) return recoverAccount(p);
        if ("uploadImage".equals(f)) return uploadImage(p);
        if (!USER_CALLS.contains(f)) return fail(UNKNOWN, "unknown funcion " + f);
        User u = store.user(p.get("id_user"));
        if (u == null) return fail(FAIL, "unknown user");
        switch (f) {
            case "getAccessWeb": // Main reads url_access at the top level, beside state
                return obj("state", "200", "url_access", baseUrl() + "history/" + u.id + "?key=" + u.accessKey);
            case "sendToken": return sendToken(u, p);
            case "getMessages": return getMessages(u);
            case "sendMessage": return sendMessage(u, p);
            case "getUserInfo": return getUserInfo(u, p);
            case "updateUser": return updateUser(u, p);
            case "getLastTracking": return getLastTracking(u);
            case "NewMedicalConsultation": return newConsultation(u, p);
            case "getTracking": return getTracking(u, p);
            case "getGraphics": return getGraphics(u);
            case "getDiets": return getDiets(u);
            case "getDailyMenuForDateDiet": return menuForDiet(u, p);
            case "getWeekMenu": return weekMenu(u);
            case "getDailyMenu": return dailyMenu(u, LocalDate.now());
            case "getDailyMenuForDate": {
                LocalDate d = parseDate(p.get("date"));
                return d == null ? fail(FAIL, "bad date") : dailyMenu(u, d);
            }
            case "updateDailyMenu": return updateDailyMenu(u, p);
            case "getPersonalDocuments": return documents(u.docs);
            case "getGenericDocuments": return documents(store.genericDocs);
            case "getAppointments": return getAppointments(u);
            default: return newAppointment(u, p);
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        User u = store.byEmail(p.get("email"));
        if (u == null || !u.password.equals(p.get("password"))) return fail(FAIL, "wrong e-mail or password");
        String lang = text(p, "language");
        if (lang.matches("[123]")) u.language = lang;
        return ok(obj("id_user", u.id));
    }

    private Map<String, Object> recoverAccount(Map<String, String> p) {
        User u = store.byEmail(p.get("email"));
        if (u == null) return fail(FAIL, "no account with that e-mail");
        u.recoverRequests++;
        return ok(obj("email", u.email));
    }

    private Map<String, Object> sendToken(User u, Map<String, String> p) {
        String token = text(p, "token");
        if (token.isEmpty()) return fail(FAIL, "empty token");
        u.token = token;
        u.typeDevice = text(p, "type_device");
        return ok(obj("id_user", u.id));
    }

    private Map<String, Object> getMessages(User u) {
        List<Message> sorted = new ArrayList<Message>(u.messages);
        Collections.sort(sorted, new Comparator<Message>() {
            public int compare(Message a, Message b) {
                int c = a.at.compareTo(b.at);
                return c != 0 ? c : a.id - b.id;
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Message m : sorted) list.add(obj("Id", m.id, "mensaje", m.text, "fecha", DATE_TIME.format(m.at), "Tipo", m.tipo));
        return ok(list);
    }

    private Map<String, Object> sendMessage(User u, Map<String, String> p) {
        String text = text(p, "message");
        if (text.isEmpty()) return fail(FAIL, "empty message");
        Message m = store.msg(u, LocalDateTime.now().withSecond(0).withNano(0), "2", text);
        return ok(obj("Id", m.id));
    }

    private Map<String, Object> getUserInfo(User u, Map<String, String> p) {
        String lang = text(p, "language");
        if (lang.matches("[123]")) u.language = lang;
        return ok(obj("info", obj("nombre", u.nombre, "apellidos", u.apellidos, "telefono", u.telefono,
                "imagen", u.imagen, "email", u.email, "sexo", u.sexo)));
    }

    private Map<String, Object> updateUser(User u, Map<String, String> p) {
        String nombre = text(p, "first_name"), apellidos = text(p, "last_name"), telefono = text(p, "phone");
        if (nombre.isEmpty() || apellidos.isEmpty() || telefono.isEmpty()) return fail(FAIL, "name, surname and phone are required");
        u.nombre = nombre;
        u.apellidos = apellidos;
        u.telefono = telefono;
        if (!noImage(p.get("image"))) u.imagen = p.get("image").trim();
        String password = p.get("password");
        if (password != null && !password.isEmpty()) u.password = password;
        return ok(obj("id_user", u.id));
    }

    /** The values a client sends when it has no image: nothing, "null", or "-1" (ProfileTracking's failed upload). */
    private static boolean noImage(String v) {
        return v == null || v.trim().isEmpty() || "null".equals(v.trim()) || "-1".equals(v.trim());
    }

    private Map<String, Object> uploadImage(Map<String, String> p) {
        String data = p.get("image");
        if (data == null) return fail(FAIL, "no image");
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) data = data.substring(comma + 1);
        // A '+' sent unencoded arrives as a space; base64 itself never holds spaces.
        data = data.replace(' ', '+').replaceAll("[\\r\\n]", "");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return fail(FAIL, "image is not base64");
        }
        if (imageType(bytes) == null) return fail(FAIL, "not a JPEG or PNG image");
        int id = store.next("image");
        store.images.put(id, bytes);
        return ok(obj("image_name", baseUrl() + "images/" + id + ".jpg"));
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8) return "image/jpeg";
        if (b.length > 8 && (b[0] & 255) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        return null;
    }

    // ---------------------------------------------------------------- trackings

    private static double num(Tracking t, String key) {
        try {
            return Double.parseDouble(t.v.get(key));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Height in metres, whether it was given in metres or centimetres. */
    private static double metres(Tracking t) {
        double h = num(t, "altura");
        return h > 3 ? h / 100 : h;
    }

    private static String f1(double v) {
        return String.format(java.util.Locale.US, "%.1f", v);
    }

    private static Map<String, Object> info(User u, Tracking t) {
        Map<String, Object> m = obj("Id", t.id, "fecha", DATE.format(t.date));
        for (String k : Store.TRACK_KEYS) m.put(k, t.v.get(k));
        m.put("sexo", u.sexo);
        return m;
    }

    private Map<String, Object> getLastTracking(User u) {
        Tracking t = Store.last(u);
        return t == null ? fail(FAIL, "no tracking yet") : ok(obj("info", info(u, t)));
    }

    private Map<String, Object> getTracking(User u, Map<String, String> p) {
        Tracking t = null;
        for (Tracking x : u.trackings) if (String.valueOf(x.id).equals(text(p, "id_track"))) t = x;
        if (t == null) return fail(FAIL, "unknown tracking");
        Map<String, Object> m = info(u, t);
        int ev = Integer.parseInt(t.v.get("ev_fisica"));
        m.put("ev_fisica", Store.EVALUATIONS[ev]);
        m.put("actividad_fisica", t.actividad);
        m.put("complexion", complexion(u, t));
        m.put("calorias", t.v.get("metabolismo_basal"));
        return ok(obj("info", m));
    }

    /** Body frame from height / wrist circumference. */
    private static String complexion(User u, Tracking t) {
        double h = metres(t) * 100, w = num(t, "munieca_perimetro");
        if (!(w > 0) || !(h > 0)) return "Sin dato";
        double r = h / w;
        boolean male = "1".equals(u.sexo);
        if (r > (male ? 10.4 : 11.0)) return "Pequeña";
        if (r >= (male ? 9.6 : 10.1)) return "Mediana";
        return "Grande";
    }

    private Map<String, Object> newConsultation(User u, Map<String, String> p) {
        Tracking t = new Tracking();
        for (int i = 0; i < Store.FORM_KEYS.length; i++) {
            String key = Store.TRACK_KEYS[i], raw = text(p, Store.FORM_KEYS[i]);
            if ("comment".equals(key)) {
                t.v.put(key, raw);
            } else if ("img_track".equals(key)) {
                t.v.put(key, noImage(raw) ? null : raw);
            } else if ("ev_fisica".equals(key)) {
                // ProfileTracking restores this with Integer.valueOf, so only an index 0-9 is kept.
                t.v.put(key, raw.matches("[0-9]") ? raw : "0");
            } else {
                String n = raw.replace(',', '.');
                try {
                    double d = Double.parseDouble(n);
                    if (d < 0 || Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    return fail(FAIL, "field " + Store.FORM_KEYS[i] + " must be a number");
                }
                t.v.put(key, n);
            }
        }
        if (!(num(t, "peso") > 0) || !(num(t, "altura") > 0)) return fail(FAIL, "weight and height must be above 0");
        t.id = store.next("tracking");
        t.date = LocalDate.now();
        t.actividad = u.actividad;
        u.trackings.add(t);
        return ok(obj("Id", t.id, "fecha", DATE.format(t.date)));
    }

    private static List<Tracking> byDate(User u) {
        List<Tracking> list = new ArrayList<Tracking>(u.trackings);
        Collections.sort(list, new Comparator<Tracking>() {
            public int compare(Tracking a, Tracking b) {
                int c = a.date.compareTo(b.date);
                return c != 0 ? c : a.id - b.id;
            }
        });
        return list;
    }

    private Map<String, Object> getGraphics(User u) {
        List<Object> charts = new ArrayList<Object>();
        for (Tracking t : byDate(u))
            charts.add(obj("Id", t.id, "fecha", DATE.format(t.date), "peso", t.v.get("peso"),
                    "cintura_perimetro", t.v.get("cintura_perimetro"), "p_grasa", t.v.get("p_grasa"),
                    "p_musculo", t.v.get("p_musculo")));
        Tracking last = Store.last(u);
        return ok(obj("Graficas", charts, "Condicion", last == null ? new ArrayList<Object>() : conditions(u, last)));
    }

    /** The health conditions read from one tracking, each with its healthy range and a verdict. */
    List<Object> conditions(User u, Tracking t) {
        boolean male = "1".equals(u.sexo);
        double w = num(t, "peso"), h = metres(t), fat = num(t, "p_grasa"), bone = num(t, "masa_osea");
        double fatMin = male ? 8 : 21, fatMax = male ? 20 : 33;
        List<Object> list = new ArrayList<Object>();
        condition(list, "peso", "Peso", 18.5 * h * h, 24.9 * h * h, w, "kg");
        condition(list, "imc", "Índice de masa corporal", 18.5, 24.9, w / (h * h), "kg/m²");
        condition(list, "grasa", "Grasa corporal", fatMin, fatMax, fat, "%");
        condition(list, "musculo", "Masa muscular", w * (1 - fatMax / 100) - bone, w * (1 - fatMin / 100) - bone,
                num(t, "p_musculo"), "kg");
        condition(list, "agua", "Agua corporal", male ? 50 : 45, male ? 65 : 60, num(t, "p_agua"), "%");
        condition(list, "visceral", "Grasa visceral", 1, 12, num(t, "grasa_visceral"), "");
        condition(list, "cintura", "Perímetro de cintura", Double.NaN, male ? 94 : 80, num(t, "cintura_perimetro"), "cm");
        return list;
    }

    private void condition(List<Object> list, String key, String name, double min, double max, double value, String unit) {
        String u = unit.isEmpty() ? "" : " " + unit;
        String range = Double.isNaN(min) ? "menos de " + f1(max) + u : f1(min) + " - " + f1(max) + u;
        String state, message;
        if (Double.isNaN(value)) {
            state = "sin-dato";
            message = name + ": sin dato en el último seguimiento.";
        } else if (!Double.isNaN(min) && value < min) {
            state = "bajo";
            message = name + " por debajo del rango saludable (faltan " + f1(min - value) + u + ").";
        } else if (value > max) {
            state = "alto";
            message = name + " por encima del rango saludable (sobran " + f1(value - max) + u + ").";
        } else {
            state = "ok";
            message = name + " dentro del rango saludable.";
        }
        list.add(obj("Id", list.size() + 1, "imagen", baseUrl() + "icons/" + key + "-" + state + ".png", "nombre", name,
                "rango", range, "valor", Double.isNaN(value) ? "-" : f1(value) + u, "mensaje", message));
    }

    // ---------------------------------------------------------------- diets and daily follow-up

    private String dietUrl(Diet d) { return baseUrl() + "diets/" + d.id; }

    private Map<String, Object> getDiets(User u) {
        List<Diet> list = new ArrayList<Diet>(u.diets);
        // Newest first: MyDiet offers "today's menu" on the first row only.
        Collections.sort(list, new Comparator<Diet>() {
            public int compare(Diet a, Diet b) { return b.start.compareTo(a.start); }
        });
        List<Object> out = new ArrayList<Object>();
        for (Diet d : list) out.add(obj("Id", d.id, "nombre_cod", d.name, "fecha", DATE.format(d.start), "url", dietUrl(d)));
        return ok(out);
    }

    private static Map<String, Object> slots(String[] menu) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < Store.SLOTS.length; i++) m.put(Store.SLOTS[i], menu[i]);
        return m;
    }

    private Map<String, Object> menuForDiet(User u, Map<String, String> p) {
        LocalDate date = parseDate(p.get("date"));
        if (date == null) return fail(FAIL, "bad date");
        for (Diet d : u.diets) if (String.valueOf(d.id).equals(text(p, "id_diet"))) return ok(slots(Store.menuOf(d, date)));
        return fail(FAIL, "unknown diet");
    }

    private Map<String, Object> weekMenu(User u) {
        Diet d = Store.dietOn(u, LocalDate.now());
        if (d == null) return fail(FAIL, "no diet yet");
        return ok(obj("dieta_semanal", obj("Id", d.id, "nombre_cod", d.name, "fecha", DATE.format(d.start),
                "url", dietUrl(d) + "/week")));
    }

    private Map<String, Object> dailyMenu(User u, LocalDate date) {
        Diet d = Store.dietOn(u, date);
        if (d == null) return fail(FAIL, "no diet yet");
        List<Object> rows = new ArrayList<Object>();
        for (Portion p : store.day(u, date, d))
            rows.add(obj("Id", p.id, "nombre", p.group.name, "cantidad", Double.toString(p.quantity),
                    "equivalencia", Double.toString(p.group.equivalence), "archivo_pdf", baseUrl() + "portions/" + p.group.id + ".pdf"));
        return ok(obj("fecha", DATE.format(date), "Id_dieta", d.id, "menuDia", slots(Store.menuOf(d, date)), "seguimientoDia", rows));
    }

    private Map<String, Object> updateDailyMenu(User u, Map<String, String> p) {
        Portion row = store.portion(u, p.get("id_menu"));
        if (row == null) return fail(FAIL, "unknown daily portion");
        double q;
        try {
            q = Double.parseDouble(text(p, "quantity").replace(',', '.'));
        } catch (NumberFormatException e) {
            return fail(FAIL, "quantity must be a number");
        }
        if (!(q >= 0 && q <= 10)) return fail(FAIL, "quantity must be between 0 and 10");
        row.quantity = q;
        return ok(obj("Id", row.id, "cantidad", Double.toString(q)));
    }

    // ---------------------------------------------------------------- documents and appointments

    private Map<String, Object> documents(List<Doc> docs) {
        List<Doc> list = new ArrayList<Doc>(docs);
        Collections.sort(list, new Comparator<Doc>() {
            public int compare(Doc a, Doc b) { return b.date.compareTo(a.date); }
        });
        List<Object> out = new ArrayList<Object>();
        for (Doc d : list) out.add(obj("Id", d.id, "fecha", DATE.format(d.date), "nombre", d.name, "url", baseUrl() + "documents/" + d.id + ".pdf"));
        return ok(out);
    }

    /** Upcoming appointments soonest first, then past ones newest first. */
    private static List<Appointment> ordered(User u) {
        final LocalDateTime now = LocalDateTime.now();
        List<Appointment> list = new ArrayList<Appointment>(u.appointments);
        Collections.sort(list, new Comparator<Appointment>() {
            public int compare(Appointment a, Appointment b) {
                boolean fa = !a.at.isBefore(now), fb = !b.at.isBefore(now);
                if (fa != fb) return fa ? -1 : 1;
                return fa ? a.at.compareTo(b.at) : b.at.compareTo(a.at);
            }
        });
        return list;
    }

    private Map<String, Object> getAppointments(User u) {
        List<Object> out = new ArrayList<Object>();
        for (Appointment a : ordered(u)) out.add(obj("Id", a.id, "fecha", DATE_TIME.format(a.at), "estatus", a.status));
        return ok(out);
    }

    private static final Pattern DATE_TIME_IN = Pattern.compile("^\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})[ T]+(\\d{1,2}):(\\d{2})");

    private Map<String, Object> newAppointment(User u, Map<String, String> p) {
        Matcher m = DATE_TIME_IN.matcher(text(p, "date"));
        LocalDateTime at;
        try {
            if (!m.find()) throw new DateTimeException("no match");
            at = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
        } catch (DateTimeException e) {
            return fail(FAIL, "date must be yyyy-MM-dd H:mm");
        }
        if (at.isBefore(LocalDateTime.now())) return fail(FAIL, "that time has passed");
        for (User other : store.users.values())
            for (Appointment a : other.appointments)
                if (a.at.equals(at) && !"Cancelada".equals(a.status)) return fail(FAIL, "that time is taken");
        Appointment a = store.appointment(u, at, "Pendiente");
        return ok(obj("Id", a.id, "fecha", DATE_TIME.format(a.at), "estatus", a.status));
    }

    /** yyyy-MM-dd or dd-MM-yyyy (one-digit day and month accepted). */
    static LocalDate parseDate(String s) {
        if (s == null) return null;
        Matcher m = Pattern.compile("^\\s*(\\d{1,4})[-/](\\d{1,2})[-/](\\d{1,4})").matcher(s);
        if (!m.find()) return null;
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2)), c = Integer.parseInt(m.group(3));
        try {
            if (m.group(1).length() == 4) return LocalDate.of(a, b, c);
            if (m.group(3).length() == 4) return LocalDate.of(c, b, a);
        } catch (DateTimeException e) {
            return null;
        }
        return null;
    }

    // ---------------------------------------------------------------- GET: the URLs handed out

    private static final Pattern ROUTE = Pattern.compile("^/(images|icons|history|documents|diets|portions)/([A-Za-z0-9-]+?)(\\.jpg|\\.png|\\.pdf)?(/week)?$");

    private Res get(String path, Map<String, String> query) {
        Matcher m = ROUTE.matcher(path);
        if (!m.matches()) return null;
        String kind = m.group(1), id = m.group(2), ext = m.group(3) == null ? "" : m.group(3);
        boolean week = m.group(4) != null;
        if (week && !"diets".equals(kind)) return null;
        if ("icons".equals(kind)) {
            if (!".png".equals(ext)) return null;
            int colour = id.endsWith("-ok") ? 0x2E9E4F : id.endsWith("-alto") ? 0xE8772E : id.endsWith("-bajo") ? 0x2F7FC1 : 0x9A9A9A;
            return new Res(200, "image/png", Pages.circlePng(colour));
        }
        int n;
        try {
            n = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return null;
        }
        if ("images".equals(kind)) {
            byte[] b = store.images.get(n);
            return b == null ? null : new Res(200, imageType(b), b);
        }
        if ("history".equals(kind)) {
            User u = store.users.get(n);
            if (u == null || !u.accessKey.equals(query.get("key"))) return null;
            return new Res(200, "text/html; charset=utf-8", history(u));
        }
        if ("documents".equals(kind)) {
            Doc d = store.docs.get(n);
            if (d == null) return null;
            List<String> lines = new ArrayList<String>();
            lines.add("Fecha: " + DATE.format(d.date));
            lines.add("");
            lines.addAll(d.lines);
            return new Res(200, "application/pdf", Pages.pdf(d.name, lines));
        }
        if ("portions".equals(kind)) {
            Group g = store.groups.get(n);
            if (g == null) return null;
            List<String> lines = new ArrayList<String>();
            lines.add("Porciones al día en tu plan: " + Double.toString(g.equivalence));
            lines.add("Una porción equivale a cualquiera de:");
            for (String food : g.foods) lines.add("  - " + food);
            return new Res(200, "application/pdf", Pages.pdf(g.name, lines));
        }
        Diet d = store.diets.get(n);
        if (d == null || !ext.isEmpty()) return null;
        return new Res(200, "text/html; charset=utf-8", diet(d, week));
    }

    private byte[] diet(Diet d, boolean weekOnly) {
        List<String> head = new ArrayList<String>();
        head.add("Tiempo");
        head.addAll(Arrays.asList(Store.WEEKDAYS));
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int s = 0; s < Store.SLOTS.length; s++) {
            List<String> row = new ArrayList<String>();
            row.add(Store.SLOT_LABELS[s]);
            for (int day = 0; day < 7; day++) row.add(d.menu[day][s]);
            rows.add(row);
        }
        StringBuilder body = new StringBuilder("<p>").append(Pages.esc(d.name)).append(" &middot; desde ")
                .append(DATE.format(d.start)).append("</p>").append(Pages.table(head, rows));
        if (!weekOnly) {
            body.append("<h2>Porciones por día</h2><ul>");
            for (Group g : d.groups)
                body.append("<li><a href=\"").append(baseUrl()).append("portions/").append(g.id).append(".pdf\">")
                        .append(Pages.esc(g.name)).append("</a>: ").append(Double.toString(g.equivalence)).append("</li>");
            body.append("</ul>");
        }
        return Pages.html(weekOnly ? "Menú semanal" : "Plan de alimentación", body.toString());
    }

    private byte[] history(User u) {
        StringBuilder body = new StringBuilder("<p>").append(Pages.esc(u.nombre + " " + u.apellidos)).append("<br>")
                .append(Pages.esc(u.email)).append(" &middot; ").append(Pages.esc(u.telefono)).append("<br>Sexo: ")
                .append("1".equals(u.sexo) ? "Hombre" : "Mujer").append(" &middot; Actividad física: ")
                .append(Pages.esc(u.actividad)).append("</p><h2>Seguimientos</h2>");
        List<List<String>> rows = new ArrayList<List<String>>();
        for (Tracking t : byDate(u)) {
            double h = metres(t);
            rows.add(Arrays.asList(DATE.format(t.date), t.v.get("peso"), f1(num(t, "peso") / (h * h)), t.v.get("p_grasa"),
                    t.v.get("p_musculo"), t.v.get("cintura_perimetro"),
                    Store.EVALUATIONS[Integer.parseInt(t.v.get("ev_fisica"))], t.v.get("comment")));
        }
        body.append(Pages.table(Arrays.asList("Fecha", "Peso (kg)", "IMC", "Grasa (%)", "Músculo (kg)", "Cintura (cm)",
                "Evaluación", "Comentario"), rows));
        Tracking last = Store.last(u);
        if (last != null) {
            rows = new ArrayList<List<String>>();
            for (Object o : conditions(u, last)) {
                Map<?, ?> c = (Map<?, ?>) o;
                rows.add(Arrays.asList(String.valueOf(c.get("nombre")), String.valueOf(c.get("rango")),
                        String.valueOf(c.get("valor")), String.valueOf(c.get("mensaje"))));
            }
            body.append("<h2>Condición actual</h2>").append(Pages.table(Arrays.asList("Rubro", "Rango", "Valor", "Condición"), rows));
        }
        rows = new ArrayList<List<String>>();
        for (Appointment a : ordered(u)) rows.add(Arrays.asList(DATE_TIME.format(a.at), a.status));
        body.append("<h2>Citas</h2>").append(Pages.table(Arrays.asList("Fecha", "Estatus"), rows));
        return Pages.html("Historia clínica", body.toString());
    }
}
