package valnotia.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the editor as main builds it, with user.home and java.home pointed at temporary folders,
 * and drives its fields and buttons through AWT events on the event thread.
 */
public class PropertyEditorTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    Properties savedProperties;
    File userHome;
    File javaHome;
    PropertyEditor editor;

    /** AWT reads its font setup from java.home once: it is loaded before java.home is redirected. */
    @BeforeClass
    public static void loadFonts()
    {
        new Canvas().getFontMetrics(new Font("Courier", Font.PLAIN, 10)).getHeight();
    }

    @Before
    public void redirectHomes() throws IOException
    {
        savedProperties = (Properties)System.getProperties().clone();
        userHome = temp.newFolder("user");
        javaHome = temp.newFolder("java");
        System.setProperty("user.home", userHome.getPath());
        System.setProperty("java.home", javaHome.getPath());
    }

    @After
    public void restore()
    {
        for (Window window : Window.getWindows())
        {
            window.dispose();
        }
        System.setProperties(savedProperties);
    }

    /** Runs main and keeps the dialog it shows in editor. */
    void start() throws Exception
    {
        PropertyEditor.main(new String[0]);
        for (Window window : Window.getWindows())
        {
            if (window instanceof PropertyEditor && window.isShowing())
            {
                editor = (PropertyEditor)window;
            }
        }
        flush();
    }

    static void flush() throws Exception
    {
        EventQueue.invokeAndWait(() -> {});
    }

    static void writeFile(File dir, String content) throws IOException
    {
        try (FileWriter writer = new FileWriter(new File(dir, PropertyEditor.FILENAME)))
        {
            writer.write(content);
        }
    }

    static Properties readFile(File dir) throws IOException
    {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dir, PropertyEditor.FILENAME)))
        {
            properties.load(in);
        }
        return properties;
    }

    void type(TextField field, String text) throws Exception
    {
        EventQueue.invokeAndWait(() -> field.setText(text));
        flush();
    }

    void press(Button button) throws Exception
    {
        EventQueue.invokeAndWait(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel())));
        flush();
    }

    /** The line expected for a key: padded to the longest property name plus two. */
    static String line(String key, String shownValue)
    {
        int width = 0;
        for (String name : System.getProperties().stringPropertyNames())
        {
            width = Math.max(width, name.length());
        }
        char[] padding = new char[width + 2 - key.length()];
        Arrays.fill(padding, ' ');
        return key + new String(padding) + shownValue;
    }

    static void assertSorted(List list)
    {
        String[] items = list.getItems();
        String[] sorted = items.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, items);
    }

    @Test
    public void startReadsFileAndListsPropertiesSorted() throws Exception
    {
        writeFile(userHome, "my.start.key=a\\tb\njava.version=0\n");
        start();

        assertEquals("Java Property Editor", editor.getTitle());
        assertEquals("a\tb", System.getProperty("my.start.key"));
        assertFalse("0".equals(System.getProperty("java.version")));
        java.util.List<String> upper = Arrays.asList(editor.m_DefaultList.getItems());
        java.util.List<String> lower = Arrays.asList(editor.m_List.getItems());
        assertTrue(upper.contains(line("java.version", System.getProperty("java.version"))));
        assertTrue(lower.contains(line("my.start.key", "a\\tb")));
        for (String item : lower)
        {
            assertFalse(item.startsWith("java.version "));
        }
        assertSorted(editor.m_DefaultList);
        assertSorted(editor.m_List);
    }

    @Test
    public void selectingALineFillsTheFieldsAndClearingEmptiesThem() throws Exception
    {
        writeFile(userHome, "my.select.key=x\\ty\n");
        start();
        List list = editor.m_List;
        int index = Arrays.asList(list.getItems()).indexOf(line("my.select.key", "x\\ty"));

        EventQueue.invokeAndWait(() -> {
            list.select(index);
            list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, index, ItemEvent.SELECTED));
        });
        assertEquals("my.select.key", editor.m_KeyInput.getText());
        assertEquals("x\\ty", editor.m_ValueInput.getText());

        EventQueue.invokeAndWait(() -> {
            list.deselect(index);
            list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, index, ItemEvent.DESELECTED));
        });
        assertEquals("", editor.m_KeyInput.getText());
        assertEquals("", editor.m_ValueInput.getText());
    }

    @Test
    public void setStoresTheTypedValueListsAndSavesIt() throws Exception
    {
        start();
        TextField value = editor.m_ValueInput;
        type(editor.m_KeyInput, "my.key");
        assertFalse(editor.m_SetButton.isEnabled());
        assertFalse(editor.m_DeleteButton.isEnabled());

        // The user types C:\ : the key listener doubles the backslash behind the caret.
        type(value, "C:\\");
        EventQueue.invokeAndWait(() -> {
            value.setCaretPosition(3);
            value.dispatchEvent(new KeyEvent(value, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SLASH, '\\'));
        });
        assertEquals("C:\\\\", value.getText());
        assertEquals(4, value.getCaretPosition());
        type(value, value.getText() + "temp");
        assertTrue(editor.m_SetButton.isEnabled());

        press(editor.m_SetButton);
        assertEquals("C:\\temp", System.getProperty("my.key"));
        assertEquals(line("my.key", "C:\\\\temp"), editor.m_List.getSelectedItem());
        assertSorted(editor.m_List);
        Properties saved = readFile(userHome);
        assertEquals("C:\\temp", saved.getProperty("my.key"));
        assertNull(saved.getProperty("java.version"));
        assertTrue(editor.m_DeleteButton.isEnabled());

        type(value, "D:\\\\");
        press(editor.m_SetButton);
        assertEquals("D:\\", System.getProperty("my.key"));
        assertEquals(line("my.key", "D:\\\\"), editor.m_List.getSelectedItem());
        assertEquals(1, Collections.frequency(Arrays.asList(editor.m_List.getItems()), line("my.key", "D:\\\\")));
    }

    @Test
    public void longerKeyRepadsLinesWithoutEscapingTheirValuesAgain() throws Exception
    {
        writeFile(userHome, "my.key=C:\\\\temp\n");
        start();
        char[] longKey = new char[line("", "").length() - 1];
        Arrays.fill(longKey, 'k');

        type(editor.m_KeyInput, new String(longKey));
        type(editor.m_ValueInput, "v");
        press(editor.m_SetButton);

        assertTrue(Arrays.asList(editor.m_List.getItems()).contains(line("my.key", "C:\\\\temp")));
    }

    @Test
    public void deleteRemovesThePropertyFromSystemListAndFile() throws Exception
    {
        writeFile(userHome, "my.delete.key=1\nmy.kept.key=2\n");
        start();
        type(editor.m_KeyInput, "my.delete.key");
        assertTrue(editor.m_DeleteButton.isEnabled());

        press(editor.m_DeleteButton);
        assertNull(System.getProperty("my.delete.key"));
        for (String item : editor.m_List.getItems())
        {
            assertFalse(item.startsWith("my.delete.key "));
        }
        Properties saved = readFile(userHome);
        assertNull(saved.getProperty("my.delete.key"));
        assertEquals("2", saved.getProperty("my.kept.key"));
        assertFalse(editor.m_DeleteButton.isEnabled());
    }

    @Test
    public void setAndDeleteStayDisabledForRefusedKeys() throws Exception
    {
        start();
        type(editor.m_ValueInput, "v");
        for (String key : new String[] { "", "my key", "java.version" })
        {
            type(editor.m_KeyInput, key);
            assertFalse(key, editor.m_SetButton.isEnabled());
            assertFalse(key, editor.m_DeleteButton.isEnabled());
        }
    }

    @Test
    public void okAndClosingTheWindowHideTheDialog() throws Exception
    {
        start();
        press(editor.m_OkButton);
        assertFalse(editor.isVisible());

        EventQueue.invokeAndWait(() -> editor.setVisible(true));
        EventQueue.invokeAndWait(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING)));
        assertFalse(editor.isVisible());
    }

    @Test
    public void aPropertySetInOneRunIsReadBackByTheNext() throws Exception
    {
        start();
        type(editor.m_KeyInput, "my.persist.key");
        type(editor.m_ValueInput, "a\\tb");
        press(editor.m_SetButton);
        editor.dispose();
        System.getProperties().remove("my.persist.key");

        start();
        assertEquals("a\tb", System.getProperty("my.persist.key"));
        assertTrue(Arrays.asList(editor.m_List.getItems()).contains(line("my.persist.key", "a\\tb")));
    }

    @Test
    public void escapesConvertBothWays()
    {
        String plain = "a\\b\tc\nd\re\u00e9\u0001";
        String shown = "a\\\\b\\tc\\nd\\re\\u00E9\\u0001";
        assertEquals(shown, PropertyEditor.convertStringToOut(plain));
        assertEquals(plain, PropertyEditor.convertOutToString(shown));
        assertEquals("\u00e9x", PropertyEditor.convertOutToString("\\u00e9x"));
        // Escapes that cannot be decoded stay as written.
        assertEquals("\\uZZZZ", PropertyEditor.convertOutToString("\\uZZZZ"));
        assertEquals("\\u12", PropertyEditor.convertOutToString("\\u12"));
        assertEquals("\\q", PropertyEditor.convertOutToString("\\q"));
    }

    @Test
    public void hexToIntRefusesAllButFourHexDigits()
    {
        assertEquals(233, PropertyEditor.hexToInt("00e9"));
        for (String refused : new String[] { "123", "12G4" })
        {
            assertEquals(refused, -1, PropertyEditor.hexToInt(refused));
        }
    }

    @Test
    public void listLinesSplitAndInsertSorted()
    {
        PropertyEditor plain = new PropertyEditor(new Frame());
        assertArrayEquals(new String[] { "my.key", "a b" }, plain.getKeyValue("my.key     a   b"));

        List list = new List();
        list.add("a 1");
        list.add("c 3");
        assertEquals(1, plain.addToList(list, "b", "2"));
        assertEquals(0, plain.addToList(list, "a", "0"));
        assertArrayEquals(new String[] { "a 0", "a 1", "b 2", "c 3" }, list.getItems());
    }
}
