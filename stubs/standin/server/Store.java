// Stand-in for the practice's server script controller_last.php, for runs and tests: the data it keeps in memory and the seed it starts from.
package standin.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Everything the stand-in knows. Not thread-safe by itself: ControllerServer locks it per request. */
final class Store {

    /** The ten meal slots of a day's menu, in the order MyDiet shows them. */
    static final String[] SLOTS = {"antes_ejercicio", "durante", "despues", "desayuno", "refrigerio",
            "despues_refrigerio", "comida", "comida_refrigerio", "despues_comida_refrigerio", "cena"};
    static final String[] SLOT_LABELS = {"Antes ejercicio", "Durante", "Después", "Desayuno", "Refrigerio",
            "Después", "Comida", "Refrigerio", "Después", "Cena"};
    static final String[] WEEKDAYS = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};

    /** A tracking's keys as getLastTracking / getTracking send them ... */
    static final String[] TRACK_KEYS = {"peso", "altura", "p_grasa", "p_musculo", "p_agua", "masa_osea", "mejor_peso",
            "grasa_visceral", "metabolismo_basal", "ev_fisica", "edad_metabolica", "peso_esperado", "triceps_grasa",
            "biceps_grasa", "abdominal_grasa", "pantorrilla_grasa", "subescopular_grasa", "suprailiaco_grasa",
            "muslo_grasa", "cintura_perimetro", "abdomen_perimetro", "cadera_perimetro", "brazo_relajado_perimetro",
            "munieca_perimetro", "tobillo_perimetro", "muslo_perimetro", "pantorrilla_perimetro",
            "antebrazo_perimetro", "pecho_perimetro", "comment", "img_track"};
    /** ... and the NewMedicalConsultation form fields that fill them, index for index. */
    static final String[] FORM_KEYS = {"weight", "height", "fat", "muscle", "water", "bone_mass", "better_weight",
            "visceral_fat", "basal_metabolism", "physical_evaluation", "metabolic_age", "expected_weight", "triceps",
            "biceps", "abdominal", "calf", "subscapular", "suprailiac", "thigh", "waist", "abdomen", "hip",
            "relaxed_arm", "wrist", "ankle", "thigh_measure", "measured_calf", "forearm", "chest", "comments",
            "image_track"};
    /** Physical evaluation by its spinner index in ProfileTracking (0 = none chosen). */
    static final String[] EVALUATIONS = {"Sin evaluar", "Obeso oculto", "Obeso medio", "Obeso sólido",
            "Poco ejercitado", "Normal", "Standart muscular", "Delgado", "Delgado musculoso", "Muy musculoso"};

    static final class User {
        int id;
        String email, password, nombre, apellidos, telefono, sexo, actividad;
        String imagen;                 // URL, or null when none
        String language = "1", token, typeDevice;
        int recoverRequests;
        final String accessKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        final List<Message> messages = new ArrayList<Message>();
        final List<Tracking> trackings = new ArrayList<Tracking>();
        final List<Diet> diets = new ArrayList<Diet>();
        final Map<LocalDate, List<Portion>> days = new HashMap<LocalDate, List<Portion>>();
        final List<Doc> docs = new ArrayList<Doc>();
        final List<Appointment> appointments = new ArrayList<Appointment>();
    }

    static final class Message { int id; String text; LocalDateTime at; String tipo; }

    static final class Tracking {
        int id; LocalDate date; String actividad;
        final Map<String, String> v = new LinkedHashMap<String, String>();
    }

    static final class Diet {
        int id; String name; LocalDate start;
        final String[][] menu = new String[7][];   // by DayOfWeek.getValue() - 1
        final List<Group> groups = new ArrayList<Group>();
    }

    /** A portion group of a diet: how many portions a day, and the foods one portion may be. */
    static final class Group { int id; String name; double equivalence; List<String> foods; }

    /** One day's count of a group's portions for one patient (a seguimientoDia row). */
    static final class Portion { int id; Group group; double quantity; }

    static final class Doc { int id; LocalDate date; String name; List<String> lines; }

    static final class Appointment { int id; LocalDateTime at; String status; }

    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final List<Doc> genericDocs = new ArrayList<Doc>();
    final Map<Integer, Diet> diets = new HashMap<Integer, Diet>();
    final Map<Integer, Group> groups = new HashMap<Integer, Group>();
    final Map<Integer, Doc> docs = new HashMap<Integer, Doc>();
    final Map<Integer, byte[]> images = new HashMap<Integer, byte[]>();
    private final Map<String, Integer> seq = new HashMap<String, Integer>();

    int next(String kind) {
        Integer n = seq.get(kind);
        int id = n == null ? 1 : n + 1;
        seq.put(kind, id);
        return id;
    }

    User user(String id) {
        try {
            return id == null ? null : users.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    User byEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static Tracking last(User u) {
        Tracking best = null;
        for (Tracking t : u.trackings)
            if (best == null || t.date.isAfter(best.date) || (t.date.equals(best.date) && t.id > best.id)) best = t;
        return best;
    }

    /** The diet in force on a date: the latest started on or before it, else the earliest one. */
    static Diet dietOn(User u, LocalDate date) {
        Diet in = null, first = null;
        for (Diet d : u.diets) {
            if (first == null || d.start.isBefore(first.start)) first = d;
            if (!d.start.isAfter(date) && (in == null || d.start.isAfter(in.start))) in = d;
        }
        return in != null ? in : first;
    }

    static String[] menuOf(Diet d, LocalDate date) {
        return d.menu[date.getDayOfWeek().getValue() - 1];
    }

    /** The patient's portion rows for a date, created (quantity 0) from the diet in force on first view. */
    List<Portion> day(User u, LocalDate date, Diet diet) {
        List<Portion> rows = u.days.get(date);
        if (rows == null) {
            rows = new ArrayList<Portion>();
            for (Group g : diet.groups) {
                Portion p = new Portion();
                p.id = next("portion");
                p.group = g;
                rows.add(p);
            }
            u.days.put(date, rows);
        }
        return rows;
    }

    Portion portion(User u, String id) {
        for (List<Portion> rows : u.days.values())
            for (Portion p : rows) if (String.valueOf(p.id).equals(id == null ? "" : id.trim())) return p;
        return null;
    }

    // ---------------------------------------------------------------- seed

    static Store seeded() {
        Store s = new Store();
        s.seed();
        return s;
    }

    private void seed() {
        LocalDate today = LocalDate.now();
        User u = addUser("paciente@example.com", "alina2024", "María", "Hernández Ruiz", "5512345678", "2",
                "Moderada (3 veces por semana)");
        addUser("paciente2@example.com", "salud2024", "Carlos", "Pérez Soto", "5587654321", "1", "Sedentaria");

        msg(u, today.minusDays(35).atTime(10, 15), "1", "Hola María, bienvenida a tu plan. Recuerda registrar tus porciones cada día.");
        msg(u, today.minusDays(35).atTime(12, 40), "2", "Gracias. ¿Puedo cambiar la cena por fruta?");
        msg(u, today.minusDays(34).atTime(9, 5), "1", "Sí, una porción de fruta con yogur natural es una buena opción.");
        msg(u, today.minusDays(3).atTime(20, 10), "2", "Esta semana subí un poco la actividad física.");
        msg(u, today.minusDays(2).atTime(8, 30), "1", "¡Excelente! Nos vemos en tu próxima cita.");

        // peso altura grasa musculo agua osea mejor_peso visceral basal ev edad esperado, seven skinfolds, ten perimeters
        track(u, today.minusDays(120), "78.4 164 36.2 47.1 46.0 2.4 60.5 8 1480 2 44 65.0 28 15 32 20 24 26 30 92 98 110 32 15.5 22 60 38 25 100", "Inicio del plan de reducción.");
        track(u, today.minusDays(90), "76.1 164 34.8 47.3 47.0 2.4 60.5 8 1465 2 42 65.0 26 14 30 19 23 25 29 89 95 108 31.5 15.5 22 59 37.5 24.5 98", "Buena adherencia, aumentar agua.");
        track(u, today.minusDays(60), "74.0 164 33.1 47.6 48.1 2.4 60.5 7 1458 4 40 65.0 24 13 28 18 21 23 27 86 92 106 31 15.5 21.5 58 37 24 97", "Cambio a plan de 1600 kcal.");
        track(u, today.minusDays(30), "72.6 164 31.9 47.9 48.9 2.4 60.5 7 1450 4 39 65.0 23 12 26 17 20 22 26 84 90 105 30.5 15.5 21.5 57 37 24 96", "Sigue bajando cintura; mantener ejercicio.");

        diet(u, "Plan reducción 1800 kcal (D-0101)", today.minusDays(120), 0, new boolean[]{true, true, true, true, true, true, false},
                new double[]{4, 3, 6, 1, 6, 1.5, 4});
        diet(u, "Plan reducción 1600 kcal (D-0102)", today.minusDays(60), 3, new boolean[]{true, false, true, false, true, true, false},
                new double[]{5, 2, 5, 1, 6, 1, 3});

        userDoc(u, today.minusDays(118), "Resultados de laboratorio", "Glucosa en ayuno: 92 mg/dL", "Colesterol total: 198 mg/dL",
                "Triglicéridos: 165 mg/dL", "HDL: 48 mg/dL", "Hemoglobina: 13.4 g/dL");
        userDoc(u, today.minusDays(60), "Indicaciones de suplementación", "Vitamina D 2000 UI: una cápsula con el desayuno.",
                "Omega 3: una cápsula con la comida.", "Revisar en la próxima consulta.");
        userDoc(u, today.minusDays(30), "Rutina de actividad física", "Caminata rápida 40 minutos, lunes a viernes.",
                "Fuerza con ligas: 3 series de 12, martes y jueves.", "Estiramiento 10 minutos al terminar.");
        genericDoc(today.minusDays(200), "Guía de hidratación", "Toma al menos 8 vasos de agua al día.",
                "Aumenta un vaso por cada 30 minutos de ejercicio.", "Evita bebidas azucaradas.");
        genericDoc(today.minusDays(150), "Lista de compras saludable", "Verduras de temporada", "Frutas enteras",
                "Leguminosas: frijol, lenteja, garbanzo", "Proteína magra: pollo, pescado, huevo", "Cereales integrales");
        genericDoc(today.minusDays(20), "Cómo leer etiquetas nutrimentales", "Revisa primero el tamaño de la porción.",
                "Compara azúcares añadidos y sodio.", "Prefiere productos con menos de cinco ingredientes.");

        appointment(u, today.minusDays(120).atTime(10, 0), "Atendida");
        appointment(u, today.minusDays(90).atTime(9, 30), "Atendida");
        appointment(u, today.minusDays(60).atTime(16, 0), "Atendida");
        appointment(u, today.minusDays(45).atTime(15, 30), "Cancelada");
        appointment(u, today.minusDays(30).atTime(10, 30), "Atendida");
        appointment(u, today.plusDays(7).atTime(9, 30), "Confirmada");
        appointment(u, today.plusDays(35).atTime(16, 30), "Confirmada");
    }

    private User addUser(String email, String password, String nombre, String apellidos, String telefono, String sexo,
                         String actividad) {
        User u = new User();
        u.id = next("user");
        u.email = email; u.password = password; u.nombre = nombre; u.apellidos = apellidos;
        u.telefono = telefono; u.sexo = sexo; u.actividad = actividad;
        users.put(u.id, u);
        return u;
    }

    Message msg(User u, LocalDateTime at, String tipo, String text) {
        Message m = new Message();
        m.id = next("message"); m.at = at; m.tipo = tipo; m.text = text;
        u.messages.add(m);
        return m;
    }

    private void track(User u, LocalDate date, String numbers, String comment) {
        String[] n = numbers.split(" ");
        Tracking t = new Tracking();
        t.id = next("tracking"); t.date = date; t.actividad = u.actividad;
        for (int i = 0; i < n.length; i++) t.v.put(TRACK_KEYS[i], n[i]);
        t.v.put("comment", comment);
        t.v.put("img_track", null);
        u.trackings.add(t);
    }

    Appointment appointment(User u, LocalDateTime at, String status) {
        Appointment a = new Appointment();
        a.id = next("appointment"); a.at = at; a.status = status;
        u.appointments.add(a);
        return a;
    }

    private Doc doc(LocalDate date, String name, String... lines) {
        Doc d = new Doc();
        d.id = next("doc"); d.date = date; d.name = name; d.lines = Arrays.asList(lines);
        docs.put(d.id, d);
        return d;
    }

    private void userDoc(User u, LocalDate date, String name, String... lines) { u.docs.add(doc(date, name, lines)); }

    private void genericDoc(LocalDate date, String name, String... lines) { genericDocs.add(doc(date, name, lines)); }

    /** A diet whose weekday menus are drawn from MENU, shifted by offset; exercise slots only on the days marked. */
    private void diet(User u, String name, LocalDate start, int offset, boolean[] exercise, double[] equivalences) {
        Diet d = new Diet();
        d.id = next("diet"); d.name = name; d.start = start;
        for (DayOfWeek day : DayOfWeek.values()) {
            int i = day.getValue() - 1;
            String[] slots = new String[SLOTS.length];
            for (int s = 0; s < SLOTS.length; s++)
                slots[s] = s < 3 && !exercise[i] ? "" : MENU[s][(i + offset) % 7];
            d.menu[i] = slots;
        }
        for (int g = 0; g < GROUPS.length; g++) {
            Group gr = new Group();
            gr.id = next("group"); gr.name = GROUPS[g][0]; gr.equivalence = equivalences[g];
            gr.foods = Arrays.asList(GROUPS[g]).subList(1, GROUPS[g].length);
            d.groups.add(gr);
            groups.put(gr.id, gr);
        }
        diets.put(d.id, d);
        u.diets.add(d);
    }

    /** Seven choices per slot (Monday first); each diet picks its own rotation. */
    private static final String[][] MENU = {
        {"1 plátano pequeño", "1 rebanada de pan integral con 1 cdita de crema de cacahuate", "1/2 taza de avena cocida con canela",
         "1 manzana con 10 almendras", "2 galletas de arroz con miel", "1 taza de papaya", "1 pera pequeña"},
        {"Agua natural 500 ml", "Agua con electrolitos 500 ml", "Agua natural 750 ml", "Agua de jamaica sin azúcar 500 ml",
         "Agua natural 500 ml", "Agua con limón 500 ml", "Agua natural 500 ml"},
        {"Licuado de leche descremada con 1/2 plátano", "2 huevos cocidos y 1 tortilla", "Yogur griego natural con fresas",
         "Sándwich de pechuga de pavo", "Batido de proteína con agua", "1 taza de leche descremada y 1 pan tostado", "Queso cottage con fruta"},
        {"Omelette de 2 claras y 1 huevo con espinacas, 1 tortilla de maíz y 1/2 taza de papaya",
         "Avena cocida en leche descremada con manzana y nuez", "Chilaquiles horneados con pollo y salsa verde, 1/4 de aguacate",
         "Molletes integrales con frijoles y pico de gallo", "Huevos a la mexicana con 2 tortillas y 1 taza de melón",
         "Hot cakes de avena con fresas y yogur natural", "Enfrijoladas de queso panela con ensalada"},
        {"1 manzana y 10 almendras", "1 taza de jícama y pepino con limón", "Yogur natural con 2 cdas de granola",
         "1 pera y 2 nueces", "Palitos de zanahoria con 2 cdas de hummus", "1 taza de fresas y queso cottage", "1 naranja y 5 nueces de la India"},
        {"Té verde sin azúcar", "Agua de pepino con limón", "Té de manzanilla", "Agua mineral con limón",
         "Café americano sin azúcar", "Agua natural 500 ml", "Té de canela sin azúcar"},
        {"Pechuga de pollo a la plancha, 1/2 taza de arroz integral y ensalada verde",
         "Filete de pescado al ajillo con verduras al vapor y 1/2 papa", "Tacos de bistec (2) con nopales asados y frijoles de olla",
         "Sopa de lentejas con verduras y 1 tortilla", "Albóndigas de pavo en caldillo de jitomate con calabacitas",
         "Salmón al horno con quinoa y espárragos", "Caldo de pollo con verduras y 2 tortillas"},
        {"1 taza de sandía", "Gelatina light", "1 mandarina", "1/2 taza de uvas", "1 durazno", "1 taza de melón", "1 kiwi"},
        {"Té de hierbabuena", "Agua de limón sin azúcar", "Té verde", "Agua natural", "Té de jengibre",
         "Agua de jamaica sin azúcar", "Té de manzanilla"},
        {"Ensalada de atún con galletas habaneras integrales", "Quesadillas de queso panela con champiñones",
         "Sándwich integral de pechuga de pavo y verduras", "Tostadas horneadas de pollo con lechuga",
         "Crema de calabaza y 1 pan tostado", "Yogur griego con avena y frutos rojos", "Tacos de pescado en tortilla de maíz con col"},
    };

    /** Portion groups: name, then the foods that make one portion. */
    private static final String[][] GROUPS = {
        {"Verduras", "1 taza de brócoli cocido", "1/2 taza de zanahoria cocida", "2 tazas de lechuga", "1 taza de calabacita", "1 jitomate mediano"},
        {"Frutas", "1 manzana pequeña", "1 taza de papaya", "1/2 plátano", "1 taza de fresas", "2 mandarinas"},
        {"Cereales sin grasa", "1 tortilla de maíz", "1/2 taza de arroz cocido", "1 rebanada de pan integral", "1/3 taza de avena", "1/2 papa mediana"},
        {"Leguminosas", "1/2 taza de frijoles cocidos", "1/2 taza de lentejas cocidas", "1/2 taza de garbanzos cocidos", "1/3 taza de habas"},
        {"Origen animal bajo en grasa", "30 g de pechuga de pollo", "30 g de pescado blanco", "40 g de queso panela", "2 claras de huevo", "1/4 taza de atún en agua"},
        {"Leche descremada", "1 taza de leche descremada", "3/4 taza de yogur natural sin azúcar", "1/2 taza de leche evaporada descremada"},
        {"Aceites y grasas", "1 cdita de aceite de oliva", "1/3 de aguacate", "6 almendras", "1 cdita de mantequilla"},
    };
}
