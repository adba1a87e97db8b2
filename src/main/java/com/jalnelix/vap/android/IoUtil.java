/*
 * Byte and string helpers for the network layer: header normalisation, string joining, stream
 * copying, gzip compression through okio buffers and CRC32 checksums.
 */
package com.jalnelix.vap.android;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

public class IoUtil
{
	/**
	 * Each thread gets its own CRC32 instance, which is reused across calls on that thread.
	 */
	private static final ThreadLocal<CRC32> crcHolder = new ThreadLocal();

	// Lower-cases the keys and drops entries with an empty key
	public static final Map<String, String> normalizeHeaders(Map<String, String> headers)
	{
		// Null or empty input comes back as the same object, not as a new map.
		if ((headers == null) || (headers.size() == 0)){
			return headers;
		}
		Map<String, String> map = new HashMap();
		Set<Map.Entry<String,String>> set = headers.entrySet();
		for (Map.Entry<String,String> entry : set)
		{
			if (isEmpty(entry.getKey())){
				continue;
			}
			// Keys that differ only in case collapse into one entry, and which value survives
			// depends on the source map's iteration order.
			map.put(entry.getKey().toLowerCase(), entry.getValue());
		}
		return map;
	}

	/**
	 * Appends the separator after every element, then drops the last character, so join("/", "a",
	 * "b") gives "a/b". Null elements appear as "null", and at least one element is expected.
	 */
	public static final StringBuilder join(String split, String... input)
	{
		StringBuilder builder = new StringBuilder();
		for (String text : input){
			builder.append(text).append(split);
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder;
	}

	public static final boolean isEmpty(String input)
	{
		return (input == null) || (input.length() == 0);
	}

	public static final boolean isNotEmpty(String astr)
	{
		return !isEmpty(astr);
	}

	public static final byte[] readBytes(InputStream inputStream)
			throws IOException
			{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(inputStream, output);
		return output.toByteArray();
			}

	public static final long copy(InputStream input, OutputStream out, byte[] buffer)
			throws IOException
			{
		long count = 0L;
		int n = 0;
		// Loops until read reports end of stream with -1; count sums every byte written.
		while (-1 != (n = input.read(buffer)))
		{
			out.write(buffer, 0, n);
			count += n;
		}
		return count;
			}

	public static final long copy(InputStream input, OutputStream out)
			throws IOException
			{
		return copy(input, out, new byte[2048]);
			}

	public static final byte[] gzip(byte[] unGziped) throws IOException
	{
		Buffer inBuffer = new Buffer();
		inBuffer.write(unGziped);
		Buffer outBuffer = new Buffer();
		GzipSink sink = new GzipSink(outBuffer);
		sink.write(inBuffer, inBuffer.size());
		// Closing the sink writes the gzip trailer into outBuffer, so it must happen before the
		// bytes are read out.
		closeQuietly(sink);
		return outBuffer.readByteArray();
	}

	public static final byte[] gunzip(byte[] gziped) throws IOException
	{
		Buffer inBuffer = new Buffer();
		inBuffer.write(gziped);
		GzipSource source = new GzipSource(inBuffer);
		BufferedSource bufferedSource = Okio.buffer(source);
		byte[] bytes = bufferedSource.readByteArray();
		closeQuietly(bufferedSource);
		return bytes;
	}

	public static final void closeQuietly(Closeable cls)
	{
		if (cls != null) {
			try
			{
				cls.close();
			}
					catch (IOException ignored) {}
		}
	}

	public static final String crc32Key(byte[] data)
	{
		return "crc32;" + crc32(data);
	}

	public static final long crc32(byte[] data)
	{
		CRC32 crc32 = (CRC32)crcHolder.get();
		if (crc32 == null){
			crc32 = new CRC32();
			crcHolder.set(crc32);
		}
		crc32.update(data);
		long value = crc32.getValue();
		// Reset so the next call on this thread starts from an empty checksum instead of
		// continuing this one.
		crc32.reset();
		return value;
	}
}
