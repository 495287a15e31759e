import com.lanleria.security.DesCipher;

// Prints what each public call of DesCipher gives for the text on the command line.
public class Example
{
	public static void main(String args[])
	{
		// Without an argument "hello" is used, the same text whose encoded form the tests pin.
		String text = args.length > 0 ? args[0] : "hello";
		String tagged = DesCipher.encodeTagged(text);
		String plain = DesCipher.com_Encode(text);
		System.out.println("encodeTagged: " + tagged);
		System.out.println("decodeTagged: " + DesCipher.decodeTagged(tagged));
		System.out.println("com_Encode:   " + plain);
		System.out.println("com_Decode:   " + DesCipher.com_Decode(plain));
	}
}
