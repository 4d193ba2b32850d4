import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator without a window, with the phone
 * described in stubs/, presses the phone's keys on MainCanvas and reads state the code keeps
 * private.
 */
class Phone {
    interface Condition {
        boolean holds() throws Exception;
    }

    private static MainCanvas canvas;

    static synchronized MainCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] { "--device", "phone/device.xml", "--rms", "memory",
                    "--appclassloader", "system", "SudokuMIDlet" });
            canvas = (MainCanvas) MainCanvas.getInstance();
            waitFor("MainCanvas shown", () -> canvas.isShown());
        }
        return canvas;
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    static Object call(Object target, String name) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    private static Field field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Deletes the record store and empties the saved data, as on a new phone. */
    static void clearStore() throws Exception {
        try {
            RecordStore.deleteRecordStore("GirlSudoku");
        } catch (Exception noStore) {
            // nothing saved yet
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                SudokuGame.scores[i][j] = "A";
            }
            SudokuGame.bigPass[i] = 0;
        }
    }
}
