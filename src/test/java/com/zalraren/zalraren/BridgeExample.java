package com.zalraren.zalraren;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;

import stubs.server.ContentServer;

/**
 * Plays the page's part for a run of the app: reads bridge calls, one a line
 * (action ["arg", ...]), from the file that -Dcalls names or from standard input, hands each to
 * Cordova as the bridge does and prints each answer. ${server} in a call stands for the content
 * server's address: -Dserver when given, else a content server stand-in started here on a free
 * loopback port with stubs/server/data.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    public static void main(String[] args) {
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(BridgeExample.class).getFailures()) {
            System.err.println(failure.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String server = System.getProperty("server");
        ContentServer stub = null;
        if (server == null) {
            stub = ContentServer.start(0, new File("stubs/server/data"), new File("target/stub-events"));
            server = stub.baseUrl();
        }
        String calls = System.getProperty("calls");
        AppHarness app = new AppHarness();
        try (BufferedReader reader = new BufferedReader(
                calls == null ? new InputStreamReader(System.in) : new FileReader(calls))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim().replace("${server}", server);
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int space = line.indexOf(' ');
                String action = space < 0 ? line : line.substring(0, space);
                JSONArray arguments = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
                List<AppHarness.Answer> answers = app.call(action, arguments, 30000);
                System.out.println(action + " -> " + (answers.isEmpty() ? "(no answer)" : answers.get(0)));
            }
        } finally {
            app.close();
            if (stub != null) {
                stub.stop();
            }
        }
    }
}
