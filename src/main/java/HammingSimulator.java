import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import edu.princeton.cs.introcs.In;
import edu.princeton.cs.introcs.StdOut;
import edu.princeton.cs.introcs.StdRandom;

/**************************************************************************
 *  This class provides methods for implementing the HammingSimulator
 *  application.
 **************************************************************************/

public class HammingSimulator {
    
    /**
     * Seven tokens per code word: the first four are data and the last three are parity, as
     * stripParityBits keeps only positions 0 to 3.
     */
    private static final int NUMBEROFBITS = 7;
    private static final int BITS = 4;
    
    // private because this is not an API method
    private static String[] readBits(In input, int numBits) {
        // Always sized for a full seven-token word. Slots past numBits stay null, and so does
        // every slot past 0 when FFFF is read.
        String[] bits = new String[NUMBEROFBITS];
        
        bits[0] = input.readString();                   // read first bit
        // On FFFF nothing more is read. Callers check bits[0] and skip the marker.
        if (!bits[0].equals("FFFF")) {                  // if it's not FFFF
            for (int i=1; i < numBits; i++) {    // then read the
                bits[i] = input.readString();   // remaining bits
            }
        }
        return bits;
    }
    
    //  Receive.
    //  Given a string of data bits, combines each pair of 4-bit
    //  groups into one byte (8 bits) and converts it to a character.
    //  FFFF markers are skipped. Returns the resulting text.
    public static String receive(String sentString) {
        String result = "";                 // for storing data
        String[] decoded1, decoded2;        // for storing nibbles
        
        In input = new In(new Scanner(sentString));     
        
        while (!input.isEmpty()) {
            decoded1 = readBits(input, BITS);
            if (decoded1[0].equals("FFFF")) {
                continue;
            } else {
                decoded2 = readBits(input, BITS);
            }
            
            // The weights are 128, 64, 32, 16 for the first nibble and 8, 4, 2, 1 for the second.
            // "0000 0001 0001 0000" then "0000 0000 0000 0001" gives 64 + 32 + 1 = 97, which is
            // 'a'. Any token other than "0001" counts as 0.
            int value = 0;
            for (int i=0; i < BITS; i++) {
                if (decoded1[i].equals("0001")) {
                    value += Math.pow(2, NUMBEROFBITS - i);
                }
            }               
            for (int i=0; i < BITS; i++) {
                if (decoded2[i].equals("0001")) {
                    value += Math.pow(2, BITS - 1 - i);
                }
            }
            result += (char) value;
        }
        return result;
    }
    
    //  Strip Parity Bits.
    //  Reads the argument String in groups of 7 bits and keeps
    //  only the first 4 (data) bits of each group, dropping the
    //  parity bits without any error correction.
    //  FFFF is appended at the end of the string.
    public static String stripParityBits(String transmitted) {
        String result = "";                 // for storing output
        String[] decoded1, decoded2;        // for holding string arrs.
        
        // get input
        In input = new In(new Scanner(transmitted));
        
        while (!input.isEmpty()) {                    // loop until
            decoded1 = readBits(input, NUMBEROFBITS); // input is exhausted
            if (decoded1[0].equals("FFFF")) {
                continue;
            } else {
                decoded2 = readBits(input, NUMBEROFBITS);
            }      
            
            // Only positions 0 to 3 of each seven-token word are data. Positions 4 to 6 are
            // dropped, so two words yield the eight tokens of one character.
            for (int i=0; i < BITS; i++) {
                result += decoded1[i] + ' ';
            }
            for (int i=0; i < BITS; i++) {
                result += decoded2[i] + ' ';
            }
        }
        // The trailing marker lets receive and the bit panes find the end of the stream.
        result += "FFFF";
        return result;
    }
    
    //  Transmit.
    //  Sends the bits of the argument encoded string, introducing 
    //  errors into the string at the rate of corruptRate. 
    //  If the calculated probability results in a switch, the bit
    //  is flipped, otherwise, the bit is passed on unchanged.
    //  The output will be the "corrupted" string.
    //  Each FFFF in the input is passed on as FFFF.
    public static String transmit(double corruptRate, String transmitString) {
        String result = "";
        String[] encoded = new String[NUMBEROFBITS];
        double rate;        // holds the uniform rate
        
        In input = new In(new Scanner(transmitString));
        // The generator is reseeded from the clock on every call, so the flips differ from run to
        // run.
        StdRandom.setSeed(System.currentTimeMillis());
        
        while (!input.isEmpty()) {                    // loop until input is exhausted
            encoded[0] = input.readString();
            // The marker is passed through and is never corrupted.
            if (encoded[0].equals("FFFF")) {
                result += " FFFF";
                continue;
            } else {
                for (int i=1; i < NUMBEROFBITS; i++) {
                    encoded[i] = input.readString();
                }
            }  
            
            for (int i=0; i < NUMBEROFBITS; i++) {
                // Each of the seven tokens flips independently. A rate of 0.15 flips about 1.05
                // tokens per word on average.
                rate = StdRandom.uniform();
                if (rate < corruptRate) {
                    // flip bit
                    if (encoded[i].equals("0000")) {
                        encoded[i] = "0001";
                    } else {
                        encoded[i] = "0000";
                    }
                }
            }
            
            for (int i=0; i < NUMBEROFBITS; i++) {
                result += encoded[i] + " ";
            }
        }
        return result;
    }
    
    //  Text To Bits.
    //  Outputs TOY bits of 8-bit ASCII characters, separating
    //  each bit by whitespace. FFFF is appended at the end.
    public static String textToBits(String text) {
        String result = "";
        byte [] bytes;
        int i, j, val;
        
        // getBytes uses the platform default charset, so a non-ASCII character may give several
        // bytes of 8 tokens each.
        bytes = text.getBytes();
        for (j=0; j < bytes.length; j++) {
            // Sign extension of a negative byte only sets bits above bit 7, and those are shifted
            // upward and never tested by the mask.
            val = bytes[j];
            for (i=0; i<8; i++) {
                result += "000";
                result += ((val & 128) == 0 ? 0 : 1);
                result += " ";
                val <<= 1;
            }
        }
        result += "FFFF";
        return result;
    }
    
    //  To Hex.
    //  Converts an integer to a 4-digit hex string.
    public static String toHex(int n) {
        // The value is masked to 16 bits, so negatives print as two's complement: -1 gives "FFFF".
        return String.format("%04X", n & 0xFFFF);
    }

    //  From Hex.
    //  Converts a hex string to an unsigned  integer.   
    public static int fromHex(String s) {
        return Integer.parseInt(s, 16) & 0xFFFF;
    }

    //  Toy
    //  Runs toy program in file name fileName with input.
    public static String toy(String fileName, In input) {
        // Execution starts at address 0x10, with 256 words of memory and 16 registers.
        int pc = 0x10;
        int[] registers = new int[16];
        int[] mem = new int[256];
        String result = "";
        
        // load program into memory
        In in = new In(fileName);
        
        // Matches lines such as "10: 7101". find() lets the match start anywhere in the line,
        // trailing text is ignored, and non-matching lines are skipped.
        String regexp = "([0-9A-Fa-f]{2}):[ \t]*([0-9A-Fa-f]{4}).*";
        Pattern pattern = Pattern.compile(regexp);
        while (!in.isEmpty()) {
            String line = in.readLine();
            Matcher matcher = pattern.matcher(line); 
            if (matcher.find()) {
                int addr = fromHex(matcher.group(1));
                int inst = fromHex(matcher.group(2));
                mem[addr] = inst;
            }
        }
        in.close();
        
        // run the simulator
        while (true) {
            int inst, op, d, s, t, addr;
            inst = mem[pc++];
            
            // A 16-bit word splits into fields: 0x1234 gives op 1, d 2, s 3, t 4 and addr 0x34.
            op   = inst >> 12 & 0xf;
            d    = inst >> 8 & 0xf;
            s    = inst >> 4 & 0xf;
            t    = inst >> 0 & 0xf;
            addr = inst >> 0 & 0xff;
            
            // Op 0 halts, and the output always ends with the FFFF marker.
            if (op == 0) return (result + "FFFF");            
            
            // A load from address FF, direct or through a register holding FF, first pulls the
            // next input token into mem[FF]. Input is therefore consumed in step with the
            // program's reads.
            if ((addr == 0xff && op == 8) || (registers[t]  == 0xff && op == 10))
                mem[0xff] = fromHex(input.readString());
            
            switch (op) {
                
                case  1:  registers[d] = registers[s] + registers[t]; break;
                case  2:  registers[d] = registers[s] - registers[t]; break;
                case  3:  registers[d] = registers[s] & registers[t]; break;
                case  4:  registers[d] = registers[s] ^ registers[t]; break;
                
                case  5:  registers[d] = registers[s] << registers[t]; break;
                // The cast sign-extends the 16-bit value so that the right shift is arithmetic.
                case  6:  registers[d] = (short) registers[s] >> registers[t]; break;
                
                case  7:  registers[d] = addr; break;
                
                case  8:  registers[d] = mem[addr]; break;
                case  9:  mem[addr] = registers[d]; break;
                case 10:  registers[d] = mem[registers[t] & 0xff]; break;
                case 11:  mem[registers[t] & 0xff] = registers[d]; break;
                
                // Branch tests treat the register as a signed 16-bit value, so 0x8000 and above
                // count as negative.
                case 12:  if ((short) registers[d] == 0) pc = addr; break;
                case 13:  if ((short) registers[d] > 0) pc = addr; break;
                case 14:  pc = registers[d]; break;
                
                case 15:  registers[d] = pc; pc = addr; break;
                
            }
            
            // A store to address FF is reported after it executes, appending the stored word as
            // four hex digits.
            if ((addr == 0xff && op == 9) || (registers[t] == 0xff && op == 11))
                result += toHex(mem[0xff]) + ' ';
            
            // R0 is reset after every instruction so it reads as zero. The masks below keep the
            // destination register to 16 bits and pc to 8 bits.
            registers[0] = 0;
            registers[d] &= 0xffff;
            pc &= 0xff;
        }
    }
    
    //  Takes the inputs:
    //      1. option, the option number (0 - 5)
    //  and depending on the option, the following are the other inputs:
    //      2. probability, a probability (only used in Option 2),
    //              or a TOY program file name (Options 1 and 4)
    //      3. inputString, text or bit strings
    //  and processes its method calls based on the option value.
    public static void main(String[] args) {
        
        int option = Integer.parseInt(args[0]);
        
        switch (option) {
            
            // text to toy bits
            case 0: System.out.println(textToBits(args[1]));
                    break;
                    
            // toy to encoded hamming bits
            case 1: System.out.println(toy(args[1], new In(new Scanner(args[2]))));
                    break;
                    
            // introduce random errors into encoded bits (corrupt)
            case 2: System.out.println(transmit(Double.parseDouble(args[1]), args[2]));
                    break;   
                    
            // strip parity bits from corrupted bits (no error correction)
            case 3: System.out.println(stripParityBits(args[1]));
                    break;  
                    
            // decode the hamming encoding with error correction
            case 4: System.out.println(toy(args[1], new In(new Scanner(args[2]))));
                    break;  
                    
            // convert toy bits back into text (if possible)
            case 5: System.out.println(receive(args[1]));
                    break;
                    
            default: StdOut.println("ILLEGAL OPTION");
            
        }
    }
}
