/*
 * Tests MemoryMonitor by showing it in a Frame, waiting for its thread to draw, and then checking
 * screen pixels and label text; it also checks that suspend and resume stop and restart updates.
 * The show helper must run before any screen read, because it waits until a label exists. The
 * frame field is shared so that close can dispose of the window after each test.
 */
package valnotia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * Shows a MemoryMonitor in a Frame, as a caller would, and reads back what its thread draws.
 */
public class MemoryMonitorTest
{
    Frame frame;

    @After
    public void close()
    {
        if (frame != null)
        {
            frame.dispose();
        }
    }

    MemoryMonitor show(MemoryMonitor monitor) throws Exception
    {
        frame = new Frame("MemoryMonitor");
        frame.add(monitor);
        frame.pack();
        frame.setVisible(true);
        // Polls up to 100 times at 50 ms each, about five seconds, until labelcount shows a label
        // was built; the extra 500 ms gives the paint time to reach the screen.
        for (int i = 0; i < 100 && monitor.labelcount == 0; i++)
        {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        return monitor;
    }

    static int count(BufferedImage image, Color color)
    {
        int found = 0;
        for (int x = 0; x < image.getWidth(); x++)
        {
            for (int y = 0; y < image.getHeight(); y++)
            {
                // Only pixels whose packed RGB value exactly matches the color are counted.
                found += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void drawsThePieAndLabelFromTheRuntime() throws Exception
    {
        MemoryMonitor monitor = show(new MemoryMonitor());
        Point at = monitor.getLocationOnScreen();
        BufferedImage screen = new Robot().createScreenCapture(new Rectangle(at, monitor.getSize()));

        int used = count(screen, MemoryMonitor.usedColor);
        int free = count(screen, MemoryMonitor.totalColor);
        // The pie must cover more pixels than a rectangle three quarters as wide and high as the
        // graph, evaluated left to right: a 100x100 graph gives 100*100*3/4*3/4 = 5625.
        assertTrue("pie pixels: " + (used + free), used + free > monitor.grafW * monitor.grafH * 3 / 4 * 3 / 4);
        assertTrue(used > 0);
        assertTrue(free > 0);
        // Takes the full-width strip below the graph and its shadow, where the label is drawn.
        BufferedImage labelArea = screen.getSubimage(0, monitor.grafH + monitor.shadowDepth, screen.getWidth(), screen.getHeight() - monitor.grafH - monitor.shadowDepth);
        assertTrue(count(labelArea, monitor.getForeground()) > 0);

        Matcher label = Pattern.compile("(\\d+)([bKMGTP])/(\\d+)([bKMGTP])").matcher(new String(monitor.label, 0, monitor.labelcount));
        assertTrue(label.matches());
        // The unit letter's position in bKMGTP is the power of 1024, so 10M parses as 10*1024^2.
        double total = Long.parseLong(label.group(3)) * Math.pow(1024, "bKMGTP".indexOf(label.group(4)));
        assertEquals(Runtime.getRuntime().totalMemory(), total, total / 100);
    }

    @Test
    public void suspendStopsUpdatesAndResumeRestartsThem() throws Exception
    {
        AtomicInteger updates = new AtomicInteger();
        MemoryMonitor monitor = show(new MemoryMonitor()
        {
            void updateMemoryMonitor()
            {
                updates.incrementAndGet();
                super.updateMemoryMonitor();
            }
        });
        // Once suspended, the update count must stay the same for half a second.
        monitor.suspend();
        int suspended = updates.get();
        Thread.sleep(500);
        assertEquals(suspended, updates.get());

        monitor.resume();
        Thread.sleep(500);
        assertTrue(updates.get() > suspended);
    }

    @Test
    public void labelDividesBy1024WithRoundingFrom8192Units()
    {
        MemoryMonitor monitor = new MemoryMonitor();
        String[] expected = { "8191b/10M", "8K/10M", "10K/10M" };
        long[] used = { 8191, 8192, 9728 };
        for (int i = 0; i < used.length; i++)
        {
            // Free memory is passed as total minus used: 8191 stays in bytes, 8192 becomes 8K, and
            // 9728/1024 = 9.5 rounds to 10K.
            monitor.buildLabel(10000000 - used[i], 10000000);
            assertEquals(expected[i], new String(monitor.label, 0, monitor.labelcount));
        }
    }
}
