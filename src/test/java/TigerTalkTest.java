import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

public class TigerTalkTest {

    private static String send(String text, boolean hamming, double rate) throws Exception {
        Method sendText = TigerTalk.class.getDeclaredMethod("sendText", String.class, boolean.class, double.class);
        sendText.setAccessible(true);
        return (String) sendText.invoke(null, text, hamming, rate);
    }

    @Test
    public void sendTextDeliversTheMessageWithAndWithoutCorrection() throws Exception {
        // At rate 1 every token of a word flips, which leaves all three checks satisfied, so the
        // decoder passes every data bit on inverted, as stripping does.
        String inverted = "\u00B7\u0096";
        for (boolean hamming : new boolean[] {false, true}) {
            assertEquals("Hi", send("Hi", hamming, 0));
            assertEquals(inverted, send("Hi", hamming, 1));
            assertEquals("", send("", hamming, 1));
        }
    }
}
