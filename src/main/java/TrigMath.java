import java.util.Random;

// Integer trigonometry in 14-bit fixed point (16384 = 1.0), square roots and random numbers.
// Angles are tenths of a degree (3600 a turn), or 2048 a turn for the Raw forms.
final class TrigMath {

    // sin of 0..900 tenths of a degree
    private static final short[] quarterSine = new short[901];
    private static final Random random = new Random();

    static {
        for (int i = 0; i <= 900; i++) {
            quarterSine[i] = (short) Math.floor(Math.sin(Math.toRadians(i / 10.0)) * 16384 + 0.5);
        }
    }

    static int sin(int angle) {
        angle %= 3600;
        if (angle < 0) {
            angle += 3600;
        }
        if (angle <= 900) {
            return quarterSine[angle];
        } else if (angle <= 1800) {
            return quarterSine[1800 - angle];
        } else if (angle <= 2700) {
            return -quarterSine[angle - 1800];
        }
        return -quarterSine[3600 - angle];
    }

    static int cos(int angle) {
        return sin(angle % 3600 + 900);
    }

    static int sinRaw(int angle) {
        return sin(((angle & 2047) * 3600 + 1024) >> 11);
    }

    static int cosRaw(int angle) {
        return sinRaw(angle + 512);
    }

    // The angle -900..900 whose sine is value (14-bit, clamped to +-1.0), rounded toward 0.
    static int asin(int value) {
        int v = Math.min(Math.abs(value), 16384);
        int low = 0;
        int high = 900;
        while (low < high) {
            int mid = (low + high + 1) >> 1;
            if (quarterSine[mid] <= v) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return value < 0 ? -low : low;
    }

    // The angle of the vector (x, y), in (-1800, 1800]; 0 for (0, 0).
    static int atan2(int y, int x) {
        long length = squareRoot((long) x * x + (long) y * y);
        if (length == 0) {
            return 0;
        }
        int angle = asin((int) (Math.abs((long) y) * 16384 / length));
        if (x < 0) {
            angle = 1800 - angle;
        }
        return y < 0 ? -angle : angle;
    }

    // The length of the first n components of v, rounded down.
    static int vectorLength(int[] v, int n) {
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (long) v[i] * v[i];
        }
        return (int) squareRoot(sum);
    }

    private static long squareRoot(long value) {
        long root = (long) Math.sqrt((double) value);
        while (root * root > value) {
            root--;
        }
        while ((root + 1) * (root + 1) <= value) {
            root++;
        }
        return root;
    }

    // A random number from 0 to n inclusive; 0 when n <= 0.
    static int randomBelow(int n) {
        if (n <= 0) {
            return 0;
        }
        return (random.nextInt() & 0x7fffffff) % (n + 1);
    }
}
