/*
 * Runs a two-person chat window in which each message is passed through a simulated noisy channel
 * and shown both as text and as bit strings. A message goes from text to bits, is encoded by
 * running a TOY program, has bits flipped at random at the slider's rate, is then either stripped
 * of parity bits or decoded by a second TOY program, and is finally turned back into text. The
 * four static strings hold the stages of the most recent message, so a key handler must call
 * sendText before diffToyBits can draw that message. diffToyBits walks two stage strings in step
 * and appends each bit to its pane through appendToPane, in red where the two differ.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Scanner;

import edu.princeton.cs.introcs.In;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**************************************************************************
 *  This class provides methods for implementing the TigerTalk messaging.
 **************************************************************************/

public class TigerTalk {

    /**
     * Stage strings of the last message sent; each holds tokens of five characters ("0000 " or
     * "0001 ") ending in FFFF, and every call to sendText replaces all four.
     */
    private static String originalBits = "";
    private static String encodedBits = "";
    private static String transmittedBits = "";
    private static String decodedBits = "";

    // 1.) append appropriate message to textpane
    // 2.) if bold flag is set true, render in bold
    // 3.) render in the given color

    private static void appendToPane(JTextPane tp, String text, Color color, boolean bold)

    {
        // Builds one attribute set of colour, justified alignment, bold flag and a monospaced
        // font, each addAttribute returning a new set that is passed to the next call.
        StyleContext sc = StyleContext.getDefaultStyleContext();

        AttributeSet aset =   sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, color);
        aset = sc.addAttribute(aset, StyleConstants.Alignment, StyleConstants.ALIGN_JUSTIFIED);
        aset = sc.addAttribute(aset, StyleConstants.Bold, bold);
        aset = sc.addAttribute(aset, StyleConstants.FontFamily, "monospaced");

        // A JTextPane that is not editable ignores replaceSelection, so editing is turned on just
        // for the insert and turned off again afterwards.
        tp.setEditable(true);

        int len = tp.getDocument().getLength();

        // With the caret at the document's end and nothing selected, setCharacterAttributes sets
        // the input attributes and replaceSelection appends the text in that style.
        tp.setCaretPosition(len);
        tp.setCharacterAttributes(aset, false);                             
        tp.replaceSelection(text); 
        // Moving the caret back to 0 keeps the pane's view at the top rather than following each
        // append.
        tp.setCaretPosition(0);
        tp.setEditable(false);

    }

    /**
     * Reads eight tokens of five characters each (i = 0, 5, ..., 35) and takes the digit at offset
     * 3 of each as one bit, most significant first, so the string must be at least 39 characters
     * long. For 'a', the tokens 0000 0001 0001 0000 0000 0000 0000 0001 give the bits 01100001,
     * which is 97.
     */
    private static char computeChar(String toyBits) {
        int code = 0, power = 2;

        for (int i=0; i < 39; i+=5) {
            // Doubling the running code before adding the next bit shifts the earlier bits one
            // place left.
            code = power * code;
            if (toyBits.substring(i+3, i+4).equals("1")) {
                code += 1;
            }
        }
        return (char) code;
    }

    // 1.) append diff of 2 strings color coded to textpanes,
    //     differing bits in red
    // 2.) if encoding is enabled, highlight parity bits in bold
    //     (the 5th, 6th and 7th bit of each 7-bit group)
    // 3.) stop when the F of the FFFF marker is reached
    private static void diffToyBits(JTextPane tp1, JTextPane tp2, String bits1, String bits2, boolean encoded) {

        // i is the character offset of the current token and word is its 1-based token number,
        // which gives each token's place inside its group of seven.
        int i = 0, word = 1;
        // Stops at the first 'F' in bits1, the start of the FFFF marker. bits2 must be at least as
        // long as bits1 up to that point, or substring throws.
        while (!bits1.substring(i,i+1).equals("F")) {

            String bit1 = bits1.substring(i,i+5);
            String bit2 = bits2.substring(i,i+5);

            // Positions 5, 6 and 7 of each group of seven (word % 7 of 5, 6 or 0) are the parity
            // bits. For example, word 12 gives 12 % 7 = 5, so it is the fifth bit of the second
            // group.
            boolean parity = (word % 7 == 0 || word % 7 == 6 || word % 7 == 5);

            if (!parity && word % 2 == 0) {
                computeChar(bits1);                
            }

            // Each five-character token, trailing space included, is compared as a whole. Both
            // panes receive the same colour so that a flipped bit is marked on both sides, and
            // bold is applied only when encoded is true.
            if (bit1.equals(bit2)) {
                appendToPane(tp1, bit1, Color.BLACK, (encoded && parity));
                appendToPane(tp2, bit2, Color.BLACK, (encoded && parity));
            } else {
                appendToPane(tp1, bit1, Color.RED, (encoded && parity));
                appendToPane(tp2, bit2, Color.RED, (encoded && parity));
            }
            // Moves to the next token; word keeps counting across groups, so the % 7 test stays in
            // step with the groups of seven.
            i+=5; ++word;
        }
    }

    /**
     * Runs the pipeline in a fixed order, because each stage reads the field written by the one
     * before it. rate is a fraction in 0 to 1, and hamming chooses between dropping the parity
     * bits and running decode.toy on the received bits.
     */
    private static String sendText(String text, boolean hamming, double rate) {

        // Each character byte becomes eight tokens of 0000 or 0001, followed by FFFF.
        originalBits = HammingSimulator.textToBits(text);                                                    // 2.) convert text to debug toy bits
        // encode.toy reads its input bits from a Scanner over originalBits; toy returns each value
        // the program outputs as four hex digits followed by a space, and ends the string with
        // FFFF.
        encodedBits = HammingSimulator.toy("encode.toy", new In(new Scanner(originalBits)));                 // 3.) convert ASCII into toy bits using encode.toy
        // Each bit is flipped with probability rate, and an FFFF token is passed on as FFFF.
        transmittedBits = HammingSimulator.transmit(rate, encodedBits);                                      // 4.) transmit toy bits with errors injected
        if (!hamming) {
            decodedBits = HammingSimulator.stripParityBits(transmittedBits);
        } else {
            decodedBits = HammingSimulator.toy("decode.toy", new In(new Scanner(transmittedBits)));          // 5.) decode with decode.toy when error correction is enabled
        }
        // receive packs every two groups of four bits into one character, so corrupted bits that
        // are not corrected come back as different characters.
        return HammingSimulator.receive(decodedBits);

    }

    /**************************************************************************
     * Handles GUI creation logic.
     **************************************************************************/
    public static void main(String[] args)
    {
        // Must be set before the JFrame is built, since it only affects frames created afterwards.
        JFrame.setDefaultLookAndFeelDecorated(true);

        JFrame frame = new JFrame("TigerTalk");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setPreferredSize(new Dimension(1200, 800));
        GridBagLayout gridbag = new GridBagLayout();
        // A single GridBagConstraints is reused for every component, so gridx, gridy, gridwidth
        // and anchor carry over to the next add unless they are set again.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1;
        frame.setLayout(gridbag);

        // Prefixes shown on the receiving side: a message typed in the left field appears in the
        // right area after user1, and a message typed in the right field appears in the left area
        // after user2.
        String user1 = "Turing: ", user2 = "von Neumann: ";


        // One EmptyBorder instance is shared by all four bit panes, which is possible because it
        // holds only fixed insets.
        EmptyBorder eb = new EmptyBorder(new Insets(10, 10, 10, 10)); // border for text panes

        JTextPane bitsInputPane = new JTextPane();
        bitsInputPane.setBorder(eb);
        JTextPane bitsEncodedPane = new JTextPane();
        bitsEncodedPane.setBorder(eb);
        JTextPane bitsTransmittedPane = new JTextPane();
        bitsTransmittedPane.setBorder(eb);
        JTextPane bitsDecodedPane = new JTextPane();
        bitsDecodedPane.setBorder(eb);

        // initialize components and add to frame

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.LINE_END;
        final JLabel hammingLabel = new JLabel("Hamming Error Correction:");
        frame.add(hammingLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.LINE_START;
        // The image is loaded as a class-path resource relative to TigerTalk's package.
        Icon icon = new ImageIcon(TigerTalk.class.getResource("off.png"));
        final JToggleButton hammingToggle = new JToggleButton(icon);
        hammingToggle.setHorizontalAlignment(JLabel.LEADING);
        frame.add(hammingToggle, constraints); 
        constraints.anchor = GridBagConstraints.CENTER;

        // Swaps the icon to match the selection state; the compose handlers read isSelected() on
        // this button to decide whether a message is decoded with error correction.
        hammingToggle.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        JToggleButton tBtn = (JToggleButton) e.getSource();
                        if (tBtn.isSelected()) {
                            tBtn.setIcon(new ImageIcon(TigerTalk.class.getResource("on.png")));   
                        } else {    
                            tBtn.setIcon(new ImageIcon(TigerTalk.class.getResource("off.png")));                            
                        }
                    }        
                }    
            );


        // The slider works in whole percent from 0 to 100 and starts at 15, which the send
        // handlers divide by 100, so the starting value gives a flip rate of 0.15.
        int ERROR_MIN = 0;                
        int ERROR_MAX = 100;                           
        int ERROR_INIT = 15;               

        JPanel topPanel = new JPanel(new BorderLayout()); 
        topPanel.setPreferredSize(new Dimension(500,120));

        final JSlider errorSlider = new JSlider(JSlider.HORIZONTAL, ERROR_MIN, ERROR_MAX, ERROR_INIT);                
        errorSlider.setBorder(BorderFactory.createTitledBorder("Error Rate: "));

        errorSlider.setLabelTable(errorSlider.createStandardLabels(10));
        topPanel.add(errorSlider);

        errorSlider.setMinorTickSpacing(10); 
        errorSlider.setPaintTicks(true);
        errorSlider.setPaintLabels(true);

        Font font = new Font("Serif", Font.ITALIC, 15);
        errorSlider.setFont(font);

        // Rewrites the titled border on each change so the title shows the current percentage, for
        // example "Error Rate: 15%" before any change.
        errorSlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                JSlider slider = (JSlider) e.getSource();
                int val = slider.getValue();                                                      
                slider.setBorder(BorderFactory.createTitledBorder("Error Rate: " + val + "%"));
                }
                });

        // Row 0, columns 2 and 3: the slider panel sits to the right of the label and the toggle.
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        frame.add(topPanel, constraints);

        // Read-only chat logs; the compose handlers write to them only through append.
        final JTextArea text1 = new JTextArea(5, 41);
        text1.setEditable(false);
        JScrollPane area1 = new JScrollPane(text1,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        frame.add(area1, constraints);

        final JTextArea text2 = new JTextArea(5, 41);
        text2.setEditable(false);
        JScrollPane area2 = new JScrollPane(text2,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        frame.add(area2, constraints);

        constraints.gridwidth = 1;
        ImageIcon icon1 = new ImageIcon(TigerTalk.class.getResource("turing.png"));
        JLabel thumb1 = new JLabel();
        thumb1.setIcon(icon1);

        ImageIcon icon2 = new ImageIcon(TigerTalk.class.getResource("vonneumann.png"));
        JLabel thumb2 = new JLabel();
        thumb2.setIcon(icon2);

        constraints.anchor = GridBagConstraints.CENTER;
        final JTextField compose1 = new JTextField(37);
        // On Enter, echoes the text locally, sends it through the pipeline and shows the result in
        // the other area, then redraws the four bit panes. All of this runs synchronously inside
        // the key handler.
        compose1.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                JTextField jTxt = (JTextField) e.getSource();
                String text = jTxt.getText();    
                jTxt.setText("");                                      
                text1.append("\n");                                                // 1.) append text to sender's textarea
                text1.append("me: " + text);
                text1.append("\n");
                // Selecting from Integer.MAX_VALUE puts the caret at the end of the text, which
                // scrolls the area to its newest line.
                text1.select(Integer.MAX_VALUE, 0);

                // Converts the slider's percent to a fraction, for example 30 becomes 0.30.
                double rate = (double) errorSlider.getValue() / 100;        

                String receivedText = sendText(text, hammingToggle.isSelected(), rate);

                text2.append("\n");                                                // 6.) show received text in receiver's textarea
                text2.append(user1 + receivedText);
                text2.append("\n");
                text2.select(Integer.MAX_VALUE, 0);

                // appendToPane only appends, so the panes are emptied first to keep them from
                // piling up text from earlier messages.
                bitsInputPane.setText("");
                bitsEncodedPane.setText("");
                bitsTransmittedPane.setText("");
                bitsDecodedPane.setText("");

                // Encoded against transmitted shows the flipped bits with the parity positions in
                // bold, while original against decoded shows which data bits survived, without
                // bold.
                diffToyBits(bitsEncodedPane, bitsTransmittedPane, encodedBits, transmittedBits, true);
                diffToyBits(bitsInputPane, bitsDecodedPane, originalBits, decodedBits, false);                                                    
                }
                }
                });

        final JTextField compose2 = new JTextField(37);
        // Same sequence as the left field with the two areas swapped: the echo goes to text2 and
        // the received text to text1 after user2.
        compose2.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {                                      
                JTextField jTxt = (JTextField) e.getSource();
                String text = jTxt.getText(); 
                jTxt.setText("");                                   
                text2.append("\n");
                text2.append("me: " + text);
                text2.append("\n");
                text2.select(Integer.MAX_VALUE, 0);

                double rate = (double) errorSlider.getValue() / 100; 
                String receivedText = sendText(text, hammingToggle.isSelected(), rate);

                text1.append("\n");                                                
                text1.append(user2 + receivedText);
                text1.append("\n");      
                text1.select(Integer.MAX_VALUE, 0);

                bitsInputPane.setText("");                                                                    // 7.) update textpanes
                bitsEncodedPane.setText("");
                bitsTransmittedPane.setText("");
                bitsDecodedPane.setText("");

                diffToyBits(bitsEncodedPane, bitsTransmittedPane, encodedBits, transmittedBits, true);
                diffToyBits(bitsInputPane, bitsDecodedPane, originalBits, decodedBits, false);                    
                }
                }
                });

        // The avatar and the compose field share one grid cell through a BorderLayout panel.
        JPanel display1Panel = new JPanel(new BorderLayout());
        display1Panel.add(thumb1, BorderLayout.WEST);
        display1Panel.add(compose1, BorderLayout.EAST);
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        frame.add(display1Panel, constraints);

        JPanel display2Panel = new JPanel(new BorderLayout());
        display2Panel.add(thumb2, BorderLayout.WEST);
        display2Panel.add(compose2, BorderLayout.EAST);
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        frame.add(display2Panel, constraints);

        // separator
        constraints.gridx = 0;
        constraints.gridy = 3;
        // REMAINDER makes the separator span the rest of row 3 across all four columns.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
        sep.setPreferredSize(new Dimension(1100, 50));
        frame.add(sep, constraints);      

        // Row 4 titles line up above the four bit panes in row 5, columns 0 to 3, in the order
        // original, encoded, transmitted, decoded.
        JLabel titleO = new JLabel("Before Encoding*");
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        frame.add(titleO, constraints);

        JLabel titleE = new JLabel("After Encoding*");
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        frame.add (titleE, constraints);

        JLabel titleT = new JLabel("After Transmitting*");
        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        frame.add(titleT, constraints);

        JLabel titleD = new JLabel("After Decoding*");
        constraints.gridx = 3;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        frame.add (titleD, constraints);

        JScrollPane bitsO = new JScrollPane(bitsInputPane,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        bitsO.setPreferredSize(new Dimension(200, 350));
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.gridwidth = 1;
        frame.add(bitsO, constraints);

        JScrollPane bitsE = new JScrollPane(bitsEncodedPane,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The two middle panes are wider (320 against 200) because the encoded and transmitted
        // strings carry seven tokens for every four data bits.
        bitsE.setPreferredSize(new Dimension(320, 350));
        constraints.gridx = 1;
        constraints.gridy = 5;
        constraints.gridwidth = 1;
        frame.add(bitsE, constraints);

        JScrollPane bitsT = new JScrollPane(bitsTransmittedPane,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER); 
        bitsT.setPreferredSize(new Dimension(320, 350));
        constraints.gridx = 2;
        constraints.gridy = 5;
        constraints.gridwidth = 1;
        frame.add(bitsT, constraints);

        JScrollPane bitsD = new JScrollPane(bitsDecodedPane,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        bitsD.setPreferredSize(new Dimension(200, 350));
        constraints.gridx = 3;
        constraints.gridy = 5;
        constraints.gridwidth = 1;
        frame.add(bitsD, constraints);

        JLabel note1 = new JLabel("* Note: Each bit is specified as a 4-digit hexadecimal integer (either 0000 or 0001), separated by whitespace");
        // The notes take rows 7 to 9 and span all four columns; row 6 holds no component.
        constraints.gridx = 0;
        constraints.gridy = 7;
        constraints.gridwidth = 4;
        constraints.anchor = GridBagConstraints.PAGE_END;
        frame.add(note1, constraints);

        JLabel note2 = new JLabel("* Note: 8 bits represent an ASCII character; \'a\' == 0000 0001 0001 0000 0000 0000 0000 0001");
        constraints.gridx = 0;
        constraints.gridy = 8;
        constraints.gridwidth = 4;
        constraints.anchor = GridBagConstraints.PAGE_END;
        frame.add (note2, constraints);

        JLabel note3 = new JLabel("* Note: Parity bits in bold, flipped bits in red");
        constraints.gridx = 0;
        constraints.gridy = 9;
        constraints.gridwidth = 4;
        constraints.anchor = GridBagConstraints.PAGE_END;
        frame.add (note3, constraints);

        JPanel controlsPanel = new JPanel(new FlowLayout());
        // Each press swaps this button's label between "Hamming On" and "Hamming Off".
        final JToggleButton toggleHammingButton = new JToggleButton("Hamming On");
        toggleHammingButton.addActionListener(
            new ActionListener(){
        
            public void actionPerformed(ActionEvent e) {
                JToggleButton tBtn = (JToggleButton) e.getSource();
                if (tBtn.isSelected()) {
                    tBtn.setText("Hamming Off");
                } else {
                    tBtn.setText("Hamming On");
                }
            }        
       } 
    );
        // Each press swaps this button's label between "TOY View" and "Binary View".
        final JToggleButton toggleViewButton = new JToggleButton("TOY View");
        toggleViewButton.addActionListener(
            new ActionListener(){
        
            public void actionPerformed(ActionEvent e) {
                JToggleButton tBtn = (JToggleButton) e.getSource();
                if (tBtn.isSelected()) {
                    tBtn.setText("Binary View");
                } else {
                    tBtn.setText("TOY View");
                }
            }        
       } 
    );
        controlsPanel.add(toggleHammingButton);
        controlsPanel.add(toggleViewButton);

        // pack sizes the frame from its preferred size and its children's preferred sizes, so it
        // has to come after every component has been added.
        frame.pack();
        frame.setVisible(true);
    }

}
