package com.ixbetor.customer;

import android.content.Intent;
import android.net.Uri;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start on this machine (see README): Robolectric plays the phone. It launches WelcomeActivity as
 * the launcher would (or with -Dlink=espardus:... as a VIEW intent), then runs the steps given in -Dsteps
 * (separated by " ; "), -Dsteps.file or standard input (one a line): tap ID [N] [X Y] (a finger's tap, at
 * fractions of the view's size), drag ID [N] [X Y] DX DY (from there, by DX, DY dp), type ID TEXT, back, link URI (a VIEW intent, as
 * from a browser), push [open] JSON, wait SECONDS. After the start and each step it prints the activity on top and the texts on screen and
 * writes target/screens/NN.png. -Dplay=false plays a phone without Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int shot;

    @Test
    public void run() throws Exception {
        Phone phone = new Phone(!"false".equals(System.getProperty("play")));
        String link = System.getProperty("link");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        phone.launch(WelcomeActivity.class, intent);
        show(phone, "start");
        String steps = System.getProperty("steps");
        if (System.getProperty("steps.file") != null)
            steps = new String(Files.readAllBytes(Paths.get(System.getProperty("steps.file"))), StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(steps != null ? new StringReader(steps.replace(" ; ", "\n")) : new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String step; (step = in.readLine()) != null; ) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String[] words = step.split(" ", 3);
            if (words[0].matches("tap|drag")) {
                // the numbers after the id: [N] [X Y], and DX DY for a drag
                String[] args = step.split("\\s+");
                float[] f = new float[args.length - 2];
                for (int i = 0; i < f.length; i++) f[i] = Float.parseFloat(args[i + 2]);
                boolean drag = words[0].equals("drag");
                int n = f.length % 2, point = f.length - n - (drag ? 2 : 0);
                phone.touch(Phone.view(args[1], n == 1 ? (int) f[0] : 0), point == 2 ? f[n] : 0.5f, point == 2 ? f[n + 1] : 0.5f,
                        drag ? f[f.length - 2] : 0, drag ? f[f.length - 1] : 0);
            } else if (words[0].equals("type")) phone.type(words[1], words.length > 2 ? words[2] : "");
            else if (words[0].equals("back")) phone.back();
            else if (words[0].equals("link")) phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
            else if (words[0].equals("wait")) {
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                while (System.currentTimeMillis() < end) phone.settle();
            } else if (words[0].equals("push")) {
                boolean open = words[1].equals("open");
                OneSignal.deliver(new JSONObject(open ? words[2] : step.substring(5)), true, open);
                phone.settle();
            } else throw new IllegalArgumentException("unknown step: " + step);
            show(phone, step);
        }
    }

    private void show(Phone phone, String step) throws Exception {
        File png = new File(System.getProperty("screens", "target/screens"), String.format("%02d.png", shot++));
        Phone.screenshot(png);
        System.out.println("== " + step + " -> " + (phone.top() == null ? "(the app is closed)" : phone.top().getClass().getSimpleName()) + " (" + png + ")");
        for (String text : Phone.texts()) System.out.println("   " + text);
    }
}
