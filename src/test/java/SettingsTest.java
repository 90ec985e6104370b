import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

// Sound effects, vibration and hints happen only while their Settings flag is on.
public class SettingsTest {
    private Device device;

    @Before
    public void setUp() {
        GameHarness.start();
        device = DeviceFactory.getDevice();
    }

    @After
    public void tearDown() {
        // Settings and the device are static, so each is restored for later tests.
        Settings.soundEnabled = true;
        Settings.fxEnabled = true;
        Settings.vibrationEnabled = true;
        Settings.hintsEnabled = true;
        DeviceFactory.setDevice(device);
    }

    /**
     * Tones asked of the host while the player walks into the spikes and dies (the death sound).
     * The host here has no audio line: MicroEmulator prints the failure of each tone, which is
     * what is counted.
     */
    private static int tonesOfADeathOnSpikes() {
        GameHarness.load(0);
        GameActions.setPosition(GameBoard.player, 880, 239);
        // Only stderr printed during the death is counted. finally restores it even when stepping
        // throws.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            GameHarness.press(4);
            // Stops after 60 frames, and the assert below then fails if the continue screen never
            // came.
            for (int i = 0; i < 60 && AppCanvas.state != GameBoard.SCREEN_CONTINUE; i++) {
                GameHarness.step(1);
            }
            GameHarness.release(4);
        } finally {
            System.setErr(err);
        }
        assertEquals(GameBoard.SCREEN_CONTINUE, AppCanvas.state);
        String log = out.toString();
        int count = 0;
        // Searching from i + 1 counts each match once.
        for (int i = log.indexOf("PCTone.play"); i >= 0; i = log.indexOf("PCTone.play", i + 1)) {
            count++;
        }
        return count;
    }

    @Test
    public void soundEffectsOnlyWithSoundAndEffectsOn() {
        // With no tone output, the zero counts below would prove nothing, so the test is skipped
        // rather than passed.
        assumeTrue("the host reports the tones it cannot play", tonesOfADeathOnSpikes() > 0);
        Settings.soundEnabled = false;
        assertEquals(0, tonesOfADeathOnSpikes());
        Settings.soundEnabled = true;
        Settings.fxEnabled = false;
        assertEquals(0, tonesOfADeathOnSpikes());
    }

    @Test
    public void pickupVibratesOnlyWithVibrationOn() {
        final int[] vibrations = new int[1];
        // The proxy counts vibrate calls and passes every call on to the real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate")) {
                            vibrations[0]++;
                        }
                        return m.invoke(device, args);
                    }
                }));
        // Walking right picks up the weapon lying near the start.
        GameHarness.press(4);
        GameHarness.step(40);
        // A value of 2 in [35] shows the weapon was picked up.
        assertEquals(2, ((int[]) GameBoard.player[6])[35]);
        int count = vibrations[0];
        assertTrue(count > 0);

        Settings.vibrationEnabled = false;
        // Reloading puts the weapon back for a second pickup.
        GameHarness.load(0);
        GameHarness.press(4);
        GameHarness.step(40);
        assertEquals(2, ((int[]) GameBoard.player[6])[35]);
        // No vibration was added this time.
        assertEquals(count, vibrations[0]);
    }

    /** Whether the last frame shows the colour anywhere. */
    private static boolean shows(int colour) {
        int[] rgb = new int[GameBoard.viewWidth * GameBoard.viewHeight];
        // Masking with 0xffffff drops alpha before comparing colours.
        GameHarness.screen.getRGB(rgb, 0, GameBoard.viewWidth, 0, 0, GameBoard.viewWidth, GameBoard.viewHeight);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == colour) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks into the sign made to wait for UP with the hint flag 128 (as a level can set it), then
     * presses UP. Returns the key prompt shown while it waited, or null.
     */
    private static Object[] promptOfAKeyTrigger() {
        GameHarness.load(0);
        Object[] sign = GameActions.findById(20);
        ((int[]) sign[7])[10] = 2;
        ((int[]) sign[0])[17] |= 128;
        GameHarness.press(4);
        // 1 in [19] is the waiting state that the assert below checks.
        for (int i = 0; i < 40 && ((int[]) sign[0])[19] != 1; i++) {
            GameHarness.step(1);
        }
        GameHarness.release(4);
        GameHarness.step(2);
        assertEquals("waits for the key", 1, ((int[]) sign[0])[19]);
        // 0x00f8e8 is the message colour. It must be absent until UP.
        assertFalse("no message yet", shows(0x00f8e8));
        Object[] prompt = GameActions.getLayerObject(sign, 0);
        int[] p = GameHarness.player();
        // The prompt colour 88 above the feet must be drawn exactly when a prompt object exists.
        boolean drawn = GameHarness.pixel(p[7] - GameBoard.cameraX, p[8] - 88 - GameBoard.cameraY) == 0xffc080;
        assertEquals(prompt != null, drawn);
        GameHarness.tap(1);
        assertTrue("UP opens the sign's message", shows(0x00f8e8));
        return prompt;
    }

    @Test
    public void keyPromptOfATriggerOnlyWithHintsOn() {
        assertNotNull(promptOfAKeyTrigger());
        Settings.hintsEnabled = false;
        assertNull(promptOfAKeyTrigger());
    }
}
