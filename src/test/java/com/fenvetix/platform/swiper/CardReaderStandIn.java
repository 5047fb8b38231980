/*
 * Plays the card reader's side of a newline-ended line protocol on a daemon thread: run() reads
 * commands, answers each on the answer stream and logs every command in received. swipe() is
 * called from the test thread while run() handles commands, so both synchronise on this object and
 * share card and waiting. A SWIPE that comes before a card leaves waiting set until swipe()
 * answers; a card that comes before a SWIPE is held until the SWIPE arrives. close() only stops
 * the loop, while powerOff() also closes the answer stream.
 */
package com.fenvetix.platform.swiper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Stand-in for the Bluetooth card reader (a device the test machines lack). It serves the driver's line
 * protocol (cswiper6.bluetooth.CSwiperController) on the two ends of a shadow BluetoothSocket: "KSN" is
 * answered with its KSN, "SWIPE:&lt;random&gt;" with the card once one is swiped (at once if it holds one),
 * "CANCEL" ends a waiting swipe. Answers are computed from the commands and the card it holds.
 */
public class CardReaderStandIn extends Thread {
    private final BufferedReader commands;
    private final OutputStream answers;
    private final String ksn;
    /**
     * The card line not yet sent, or null; set by swipe and cleared once answered.
     */
    private String card;
    /**
     * True from a valid SWIPE until its CARD or ERR:CANCELLED answer.
     */
    private boolean waiting;
    /**
     * Volatile because close and powerOff set it from a thread other than the one running the
     * loop.
     */
    private volatile boolean stopped;
    /**
     * Every command read, each followed by a newline, in order; tests match its whole text, e.g.
     * "KSN\nSWIPE:<16 hex>\n".
     */
    public final StringBuilder received = new StringBuilder();

    public CardReaderStandIn(InputStream commands, OutputStream answers, String ksn) {
        this.commands = new BufferedReader(new InputStreamReader(commands));
        this.answers = answers;
        this.ksn = ksn;
        // A daemon thread, so a loop still blocked in readLine does not keep the JVM alive.
        setDaemon(true);
    }

    /** The user swipes a card: pan, track2, track3, expiry (YYMM), card sequence number, IC data. */
    public synchronized void swipe(String pan, String track2, String track3, String expiry, String cardSn, String icc55)
            throws IOException {
        // Fields joined with ';' in a fixed order, with empty fields kept as empty slots, e.g.
        // pan;track2;;2912;; for a magnetic card with no track 3, sequence number or IC data.
        card = pan + ";" + track2 + ";" + track3 + ";" + expiry + ";" + cardSn + ";" + icc55;
        // Answers at once only when a SWIPE is pending; otherwise the card waits for the next
        // SWIPE.
        if (waiting) answerCard();
    }

    public void close() {
        // The loop notices this only after its current readLine returns and that line has been
        // handled.
        stopped = true;
    }

    /** The reader is switched off: the driver's reads end. */
    public void powerOff() throws IOException {
        stopped = true;
        answers.close();
    }

    /** Piped streams refuse a write while the driver's last reading thread has ended: retry until it reads. */
    private void answer(String line) throws IOException {
        // Up to 202 writes (tries 0 to 201, rethrowing once tries passes 200), 10 ms apart, about
        // two seconds in all; an interrupt rethrows the write's IOException.
        for (int tries = 0; ; tries++) {
            try {
                answers.write((line + "\n").getBytes("US-ASCII"));
                answers.flush();
                return;
            } catch (IOException e) {
                if (tries > 200) throw e;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    private void answerCard() throws IOException {
        // Clears waiting before answering so a later CANCEL gets no ERR:CANCELLED, and clears card
        // afterwards so each card is sent once.
        waiting = false;
        answer("CARD:" + card);
        card = null;
    }

    @Override
    public void run() {
        while (!stopped) {
            String line;
            try {
                line = commands.readLine();
            } catch (IOException e) {
                // the driver's writing thread has ended: wait for the next command
                try {
                    // Retries the read every 20 ms instead of ending, so the loop outlives one
                    // driver writing thread and serves the next.
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    return;
                }
                continue;
            }
            // End of the command stream ends the thread.
            if (line == null) return;
            // Takes the same lock as swipe, so a card cannot arrive between the check of card and
            // the setting of waiting.
            synchronized (this) {
                received.append(line).append('\n');
                try {
                    if (line.equals("KSN")) {
                        answer("KSN:" + ksn);
                    } else if (line.startsWith("SWIPE:")) {
                        // The random must be exactly 16 uppercase hex digits; anything else is
                        // answered ERR:bad random and leaves waiting unset.
                        if (!line.substring(6).matches("[0-9A-F]{16}")) {
                            answer("ERR:bad random");
                        } else {
                            waiting = true;
                            if (card != null) answerCard();
                        }
                    } else if (line.equals("CANCEL")) {
                        // A CANCEL with no pending swipe gets no answer at all.
                        if (waiting) {
                            waiting = false;
                            answer("ERR:CANCELLED");
                        }
                    } else {
                        answer("ERR:unknown command");
                    }
                } catch (IOException e) {
                    // An answer that still fails after answer's retries ends the thread.
                    return;
                }
            }
        }
    }
}
