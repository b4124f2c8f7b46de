package com.brivetia.cam;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the camera stand-in (stubs/device/CamDevice.java, its line formats are in its header) as a
 * child process on 127.0.0.1 for tests, and collects the lines it prints after "listening ...".
 */
public final class CamDeviceRunner implements AutoCloseable {

    /** Matches the first commit's placeholder token (all zero bytes). */
    public static final String ZERO_TOKEN = "0".repeat(64);

    private final Process process;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final CountDownLatch ready = new CountDownLatch(1);
    private volatile boolean listening;

    private CamDeviceRunner(Process process) {
        this.process = process;
        Thread reader = new Thread(this::readLines, "cam-device-out");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Starts the stand-in with a 64-hex-digit token and further options (e.g. "--video", path);
     * waits (20 s at most) until it listens.
     */
    public static CamDeviceRunner start(String tokenHex, String... options)
            throws IOException, InterruptedException {
        String dir = System.getProperty("basedir", System.getProperty("user.dir"));
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + "/bin/java",
                new File(dir, "stubs/device/CamDevice.java").getPath(), "--token", tokenHex));
        command.addAll(List.of(options));
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        CamDeviceRunner runner = new CamDeviceRunner(pb.start());
        if (!runner.ready.await(20, TimeUnit.SECONDS) || !runner.listening) {
            runner.stop();
            throw new IllegalStateException("camera stand-in did not start (ports in use?)");
        }
        return runner;
    }

    private void readLines() {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.US_ASCII))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (listening) {
                    lines.add(line);
                } else if (line.startsWith("listening ")) {
                    listening = true;
                    ready.countDown();
                }
            }
        } catch (IOException ignored) {
        }
        ready.countDown();
    }

    /** A copy of the lines printed so far, oldest first. */
    public List<String> lines() {
        return new ArrayList<>(lines);
    }

    /** Waits until some line printed so far contains text; false after timeoutMs. */
    public boolean awaitLine(String text, long timeoutMs) throws InterruptedException {
        return awaitLine(text, timeoutMs, () -> { });
    }

    /** As above, running eachPoll between checks (e.g. shadowOf(getMainLooper()).idle()). */
    public boolean awaitLine(String text, long timeoutMs, Runnable eachPoll)
            throws InterruptedException {
        return poll(() -> lines.stream().anyMatch(line -> line.contains(text)), timeoutMs, eachPoll);
    }

    /** Checks condition every 20 ms, running eachPoll between checks; false after timeoutMs. */
    public static boolean poll(BooleanSupplier condition, long timeoutMs, Runnable eachPoll)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            eachPoll.run();
            Thread.sleep(20);
        }
        return true;
    }

    /** Ends the process and waits for it to exit, so its ports are free again. */
    public void stop() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
    }

    @Override
    public void close() throws InterruptedException {
        stop();
    }
}
