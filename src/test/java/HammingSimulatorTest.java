/*
 * Checks each stage of a bit-level text pipeline: text to one token per bit, random flips during
 * transmission, parity stripping, text recovery, and TOY programs that encode and decode 7-token
 * words. The `toy` helper passes a string to a TOY program as its standard input. The two
 * constants describe the same character, once as raw bits and once as encoded words, so the
 * encoding and decoding tests can compare one against the other.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Scanner;

import edu.princeton.cs.introcs.In;
import org.junit.jupiter.api.Test;

public class HammingSimulatorTest {

    /**
     * The character 'a' is 0x61, or 01100001, so it gives eight tokens in that order, followed by
     * the FFFF end marker.
     */
    private static final String A_BITS = "0000 0001 0001 0000 0000 0000 0000 0001 FFFF";
    /**
     * Those eight bits are split into two 4-bit words, and each word gets three parity tokens, so
     * data 0110 is followed by 0001 0001 0000.
     */
    private static final String A_WORDS = "0000 0001 0001 0000 0001 0001 0000 "
            + "0000 0000 0000 0001 0001 0001 0001 FFFF";

    private static String toy(String file, String input) {
        return HammingSimulator.toy(file, new In(new Scanner(input)));
    }

    @Test
    public void textToBitsGivesEightTokensACharacterThenTheMarker() {
        assertEquals(A_BITS, HammingSimulator.textToBits("a"));
    }

    @Test
    public void transmitFlipsAtTheRateAndPassesTheMarker() {
        String word = "0000 0001 0001 0000 0001 0001 0000 FFFF";
        assertEquals("0000 0001 0001 0000 0001 0001 0000  FFFF", HammingSimulator.transmit(0, word));
        assertEquals("0001 0000 0000 0001 0000 0000 0001  FFFF", HammingSimulator.transmit(1, word));
    }

    @Test
    public void stripParityBitsKeepsTheFirstFourTokensOfEachWord() {
        assertEquals(A_BITS, HammingSimulator.stripParityBits(A_WORDS));
    }

    @Test
    public void receiveTurnsBitsBackIntoText() {
        assertEquals("a", HammingSimulator.receive(A_BITS));
    }

    @Test
    public void anOptionOutsideZeroToFiveIsIllegal() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The captured stream flushes on every write, and the finally block restores the real
        // stdout even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            HammingSimulator.main(new String[] {"6"});
        } finally {
            System.setOut(stdout);
        }
        assertEquals("ILLEGAL OPTION", out.toString().trim());
    }

    @Test
    public void toyRunsAProgramThatReadsBranchesAndWrites() {
        assertEquals("0003 0002 0001 FFFF", toy("src/test/resources/countdown.toy", "0003"));
    }

    @Test
    public void encodeAddsThreeParityTokensToEachFourDataBits() {
        assertEquals(A_WORDS, toy("encode.toy", A_BITS));
    }

    @Test
    public void decodeCorrectsAnyOneFlippedTokenOfAWord() {
        String[] words = A_WORDS.split(" ");
        assertEquals(A_BITS, toy("decode.toy", A_WORDS));
        // The loop covers all 14 tokens, seven for each word, and leaves the FFFF marker
        // untouched.
        for (int flip = 0; flip < 14; flip++) {
            String[] sent = words.clone();
            sent[flip] = sent[flip].equals("0000") ? "0001" : "0000";
            assertEquals(A_BITS, toy("decode.toy", String.join(" ", sent)), "token " + flip);
        }
    }
}
