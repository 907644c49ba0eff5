/*
 * A static field holds at most one server process. start runs the single-file source program with
 * the test JVM's own java binary, sends its output to target/study-server.out, and blocks until
 * port 443 accepts a connection. The test classes call stop in @After before any later start. The
 * looper helpers are needed because Robolectric's paused main looper runs posted callbacks only
 * when the test advances it.
 */
package com.solleto.wmg055c3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the study server stand-in (stubs/StudyServer.java) as its own process for a test, stops it
 * by its process id, reads its log, and runs the main looper until an asynchronous step is done.
 */
final class StudyServerStub {

    /**
     * The path is relative to the working directory, so tests must run from the project root,
     * where stubs/ also resolves.
     */
    static final Path LOG = Path.of("target/study-log.txt");

    private static Process process;

    private StudyServerStub() {
    }

    static void start() throws Exception {
        // Deleting the old log first makes awaitLog's line counts start from zero for this test.
        Files.deleteIfExists(LOG);
        // Reuses the running JVM's java command. If the process handle reports none, it falls back
        // to whatever "java" resolves to. Passing a .java file runs it from source without a
        // compile step.
        String java = ProcessHandle.current().info().command().orElse("java");
        process = new ProcessBuilder(java, "stubs/StudyServer.java", LOG.toString())
                .redirectErrorStream(true)
                .redirectOutput(new File("target/study-server.out"))
                .start();
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            // A successful TCP connect is the readiness signal. A refused connect is retried every
            // 100 ms for up to 60 seconds.
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                // If the process has exited, for example because the port is taken or not
                // permitted, start fails at once instead of waiting out the deadline. The process
                // output is in target/study-server.out.
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("the study server stand-in did not start", e);
                }
                Thread.sleep(100);
            }
        }
    }

    static void stop() throws InterruptedException {
        if (process != null) {
            // Asks the process to terminate by its pid, then waits for it to exit so the port is
            // free before the next start.
            ProcessHandle.of(process.pid()).ifPresent(ProcessHandle::destroy);
            process.waitFor();
            // Clearing the field makes a second stop do nothing.
            process = null;
        }
    }

    static List<String> logLines() {
        try {
            // A missing log, as before the first POST, counts as empty.
            return Files.exists(LOG) ? Files.readAllLines(LOG) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the stand-in's log holds count lines, and returns the log. */
    static List<String> awaitLog(int count) throws InterruptedException {
        // runUntil's result is ignored. On timeout the shorter log is returned, and the caller's
        // index or assertions fail instead.
        runUntil(() -> logLines().size() >= count, Duration.ofSeconds(30));
        return logLines();
    }

    /** Advances the main looper's clock in small steps until the condition holds or time is up. */
    static boolean runUntil(BooleanSupplier condition, Duration timeout) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeout.toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            // idleFor moves the paused main looper's clock 10 ms and runs what falls due, such as
            // callbacks posted from background threads. The 2 ms sleep lets those threads,
            // OkHttp's among them, make progress.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        return true;
    }
}
