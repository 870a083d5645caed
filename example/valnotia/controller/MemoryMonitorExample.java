package valnotia.controller;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows a MemoryMonitor in a Frame; ends when that window is closed.
 */
public class MemoryMonitorExample
{
    public static void main(String[] args)
    {
        final Frame frame = new Frame("Memory Monitor");
        frame.add(new MemoryMonitor());
        // A java.awt.Frame ignores its close box by default; this listener disposes the frame
        // instead.
        frame.addWindowListener(
            new WindowAdapter()
        {  public void windowClosing(WindowEvent event)  {  frame.dispose();  } }
        );
        frame.pack();
        frame.setVisible(true);
    }
}
