/*
 * Writes messages through its LogWriter, passing a tag decoded once at class load together with
 * the name of its LogSource. log forwards the message and its arguments unchanged.
 */
package com.apptimize;

public class SourceLogger
{
    private static final String logTag = decode("");
    private LogSource source;
    private LogWriter writer;
    static final String className = SourceLogger.class.getSimpleName();

    public void log(String message, Object... args)
    {
        // source and writer are set only by the constructor, so log depends on both having been
        // given non-null.
        writer.write(logTag, source.getName(), message, args);
    }

    SourceLogger(LogSource source, LogWriter writer)
    {
        this.source = source;
        this.writer = writer;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s)
    {
        // Character i is XORed with the key chosen by i % 5, so index 5 reuses the first key.
        // Because XOR undoes itself, decoding a string twice returns the input. The result is
        // interned, so equal decoded texts share one String instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
