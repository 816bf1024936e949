/*
 * Holds the advertise settings and callback, plus two bit routines: reversing one byte and
 * whitening a buffer.
 */
package media;

/**
 * Holds what "start" advertises with, and the bit work that builds the advertised packet.
 */
public final class AdvertiseHelper {
    public Object settings;
    public Object callback;

    /**
     * The 8 bits of b in reverse order, as 0..255: 0x01 gives 0x80.
     */
    public static int reverseBits(byte b) {
        // Integer.reverse moves bit 0 to bit 31, so the byte's reversal lands in the top 8 bits:
        // 0xC1 gives 0x83.
        return Integer.reverse(b & 0xFF) >>> 24;
    }

    /**
     * Bluetooth LE data whitening in place: a 7-bit register with polynomial x^7 + x^4 + 1, seed[i]
     * being register position i. Each byte is taken from its least significant bit; every bit is
     * XORed with position 6, which then feeds back into positions 0 and 4 as the register shifts.
     */
    public static void whiten(byte[] data, int[] seed) {
        // Cloned so the caller's seed is left unchanged; it needs at least 7 entries, each 0 or 1.
        int[] register = seed.clone();
        for (int i = 0; i < data.length; i++) {
            for (int bit = 0; bit < 8; bit++) {
                int out = register[6];
                data[i] ^= out << bit;
                System.arraycopy(register, 0, register, 1, 6);
                // With seed {0,0,0,0,0,0,1}, the first bit flips bit 0 of data[0], and the
                // register becomes {1,0,0,0,1,0,0}.
                register[0] = out;
                register[4] ^= out;
            }
        }
    }
}
