package common;

import java.util.Random;

public final class RandomUtil {

    private static final Random random = new Random();

    private RandomUtil() {
    }

    /**
     * Shuffles the values in place (Fisher-Yates), so that every order can come, and returns them.
     */
    public static int[] shuffle(final int[] values) {
        for (int i = values.length - 1; i > 0; i--) {
            final int j = random.nextInt(i + 1);
            final int value = values[i];
            values[i] = values[j];
            values[j] = value;
        }
        return values;
    }

    /**
     * A uniform value from 0 to n - 1.
     */
    public static int nextInt(final int n) {
        return random.nextInt(n);
    }
}
