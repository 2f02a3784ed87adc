package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the engine's part and no more. It launches the app's launcher activity, then makes
 * the calls named in the system property "calls" ("name(arg,arg);name()"), as the game's scripts would
 * through the JS bridge, and prints each call's result and each activity the app asked to start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Intent launch = Game.launchIntent();
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create().start().resume();
        Activity activity = controller.get();
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            String name = call.substring(0, call.indexOf('(')).trim();
            String inside = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
            String[] args = inside.isEmpty() ? new String[0] : inside.split(",", -1);
            Method method = find(launcher, name, args.length);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = method.getParameterTypes()[i] == int.class ? Integer.parseInt(args[i].trim()) : args[i];
            }
            Object result = method.invoke(null, values);
            System.out.println("call " + call.trim() + (method.getReturnType() == void.class ? "" : " returned " + result));
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started activity " + started.toUri(0));
            }
        }
        // Answers from other threads reach the main looper: keep it running for about two seconds.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
    }

    private static Method find(Class<?> type, String name, int argumentCount) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argumentCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(name + " with " + argumentCount + " arguments");
    }
}
