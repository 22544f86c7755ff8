/*
 * STAND-IN, not the real thing: the SMS billing service behind the coin service, the level limits,
 * double experience and quick level-up is a carrier payment service that can't be had here.
 * This stand-in "sends" the message for a short while and then answers UNPAID, every time.
 * Only a test's own call to answerPaid(true) makes it answer paid.
 */
public final class SmsPayment {

    /** Ticks a payment message takes to "send" before the answer comes. */
    private static final int SEND_TICKS = 15;

    private static boolean paid;

    private static int sending;

    private static boolean pending;

    /** For tests only: the answer the next payments get. */
    static void answerPaid(boolean answer) {
        paid = answer;
    }

    /** Starts sending the payment message for a price (in yuan). */
    public static void send(int price) {
        pending = true;
        sending = SEND_TICKS;
    }

    /** -2 with nothing pending, -1 while sending, then once 1 (paid) or 0 (unpaid). */
    public static int poll() {
        if (!pending) {
            return -2;
        }
        if (--sending > 0) {
            return -1;
        }
        pending = false;
        return paid ? 1 : 0;
    }
}
