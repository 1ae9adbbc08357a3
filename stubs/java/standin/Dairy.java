// Stand-in for the data behind the VDCS API and the CRM API (the dairy union's database): reads
// stubs/data/dairy.tsv and makes milk collections, edits, milk bills, notifications and service
// calls from its seed by fixed rules, relative to the server's clock, so every date is current.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reads the seed file line by line into lookup maps, then builds service calls. Collections are
 * computed on demand in day(), each from a Random seeded by the file's seed with society, farmer,
 * day and shift, and cached per day. collected(), lastCollection(), icon() and billLines() read
 * through it and hide whatever lies after the shifted clock of now().
 */
final class Dairy {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    static final DateTimeFormatter DMMMY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
    static final DateTimeFormatter MDY_TIME = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss", Locale.US);
    static final int DAYS_KEPT = 400;

    static final class Company { int id, crmUnion; String code, name, apiKey; }
    static final class Society { int id; String code, name; Company company; List<String[]> operators = new ArrayList<>(); List<Farmer> farmers = new ArrayList<>(); }
    static final class User { String mobile, name; int type; Company company; List<Society> societies = new ArrayList<>(); }
    static final class Farmer { Society society; int id, index, stopped; String code, name, mobile, bank, account, type; double usual; }
    static final class Rate { double perFat, perSnf, minFat, minSnf, fat0, fat1, snf0, snf1; }
    static final class Circular { Company company; int id, daysAgo; boolean file; String title, message; }
    static final class Bill { Society society; int id; LocalDate from, to, issued; }

    /** One collection; index 0 of each value is as entered, index 1 after the edit (same when never edited). */
    static final class Milk {
        Farmer farmer; LocalDate date; int shift, sample; LocalDateTime entry, edit; String[] operator;
        double[] qty = new double[2], fat = new double[2], snf = new double[2], rate = new double[2], amount = new double[2];
        boolean edited(LocalDateTime now) { return edit != null && !edit.isAfter(now); }
        int v(LocalDateTime now) { return edited(now) ? 1 : 0; }
    }

    static final class Call {
        Society society; String product, number, status, sub; LocalDateTime raised, visit;
        boolean spareRequired, spareOpen, callOpen;
        List<Map<String, Object>> charges = new ArrayList<>();
        List<String[]> queries = new ArrayList<>(), spareQueries = new ArrayList<>();
    }

    long seed;
    final List<String[]> versions = new ArrayList<>();
    final Map<Integer, Company> companies = new LinkedHashMap<>();
    final Map<Integer, Society> societies = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Rate> rates = new HashMap<>();
    final List<Circular> circulars = new ArrayList<>();
    final Map<String, Integer> products = new LinkedHashMap<>();
    final List<String[]> spares = new ArrayList<>(), queryTexts = new ArrayList<>();
    final List<Call> calls = new ArrayList<>();
    private final Map<String, List<Milk>> days = new HashMap<>();

    /** Moves the server's clock; tests set it so that collections arrive while they watch. */
    static volatile Duration offset = Duration.ZERO;

    static LocalDateTime now() { return LocalDateTime.now().plus(offset).withNano(0); }

    static LocalDate today() { return now().toLocalDate(); }

    Dairy(Path file) throws IOException {
        List<String[]> callLines = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            switch (f[0]) {
                case "seed": seed = Long.parseLong(f[1]); break;
                case "version": versions.add(new String[]{f[1], f[2]}); break;
                case "company": {
                    Company c = new Company();
                    c.id = Integer.parseInt(f[1]); c.code = f[2]; c.name = f[3]; c.crmUnion = Integer.parseInt(f[4]); c.apiKey = f[5];
                    companies.put(c.id, c);
                    break;
                }
                case "society": {
                    Society s = new Society();
                    s.id = Integer.parseInt(f[1]); s.code = f[2]; s.name = f[3]; s.company = companies.get(Integer.parseInt(f[4]));
                    for (String op : f[5].split(",")) s.operators.add(op.split(":"));
                    societies.put(s.id, s);
                    break;
                }
                case "user": {
                    User u = new User();
                    u.mobile = f[1]; u.type = Integer.parseInt(f[2]); u.name = f[3]; u.company = companies.get(Integer.parseInt(f[4]));
                    for (String id : f[5].split(",")) u.societies.add(societies.get(Integer.parseInt(id)));
                    users.put(u.mobile, u);
                    break;
                }
                case "rate": {
                    Rate r = new Rate();
                    r.perFat = d(f[2]); r.perSnf = d(f[3]); r.minFat = d(f[4]); r.minSnf = d(f[5]);
                    r.fat0 = d(f[6]); r.fat1 = d(f[7]); r.snf0 = d(f[8]); r.snf1 = d(f[9]);
                    rates.put(f[1], r);
                    break;
                }
                case "farmer": {
                    Farmer fa = new Farmer();
                    fa.society = societies.get(Integer.parseInt(f[1]));
                    fa.id = Integer.parseInt(f[2]); fa.code = f[3]; fa.name = f[4]; fa.mobile = f[5]; fa.bank = f[6];
                    fa.account = f[7]; fa.type = f[8]; fa.usual = d(f[9]); fa.stopped = Integer.parseInt(f[10]);
                    fa.index = fa.society.farmers.size();
                    fa.society.farmers.add(fa);
                    break;
                }
                case "circular": {
                    Circular c = new Circular();
                    c.company = companies.get(Integer.parseInt(f[1])); c.id = Integer.parseInt(f[2]); c.daysAgo = Integer.parseInt(f[3]);
                    c.file = f[4].equals("1"); c.title = f[5]; c.message = f[6];
                    circulars.add(c);
                    break;
                }
                case "product": products.put(f[1], Integer.parseInt(f[2])); break;
                case "spare": spares.add(new String[]{f[1], f[2], f[3], f[4]}); break;
                case "calls": callLines.add(f); break;
                case "query": queryTexts.add(new String[]{f[1], f[2]}); break;
                default: throw new IOException("unknown record " + f[0]);
            }
        }
        // Calls wait until the whole file is read because makeCalls needs products, spares, query
        // texts and users that can come later in it.
        for (String[] f : callLines) makeCalls(societies.get(Integer.parseInt(f[1])), f[2], Integer.parseInt(f[3]));
    }

    private static double d(String s) { return Double.parseDouble(s); }

    static double r1(double v) { return Math.round(v * 10) / 10.0; }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static String f2(double v) { return String.format(Locale.US, "%.2f", v); }

    private Random rnd(long... parts) {
        long h = seed;
        for (long p : parts) h = h * 1_000_003L + p;
        return new Random(h);
    }

    /** Reads the dates the app sends: dd-MMM-yyyy (any case), dd-MM-yyyy or yyyy-MM-dd; null when none fits. */
    static LocalDate parseDate(String s) {
        if (s == null) return null;
        String t = s.trim().split(" ")[0];
        for (DateTimeFormatter f : new DateTimeFormatter[]{
                new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd-MMM-yyyy").toFormatter(Locale.US),
                DMY, DateTimeFormatter.ISO_LOCAL_DATE}) {
            try {
                return LocalDate.parse(t, f);
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /** The society's collections of one day, both shifts, numbered by entry time (samples 1..n). */
    synchronized List<Milk> day(Society s, LocalDate date) {
        LocalDate today = today();
        // Keying on today as well rebuilds a day's list once the shifted clock passes midnight, so
        // the stopped and DAYS_KEPT cut-offs follow the current date.
        return days.computeIfAbsent(s.id + ":" + date + ":" + today, k -> {
            List<Milk> list = new ArrayList<>();
            if (date.isAfter(today) || date.isBefore(today.minusDays(DAYS_KEPT))) return list;
            int n = s.farmers.size();
            for (int shift = 1; shift <= 2; shift++) {
                for (Farmer f : s.farmers) {
                    // With stopped = 5 the farmer is skipped for today and the four days before
                    // it.
                    if (f.stopped > 0 && date.isAfter(today.minusDays(f.stopped))) continue;
                    Random r = rnd(s.id, f.id, date.toEpochDay(), shift);
                    if (r.nextInt(100) < 8) continue;
                    Rate rt = rates.get(f.type);
                    Milk m = new Milk();
                    m.farmer = f; m.date = date; m.shift = shift;
                    // Each farmer gets a slot of 10800 / n seconds in turn: with 30 farmers, index
                    // 3 enters 18 to 24 minutes after the shift starts, so within a shift entries
                    // follow the farmer list.
                    m.entry = date.atTime(shift == 1 ? 6 : 17, 0).plusSeconds((long) ((f.index + r.nextDouble()) * 10800 / n));
                    m.operator = s.operators.get(r.nextInt(s.operators.size()));
                    // Evening milk is 85% of usual, then scaled by 0.8 to 1.2: usual 10 gives 6.8
                    // to 10.2 L.
                    double qty = r1(f.usual * (shift == 1 ? 1.0 : 0.85) * (0.8 + 0.4 * r.nextDouble()));
                    double fat = r1(rt.fat0 + (rt.fat1 - rt.fat0) * r.nextDouble());
                    double snf = r1(rt.snf0 + (rt.snf1 - rt.snf0) * r.nextDouble());
                    set(m, 0, rt, qty, fat, snf);
                    // About 6% get an edit 10 to 89 minutes after entry that changes either
                    // quantity, kept at 0.5 L or more, or fat by 0.1 to 0.4; SNF never changes.
                    if (r.nextInt(100) < 6) {
                        m.edit = m.entry.plusMinutes(10 + r.nextInt(80));
                        if (r.nextBoolean()) qty = r1(Math.max(0.5, qty + (r.nextBoolean() ? 1 : -1) * (0.2 + 0.8 * r.nextDouble())));
                        else fat = r1(fat + (r.nextBoolean() ? 1 : -1) * (0.1 + 0.3 * r.nextDouble()));
                    }
                    set(m, 1, rt, qty, fat, snf);
                    list.add(m);
                }
            }
            list.sort(Comparator.comparing((Milk m) -> m.entry));
            for (int i = 0; i < list.size(); i++) list.get(i).sample = i + 1;
            return list;
        });
    }

    private static void set(Milk m, int i, Rate rt, double qty, double fat, double snf) {
        m.qty[i] = qty; m.fat[i] = fat; m.snf[i] = snf;
        // Fat 4.0 at perFat 5 and SNF 8.5 at perSnf 2 give a rate of 37.00, and 10 L then comes to
        // 370.00.
        m.rate[i] = r2(fat * rt.perFat + snf * rt.perSnf);
        m.amount[i] = r2(qty * m.rate[i]);
    }

    /** Collections entered by now, of the given date; shift 0 means both. */
    List<Milk> collected(Society s, LocalDate date, int shift) {
        LocalDateTime now = now();
        List<Milk> out = new ArrayList<>();
        for (Milk m : day(s, date)) if (!m.entry.isAfter(now) && (shift == 0 || m.shift == shift)) out.add(m);
        return out;
    }

    /** The date of the farmer's last collection up to today, or null. */
    LocalDate lastCollection(Farmer f) {
        for (LocalDate d = today(); !d.isBefore(today().minusDays(DAYS_KEPT)); d = d.minusDays(1)) {
            for (Milk m : collected(f.society, d, 0)) if (m.farmer == f) return d;
        }
        return null;
    }

    /** Icon code and message of a collection, type 2 codes (1 new, 3 warm, 4 critical, 5 edited) or the legacy ones (2 edited, 3, 4). */
    String[] icon(Milk m, boolean type2, boolean arrivedNew) {
        LocalDateTime now = now();
        int v = m.v(now);
        Rate rt = rates.get(m.farmer.type);
        if (m.edited(now))
            return new String[]{type2 ? "5" : "2", "Edited at " + m.edit.toLocalTime().toString().substring(0, 5) + ": "
                    + (m.qty[0] != m.qty[1] ? "qty " + m.qty[0] + " to " + m.qty[1] : "fat " + m.fat[0] + " to " + m.fat[1])};
        if (m.fat[v] < rt.minFat) return new String[]{"4", "Fat " + m.fat[v] + " is below " + rt.minFat};
        if (m.snf[v] < rt.minSnf) return new String[]{"3", "SNF " + m.snf[v] + " is below " + rt.minSnf};
        if (type2 && arrivedNew) return new String[]{"1", "New collection"};
        return new String[]{"0", ""};
    }

    /** Bills of a society issued from {@code since} to today: ten-day periods, issued the day after each ends. */
    List<Bill> bills(Society s, LocalDate since) {
        List<Bill> out = new ArrayList<>();
        LocalDate today = today();
        // Starting a month early matters when since is the first of a month: the bill for the
        // previous month's last period, issued that day, is still found.
        for (LocalDate m = since.minusMonths(1).withDayOfMonth(1); !m.isAfter(today); m = m.plusMonths(1)) {
            for (int p = 0; p < 3; p++) {
                Bill b = new Bill();
                b.society = s;
                b.from = m.withDayOfMonth(1 + 10 * p);
                // The third period runs from the 21st to month end, 8 to 11 days.
                b.to = p < 2 ? b.from.plusDays(9) : m.withDayOfMonth(m.lengthOfMonth());
                b.issued = b.to.plusDays(1);
                b.id = s.id * 100000 + (int) (b.issued.toEpochDay() % 100000);
                if (!b.issued.isBefore(since) && !b.issued.isAfter(today)) out.add(b);
            }
        }
        out.sort(Comparator.comparing((Bill b) -> b.issued).reversed());
        return out;
    }

    /** The lines of a bill: totals by milk type and a line per member. */
    List<String> billLines(Bill b) {
        Map<Farmer, double[]> byFarmer = new LinkedHashMap<>();
        double[][] byType = new double[2][3];
        LocalDateTime now = now();
        for (LocalDate d = b.from; !d.isAfter(b.to); d = d.plusDays(1)) {
            for (Milk m : collected(b.society, d, 0)) {
                int v = m.v(now), t = m.farmer.type.equals("C") ? 0 : 1;
                byType[t][0] += m.qty[v]; byType[t][1] += m.qty[v] * m.fat[v]; byType[t][2] += m.amount[v];
                double[] a = byFarmer.computeIfAbsent(m.farmer, k -> new double[2]);
                a[0] += m.qty[v]; a[1] += m.amount[v];
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add(b.society.company.name);
        lines.add("Milk bill of " + b.society.code + "-" + b.society.name);
        lines.add("Period " + b.from.format(DMY) + " to " + b.to.format(DMY) + ", issued " + b.issued.format(DMMMY));
        String[] names = {"Cow", "Buffalo"};
        for (int t = 0; t < 2; t++) {
            if (byType[t][0] > 0)
                lines.add(names[t] + ": " + f2(byType[t][0]) + " L, average fat " + f2(byType[t][1] / byType[t][0]) + ", Rs " + f2(byType[t][2]));
        }
        lines.add("Total: " + f2(byType[0][0] + byType[1][0]) + " L, Rs " + f2(byType[0][2] + byType[1][2]) + ", " + byFarmer.size() + " members");
        for (Map.Entry<Farmer, double[]> e : byFarmer.entrySet())
            lines.add(e.getKey().code + "  " + e.getKey().name + "  " + f2(e.getValue()[0]) + " L  Rs " + f2(e.getValue()[1]));
        return lines;
    }

    private void makeCalls(Society s, String product, int n) {
        int p = new ArrayList<>(products.keySet()).indexOf(product);
        LocalDate today = today();
        User secretary = null;
        for (User u : users.values()) if (secretary == null && u.type == 2 && u.societies.contains(s)) secretary = u;
        for (int i = 1; i <= n; i++) {
            Random r = rnd(s.id, p, i);
            Call c = new Call();
            c.society = s; c.product = product;
            c.number = s.code + (p + 1) + String.format("%03d", i);
            int ago = (n - i) * 6 + r.nextInt(5);
            c.raised = today.minusDays(ago).atTime(9 + r.nextInt(8), r.nextInt(60));
            // Calls raised today stay pending; others are pending with chance 7 in 10 when under
            // 25 days old, else 1 in 10.
            boolean pending = ago == 0 || r.nextInt(10) < (ago < 25 ? 7 : 1);
            if (!pending || (ago > 0 && r.nextBoolean())) c.visit = c.raised.plusDays(1 + r.nextInt(Math.min(3, Math.max(1, ago)))).withHour(11);
            if (c.visit != null && c.visit.toLocalDate().isAfter(today)) c.visit = today.atTime(11, 0);
            if (c.visit != null) {
                charge(c, "VC", "Visit charge", "Chargeable", 1, products.get(product));
                List<String[]> own = new ArrayList<>();
                for (String[] sp : spares) if (sp[0].equals(product)) own.add(sp);
                if (!own.isEmpty() && r.nextInt(3) > 0) {
                    String[] sp = own.get(r.nextInt(own.size()));
                    boolean warranty = r.nextInt(3) == 0;
                    charge(c, sp[1], sp[2], warranty ? "Warranty" : "Chargeable", 1, warranty ? 0 : Integer.parseInt(sp[3]));
                    c.spareRequired = !warranty;
                }
            }
            c.status = pending ? "Pending" : "Resolved";
            if (pending) {
                c.spareOpen = c.spareRequired;
                c.sub = c.visit == null ? (r.nextBoolean() ? "Open" : "Engineer Assigned") : c.spareRequired ? "Awaiting Spare Approval" : "Spare Awaited";
            } else {
                c.callOpen = r.nextInt(3) == 0;
                c.sub = c.callOpen ? "Awaiting Approval" : "Closed";
            }
            String by = secretary != null ? secretary.name : s.name;
            if (r.nextInt(4) == 0) query(c.queries, queryTexts.get(r.nextInt(queryTexts.size())), by, c.raised.plusHours(3));
            if (c.spareRequired && r.nextInt(3) == 0) query(c.spareQueries, queryTexts.get(1), by, c.visit.plusHours(2));
            calls.add(c);
        }
    }

    private static void charge(Call c, String code, String name, String mode, int qty, int rate) {
        c.charges.add(Json.obj("SrNo", "" + (c.charges.size() + 1), "Code", code, "Name", name, "SpareMode", mode,
                "Qty", f2(qty), "Rate", f2(rate), "Amt", f2(qty * rate)));
    }

    private static void query(List<String[]> to, String[] text, String by, LocalDateTime on) {
        LocalDateTime replied = on.plusDays(1);
        boolean done = !replied.isAfter(now());
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.US);
        to.add(new String[]{"" + (to.size() + 1), text[0], by, on.format(f), done ? text[1] : "", done ? "CRM Desk" : "", done ? replied.format(f) : ""});
    }

    /** A one-page PDF 1.4 with the given lines in Helvetica, written by hand. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 40 800 Td\n");
        for (String l : lines) text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A zip holding one file. */
    static byte[] zip(String name, byte[] content) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry(name));
                z.write(content);
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
