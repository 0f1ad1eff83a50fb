// Stand-in for the billing SDK core's binary reader (not rebuilt): reads the big-endian fields IPW
// writes.
package com.belsanex.cn.ganga.offline.basic;

import java.nio.charset.StandardCharsets;

public class IPR {
	private final byte[] data;
	private int pos;

	public IPR(byte[] data) {
		this.data = data;
	}

	private long read(int n) {
		if (pos + n > data.length) throw new IndexOutOfBoundsException("end of data");
		long v = 0;
		for (int i = 0; i < n; i++) v = (v << 8) | (data[pos++] & 0xff);
		return v;
	}

	public int readU16() {
		return (int) read(2);
	}

	public long readU32() {
		return read(4);
	}

	public int readI32() {
		return (int) read(4);
	}

	/** UTF-8 bytes whose count comes first, in lenBytes bytes. */
	public String readUTF8AsStringWithLength(int lenBytes) {
		int n = (int) read(lenBytes);
		if (pos + n > data.length) throw new IndexOutOfBoundsException("end of data");
		String s = new String(data, pos, n, StandardCharsets.UTF_8);
		pos += n;
		return s;
	}
}
