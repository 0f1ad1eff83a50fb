// Stand-in for the billing SDK core's binary writer (not rebuilt): a growable buffer of big-endian
// fields, like a network packet.
package com.belsanex.cn.ganga.offline.basic;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class IPW {
	private byte[] buf = new byte[64];
	private int len;

	public void write(byte[] b, int off, int n) {
		if (len + n > buf.length) buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
		System.arraycopy(b, off, buf, len, n);
		len += n;
	}

	private void writeBytes(long v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (v >>> (8 * (n - 1 - i)));
		write(b, 0, n);
	}

	public void writeI16(int v) {
		writeBytes(v, 2);
	}

	public void writeI32(int v) {
		writeBytes(v, 4);
	}

	public void writeU32(long v) {
		writeBytes(v, 4);
	}

	public void writeI64(long v) {
		writeBytes(v, 8);
	}

	/** The string's UTF-8 bytes after their count, written in lenBytes bytes. */
	public void writeUTF8WithLength(String s, int lenBytes) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeBytes(b.length, lenBytes);
		write(b, 0, b.length);
	}

	public void writeI32At(int v, int offset) {
		for (int i = 0; i < 4; i++) buf[offset + i] = (byte) (v >>> (8 * (3 - i)));
	}

	public int getLength() {
		return len;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(buf, len);
	}
}
