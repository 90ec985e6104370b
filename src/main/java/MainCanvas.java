import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Static helpers shared by the game code: angle units and trigonometry, 8.8 fixed point, random
// numbers, key state, the Graphics being drawn on, and int IO on the save buffer.
public final class MainCanvas {

    // Angles run from 0 to fullTurn; 0 points along +x. The rope code compares a path angle with
    // 768 (three quarters), and a 15-degree step is 15 * 1024 / 360 = 42.
    static final int fullTurn = 1024;
    static final int halfTurn = fullTurn >> 1;
    static final int quarterTurn = fullTurn >> 2;
    static final int threeQuarterTurn = halfTurn + quarterTurn;

    // 256 * cos over the first quarter, 0..quarterTurn inclusive.
    private static final int[] cosTable = new int[quarterTurn + 1];
    // 256 * tan over the first quarter; the entry at quarterTurn stands for infinity.
    private static final int[] tanTable = new int[quarterTurn + 1];

    static {
        // The loop stops short of quarterTurn because cos there is not exactly 0 and tan there has
        // no finite value. Both ends are set by hand below.
        for (int i = 0; i < quarterTurn; i++) {
            // i runs in table units, so i = 256 would be PI / 2.
            double a = i * Math.PI / halfTurn;
            cosTable[i] = (int) Math.floor(Math.cos(a) * 256 + 0.5);
            tanTable[i] = (int) Math.floor(Math.tan(a) * 256 + 0.5);
        }
        cosTable[quarterTurn] = 0;
        tanTable[quarterTurn] = Integer.MAX_VALUE;
    }

    // The Graphics of the frame being painted; GameBoard.paint sets it.
    static Graphics graphics;

    // Bit i is set while key i is held: 1 up, 2 down, 3 left, 4 right, 5 fire, 6..15 the digits
    // 0..9 (digit d is d + 6), 16 star, 17 pound.
    private static int keyState;

    private static final Random random = new Random();

    // Cosine of any angle (it wraps), scaled by 256.
    static int cos(int angle) {
        // The mask works because fullTurn is a power of two, and it also wraps negative angles: -1
        // becomes 1023.
        angle &= fullTurn - 1;
        if (angle > halfTurn) {
            // cos(-a) equals cos(a), which folds the lower half turn onto 0..halfTurn.
            angle = fullTurn - angle;
        }
        if (angle <= quarterTurn) {
            return cosTable[angle];
        }
        // In the second quarter cos(a) equals -cos(halfTurn - a).
        return -cosTable[halfTurn - angle];
    }

    // Tangent scaled by 256; the period is half a turn, and quarterTurn gives Integer.MAX_VALUE.
    static int tan(int angle) {
        // halfTurn itself masks to 0, so its tangent is 0.
        angle &= halfTurn - 1;
        if (angle <= quarterTurn) {
            return tanTable[angle];
        }
        // Between a quarter and a half turn tan(a) equals -tan(halfTurn - a).
        return -tanTable[halfTurn - angle];
    }

    // Integer square root, rounded down.
    static int isqrt(int value) {
        int root = 0;
        int bit = 1 << 30;
        // This finds the highest power of four not above value; a value of 0 skips the main loop
        // and gives 0.
        while (bit > value) {
            bit >>= 2;
        }
        // This extracts the root one bit at a time, from the top bit down. For example, isqrt(10)
        // returns 3.
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    // 8.8 fixed-point product.
    static int mul(int a, int b) {
        // The long product keeps large 8.8 operands from overflowing before the shift. For
        // example, mul(512, 384) is 768, that is 2.0 * 1.5 = 3.0.
        return (int) ((long) a * b >> 8);
    }

    // 8.8 fixed-point quotient.
    static int div(int a, int b) {
        // For example, div(768, 512) is 384, that is 3.0 / 2.0 = 1.5. A zero b throws
        // ArithmeticException.
        return (int) (((long) a << 8) / b);
    }

    // A random int from low to high, both ends included, so equal ends give that value.
    static int randomRange(int low, int high) {
        // Random.nextInt throws IllegalArgumentException when high is below low.
        return low + random.nextInt(high - low + 1);
    }

    // Pixel to collision tile; tiles are 20 pixels, as in GameActions.cellAt.
    static int toTile(int pixel) {
        return pixel / 20;
    }

    static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    static void keyDown(int key) {
        // Java uses only the low 5 bits of a shift count, so key numbers must stay in 0..31.
        keyState |= 1 << key;
    }

    static void keyUp(int key) {
        keyState &= ~(1 << key);
    }

    static boolean isKeyDown(int key) {
        return (keyState & (1 << key)) != 0;
    }

    // Writes value as 4 bytes, high byte first.
    static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }

    // Reads the 4 bytes written by writeInt.
    static int readInt(byte[] buffer, int offset) {
        // The & 0xff masks undo the sign extension of the signed bytes.
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16
                | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
    }
}
