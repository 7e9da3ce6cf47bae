/*
 * Starts example.Host in a child JVM on a game folder, types console lines into it and returns
 * everything it printed. The tests check that text for log lines, chat lines and screenshot texts.
 * The helpers filter the output, build small mod jars for the mods folder, and read and write
 * config files.
 */
package bririvan.mods.compactores;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Runs the stand-in host (the README's start command) on a game folder, feeding it console lines,
 * and makes small mod jars for it.
 */
final class HostRun {

    private HostRun() {}

    /** Starts the host on gameDir with the extra jars, types the lines, and returns what it printed. */
    static String run(Path gameDir, List<Path> extraJars, String... lines) throws Exception {
        // Uses the same Java and class path as the running tests; headless AWT lets the host draw
        // screenshots without a display. Extra jars follow the game folder as arguments.
        List<String> cmd = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            "example.Host", gameDir.toString()));
        for (Path jar : extraJars) cmd.add(jar.toString());
        // Error output is merged, so "[error]" lines appear in the returned text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            // Every line is written at once and the stream is closed; the added quit line ends the
            // host after the last command.
            in.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads until the host closes its output, then waits up to 120 seconds and kills it if it
        // is still running. The exit code is not checked.
        p.getInputStream().transferTo(out);
        if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
        return out.toString(StandardCharsets.UTF_8);
    }

    static String run(Path gameDir, String... lines) throws Exception {
        return run(gameDir, List.of(), lines);
    }

    /** The printed lines that start with the prefix. */
    static List<String> lines(String output, String prefix) {
        return output.lines().filter(l -> l.startsWith(prefix)).toList();
    }

    /** What the host printed after it was ready. */
    static String afterReady(String output) {
        // Returns an empty string if the host never got ready, so contains checks fail instead of
        // matching startup log lines.
        int i = output.indexOf("Host ready");
        return i < 0 ? "" : output.substring(i);
    }

    /**
     * A mod jar with a mods.toml, a blockstate and a 16x16 texture per block, the given blocks
     * tagged forge:ores, and English names.
     */
    static Path modJar(Path dir, String modId, String version, List<String> blocks, List<String> oreTagged,
                       String langJson) throws IOException {
        Files.createDirectories(dir);
        Path jar = dir.resolve(modId + ".jar");
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(jar))) {
            put(z, "META-INF/mods.toml", "modLoader=\"javafml\"\nloaderVersion=\"[47,)\"\nlicense=\"MIT\"\n"
                + "[[mods]]\nmodId=\"" + modId + "\"\nversion=\"" + version + "\"\n");
            for (String b : blocks) {
                // Each block gets a blockstate naming the model modId:block/b and a texture at the
                // matching path.
                put(z, "assets/" + modId + "/blockstates/" + b + ".json",
                    "{\"variants\":{\"\":{\"model\":\"" + modId + ":block/" + b + "\"}}}");
                put(z, "assets/" + modId + "/textures/block/" + b + ".png", texture());
            }
            // With nothing tagged, no ore tag file is written. For example, modId tin with
            // [tinstone] gives values ["tin:tinstone"].
            if (!oreTagged.isEmpty()) {
                put(z, "data/forge/tags/blocks/ores.json", "{\"values\":[\""
                    + String.join("\",\"", oreTagged.stream().map(b -> modId + ":" + b).toList()) + "\"]}");
            }
            if (langJson != null) put(z, "assets/" + modId + "/lang/en_us.json", langJson);
        }
        return jar;
    }

    private static void put(ZipOutputStream z, String name, String text) throws IOException {
        put(z, name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(data);
        z.closeEntry();
    }

    /** Grey rock with orange ore specks. */
    private static byte[] texture() throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++) {
            // Orange marks every pixel whose y minus x is a multiple of 5, such as (0,0) and
            // (1,1), where 7 + 3 = 10; these form diagonals.
            for (int y = 0; y < 16; y++) img.setRGB(x, y, (x * 7 + y * 3) % 5 == 0 ? 0xFFC8A03C : 0xFF787878);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "PNG", out);
        return out.toByteArray();
    }

    static void write(Path file, String text) throws IOException {
        // Creates missing parent folders and replaces any existing file, written as UTF-8.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static String read(Path file) throws IOException {
        return Files.readString(file);
    }

    static File[] list(Path dir) {
        // listFiles gives null when the path is not a folder or can't be read; this returns an
        // empty array instead.
        File[] files = dir.toFile().listFiles();
        return files == null ? new File[0] : files;
    }
}
