package valnotia.controller;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A class to monitor memory usage.
 *
 */
class MemoryMonitor extends Canvas implements Runnable
{

  /**
   * Variable to store runtime information.
   */
  static Runtime runtime = Runtime.getRuntime();

  /**
   * time to sleep between two updates
   */
  static final int sleepTime = 100;

  /**
   * colors used for the pie chart
   */
  static final Color totalColor = Color.blue;
  static final Color usedColor = Color.yellow;
  static final Color totalShadowColor = totalColor.darker().darker();
  static final Color usedShadowColor = usedColor.darker().darker();

  /**
   * font for the label
   */
  Font labelfont = new Font("Courier", Font.PLAIN, 10);
  
  /**
   * offscreen image
   */
  Image offscreen;
  
  /**
   * dimensions and spacing of the widget
   */
  int gap = 5;
  int border = 2;
  int grafW = 115;
  int grafH = 115;
  int shadowDepth = 10;

  /**
   * thread that does the monitoring
   */
  Thread monitor;

  /**
   * large enough for two numbers with unit suffix plus separator
   */
  char[] label = new char[32];
  int labelcount = 0;

  char[] suffixes = "bKMGTP".toCharArray();

  char[] buf = new char[32];
  
  /**
   * cached component size, colors, font metrics, and character widths
   */
  Dimension size;
  Color fg;				// label color
  Color bg;				// background
  FontMetrics fm;
  int[] widths;				// a table of the monospace font's character widths
  

  /**
   * Constructs a MemoryMonitor instance.
   */
  public MemoryMonitor()
    {
      setFont(labelfont);
      setSize(getPreferredSize());

      // The monitor thread starts as soon as the component is built and never ends; as a daemon it
      // does not keep the JVM alive.
      monitor = new Thread(this);
      monitor.setDaemon(true);
      monitor.start();
    }
  
  

  /**
   * does the real work of monitoring
   */
  public void run()
    {
      while (true)
	{
	  updateMemoryMonitor();
	  try	{ 	    Thread.sleep(sleepTime); } 
	  catch (Exception e) {}
	}
    }
  
  /**
   * Clears the component's area with the background color.
   */
  public void paint(Graphics g)
  {
      Dimension d = getSize();
      g.setColor(getBackground());
      g.clearRect(0, 0, d.width, d.height);
  }
  
  
  /**
   * Builds the used/total text in 'label'.
   */
  void buildLabel(long free, long total)
    {
      long used = total - free;

      labelcount = 0;
      memstring(used);
      label[labelcount++] = '/';
      memstring(total);
    }
  
  /**
   * allow other objects to suspend memory statistics 
   */
  public void suspend()
  {
      monitor.suspend();
  }

  /**
   * allow other objects to resume memory statistics
   */
  public void resume()
  {
      monitor.resume();
  }
  
  /**
   * Updates by painting directly.
   */
  public void update(Graphics g)
  {
      paint(g); 
  }

  /**
   * get the size to allocate for this component
   */
  public Dimension getPreferredSize()
    {
      int w = grafW + shadowDepth + 2*border + 2*gap;
      int h = grafH + shadowDepth + 2*border + 3*gap;

      Font f = getFont();
      if (f != null)
	{
	  FontMetrics fnt = getFontMetrics(f);
	  w = Math.max(w, fnt.stringWidth("XXXK / XXXM") + 2*border + 2*gap);
	  h += fnt.getHeight();
	}
      return new Dimension(w, h);
    }
  
  
  /**
   * convert a number to a sequence of displayable digits in the buffer,
   * and choose the right multiplier unit
   */
  void memstring(long num)
    {
      int scale = 0;
      
      // Divide by 1024 until fewer than 8192 units remain, so at most four digits are printed;
      // adding 512 first rounds to the nearest unit. Example: 10,000,000 becomes 9766 K, then 10
      // M.
      while (num >= 8*1024)
	{
	  // don't just use 1024 -- round it
	  num = (num + 512) >> 10;
	  scale++;
	}

      int i = 0, n = (int)num;
      // Digits go into buf lowest first and are copied back reversed into label.
      while (n >= 10)
	{
	  buf[i++] = (char)('0' + n%10);
	  n /= 10;
	}
      buf[i++] = (char)('0' + n%10);
      
      for (i--; i >= 0; i--)
	label[labelcount++] = buf[i];
      // scale picks the unit letter: 0 is bytes, 1 is K, 2 is M and so on.
      label[labelcount++] = suffixes[scale];
    }
  
  /**
   * Sets the font to use in our panel.
   */
  public void setFont(Font font)
  {
      super.setFont(font);
      labelfont = font;
  }
  
  /**
   * Paints the free/total graph and label on an offscreen
   * image created in this method. Finally, copies the offscreen
   * image to the screen
   */
  void updateMemoryMonitor()
    {
      // The image and the cached size, colors and metrics are set up only on the first successful
      // pass, or again after removeNotify clears offscreen; later changes to them are not picked
      // up.
      if (offscreen == null)
	{
	  Dimension d = getPreferredSize();
	  offscreen = createImage(d.width, d.height);

	  /* might not be ready yet */
	  if (offscreen == null)
	    return;

	  size = getSize();
	  bg = getBackground();
	  fg = getForeground();
	  fm = getFontMetrics(labelfont);
	  widths = fm.getWidths();
	}

      // removeNotify may clear offscreen from the event thread at any time, so it is read once.
      Image image = offscreen;
      Graphics g = (image == null) ? null : image.getGraphics();
      if (g == null)
	return;
      
      try
      {
	  g.setColor(bg);
	  g.clearRect(0, 0, size.width, size.height);
      
	  long total = runtime.totalMemory();
	  long free = runtime.freeMemory();
	  // Used share in degrees, computed in long before the cast. Example: total 64M and free 16M
	  // give 270.
	  int angle = (int)(360 * (total - free) / total);
      
	  // leave the actual graph depth away from the border
	  int left = border + gap;
	  int top = border + gap;
      
	  // The shadow is drawn first, offset by shadowDepth, so the face drawn next covers all of it
	  // but the lower right edge.
	  g.setColor(totalShadowColor);
	  g.fillOval(left + shadowDepth, top + shadowDepth, grafW, grafH);
      
	  g.setColor(usedShadowColor);
	  // Starts at 90 degrees (12 o'clock); the negative extent sweeps clockwise.
	  g.fillArc(left + shadowDepth, top + shadowDepth, grafW, grafH, 90, -angle);
      
	  g.setColor(totalColor);
	  g.fillOval(left, top, grafW, grafH);
	  
	  g.setColor(usedColor);
	  g.fillArc(left, top, grafW, grafH, 90, -angle);
      
	  int graphBottom = top + (gap + grafH + shadowDepth);
      
	  // allow label to hang over graph shadow
	  left += shadowDepth/2;
      
	  if (labelfont != null)
	  {
	      buildLabel(free, total);
	      g.setColor(fg);
	  
	      /* Center the string */
	      int w = 0;
	      for (int i = 0; i < labelcount; i++)
		  w += widths[label[i]];
	  
	      g.drawChars(label, 0, labelcount, left + (grafW/2 - w/2), graphBottom+fm.getMaxAscent());
	  }
      
	  Graphics graphics = getGraphics();
	  if (graphics != null)
	  {
	      try
	      {
		  // copy the offscreen
		  graphics.drawImage(image, 0, 0, null);
	      }
	      finally
	      {
		  // cleanup
		  graphics.dispose();
	      }
	  }
      }
      finally
      {
	  // cleanup
	  g.dispose();
      }
    }
  
  /**
   * Releases the offscreen image when the component is removed.
   */
  public void removeNotify()
  {
      super.removeNotify();
      if (offscreen != null)
      {
	  offscreen.flush();
	  offscreen = null;
      }
  }
}
