/*
 * Test helper: runs the stand-in server from stubs/ in a fresh folder that holds the built plugin
 * jar in plugins/, types console lines into it and hands back everything it printed.
 */
package com.caldato.classlevelentity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Assertions;

class Console {
    private final Process process;
    private final BufferedReader out;
    private final Writer in;

    Console(Path dir, String... options) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", System.getProperty("server.jar")));
        command.addAll(List.of(options));
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
    }

    /** A new server folder with the plugin jar in plugins/. */
    static Path folder() throws IOException {
        Path dir = Files.createTempDirectory("cle");
        Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Path.of(System.getProperty("plugin.jar")), dir.resolve("plugins/ClassLevelEntity.jar"));
        return dir;
    }

    /** Starts the server in dir, types the script and stop, and returns the whole output. */
    static String run(Path dir, String script, String... options) throws IOException, InterruptedException {
        Console console = new Console(dir, options);
        console.type(script + "\nstop");
        return console.until("[Server] Stopped");
    }

    static String run(String script, String... options) throws IOException, InterruptedException {
        return run(folder(), script, options);
    }

    /** A server folder whose config.yml has been written and then edited by pairs of from, to. */
    static Path configured(String... edits) throws IOException, InterruptedException {
        Path dir = folder();
        run(dir, "");
        for (int i = 0; i < edits.length; i += 2) {
            edit(dir, "config.yml", edits[i], edits[i + 1]);
        }
        return dir;
    }

    /** Replaces text in a file of the plugin's data folder. */
    static void edit(Path dir, String file, String from, String to) throws IOException {
        Path path = dir.resolve("plugins/ClassLevelEntity/" + file);
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    /** Fails unless every part is found in output, each after the one before. */
    static void inOrder(String output, String... parts) {
        int at = 0;
        for (String part : parts) {
            at = output.indexOf(part, at);
            Assertions.assertTrue(at >= 0, "missing \"" + part + "\" in order in:\n" + output);
            at += part.length();
        }
    }

    void type(String lines) throws IOException {
        in.write(lines + "\n");
        in.flush();
    }

    /** Output up to and including the first line holding text. */
    String until(String text) throws IOException {
        StringBuilder seen = new StringBuilder();
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            seen.append(line).append('\n');
            if (line.contains(text)) {
                break;
            }
        }
        return seen.toString();
    }
}
