package com.ellevan.network;

import android.os.Looper;

import com.ellevan.util.Encoder8;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The tests' stand-in server, started for each test class on a copy of its seed data, and a bounded wait that runs the main looper. */
abstract class StandIn {
    static File data;
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        final Path seed = new File("stubs/server/data").toPath();
        final Path copy = Files.createTempDirectory("standin");
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!p.equals(seed)) Files.copy(p, copy.resolve(seed.relativize(p).toString()));
            }
        }
        data = copy.toFile();
        server = StandInServer.start(Integer.parseInt(Encoder8.setting("port")), data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Idles the main looper until the condition gives neither null nor false, at most the given seconds. */
    static <T> T await(int seconds, Callable<T> condition) throws Exception {
        T result = null;
        for (long end = System.currentTimeMillis() + seconds * 1000L; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result) || System.currentTimeMillis() > end) return result;
        }
    }
}
