// AarPrep.java - single-file Java program, run by exec-maven-plugin in generate-sources as
//   java build-tools/AarPrep.java --key value ...      (JDK 17 only, no other dependency)
// It stands in for the Android Gradle plugin's resource steps:
//  1. Explodes every .aar that maven-dependency-plugin:copy-dependencies put in --aar-dir (main/runtime
//     scope) and --test-aar-dir (all scopes) into --exploded; extracts each main AAR's classes.jar and
//     libs/*.jar into --classes (target/classes is on the javac, kotlinc and surefire class paths), test-only
//     AARs (e.g. androidx.test:monitor) into --test-classes.
//  2. Rewrites the AARs' res/ from the aapt2 dialect they were written for into what aapt v1 accepts.
//  3. Runs aapt v1 once: app res first (wins), then every AAR's res (--auto-add-overlay), linked against
//     --android-jar (Debian's framework-res.apk, API 29) plus a generated framework-extra.apk holding the
//     ids of newer framework resources (from android.R$* in --android-all); writes the app's R.java, R.txt and
//     the binary resource package --apk that Robolectric loads in its default (binary) resource mode.
//  4. Writes each library package's R.java: the symbols its R.txt names, with the app's final ids.
//  5. Writes --test-config (com/android/tools/test_config.properties) for Robolectric.
// Skips everything when AAR set, app res, manifest and assets are unchanged (stamp next to --apk).
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    static Map<String, String> opts = new TreeMap<>();

    static String opt(String k, String def) {
        String v = opts.get(k);
        if (v == null && def == null) throw new IllegalArgumentException("missing --" + k);
        return v == null ? def : v;
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--")) throw new IllegalArgumentException("bad arg " + args[i]);
            opts.put(args[i].substring(2), args[i + 1]);
        }
        Path aarDir = Paths.get(opt("aar-dir", null));
        Path testAarDir = opts.containsKey("test-aar-dir") ? Paths.get(opts.get("test-aar-dir")) : null;
        Path manifest = Paths.get(opt("manifest", null)).toAbsolutePath();
        Path res = Paths.get(opt("res", null)).toAbsolutePath();
        Path assets = opts.containsKey("assets") ? Paths.get(opts.get("assets")).toAbsolutePath() : null;
        Path androidJar = Paths.get(opt("android-jar", "/usr/share/android-framework-res/framework-res.apk"));
        String aapt = opt("aapt", "aapt");
        Path androidAll = opts.containsKey("android-all") ? Paths.get(opts.get("android-all")) : null;
        Path gen = Paths.get(opt("gen", null)).toAbsolutePath();
        Path classes = Paths.get(opt("classes", null)).toAbsolutePath();
        Path testClasses = Paths.get(opt("test-classes", null)).toAbsolutePath();
        Path apk = Paths.get(opt("apk", null)).toAbsolutePath();
        Path testConfig = Paths.get(opt("test-config", null)).toAbsolutePath();
        Path stamp = Paths.get(opt("stamp", apk + ".stamp")).toAbsolutePath();

        if (!Files.isRegularFile(androidJar))
            throw new FileNotFoundException(androidJar + " (apt-get install android-framework-res)");

        Path exploded = Paths.get(opt("exploded", aarDir.resolveSibling("aar-exploded").toString())).toAbsolutePath();
        List<Path> aarFiles = listAars(aarDir);
        List<Path> testAarFiles0 = testAarDir == null ? List.of() : listAars(testAarDir);
        String key = fingerprint(aarFiles, testAarFiles0, manifest, res, assets, androidJar) + new TreeMap<>(opts) + "\n";
        if (Files.exists(stamp) && Files.exists(apk) && Files.exists(testConfig) && Files.isDirectory(gen)
                && Files.readString(stamp).equals(key) && Files.exists(classes.resolve(".aar-classes"))) {
            System.out.println("[aar-prep] up to date (" + aarFiles.size() + " AARs)");
            return;
        }
        deleteTree(exploded);
        Set<String> mainNames = aarFiles.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        List<Path> testAarFiles = testAarDir == null ? List.of()
                : listAars(testAarDir).stream().filter(p -> !mainNames.contains(p.getFileName().toString()))
                        .collect(Collectors.toList());
        List<Path> aars = new ArrayList<>();
        for (Path f : aarFiles) aars.add(explode(f, exploded));
        List<Path> testOnly = new ArrayList<>();
        for (Path f : testAarFiles) testOnly.add(explode(f, exploded));

        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        // aapt v1 speaks an older dialect than the aapt2 that AAR authors build with: rewrite copies
        List<Path> allRes = new ArrayList<>();
        for (Path aar : aars) if (Files.isDirectory(aar.resolve("res"))) allRes.add(aar.resolve("res"));
        normalizeForAapt1(allRes, exploded.resolve(".normalized"));
        List<Path> resDirs = new ArrayList<>();
        Map<String, List<Path>> libRtxt = new TreeMap<>(); // library package -> its R.txt files
        String appPackage = manifestPackage(manifest);
        removeListed(classes.resolve(".aar-classes"));      // classes of AARs extracted by an earlier run
        removeListed(testClasses.resolve(".aar-classes"));
        List<Path> mainExtracted = new ArrayList<>(), testExtracted = new ArrayList<>();
        for (Path aar : aars) {
            extractJars(aar, classes, mainExtracted);
            Path r = aar.resolve("res");
            if (Files.isDirectory(r) && hasFiles(r)) resDirs.add(r);
            Path m = aar.resolve("AndroidManifest.xml");
            Path rtxt = aar.resolve("R.txt");
            if (Files.exists(m) && Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String p = manifestPackage(m);
                if (p != null && !p.equals(appPackage)) libRtxt.computeIfAbsent(p, k -> new ArrayList<>()).add(rtxt);
            }
        }
        for (Path aar : testOnly) extractJars(aar, testClasses, testExtracted);
        Files.write(classes.resolve(".aar-classes"), mainExtracted.stream().map(Path::toString).collect(Collectors.toList()));
        Files.write(testClasses.resolve(".aar-classes"), testExtracted.stream().map(Path::toString).collect(Collectors.toList()));

        // aapt package
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-0", "arsc",
                "-M", manifest.toString(), "-I", androidJar.toString(), "-J", gen.toString(), "-F", apk.toString()));
        if (androidAll != null) {
            Path extra = buildFrameworkExtra(aapt, androidJar, androidAll, apk.resolveSibling("framework-extra"));
            cmd.add("-I"); cmd.add(extra.toString());
        }
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // optional: packages whose code imports <pkg>.R but that come as no AAR (a module of the app whose
        // resources live in the app's res/): aapt writes a full copy of the app's R for each
        if (opts.containsKey("extra-packages") && !opts.get("extra-packages").isBlank()) {
            cmd.add("--extra-packages"); cmd.add(opts.get("extra-packages").trim());
        }
        Path symbols = apk.resolveSibling("aapt-symbols");
        Files.createDirectories(symbols);
        cmd.add("--output-text-symbols"); cmd.add(symbols.toString());
        System.out.println("[aar-prep] " + aars.size() + " AARs (" + testOnly.size() + " test-only), "
                + resDirs.size() + " res dirs, R for " + (libRtxt.size() + 1) + " packages");
        Path log = apk.resolveSibling("aapt.log");
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        int rc = pr.waitFor();
        // aapt v1 warns for every look-up that lands in framework-extra.apk: drop that noise
        String out = Files.readAllLines(log).stream().filter(l -> !NOISE.matcher(l).find())
                .collect(Collectors.joining("\n"));
        if (rc != 0) {
            System.err.println(String.join(" ", cmd));
            System.err.println(out);
            throw new IllegalStateException("aapt failed with exit code " + rc + " (log: " + log + ")");
        }

        // R classes of the libraries: only the symbols each AAR's R.txt names, with the app's final ids
        // (what the Android Gradle plugin does too; aapt --extra-packages would copy ALL symbols into every package).
        Map<String, String[]> fin = readRtxt(symbols.resolve("R.txt"));
        int missing = 0;
        for (Map.Entry<String, List<Path>> e : libRtxt.entrySet()) {
            Map<String, TreeMap<String, String[]>> byType = new TreeMap<>();
            for (Path rt : e.getValue())
                for (String k : readRtxt(rt).keySet()) {
                    String[] v = fin.get(k);
                    if (v == null) { missing++; continue; }
                    String[] tn = k.split(" ", 2);
                    byType.computeIfAbsent(tn[0], x -> new TreeMap<>()).put(tn[1], v);
                }
            StringBuilder sb = new StringBuilder("/* generated by AarPrep.java from R.txt */\npackage " + e.getKey()
                    + ";\n\npublic final class R {\n    private R() {}\n");
            for (Map.Entry<String, TreeMap<String, String[]>> t : byType.entrySet()) {
                sb.append("    public static final class ").append(t.getKey()).append(" {\n        private ")
                        .append(t.getKey()).append("() {}\n");
                for (Map.Entry<String, String[]> f : t.getValue().entrySet())
                    sb.append("        public static final ").append(f.getValue()[0]).append(' ').append(f.getKey())
                            .append(" = ").append(f.getValue()[1]).append(";\n");
                sb.append("    }\n");
            }
            sb.append("}\n");
            Path rOut = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(rOut.getParent());
            Files.writeString(rOut, sb);
        }
        if (missing > 0) System.out.println("[aar-prep] " + missing + " R.txt symbols of libraries not in the final table (skipped)");

        // Robolectric build-system integration file.
        Files.createDirectories(testConfig.getParent());
        Properties p = new Properties();
        p.setProperty("android_resource_apk", apk.toString());
        p.setProperty("android_merged_manifest", manifest.toString());
        p.setProperty("android_custom_package", appPackage);
        if (assets != null && Files.isDirectory(assets)) p.setProperty("android_merged_assets", assets.toString());
        try (Writer w = Files.newBufferedWriter(testConfig)) { p.store(w, "written by AarPrep.java"); }
        Files.writeString(stamp, key);
    }

    /** R.txt lines "int attr foo 0x7f010000", "int[] styleable Foo { 0x1, 0x2 }" -> "attr foo" -> {javaType, value}. */
    static Map<String, String[]> readRtxt(Path f) throws IOException {
        Map<String, String[]> m = new HashMap<>();
        for (String l : Files.readAllLines(f)) {
            String[] s = l.trim().split("\\s+", 4);
            if (s.length < 4) continue;
            String v = s[3].trim();
            if (s[0].equals("int[]")) v = "{ " + v.replaceAll("^\\{\\s*|\\s*\\}$", "") + " }";
            m.put(s[1] + " " + s[2], new String[] {s[0], v});
        }
        return m;
    }

    static final Pattern NOISE = Pattern.compile(
            "is larger than entry count|Package not found for resource #01|is beyond type entryCount|entry count inconsistent");

    static final List<String> EXTRA_TYPES = List.of("attr", "id", "style", "string", "dimen", "color", "array",
            "drawable", "integer", "bool", "fraction");

    /**
     * Debian's framework-res.apk is Android 10 (API 29). AARs built for newer SDKs name newer framework
     * resources (android:attr/lStar of API 31 in androidx.core >= 1.7, @android:color/system_* in material...).
     * aapt v1 cannot read android-all's resources.arsc, so build a small "android" package (aapt -x: package
     * id 0x01) that defines every android.R.<type> field of the android-all jar that framework-res lacks, with
     * its real public id (from android.R$<type> in android-all), placeholder values, and pass it as a second -I.
     * Ids are all that end up in the app's resources; Robolectric resolves them against its real SDK 35.
     */
    static Path buildFrameworkExtra(String aapt, Path frameworkRes, Path androidAll, Path dir) throws Exception {
        Path apkOut = dir.resolve("framework-extra.apk");
        Path stampF = dir.resolve("stamp");
        String k = frameworkRes + " " + Files.size(frameworkRes) + " " + androidAll + " " + Files.size(androidAll);
        if (Files.exists(apkOut) && Files.exists(stampF) && Files.readString(stampF).equals(k)) return apkOut;
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        // names already in framework-res, per type
        Process pr = new ProcessBuilder(aapt, "dump", "resources", frameworkRes.toString())
                .redirectErrorStream(true).start();
        Set<String> have = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x01([0-9a-f]{2})[0-9a-f]{4} android:([^/]+)/([^:]+):");
        Map<String, Integer> typeIds = new HashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = spec.matcher(l);
                if (m.find()) {
                    have.add(m.group(2) + "/" + m.group(3));
                    typeIds.putIfAbsent(m.group(2), Integer.parseInt(m.group(1), 16));
                }
            }
        }
        if (pr.waitFor() != 0 || have.isEmpty()) throw new IllegalStateException("aapt dump of " + frameworkRes + " failed");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int n = 0;
        try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
            for (String type : EXTRA_TYPES) {
                Class<?> c;
                try { c = cl.loadClass("android.R$" + type); } catch (ClassNotFoundException e) { continue; }
                for (java.lang.reflect.Field f : c.getFields()) {
                    if (f.getType() != int.class || !java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    int id = f.getInt(null);
                    Integer tid = typeIds.get(type);
                    if (have.contains(type + "/" + name) || (id >>> 24) != 0x01 || tid == null || ((id >> 16) & 0xff) != tid)
                        continue;
                    xml.append("  ").append(placeholder(type, name)).append('\n');
                    xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                    n++;
                }
            }
        }
        xml.append("</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), xml);
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Process p2 = new ProcessBuilder(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apkOut.toString()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("aapt.log").toFile()).start();
        if (p2.waitFor() != 0)
            throw new IllegalStateException("building framework-extra.apk failed: " + Files.readString(dir.resolve("aapt.log")));
        Files.writeString(stampF, k);
        System.out.println("[aar-prep] framework-extra.apk: " + n + " android resources newer than " + frameworkRes.getFileName());
        return apkOut;
    }

    static String placeholder(String type, String name) {
        switch (type) {
            case "attr": return "<attr name=\"" + name + "\"/>";
            case "id": return "<item type=\"id\" name=\"" + name + "\"/>";
            case "style": return "<style name=\"" + name + "\" parent=\"\"/>";
            case "string": return "<string name=\"" + name + "\">" + name + "</string>";
            case "dimen": return "<dimen name=\"" + name + "\">0dp</dimen>";
            case "color": return "<color name=\"" + name + "\">#00000000</color>";
            case "array": return "<array name=\"" + name + "\"/>";
            case "drawable": return "<drawable name=\"" + name + "\">#00000000</drawable>";
            case "integer": return "<integer name=\"" + name + "\">0</integer>";
            case "bool": return "<bool name=\"" + name + "\">false</bool>";
            case "fraction": return "<fraction name=\"" + name + "\">1%</fraction>";
            default: throw new IllegalArgumentException(type);
        }
    }

    static List<Path> listAars(Path d) throws IOException {
        if (d == null || !Files.isDirectory(d)) return List.of();
        try (Stream<Path> s = Files.list(d)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unzips one .aar into exploded/<file name without .aar>/. */
    static Path explode(Path aar, Path exploded) throws IOException {
        Path dir = exploded.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
        Files.createDirectories(dir);
        unzip(aar, dir, n -> true);
        return dir;
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
    static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*(?:/>|>(.*?)</macro>)", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    static final Pattern ATTR_EL = Pattern.compile("<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(?:/>|>.*?</attr>)", Pattern.DOTALL);
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*?\\bname=\"android:)|(<attr\\b[^>]*?\\bname=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"");

    /**
     * aapt v1 (the only aapt here that reads framework-res) rejects some things that aapt2 accepts, and
     * AARs are written for aapt2. Rewrites, in the exploded AARs only:
     *  - <id name="x"/>                      -> <item type="id" name="x"/>
     *  - <macro name="m">v</macro> + @macro/m -> v substituted, definition removed (material >= 1.7)
     *  - <attr name="android:x" format="..."/> in a styleable -> format dropped (constraintlayout 2.1)
     *  - the same <attr> twice in one <declare-styleable> -> second one dropped
     *  - <dimen name="x">30%</dimen>       -> <item type="dimen" format="fraction" ...> (material 1.9)
     *  - "@id/x" in layouts/menus/xml -> "@+id/x" (aapt2 allows forward references to ids, aapt v1 not)
     */
    static void normalizeForAapt1(List<Path> resDirs, Path marker) throws IOException {
        List<Path> files = new ArrayList<>();
        for (Path r : resDirs)
            try (Stream<Path> s = Files.walk(r)) { s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add); }
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            String t = Files.readString(f);
            if (!t.contains("<macro")) continue;
            Matcher m = MACRO_DEF.matcher(t);
            while (m.find()) macros.put(m.group(1), m.group(2) == null ? "" : m.group(2).trim());
        }
        for (int i = 0; i < 10; i++) { // macros may name macros
            boolean changed = false;
            for (Map.Entry<String, String> e : macros.entrySet()) {
                String v = substituteMacros(e.getValue(), macros, false);
                if (!v.equals(e.getValue())) { e.setValue(v); changed = true; }
            }
            if (!changed) break;
        }
        int n = 0;
        for (Path f : files) {
            String t = Files.readString(f);
            String u = t;
            if (u.contains("@macro/")) u = substituteMacros(u, macros, true);
            if (!f.getParent().getFileName().toString().startsWith("values")) {
                // aapt2 accepts @id/x before the @+id/x that creates it (same file); aapt v1 does not
                u = u.replace("\"@id/", "\"@+id/");
            } else {
                u = MACRO_DEF.matcher(u).replaceAll("");
                u = ID_TAG.matcher(u).replaceAll("<item type=\"id\" name=\"$1\"/>");
                u = DIMEN_FRACTION.matcher(u).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                if (u.contains("<declare-styleable")) {
                    Matcher m = STYLEABLE.matcher(u);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String body = ANDROID_ATTR_FORMAT.matcher(m.group(2)).replaceAll("$1$2$3");
                        Set<String> seen = new HashSet<>();
                        Matcher a = ATTR_EL.matcher(body);
                        StringBuilder b2 = new StringBuilder();
                        while (a.find()) a.appendReplacement(b2, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group() : ""));
                        a.appendTail(b2);
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + b2 + m.group(3)));
                    }
                    m.appendTail(sb);
                    u = sb.toString();
                }
            }
            if (!u.equals(t)) { Files.writeString(f, u); n++; }
        }
        Files.writeString(marker, n + " files rewritten, " + macros.size() + " macros\n");
        if (n > 0) System.out.println("[aar-prep] normalized " + n + " AAR resource files for aapt v1 (" + macros.size() + " macros)");
    }

    static String substituteMacros(String t, Map<String, String> macros, boolean strict) {
        Matcher m = MACRO_REF.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String v = macros.get(m.group(1));
            if (v == null && strict) throw new IllegalStateException("undefined @macro/" + m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static List<Path> unzip(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
        List<Path> written = new ArrayList<>();
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || !keep.test(n)) continue;
                Path out = dest.resolve(n).normalize();
                if (!out.startsWith(dest)) continue; // zip-slip guard
                Files.createDirectories(out.getParent());
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                written.add(out);
            }
        }
        return written;
    }

    static boolean hasFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String fingerprint(List<Path> aars, List<Path> testOnly, Path manifest, Path res, Path assets, Path fw)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path a : aars) sb.append("M ").append(a.getFileName()).append(' ').append(Files.size(a)).append('\n');
        for (Path a : testOnly) sb.append("T ").append(a.getFileName()).append(' ').append(Files.size(a)).append('\n');
        for (Path p : Arrays.asList(manifest, res, assets, fw)) {
            if (p == null || !Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    sb.append(f).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append(' ')
                            .append(Files.size(f)).append('\n');
            }
        }
        return sb.toString();
    }

    static void removeListed(Path list) throws IOException {
        if (!Files.exists(list)) return;
        for (String l : Files.readAllLines(list)) if (!l.isBlank()) Files.deleteIfExists(Paths.get(l));
        Files.delete(list);
    }

    static void extractJars(Path aar, Path dest, List<Path> extracted) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
        Path libs = aar.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars)
            extracted.addAll(unzip(jar, dest, n -> !(n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                    || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"))));
    }

    static final Pattern PKG = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = PKG.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
