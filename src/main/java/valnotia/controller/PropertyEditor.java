/*
 * Shows an AWT dialog for editing Java system properties. Keys that existed when
 * initializeProperties first ran are listed read-only in the upper list, and all other keys are in
 * the lower list, where the key and value fields can set or delete them. Each set or delete works
 * on a clone of the current properties, installs it with System.setProperties, and then writes the
 * non-default entries to a properties file in user.home, or in java.home if that throws;
 * initializeProperties merges that file back in at startup. List rows hold the key, space padding
 * to a common column, and the value in backslash-escaped form, translated by convertStringToOut
 * and convertOutToString. initializeProperties must run before anything calls isDefaultKey,
 * because the default key list is built there.
 */
package valnotia.controller;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is a dialog to easily add and remove entries from the system properties. all necessary information
 * should be readable from the dialog. Selecting an entry in the list copies it into the input fields.
 * changes to the system environment will be persist.
 *
 *
 */
public class PropertyEditor extends Dialog implements ItemListener, ActionListener, TextListener
{

    private static final char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    /**
     * Name of the file saved and loaded inside the user.home or java.home directory.
     */
    static final String FILENAME = "staroffice.properties";
    /**
     * Pads keys in list rows; getKeyValue splits rows on a literal space, so this must stay a
     * space for rows to parse back.
     */
    static final char DELEMITER = ' ';

    /**
     * Names of the system properties present at the first initializeProperties call; keys in it
     * are shown but can never be set or deleted here. It stays null until that call, and
     * isDefaultKey throws NullPointerException before it.
     */
    static Vector c_DefaultProperties = null;

    // input fields are built statical
    Properties m_Properties = new Properties();
    /**
     * Lists the default keys; it has no item listener, so selecting a row here does not fill the
     * input fields.
     */
    List m_DefaultList = new List();
    /**
     * Lists the editable keys, kept in sorted order by addToList.
     */
    List m_List = new List();
    TextField m_KeyInput = new TextField();
    TextField m_ValueInput = new TextField();
    Button m_SetButton = new Button("   set   ");
    Button m_DeleteButton = new Button("  delete  ");
    Button m_OkButton = new Button("   OK   ");

    // way of visualization
    char[] m_Delemiters = new char[0];

    /**
     * Builds the layout and wires the listeners; both lists stay empty until setVisible(true)
     * fills them.
     */
    public PropertyEditor(Frame owner)
    {
        super(owner, "Java Property Editor");

        // for the view of properties
        Panel panel = new Panel();
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        panel.setBackground(Color.lightGray);

        GridBagConstraints c = new GridBagConstraints();
        // REMAINDER ends the row, so each list takes a full row, and with weighty 1.0 the two
        // share the spare height.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(10, 10, 0, 10); //top, left, bottom, right
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        // Show the default properties over it
        m_DefaultList.setBackground(Color.white);
        layout.setConstraints(m_DefaultList, c);
        panel.add(m_DefaultList);
        // Show all non default properties
        m_List.setBackground(Color.white);
        layout.setConstraints(m_List, c);
        panel.add(m_List);

        // For the input of properties
        c.weighty = 0.0;
        c.weightx = 0.0;
        // RELATIVE places each label beside the field that follows it, and that field's REMAINDER
        // closes the row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        Label keyLabel = new Label("variable:");
        layout.setConstraints(keyLabel, c);
        panel.add(keyLabel);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        m_KeyInput.setBackground(Color.white);
        layout.setConstraints(m_KeyInput, c);
        panel.add(m_KeyInput);
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        Label valueLabel = new Label("value:");
        layout.setConstraints(valueLabel, c);
        panel.add(valueLabel);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        m_ValueInput.setBackground(Color.white);
        layout.setConstraints(m_ValueInput, c);
        panel.add(m_ValueInput);

        // for the buttons
        Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        buttons.add(m_SetButton);
        buttons.add(m_DeleteButton);
        c.weightx = 0.0;
        // The buttons keep their natural size: OK sits at the left and the set/delete panel at the
        // right of the last row.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets = new Insets(10, 10, 10, 0);
        layout.setConstraints(m_OkButton, c);
        panel.add(m_OkButton);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(buttons, c);
        panel.add(buttons);

        add(panel);

        // A monospace font lets the space padding from createListItem line the values up in one
        // column.
        Font courier = new Font("Courier", Font.PLAIN, 10);
        m_List.setFont(courier);
        m_DefaultList.setFont(courier);

        // Closing only hides the dialog, so it can be shown again and refreshed by
        // setVisible(true).
        addWindowListener(
            new WindowAdapter()
        {  public void windowClosing(WindowEvent event)  {  setVisible(false);  } }
        );
        m_KeyInput.addTextListener(this);
        m_ValueInput.addTextListener(this);
        // Typing one backslash leaves two in the field: on release a second one is inserted at the
        // caret, which sits just after the typed one. convertOutToString later reads the pair as a
        // single backslash, so the field holds escaped text, as the list rows do.
        m_ValueInput.addKeyListener(
            new KeyAdapter()
        {
            public void keyReleased(KeyEvent event)
            {
                if (event.getKeyChar() == '\\')
                {
                    int position = m_ValueInput.getCaretPosition();
                    m_ValueInput.setText(m_ValueInput.getText().substring(0, position) + '\\' + m_ValueInput.getText().substring(position));
                    m_ValueInput.setCaretPosition(++position);
                }
            }
        }
        );
        // Both buttons stay disabled until setButtons, which runs on each text change, finds a
        // usable key.
        m_SetButton.setEnabled(false);
        m_DeleteButton.setEnabled(false);
        m_OkButton.addActionListener(this);
        m_SetButton.addActionListener(this);
        m_DeleteButton.addActionListener(this);
        m_List.addItemListener(this);

        this.setSize(500, 600);
    }

    /**
     * Handles the OK, set and delete buttons.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == m_OkButton)
        {
            setVisible(false);
        }
        else
        {
            // The trimmed text is written back, so the list search and the stored key use the same
            // string that setButtons checked.
            m_KeyInput.setText(m_KeyInput.getText().trim());
            m_ValueInput.setText(m_ValueInput.getText().trim());
            // Default keys are never changed, even if a button was enabled.
            if (isDefaultKey(m_KeyInput.getText()))
            {
                return;
            }

            // Changes go to a copy, so m_Properties stays as it was if System.setProperties
            // throws.
            Properties newProperties = (Properties)m_Properties.clone();
            if (event.getSource() == m_SetButton)
            {
                // The value field holds escaped text, which is decoded before storing; for
                // example, a typed \t becomes a real tab.
                newProperties.put(m_KeyInput.getText(), convertOutToString(m_ValueInput.getText()));
            }
            else if (event.getSource() == m_DeleteButton)
            {
                newProperties.remove(m_KeyInput.getText());
            }
            try
            {
                // m_Properties and the file are updated only after the new set is installed. If
                // anything here throws, the list update is skipped as well.
                System.setProperties(newProperties);
                m_Properties = newProperties;
                saveProperties();

                if (event.getSource() == m_SetButton)
                {
                    // Rows start with the key followed by at least one space, so matching the key
                    // plus DELEMITER does not hit longer keys with the same start ("foo " does not
                    // match "foobar ..."). The last matching row is replaced; otherwise a new row
                    // is inserted at its sorted place.
                    String[] items = m_List.getItems();
                    int index = -1;
                    for (int i = 0; i < items.length; i++)
                    {
                        if (items[i].startsWith(m_KeyInput.getText() + DELEMITER))
                        {
                            index = i;
                        }
                    }
                    if (index != -1)
                    {
                        m_List.replaceItem(createListItem(m_KeyInput.getText(), convertOutToString(m_ValueInput.getText())), index);
                    }
                    else
                    {
                        index = addToList(m_List, m_KeyInput.getText(), convertOutToString(m_ValueInput.getText()));
                    }
                    m_List.select(index);
                }
                else if (event.getSource() == m_DeleteButton)
                {
                    // Removes the rows whose text begins with the key and a space.
                    String[] items = m_List.getItems();
                    for (int i = 0; i < items.length; i++)
                    {
                        if (items[i].startsWith(m_KeyInput.getText() + DELEMITER))
                        {
                            m_List.remove(i);
                        }
                    }
                }
                // Adding a new longest key or removing the longest one changes the padding width,
                // and then every row of m_List is rewritten.
                updateDelemiters();
            }
            catch (Exception e)
            {
            }
            // Runs again because Delete depends on whether the key is still a system property.
            setButtons();
        }
    }

    /**
     * Resizes the delimiter padding to the longest property name.<p>
     */
    protected void actualizeDelemiterArray()
    {
        // The width is the longest key plus two, and 2 when there are no keys; for example, a
        // longest key of 10 characters gives 12. Only the array's length is used, by
        // createListItem.
        int maxLength = getMaxKeyLength(m_Properties);

        if (maxLength != m_Delemiters.length)
        {
            m_Delemiters = new char[maxLength];
            for (int i = 0; i < maxLength; i++)
            {
                m_Delemiters[i] = DELEMITER;
            }
        }
    }

    /**
     * Add a Item to a List<p> and sort it into the other items.
     * @param list The List to add the Item.
     * @param variable The Item to add.
     * @param value The Value to add.
     * @return The position the item is added.
     */
    protected int addToList(List list, String variable, String value)
    {
        // Scans linearly for the first row that is not less than the new row by String.compareTo;
        // inserting there keeps a sorted list sorted. For example, rows "a..." and "c..." with a
        // new "b..." give position 1.
        String[] items = list.getItems();
        String newItem = createListItem(variable, value);
        int position = 0;

        while (position < items.length)
        {
            if (items[position].compareTo(newItem) < 0)
            {
                position++;
            }
            else
            {
                break;
            }
        }
        list.addItem(newItem, position);
        return position;
    }

    protected static String convertOutToString(String text)
    {
        StringBuffer buffer = new StringBuffer(text.length());
        char inChar;
        if (text.length() > 1)
        {
            int i = 0;
            // Walks a two-character window: preChar is the current character and inChar the next,
            // and when preChar is a backslash the pair is consumed together.
            char preChar = text.charAt(0);
            while (i < text.length() - 1)
            {
                i++;
                inChar = text.charAt(i);

                if (preChar == '\\')
                {
                    if (inChar == '\\')
                    {
                        buffer.append('\\');
                    }
                    else if (inChar == 't')
                    {
                        buffer.append('\t');
                    }
                    else if (inChar == 'n')
                    {
                        buffer.append('\n');
                    }
                    else if (inChar == 'r')
                    {
                        buffer.append('\r');
                    }
                    else if (inChar == 'u')
                    {
                        if (i + 5 <= text.length())
                        {
                            int dec = hexToInt(text.substring(i + 1, i + 5));
                            if (dec != -1)
                            {
                                buffer.append((char)dec);
                                i += 4;
                            }
                            else
                            {
                                buffer.append("\\u");
                            }
                        }
                        else
                        {
                            buffer.append("\\u");
                        }
                    }
                    else
                    {
                        buffer.append('\\');
                        buffer.append(inChar);
                    }
                    // Steps past the escape so that the next character becomes preChar.
                    i++;
                    // the escape sequence ended the text
                    if (i >= text.length())
                    {
                        break;
                    }
                    inChar = text.charAt(i);
                }
                else
                {
                    buffer.append(preChar);
                }
                preChar = inChar;

                // The loop stops before the final character can become preChar of a new pass, so
                // it is appended here unless an escape consumed it. Tracing "ab": preChar is a and
                // i is 1, so a is appended; preChar becomes b, and since i equals 1, b is
                // appended.
                if (i == text.length() - 1)
                {
                    buffer.append(preChar);
                }
            }
            return buffer.toString();
        }
        else  // length() <= 1
        {
            return text;
        }
    }

    protected static String convertStringToOut(String text)
    {
        StringBuffer buffer = new StringBuffer(text.length());
        char inChar;
        for (int i = 0; i < text.length(); i++)
        {
            inChar = text.charAt(i);
            switch (inChar)
            {
                case '\\':
                        {
                    buffer.append('\\'); buffer.append('\\');
                    break;
                }
                case '\t':
                    {
                        buffer.append('\\'); buffer.append('t');
                        break;
                    }
                case '\n':
                    {
                        buffer.append('\\'); buffer.append('n');
                        break;
                    }
                case '\r':
                    {
                        buffer.append('\\'); buffer.append('r');
                        break;
                    }
                default:
                        {
                    if ((inChar < 32) || (inChar >= 127))
                    {
                        buffer.append('\\');
                        buffer.append('u');
                        // The shifts take the four nibbles from most to least significant.
                        buffer.append(toHex((inChar >> 12) & 0xF));
                        buffer.append(toHex((inChar >> 8) & 0xF));
                        buffer.append(toHex((inChar >> 4) & 0xF));
                        buffer.append(toHex(inChar & 0xF));
                    }
                    else
                    {
                        buffer.append(inChar);
                    }
                }
            }
        }
        return buffer.toString();
    }

    protected String createListItem(String variable, String value)
    {
        // Pads the key to column m_Delemiters.length; a width of 12 and the key "abc" give 9
        // spaces. Keys as long as the width or longer get a single space, which getKeyValue still
        // needs in order to split them.
        int add = m_Delemiters.length - variable.length();
        char[] delemiters = null;
        if (add > 0)
        {
            delemiters = new char[add];
            for (int i = 0; i < add; i++)
            {
                delemiters[i] = DELEMITER;
            }
        }
        else
        {
            delemiters = new char[1];
            delemiters[0] = DELEMITER;
        }
        StringBuffer buffer = new StringBuffer(variable);
        buffer.append(new String(delemiters));
        // The value is stored escaped so that tabs and newlines stay within the one-line row.
        buffer.append(convertStringToOut(value));
        return buffer.toString();
    }

    protected String[] getKeyValue(String table)
    {
        String[] result = { "", "" };

        // The first space-separated token is the key, and the remaining tokens are joined with
        // single spaces as the value, still in escaped form. An empty row gives two empty strings.
        StringTokenizer tokenizer = new StringTokenizer(table, " ");
        if (tokenizer.hasMoreTokens())
        {
            result[0] = tokenizer.nextToken();
        }
        if (tokenizer.hasMoreTokens())
        {
            result[1] = tokenizer.nextToken();
        }
        while (tokenizer.hasMoreTokens())
        {
            result[1] += " " + tokenizer.nextToken();
        }
        return result;
    }

    protected static int getMaxKeyLength(Properties props)
    {
        int maxLength = 0;
        Enumeration properties = props.propertyNames();
        while (properties.hasMoreElements())
        {
            maxLength = Math.max(maxLength, ((String)properties.nextElement()).length());
        }
        // The two extra columns leave at least two spaces after the longest key.
        return maxLength + 2;
    }

    /**
     * Reads exactly four hex digits of either case, most significant first; "00E9" gives 14*16+9 =
     * 233. A wrong length or any other character gives -1, which convertOutToString treats as no
     * escape.
     */
    protected static int hexToInt(String chars)
    {
        char temp;
        if (chars.length() != 4)
        {
            return -1;
        }
        int result = 0;
        for (int i = 0; i < 4; i++)
        {
            temp = chars.charAt(i);
            if ((temp >= 'A') && (temp <= 'F'))
            {
                // Math.pow returns a double, and the compound assignment converts the sum back to
                // int.
                result += (temp - 'A' + 10) * Math.pow(16, 3 - i);
            }
            else if ((temp >= 'a') && (temp <= 'f'))
            {
                result += (temp - 'a' + 10) * Math.pow(16, 3 - i);
            }
            else if ((temp >= '0') && (temp <= '9'))
            {
                result += (temp - '0') * Math.pow(16, 3 - i);
            }
            else
            {
                return -1;
            }
        }
        return result;
    }

    /**
     * Load all properties for the JRE and the system
     */
    private static void initializeProperties()
    {
        // Only the first call fills the default list, so later calls do not count keys loaded from
        // the file as defaults.
        if (c_DefaultProperties == null)
        {
            c_DefaultProperties = new Vector();
            try
            {
                Enumeration defParams = System.getProperties().propertyNames();
                while (defParams.hasMoreElements())
                {
                    c_DefaultProperties.addElement(defParams.nextElement());
                }
            }
            catch (Exception e)
            {
            }

        }
        Properties param = new Properties();
        try
        {
            // A missing or unreadable file in user.home throws, and then java.home is tried; if
            // both fail, nothing is added.
            loadProperties(param, System.getProperty("user.home"));
        }
        catch (Exception e)
        {
            try
            {
                loadProperties(param, System.getProperty("java.home"));
            }
            catch (Exception ex)
            {
            }
        }

        Properties newProperties = new Properties();
        try
        {
            // Works on a copy of the current properties so that the merged set is installed in one
            // step.
            newProperties = (Properties)System.getProperties().clone();
        }
        catch (Exception e)
        {
        }

        Enumeration properties = param.propertyNames();
        String key;
        while (properties.hasMoreElements())
        {
            key = (String)properties.nextElement();
            // File entries never override default keys, so a saved file cannot change any key
            // present at the first call.
            if (!isDefaultKey(key))
            {
                newProperties.put(key, param.get(key));
            }
        }
        System.setProperties(newProperties);
    }

    protected static boolean isDefaultKey(String key)
    {
        // A linear search with equals over the snapshot; it throws NullPointerException if
        // c_DefaultProperties has not been built yet.
        Enumeration defParams = c_DefaultProperties.elements();
        while (defParams.hasMoreElements())
        {
            if (key.equals(defParams.nextElement()))
            {
                return true;
            }
        }
        return false;
    }

    public void itemStateChanged(ItemEvent event)
    {
        // Fills the fields from the selected row, keeping the value in escaped form so that Set
        // decodes it back to the same text; with no selection, both fields are cleared.
        String item = m_List.getSelectedItem();
        if (item != null)
        {
            String[] keyValue = getKeyValue(item);
            m_KeyInput.setText(keyValue[0]);
            m_ValueInput.setText(keyValue[1]);
        }
        else
        {
            m_KeyInput.setText("");
            m_ValueInput.setText("");
        }
    }

    protected static void loadProperties(Properties param, String fileName)
    throws IOException, ClassNotFoundException
    {
        // Appends a separator only when it is missing, so "home" and "home/" name the same file.
        if (!fileName.endsWith(File.separator))
        {
            fileName += File.separator;
        }
        fileName += FILENAME;

        // Load using FileInputStream
        FileInputStream fis = new FileInputStream(fileName);
        try
        {
            // The stream is closed in the finally block even when load throws.
            param.load(fis);
        }
        finally
        {
            fis.close();
        }
    }

    public static void main(String[] args)
    {
        // Must come first, because setVisible and the listeners call isDefaultKey. The Frame is
        // never shown and only serves as the dialog's owner.
        initializeProperties();
        Frame fr = new Frame();
        PropertyEditor pEditor = new PropertyEditor(fr);
        pEditor.setVisible(true);
    }

    protected void saveProperties()
    {
        // Only non-default keys are written, so the file holds just what initializeProperties
        // merges back.
        Properties param = new Properties();

        Enumeration properties = m_Properties.propertyNames();
        while (properties.hasMoreElements())
        {
            String key = (String)properties.nextElement();
            if (!isDefaultKey(key))
            {
                param.put(key, m_Properties.getProperty(key));
            }
        }
        // persist the new properties
        try
        {
            // Saving tries user.home first, as loading does, and java.home only if that throws.
            saveProperties(param, System.getProperty("user.home"));
        }
        catch (Exception e)
        {
            try
            {
                // Reached when writing to user.home threw; if java.home fails too, the trace is
                // printed and the in-memory change stays in effect.
                saveProperties(param, System.getProperty("java.home"));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    protected static void saveProperties(Properties param, String fileName)
    throws IOException
    {
        if (!fileName.endsWith(File.separator))
        {
            fileName += File.separator;
        }
        fileName += FILENAME;

        // Save using FileOutputStream
        FileOutputStream fos = new FileOutputStream(fileName);
        try
        {
            // "properties" is the header comment written into the file; the stream is flushed and
            // then closed in the finally block.
            param.save(fos, "properties");
            fos.flush();
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Enables the set and delete buttons according to the current input.
     */
    protected void setButtons()
    {
        // The key must be non-blank, contain no space (rows are split on spaces) and not be a
        // default key.
        if (m_KeyInput.getText().trim().equals("") || m_KeyInput.getText().trim().indexOf(' ', 0) != -1 || isDefaultKey(m_KeyInput.getText().trim()))
        {
            m_DeleteButton.setEnabled(false);
            m_SetButton.setEnabled(false);
        }
        else
        {
            try
            {
                // Delete is enabled only for a key that currently has a system property; the
                // thrown exception routes the other case to the same branch as a failed lookup.
                if (System.getProperty(m_KeyInput.getText()) != null)
                {
                    m_DeleteButton.setEnabled(true);
                }
                else
                {
                    throw new Exception();
                }
            }
            catch (Exception e)
            {
                m_DeleteButton.setEnabled(false);
            }
            // Set additionally needs a non-blank value.
            m_SetButton.setEnabled(!m_ValueInput.getText().trim().equals(""));
        }
    }

    /**
     * Fills the fields inside the screen before displaying it.
     * @param state Boolean indicating the new visibility of this window.
     */
    public void setVisible(boolean state)
    {
        // Each showing reloads from System.getProperties and rebuilds both lists from scratch.
        if (state)
        {
            try
            {
                m_Properties = System.getProperties();
            }
            catch (Exception e)
            {
            }
            // Must run before addToList, because createListItem pads to this width.
            actualizeDelemiterArray();
            m_DefaultList.removeAll();
            m_List.removeAll();

            Enumeration properties = m_Properties.propertyNames();
            String key;

            while (properties.hasMoreElements())
            {
                key = (String)properties.nextElement();
                if (isDefaultKey(key))
                {
                    addToList(m_DefaultList, key, m_Properties.getProperty(key));
                }
                else
                {
                    addToList(m_List, key, m_Properties.getProperty(key));
                }
            }
        }
        // Hiding skips the refresh and only changes visibility.
        super.setVisible(state);
    }

    public void textValueChanged(TextEvent e)
    {
        setButtons();
    }

    private static char toHex(int nibble)
    {
        // Masks to the low four bits, so any int maps to a digit.
        return hexDigit[ (nibble & 0xf) ];
    }

    protected void updateDelemiters()
    {
        // Rows are rewritten only when the width changed, and only m_List is rewritten; the
        // default list keeps its old padding.
        int maxLength = getMaxKeyLength(m_Properties);

        if (maxLength != m_Delemiters.length)
        {
            actualizeDelemiterArray();
            updateDelemiters(maxLength, m_List);
        }
    }

    protected void updateDelemiters(int newLength, List list)
    {
        // The list is hidden while its rows are replaced and shown again afterwards.
        list.setVisible(false);
        String[] items = list.getItems();
        for (int i = 0; i < items.length; i++)
        {
            String[] keyValue = getKeyValue(items[i]);
            // Each row is parsed, its value decoded and then re-encoded by createListItem with the
            // new padding, so the stored text itself does not change.
            list.replaceItem(createListItem(keyValue[0], convertOutToString(keyValue[1])), i);
        }
        list.setVisible(true);
    }
}
