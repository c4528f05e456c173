package org.apache.a.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public class b_2 {

	/**
	 * The system line separator.
	 */
	public static final String b;

	/**
	 * The directory separator character as a char.
	 */
	public static final char a = File.separatorChar;

	static {
		// Captures what println writes, the system line separator, as b.
		org.apache.commons.io.output.StringBuilderWriter buffer = new org.apache.commons.io.output.StringBuilderWriter(4);
		PrintWriter out = new PrintWriter(buffer);
		out.println();
		b = buffer.toString();
		out.close();
	}

	/**
	 * Reads the contents of an InputStream into a String using the specified
	 * character encoding.
	 * 
	 * @param input
	 *            the stream to get bytes from
	 * @param charset
	 *            the character encoding to use
	 * @return the requested String
	 */
	public static String a(InputStream input, Charset charset)
			throws IOException {
		org.apache.commons.io.output.StringBuilderWriter sw = new org.apache.commons.io.output.StringBuilderWriter();
		a(input, sw, charset);
		return sw.toString();
	}

	public static String a(InputStream input, String string)
			throws IOException {
		return a(input, org.apache.commons.io.Charsets.toCharset(string));
	}

	public static void a(InputStream input, Writer output, Charset charset)
			throws IOException {
		InputStreamReader in = new InputStreamReader(input, org.apache.commons.io.Charsets.toCharset(charset));
		a(in, output);
	}

	/**
	 * Returns -1 rather than a wrapped int when more than Integer.MAX_VALUE chars were copied; b
	 * gives the exact long count.
	 */
	public static int a(Reader input, Writer output) throws IOException {
		long count = b(input, output);
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}

	/**
	 * Copies through a 4096-char buffer until end of input; neither stream is closed here.
	 */
	public static long b(Reader input, Writer output) throws IOException {
		return a(input, output, new char[4096]);
	}

	public static long a(Reader input, Writer output, char[] buffer)
			throws IOException {
		long count = 0;
		int n = 0;
		// read returns -1 only at end of stream; a zero-length read simply loops again.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

}
